/*
 * Wraps ViewPager's intercept and touch handling so an IllegalArgumentException thrown inside
 * either is caught and the event is reported as not taken, instead of propagating out of the touch
 * dispatch.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** ViewPager that ignores the "pointerIndex out of range" error a second finger can cause. */
public class MultiTouchViewPager extends ViewPager {
    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event uninterrupted, so it keeps travelling to the child
            // views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event counts as unhandled; only this one event is lost and the pager keeps
            // receiving later ones.
            return false;
        }
    }
}
