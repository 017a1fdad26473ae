/*
 * Lays out a horizontal row: a bold 16 sp title that takes all spare width, and a grey "更多" text
 * that stays hidden until a click listener is given. The title comes from android:text in XML, or
 * later from setTitleText.
 */
package com.example.threelibrary.view.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;

/** Section heading: a bold title (android:text or setTitleText) and a "更多" button on the right. */
public class TitlePrimary extends LinearLayout {
    public interface OnRightButtonClickListener {
        void onRightButtonClick(View view);
    }

    private final TextView title;
    private final TextView right;

    public TitlePrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        title = new TextView(context);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(getResources().getColor(R.color.black_text_color));
        // Only android:text is read from the XML attributes; the TypedArray is recycled once the
        // value has been copied into the title.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        // Zero width with weight 1 lets the title fill whatever the right text leaves, which
        // pushes the right text to the end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        right = new TextView(context);
        right.setText("更多");
        right.setTextColor(getResources().getColor(R.color.darkgrey));
        right.setVisibility(GONE);
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    /**
     * Showing the button and attaching the listener happen together; the listener is called
     * directly, so a null listener fails only when the button is clicked.
     */
    public void setOnRightButtonClickView(final OnRightButtonClickListener listener) {
        right.setVisibility(VISIBLE);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightButtonClick(v);
            }
        });
    }
}
