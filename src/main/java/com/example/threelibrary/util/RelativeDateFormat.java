/*
 * Parses a local date-time text and picks a label from the elapsed milliseconds, using the first
 * threshold the gap falls below.
 */
package com.example.threelibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** "yyyy-MM-dd HH:mm:ss" as a relative time text: 刚刚, 5分钟前, 3小时前, 昨天, 4天前, 2个月前, 1年前. */
public final class RelativeDateFormat {
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /**
     * Text in any other format throws ParseException.
     */
    public static String format(String date) throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
        // A time in the future gives a negative gap and so "刚刚".
        long delta = new Date().getTime() - d.getTime();
        if (delta < MINUTE) return "刚刚";
        if (delta < HOUR) return delta / MINUTE + "分钟前";
        if (delta < DAY) return delta / HOUR + "小时前";
        if (delta < 2 * DAY) return "昨天";
        // Gaps from 2 to 29 days show as days.
        if (delta < 30 * DAY) return delta / DAY + "天前";
        // Months are 30-day blocks: 75 days gives 2个月前.
        if (delta < 365 * DAY) return delta / (30 * DAY) + "个月前";
        return delta / (365 * DAY) + "年前";
    }
}
