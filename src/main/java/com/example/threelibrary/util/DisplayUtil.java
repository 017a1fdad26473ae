/*
 * Converts between dp and pixels with the current density and reports the screen size in pixels.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Display metrics; DensityUtil and ScreenUtils use these. */
public final class DisplayUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel for positive values: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPix(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static float px2dip(Context context, float px) {
        // No rounding: 28 px at density 2.75 gives about 10.18.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The width for the current orientation, so it swaps with the height when the device rotates.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
