package com.example.threelibrary.util;

import java.util.Locale;

public final class NumberUtils {
    /** Counts below 10000 as they are; larger ones as "x.x万", e.g. 12345 gives "1.2万". */
    public static String getWan(long n) {
        if (n < 10000) return String.valueOf(n);
        return String.format(Locale.CHINA, "%.1f万", n / 10000d);
    }
}
