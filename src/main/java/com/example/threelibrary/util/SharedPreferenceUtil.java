/*
 * Saves any object as Gson JSON under a key in the private "bean" preferences file, and reads it
 * back into a given class. Saving null removes the key. A missing, empty or unparsable value all
 * read back as null, so callers cannot tell these cases apart.
 */
package com.example.threelibrary.util;

import android.content.Context;

import com.google.gson.Gson;

/** Beans kept as JSON in the preferences file "bean" ("userinfo", "cunList"…). */
public final class SharedPreferenceUtil {
    private static final String FILE = "bean";

    public static void putBean(Context context, String key, Object bean) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(key, bean == null ? null : new Gson().toJson(bean)).apply();
    }

    public static <T> T getBean(Context context, String key, Class<T> clazz) {
        String json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
        if (StringUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
