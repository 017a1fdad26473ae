/*
 * Builds all of its children in code inside a RelativeLayout: a fixed-width back button at the
 * start, a left text after it, a right text at the end, a centred title, and a hidden single-line
 * search box stretched between the back button and the right text. Clicks on the three side
 * controls and the keyboard's search action all go to one OnTitleBarListener with an integer
 * action code. setTextChangeListener swaps the title for the search box and forwards its text
 * events, and setFocusListener forwards its focus changes.
 */
package com.example.threelibrary.view.title;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.threelibrary.R;

/**
 * Title bar: back button and text on the left, a title (or a search box) in the centre, a text on
 * the right. The centre becomes the search box once a text-change listener is set. Listener
 * actions: 1 left text, 2 left button, 3 right text, 6 search submitted (extra = the text).
 */
public class CommonTitleBar extends RelativeLayout {
    /**
     * One callback serves every click; action names the source, and extra is null except when a
     * search is submitted.
     */
    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    /**
     * Mirrors TextWatcher, so callers receive the search box's text events unchanged.
     */
    public interface OnTitleBarTextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public interface OnTitleBarFocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public EditText etSearchHint;
    public TextView tvRight;
    public TextView tvCenter;
    private final ImageButton btnLeft;
    private final TextView tvLeft;
    /**
     * Null until setListener is called; every handler checks it and does nothing while it is null.
     */
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp, truncated to an int before use: at density 3, 48 * dp gives 144 px, but
        // at density 1.5 dp becomes 1, so 48 * dp gives 48 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        btnLeft = new ImageButton(context);
        // A generated id is needed because the left text and the search box are positioned
        // relative to this button.
        btnLeft.setId(View.generateViewId());
        btnLeft.setImageResource(R.drawable.mdi_arrow_left);
        btnLeft.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        btnLeft.setBackgroundColor(Color.TRANSPARENT);
        btnLeft.setContentDescription("返回");
        // The back button is 48 dp wide and as tall as the bar.
        LayoutParams lp = new LayoutParams(48 * dp, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_START);
        addView(btnLeft, lp);

        tvLeft = text(context, 15);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(END_OF, btnLeft.getId());
        addView(tvLeft, lp);

        tvRight = text(context, 15);
        // The search box anchors its end to this id.
        tvRight.setId(View.generateViewId());
        tvRight.setPadding(12 * dp, 0, 12 * dp, 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_END);
        addView(tvRight, lp);

        tvCenter = text(context, 18);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The title is centred on the whole bar rather than on the space between the side views.
        lp.addRule(CENTER_IN_PARENT);
        addView(tvCenter, lp);

        etSearchHint = new EditText(context);
        etSearchHint.setSingleLine(true);
        etSearchHint.setTextSize(14);
        etSearchHint.setBackgroundColor(Color.WHITE);
        etSearchHint.setPadding(10 * dp, 0, 10 * dp, 0);
        // Shows a search key on the soft keyboard; the editor listener below turns that key into
        // action 6.
        etSearchHint.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Stays hidden until setTextChangeListener shows it in place of the title.
        etSearchHint.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 34 * dp);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(END_OF, btnLeft.getId());
        // Its width is the space between the back button and the right text; it is added after the
        // left text, so it draws over it.
        lp.addRule(START_OF, tvRight.getId());
        addView(etSearchHint, lp);

        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClicked(v, 2, null);
            }
        });
        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClicked(v, 1, null);
            }
        });
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClicked(v, 3, null);
            }
        });
        etSearchHint.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions, or when no listener is set, leaves the action
                // to the EditText's own handling.
                if (listener == null || actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                // extra is the box's text exactly as typed, without trimming.
                listener.onClicked(v, 6, v.getText().toString());
                return true;
            }
        });
    }

    /**
     * Shared style for the three text views: white, centred, single line, size in sp.
     */
    private static TextView text(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        return tv;
    }

    public ImageButton getLeftImageButton() {
        return btnLeft;
    }

    public TextView getLeftTextView() {
        return tvLeft;
    }

    public TextView getCenterTextView() {
        return tvCenter;
    }

    public TextView getRightTextView() {
        return tvRight;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    /**
     * Each call adds another TextWatcher, so listeners from earlier calls keep receiving events
     * too; the title is not shown again afterwards.
     */
    public void setTextChangeListener(final OnTitleBarTextChangeListener l) {
        tvCenter.setVisibility(GONE);
        etSearchHint.setVisibility(VISIBLE);
        etSearchHint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                l.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                l.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                l.afterTextChanged(s);
            }
        });
    }

    /**
     * Replaces any earlier focus listener on the search box, whether or not the box is visible.
     */
    public void setFocusListener(final OnTitleBarFocusListener l) {
        etSearchHint.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                l.onFocusChange(v, hasFocus);
            }
        });
    }
}
