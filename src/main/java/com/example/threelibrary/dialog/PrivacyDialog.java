/*
 * Shows the privacy consent layout in a titleless dialog that neither the back key nor a touch
 * outside can close, sized to a share of the screen width.
 */
package com.example.threelibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.example.threelibrary.R;

/** The privacy consent dialog (layout dialog_privacy); it can only be left through its two buttons. */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside taps are both disabled, so the dialog closes only through code
        // acting on its layout's views.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 85% of the screen in pixels, e.g. 918 px on a 1080 px wide screen. The
            // transparent window background lets the layout's own shape show.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
