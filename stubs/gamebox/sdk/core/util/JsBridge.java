// Stand-in for the game-box SDK's JsBridge: the object the game fragment adds to its WebView as "appMethod"; it offers the page no calls, and its banner-ad controller's onResume/onPause do nothing.
package gamebox.sdk.core.util;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class JsBridge {
    private final Controller controller = new Controller();

    public static class Controller {
        public void onResume() {
        }

        public void onPause() {
        }
    }

    public JsBridge(Activity activity, WebView webView, FrameLayout bannerContainer, Fragment fragment) {
    }

    public Controller getController() {
        return controller;
    }

    public void release() {
    }
}
