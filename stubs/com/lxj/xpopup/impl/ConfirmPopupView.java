// Stand-in for XPopup (com.lxj.xpopup): centred dialog with title, content, cancel and confirm buttons, built in code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final TextView content;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence text, CharSequence cancelText, CharSequence confirmText,
                            final OnConfirmListener confirmListener, final OnCancelListener cancelListener, boolean hideCancel) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        int pad = (int) (20 * dp);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * dp);
        box.setBackground(bg);
        TextView titleView = text(box, title, 18, Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(title)) titleView.setVisibility(GONE);
        // Unlike the title, the content view stays visible when empty, leaving its padded gap;
        // XPopup hides an empty content view.
        content = text(box, text, 15, Color.DKGRAY);
        content.setPadding(0, pad / 2, 0, pad / 2);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        box.addView(buttons);
        TextView cancel = text(buttons, TextUtils.isEmpty(cancelText) ? "取消" : cancelText, 16, Color.GRAY);
        TextView confirm = text(buttons, TextUtils.isEmpty(confirmText) ? "确定" : confirmText, 16, 0xFF2196F3);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        confirm.setPadding(pad, pad / 2, 0, pad / 2);
        if (hideCancel) cancel.setVisibility(GONE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) cancelListener.onCancel();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) confirmListener.onConfirm();
            }
        });
        addView(box, new LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * .8f), LayoutParams.WRAP_CONTENT));
    }

    private TextView text(LinearLayout parent, CharSequence text, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        parent.addView(tv);
        return tv;
    }

    public TextView getContentTextView() {
        return content;
    }
}
