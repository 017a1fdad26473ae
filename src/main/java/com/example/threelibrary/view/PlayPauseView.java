/*
 * Draws a white ring with either a triangle or two bars inside, all sized from the view's smaller
 * side. play() and pause() set the flag that onDraw reads, update the accessibility description
 * and request a redraw.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Round play/pause button of the player: a triangle while paused, two bars while playing. */
public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Set only by play() and pause(); true draws two bars, false draws the triangle.
     */
    private boolean playing;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentDescription("播放");
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        playing = true;
        setContentDescription("暂停");
        invalidate();
    }

    public void pause() {
        playing = false;
        setContentDescription("播放");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f, cx = w / 2f, cy = h / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 12f);
        paint.setColor(Color.WHITE);
        // The radius is pulled in by one stroke width so the stroked ring stays inside the bounds;
        // a 120×96 view gives r = 48, stroke 4, circle radius 44.
        canvas.drawCircle(cx, cy, r - r / 12f, paint);
        paint.setStyle(Paint.Style.FILL);
        // s is half the icon height, so r = 48 gives s = 19.2 and the shapes span cy ± 19.2.
        float s = r / 2.5f;
        if (playing) {
            // Each bar runs from 0.25s to 0.8s away from the centre, leaving a 0.5s gap between
            // the two.
            canvas.drawRect(cx - s * 0.8f, cy - s, cx - s * 0.25f, cy + s, paint);
            canvas.drawRect(cx + s * 0.25f, cy - s, cx + s * 0.8f, cy + s, paint);
        } else {
            path.reset();
            // The base sits 0.6s left of centre and the tip s to the right, which puts the
            // triangle's centroid close to cx.
            path.moveTo(cx - s * 0.6f, cy - s);
            path.lineTo(cx + s, cy);
            path.lineTo(cx - s * 0.6f, cy + s);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
