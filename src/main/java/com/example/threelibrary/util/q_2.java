package com.example.threelibrary.util;

import android.content.Context;

/** Screen helper of the splash code: d = width px, c = height px, a = dp to px. */
public final class q_2 {
    public static int d(Context context) {
        return DisplayUtil.getScreenWidth(context);
    }

    public static int c(Context context) {
        return DisplayUtil.getScreenHeight(context);
    }

    public static int a(Context context, float dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
