// Stand-in for the game SDK's AdInitializer (hosted game ads): accepts the ad token; no ad is ever served.
package sdk.game.core.common;

import android.app.Application;

public class AdInitializer {
    public static void init(Application application, String adToken, String requestId) {
    }
}
