/*
 * Null-safe emptiness checks, where only null or zero length counts as empty, plus MD5 through
 * MD5Util.
 */
package com.example.threelibrary.util;

public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String toMd5(String s) {
        return MD5Util.md5(s);
    }
}
