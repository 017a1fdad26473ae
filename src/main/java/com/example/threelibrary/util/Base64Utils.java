package com.example.threelibrary.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * URL-safe Base64 without line breaks; encodeDouble applies it twice (used in URL paths).
 */
public final class Base64Utils {
    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encodeDouble(String s) {
        return encode(encode(s));
    }
}
