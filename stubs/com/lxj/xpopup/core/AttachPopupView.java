// Stand-in for XPopup (com.lxj.xpopup): a popup whose content sits under the view given to Builder.atView.
package com.lxj.xpopup.core;

import android.content.Context;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }
}
