/*
 * Reads lyric display settings from the private "lyric" preferences file through the application
 * instance, giving 16f and 0xFFFF4081 when a key is missing; nothing here writes them.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.threelibrary.BaseApplication;

/** Lyric display settings (preferences file "lyric"). */
public final class SPUtils {
    private static SharedPreferences prefs() {
        return BaseApplication.app.getSharedPreferences("lyric", Context.MODE_PRIVATE);
    }

    public static float getFontSize() {
        return prefs().getFloat("fontSize", 16f);
    }

    public static int getFontColor() {
        return prefs().getInt("fontColor", 0xFFFF4081);
    }
}
