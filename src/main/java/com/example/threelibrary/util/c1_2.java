package com.example.threelibrary.util;

import android.content.Context;

/** Screen helper of the splash code: c = width in dp, a = height px, e = px to dp. */
public final class c1_2 {
    public static float c(Context context) {
        return DisplayUtil.px2dip(context, DisplayUtil.getScreenWidth(context));
    }

    public static int a(Context context) {
        return DisplayUtil.getScreenHeight(context);
    }

    public static float e(Context context, float px) {
        return DisplayUtil.px2dip(context, px);
    }
}
