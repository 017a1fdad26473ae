// Stand-in for the game-box SDK's PermissionHelper (media picking for the game page): keeps the callback; nothing asks it for media here, so the result hooks do nothing.
package gamebox.sdk.core.media;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

public class PermissionHelper {
    private Callback callback;

    public interface Callback {
        void onStart();

        void onSuccess(String s);

        void onFailure(String s);

        void onMessage(String s);

        void onBitmap(Bitmap bitmap, String s);

        void onFinish();
    }

    public static PermissionHelper create(Fragment fragment) {
        return new PermissionHelper();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
    }

    public void onBackPressed() {
    }
}
