/*
 * Adds nothing to SquareImage; both constructors pass straight through, so it measures square in
 * the same way.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.util.AttributeSet;

/** 宽度铺满、高度等于宽度的图片 */
public class SquareWidthImageView extends SquareImage {
    public SquareWidthImageView(Context context) {
        super(context);
    }

    public SquareWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
