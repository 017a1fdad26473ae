/*
 * Converts dp to pixels by delegating to DisplayUtil.dip2px, which rounds to the nearest pixel.
 */
package com.example.threelibrary.util;

import android.content.Context;

public final class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
