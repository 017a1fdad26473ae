// Stand-in for SuperTextView (com.allen.library): a row with a left icon, left-top/left, center and right texts and a switch on demand.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class SuperTextView extends RelativeLayout {
    private final ImageView leftIconIV;
    private final TextView leftTopTextView;
    private final TextView leftTextView;
    private final TextView centerTextView;
    private final TextView rightTextView;
    private Switch switchView;

    public interface OnSwitchCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int margin = dp(15);
        leftIconIV = new ImageView(context);
        leftIconIV.setId(View.generateViewId());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_START);
        lp.addRule(CENTER_VERTICAL);
        lp.setMarginStart(margin);
        addView(leftIconIV, lp);

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.VERTICAL);
        leftTopTextView = new TextView(context);
        leftTopTextView.setVisibility(GONE);
        leftTextView = new TextView(context);
        left.addView(leftTopTextView);
        left.addView(leftTextView);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(END_OF, leftIconIV.getId());
        lp.addRule(CENTER_VERTICAL);
        lp.setMarginStart(margin);
        addView(left, lp);

        centerTextView = new TextView(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(centerTextView, lp);

        rightTextView = new TextView(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_END);
        lp.addRule(CENTER_VERTICAL);
        lp.setMarginEnd(margin);
        addView(rightTextView, lp);
        // Only `android:text` is read from the layout, and it becomes the left text. The library's
        // `SuperTextView` takes its texts, icons and switch from its own prefixed attributes,
        // which this stub ignores.
        if (attrs != null) {
            // the layouts give the row's label as android:text
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            leftTextView.setText(a.getText(0));
            a.recycle();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setLeftString(CharSequence text) {
        leftTextView.setText(text);
    }

    public void setLeftTopString(CharSequence text) {
        leftTopTextView.setText(text);
        leftTopTextView.setVisibility(VISIBLE);
    }

    public void setLeftIcon(int resId) {
        leftIconIV.setImageResource(resId);
    }

    public ImageView getLeftIconIV() {
        return leftIconIV;
    }

    public void setCenterString(CharSequence text) {
        centerTextView.setText(text);
    }

    public void setCenterTextColor(int color) {
        centerTextView.setTextColor(color);
    }

    public void setCenterTvDrawableLeft(Drawable drawable) {
        centerTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setRightString(CharSequence text) {
        rightTextView.setText(text);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    // the switch is added at the right end the first time the code asks for it; the right text moves to its left
    public Switch getSwitch() {
        // The library declares the switch in the layout, but here it exists only once code asks
        // for it. A row that never calls this shows no switch.
        if (switchView == null) {
            switchView = new Switch(getContext());
            switchView.setId(View.generateViewId());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_END);
            lp.addRule(CENTER_VERTICAL);
            lp.setMarginEnd(dp(15));
            addView(switchView, lp);
            LayoutParams right = (LayoutParams) rightTextView.getLayoutParams();
            right.removeRule(ALIGN_PARENT_END);
            right.addRule(START_OF, switchView.getId());
            rightTextView.setLayoutParams(right);
        }
        return switchView;
    }

    public void setSwitchIsChecked(boolean checked) {
        getSwitch().setChecked(checked);
    }

    public void setSwitchCheckedChangeListener(OnSwitchCheckedChangeListener listener) {
        getSwitch().setOnCheckedChangeListener(listener::onCheckedChanged);
    }
}
