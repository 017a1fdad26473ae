// Stand-in for SuperButton (com.allen.library): a Button whose rounded, stroked background is built from the colours set in code.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class SuperButton extends Button {
    private int solidColor;
    private Integer normalColor;
    private Integer pressedColor;
    private int strokeColor;

    public SuperButton(Context context) {
        this(context, null);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        // The XML attributes reach only `Button`. The library's `SuperButton` reads its shape
        // settings from them, but here the shape comes only from the setters.
        super(context, attrs);
    }

    public SuperButton setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public SuperButton setShapeSelectorNormalColor(int color) {
        normalColor = color;
        return this;
    }

    public SuperButton setShapeSelectorPressedColor(int color) {
        pressedColor = color;
        return this;
    }

    public SuperButton setShapeStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    // applies the colours: the selector colours when set, else the solid colour
    public void setUseShape() {
        int normal = normalColor != null ? normalColor : solidColor;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor != null ? pressedColor : normal));
        background.addState(new int[]{}, shape(normal));
        setBackground(background);
    }

    private GradientDrawable shape(int fill) {
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        // The corner radius is fixed at 5dp and the stroke at 1dp. The library lets callers set
        // both.
        drawable.setCornerRadius(5 * dp);
        drawable.setStroke(Math.round(dp), strokeColor);
        return drawable;
    }
}
