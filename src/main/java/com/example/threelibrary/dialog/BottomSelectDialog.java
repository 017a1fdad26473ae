/*
 * Builds a bottom sheet dialog in code. A vertical white LinearLayout gets one centred text row
 * per string resource, followed by a cancel row. The window is pinned to the bottom of the screen
 * at full width. Tapping a row dismisses the dialog first and then passes that row's resource id
 * to the listener; the cancel row only dismisses.
 */
package com.example.threelibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A sheet at the bottom listing string resources and "取消"; a pick reports the chosen string's resource id. */
public class BottomSelectDialog extends Dialog {
    public interface OnSelectListener {
        void onSelect(int resId);
    }

    public BottomSelectDialog(Activity activity, int[] stringResIds, final OnSelectListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Rows appear in the order of stringResIds, and an empty array leaves only the cancel row.
        // Each click handler captures its own resId, so the listener receives the resource id, not
        // the displayed text.
        for (final int resId : stringResIds) {
            layout.addView(item(activity, activity.getString(resId), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The listener is optional; with null the rows still close the dialog.
                    if (listener != null) listener.onSelect(resId);
                }
            }));
        }
        layout.addView(item(activity, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(layout);
        // getWindow can return null, so placement is guarded. setLayout runs after setContentView,
        // so the sheet spans the full width and is as tall as its rows.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView item(Activity activity, String text, View.OnClickListener click) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        // 14dp converted to pixels for the screen density, e.g. 42 px at density 3.0; the same
        // padding is applied to all four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, activity.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setOnClickListener(click);
        return tv;
    }
}
