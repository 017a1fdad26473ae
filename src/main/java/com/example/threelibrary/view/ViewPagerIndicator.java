/*
 * Draws one dot per adapter page in a horizontally centred row once setViewPager links a pager. A
 * page-selection listener redraws it, so the dot of the current item turns white and the rest stay
 * translucent.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** 轮播下方的圆点指示器，当前页为白色实心点 */
public class ViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager that has an adapter is set.
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // The dot radius is a quarter of the height and centres are four radii apart; a 16 px tall
        // view gives r = 4 and a gap of 16.
        float r = getHeight() / 4f, gap = r * 4;
        // This is the first dot's centre, chosen so the row is centred: 5 dots across 200 px start
        // at (200 − 64) / 2 = 68.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : 0x88FFFFFF);
            canvas.drawCircle(x + gap * i, getHeight() / 2f, r, paint);
        }
    }
}
