package com.example.threelibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    /** Seconds as "mm:ss", e.g. 185 gives "03:05". */
    public static String getSecontTime(int seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A millisecond (or 10-digit second) stamp as "yyyy-MM-dd HH:mm:ss"; other text comes back unchanged. */
    public static String stampToDate(String stamp) {
        try {
            long t = Long.parseLong(stamp.trim());
            if (stamp.trim().length() <= 10) t = t * 1000;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t));
        } catch (Exception e) {
            return stamp;
        }
    }
}
