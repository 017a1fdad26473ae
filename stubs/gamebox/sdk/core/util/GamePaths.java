// Stand-in for the game-box SDK's GamePaths: baseDir is the "gamebox" folder under the app's files dir, set when the class is first used.
package gamebox.sdk.core.util;

import android.content.Context;

public class GamePaths {
    public static String baseDir = filesDir() + "/gamebox";

    private static String filesDir() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getFilesDir().getAbsolutePath();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
