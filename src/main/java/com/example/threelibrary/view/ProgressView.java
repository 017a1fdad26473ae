/*
 * Fills a rectangle from the left edge whose width is the stored percentage of the view's width;
 * both setters trigger a redraw.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Thin page-load bar: fills setProgress percent (0–100) of its width in setColor. */
public class ProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public ProgressView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 draws a full bar and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps partial pixels: 45 on a 300 px wide view fills 135 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
