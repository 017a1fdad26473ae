// Stand-in for XPopup (com.lxj.xpopup): list of TextViews shown at the anchor view; a tap reports and closes.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.List;

public class AttachListPopupView extends AttachPopupView {
    public AttachListPopupView(Context context, List<String> data, OnSelectListener listener) {
        super(context);
        addView(BottomListPopupView.list(this, null, data, listener), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
