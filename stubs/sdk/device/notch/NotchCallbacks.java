// Stand-in for the notch-check SDK's NotchCallbacks: the listener and its result.
package sdk.device.notch;

public class NotchCallbacks {
    public interface Listener {
        void onResult(Result result);
    }

    public static class Result {
        public boolean hasNotch;
    }
}
