/*
 * An image view that measures its height from the width constraint, so it comes out square.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** 正方形图片：高等于宽 */
public class SquareImage extends AppCompatImageView {
    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as both specs makes the height follow exactly the same rules as
        // the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
