// Stand-in for XPopup (com.lxj.xpopup): bottom sheet with a title and the items as TextViews; a tap reports and closes.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.Arrays;
import java.util.List;

public class BottomListPopupView extends BottomPopupView {
    public BottomListPopupView(Context context, CharSequence title, String[] data, OnSelectListener listener) {
        super(context);
        LinearLayout list = list(this, title, Arrays.asList(data), listener);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Items sit in a plain LinearLayout that does not scroll, so a long list is cut off; XPopup's
     * list scrolls and can show icons and a checked mark.
     */
    static LinearLayout list(final BasePopupView popup, CharSequence title, List<String> data, final OnSelectListener listener) {
        Context context = popup.getContext();
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            TextView tv = item(list, title, pad);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextColor(Color.GRAY);
        }
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            final String text = data.get(i);
            item(list, text, pad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onSelect(position, text);
                    popup.dismiss();
                }
            });
        }
        return list;
    }

    private static TextView item(LinearLayout list, CharSequence text, int pad) {
        TextView tv = new TextView(list.getContext());
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        list.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }
}
