// Stand-in for EasyFloat (com.lzf.easyfloat): shows a layout as a draggable float over the activity's content FrameLayout; hide/show by tag.
package com.lzf.easyfloat;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final Map<String, FloatLayout> floats = new HashMap<>();

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void hideAppFloat(String tag) {
        FloatLayout f = floats.get(tag);
        if (f != null) {
            f.setVisibility(View.GONE);
            if (f.callbacks != null) f.callbacks.hide(f.getChildAt(0));
        }
    }

    public static void showAppFloat(String tag) {
        FloatLayout f = floats.get(tag);
        if (f != null) {
            f.setVisibility(View.VISIBLE);
            if (f.callbacks != null) f.callbacks.show(f.getChildAt(0));
        }
    }

    public static class Builder {
        private final Activity activity;
        private int layoutId;
        private OnInvokeView invokeView;
        private SidePattern sidePattern;
        private String tag;
        private boolean dragEnable = true;
        private int gravity;
        private int offsetX;
        private int offsetY;
        private boolean widthMatch;
        private boolean heightMatch;
        private Animator animator;
        private OnFloatCallbacks callbacks;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        // the float lives inside the activity, so it shows while the activity does
        public Builder setShowPattern(ShowPattern showPattern) {
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        // views inside the activity's window take focus and the soft keyboard anyway
        public Builder hasEditText(boolean hasEditText) {
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        // played on the float view when it is shown
        public Builder setAnimator(Animator animator) {
            this.animator = animator;
            return this;
        }

        public Builder setAppFloatAnimator(Animator animator) {
            this.animator = animator;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public void show() {
            FrameLayout content = activity.findViewById(android.R.id.content);
            FloatLayout old = floats.remove(tag);
            if (old != null && old.getParent() != null) ((ViewGroup) old.getParent()).removeView(old);
            FloatLayout f = new FloatLayout(activity, this);
            View view = LayoutInflater.from(activity).inflate(layoutId, f, false);
            f.addView(view);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widthMatch ? MATCH : WRAP, heightMatch ? MATCH : WRAP, gravity);
            f.setTranslationX(offsetX);
            f.setTranslationY(offsetY);
            content.addView(f, lp);
            floats.put(tag, f);
            if (invokeView != null) invokeView.invoke(view);
            if (animator != null) {
                animator.setTarget(view);
                animator.start();
            }
            if (callbacks != null) {
                callbacks.createdResult(true, null, view);
                callbacks.show(view);
            }
        }
    }

    // holds the float's view; takes over a touch as a drag once it moves past the touch slop
    private static class FloatLayout extends FrameLayout {
        private final Builder config;
        private final OnFloatCallbacks callbacks;
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        FloatLayout(Context context, Builder config) {
            super(context);
            this.config = config;
            this.callbacks = config.callbacks;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (callbacks != null) callbacks.touchEvent(getChildAt(0), ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = lastX = ev.getRawX();
                downY = lastY = ev.getRawY();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && config.dragEnable
                    && Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop) {
                dragging = true;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging) {
                return onInterceptTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
            if (callbacks != null) callbacks.touchEvent(getChildAt(0), ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    setTranslationX(getTranslationX() + ev.getRawX() - lastX);
                    setTranslationY(getTranslationY() + ev.getRawY() - lastY);
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    if (callbacks != null) callbacks.drag(getChildAt(0), ev);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (config.sidePattern == SidePattern.RESULT_HORIZONTAL) {
                        View parent = (View) getParent();
                        float toLeft = -getLeft();
                        float toRight = parent.getWidth() - getRight();
                        float x = getLeft() + getTranslationX() + getWidth() / 2f < parent.getWidth() / 2f ? toLeft : toRight;
                        animate().translationX(x).start();
                    }
                    if (callbacks != null) callbacks.dragEnd(getChildAt(0));
                    break;
            }
            return true;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (floats.get(config.tag) == this) floats.remove(config.tag);
            if (callbacks != null) callbacks.dismiss();
        }
    }
}
