/*
 * Shows short or long toasts through the application context BaseApplication.app, so callers need
 * no Activity; that field must be set before any call.
 */
package com.example.threelibrary.util;

import android.widget.Toast;

import com.example.threelibrary.BaseApplication;

public final class AlertUtils {
    public static void showToastShort(int resId) {
        Toast.makeText(BaseApplication.app, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(String msg) {
        Toast.makeText(BaseApplication.app, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String msg) {
        Toast.makeText(BaseApplication.app, msg, Toast.LENGTH_LONG).show();
    }
}
