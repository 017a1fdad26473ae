// Stand-in for the notch-check SDK's NotchChecker: answers at once that the screen has no notch.
package sdk.device.notch;

import android.app.Activity;

public class NotchChecker {
    private static final NotchChecker instance = new NotchChecker();

    public static NotchChecker getInstance() {
        return instance;
    }

    public void check(Activity activity, NotchCallbacks.Listener listener) {
        listener.onResult(new NotchCallbacks.Result());
    }
}
