// Stand-in for the game-box SDK's LogUtil: writes to the Android log.
package gamebox.sdk.core.util;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
