// Stand-in for SwipeBackLayout's Utils (me.imid.swipebacklayout.lib): makes the activity's window translucent so the one below shows while it slides away.
package me.imid.swipebacklayout.lib;

import android.app.Activity;

public class Utils {
    public static void convertActivityToTranslucent(Activity activity) {
        activity.setTranslucent(true);
    }
}
