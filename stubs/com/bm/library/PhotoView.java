// Stand-in for bm PhotoView (com.bm.library): an ImageView that, once enable()d, zooms by pinch or double tap and pans when zoomed.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private boolean enabled;
    private float zoom = 1f;
    private ScaleType fitType;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The zoom jumps at once, with no animation. There is also no fling or rotation,
                // both of which the library offers.
                zoomBy(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1f) {
                    Matrix m = new Matrix(getImageMatrix());
                    m.postTranslate(-dx, -dy);
                    setImageMatrix(m);
                }
                return true;
            }
        });
    }

    public void enable() {
        enabled = true;
    }

    // the displayed image's bounds in view coordinates
    public RectF getInfo() {
        RectF rect = new RectF();
        if (getDrawable() != null) {
            rect.set(getDrawable().getBounds());
            getImageMatrix().mapRect(rect);
        }
        return rect;
    }

    private void zoomBy(float factor, float x, float y) {
        if (getDrawable() == null) {
            return;
        }
        factor = Math.max(1f / zoom, Math.min(factor, MAX_ZOOM / zoom));
        if (zoom * factor <= 1.01f) { // back at the fitted size: the original scale type lays it out again
            zoom = 1f;
            if (fitType != null) {
                setScaleType(fitType);
                fitType = null;
            }
            return;
        }
        Matrix m = new Matrix(getImageMatrix());
        if (fitType == null) {
            fitType = getScaleType();
            setScaleType(ScaleType.MATRIX);
        }
        m.postScale(factor, factor, x, y);
        setImageMatrix(m);
        zoom *= factor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
