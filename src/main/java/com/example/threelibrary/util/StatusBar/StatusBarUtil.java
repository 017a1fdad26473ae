/*
 * Sets an activity's status bar to the colour of a colour resource. It then sets or clears only
 * the light-status-bar flag on the decor view and keeps the other system UI flags as they were.
 */
package com.example.threelibrary.util.StatusBar;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

public final class StatusBarUtil {
    /** Colours the status bar; dark = dark icons on a light bar. */
    public static void setStatusBarMode(Activity activity, boolean dark, int colorRes) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
