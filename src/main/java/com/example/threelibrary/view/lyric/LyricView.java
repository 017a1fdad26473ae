/*
 * setLyricContent parses the text into lines sorted by time. setCurrentTimeMillis picks the last
 * line whose time has passed and animates a scroll offset toward it. onDraw lays the lines out
 * downward from the vertical centre, shifted by that offset. The offset is written by both the
 * animator and the drag handler, and while a drag is in progress the automatic scrolling waits
 * until the finger lifts.
 */
package com.example.threelibrary.view.lyric;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows LRC lyrics ("[mm:ss.xx]text"): the line for the current play time is highlighted and scrolled
 * to the middle. While touchable the lines can be dragged; on release the view returns to the
 * current line. The current line is also the view's content description.
 */
public class LyricView extends View {
    /**
     * Matches minutes:seconds with an optional fraction after '.' or ':'; "[01:02.50]" yields the
     * groups 01, 02 and 50.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    /**
     * Lines compare by time only, so lines with equal times compare as equal.
     */
    private static class Line implements Comparable<Line> {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line o) {
            return Long.compare(time, o.time);
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int highLightColor = 0xFFFF4081;
    /**
     * Index of the highlighted line, or -1 before any timed line has been reached.
     */
    private int current = -1;
    /**
     * offset is the scroll distance in pixels; the drag fields record the finger's y and the
     * offset at ACTION_DOWN.
     */
    private float offset, dragStartY, dragStartOffset;
    private boolean touchable, dragging;
    private ValueAnimator animator;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setHighLightTextColor(int color) {
        highLightColor = color;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setLyricContent(String lyric) {
        lines.clear();
        current = -1;
        offset = 0;
        if (lyric != null) {
            for (String row : lyric.split("\\r?\\n")) {
                Matcher m = TIME.matcher(row);
                // Every bracketed tag is stripped, so a row with several time tags yields one Line
                // per tag, all sharing the same text.
                String text = row.replaceAll("\\[[^]]*]", "").trim();
                boolean timed = false;
                while (m.find()) {
                    String frac = m.group(3) == null ? "0" : m.group(3);
                    // The multiplier depends on the fraction's length: two digits are hundredths,
                    // one digit tenths, and other lengths are added as milliseconds. For
                    // [01:02.50]: 60000 + 2000 + 500 = 62500 ms.
                    long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
                            + Long.parseLong(frac) * (frac.length() == 2 ? 10 : frac.length() == 1 ? 100 : 1);
                    lines.add(new Line(ms, text));
                    timed = true;
                }
                // Untimed text is kept with time -1, but rows that start with a bracket and carry
                // no time, such as [ar:name], are dropped.
                if (!timed && !text.isEmpty() && !row.trim().startsWith("[")) lines.add(new Line(-1, text));
            }
        }
        // The sort is stable, so untimed lines (-1) move to the front and lines with equal times
        // keep their file order.
        Collections.sort(lines);
        // The description is cleared when there are lines; setCurrentTimeMillis fills it with the
        // text of the current line.
        setContentDescription(lines.isEmpty() ? "暂无歌词" : null);
        invalidate();
    }

    public void setCurrentTimeMillis(long time) {
        int index = -1;
        // Every line is scanned, so the last line with a time no later than the given time wins,
        // and untimed lines never match. At 62500 with lines at 0, 62500 and 70000, the middle
        // line is chosen.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).time >= 0 && lines.get(i).time <= time) index = i;
        }
        // Returning early avoids restarting the scroll animation on every playback tick within the
        // same line.
        if (index == current) return;
        current = index;
        if (index >= 0) setContentDescription(lines.get(index).text);
        // While the user is dragging, only the highlight changes; the release handler scrolls back
        // to the current line.
        if (!dragging) scrollTo(index);
        invalidate();
    }

    private float lineHeight() {
        // The line pitch is 1.8 times the text size; offsets and the drag limits are measured in
        // multiples of it.
        return paint.getTextSize() * 1.8f;
    }

    private void scrollTo(int index) {
        // Cancelling first stops an older animation from writing offset at the same time as the
        // new one.
        if (animator != null) animator.cancel();
        // Animates from the present offset to index × lineHeight; index -1 goes to 0, the first
        // line.
        animator = ValueAnimator.ofFloat(offset, Math.max(index, 0) * lineHeight());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                offset = (float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is not touchable or has no lines, the event gets normal View handling.
        if (!touchable || lines.isEmpty()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                dragStartY = event.getY();
                dragStartOffset = offset;
                // Ancestors are asked not to intercept the rest of this gesture, so the drag stays
                // with the lyrics.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up increases offset, which is clamped between 0 for the first
                // line and (n − 1) × lineHeight for the last.
                offset = Math.max(0, Math.min((lines.size() - 1) * lineHeight(), dragStartOffset + dragStartY - event.getY()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps back to the playing line, wherever the user dragged to.
                scrollTo(current);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f, centerY = getHeight() / 2f;
        if (lines.isEmpty()) {
            paint.setColor(Color.LTGRAY);
            canvas.drawText("暂无歌词", x, centerY, paint);
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            // Line i sits i pitches below the centre, shifted up by offset, so the line at offset
            // / lineHeight lands on the centre.
            float y = centerY + i * lineHeight() - offset;
            // Lines more than one pitch outside the view are skipped.
            if (y < -lineHeight() || y > getHeight() + lineHeight()) continue;
            paint.setColor(i == current ? highLightColor : Color.LTGRAY);
            canvas.drawText(lines.get(i).text, x, y, paint);
        }
    }
}
