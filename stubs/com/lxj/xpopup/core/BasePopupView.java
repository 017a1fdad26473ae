// Stand-in for XPopup (com.lxj.xpopup): a popup is a full-screen layer added over the activity's content.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    public boolean dismissOnTouchOutside = true, dismissOnBackPressed = true, hasShadowBg = true;
    public View atView;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouchOutside) dismiss();
            }
        });
    }

    /**
     * The popup appears at once with no animation, unlike XPopup, which animates the content and
     * the shadow in.
     */
    public BasePopupView show() {
        Activity activity = activityOf(getContext());
        if (isShow() || activity == null || activity.isFinishing()) return this;
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (!created && getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        setBackgroundColor(hasShadowBg ? 0x7F000000 : 0);
        for (int i = 0; i < getChildCount(); i++) place(getChildAt(i), root);
        root.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        if (!created) {
            created = true;
            onCreate();
        }
        onShow();
        return this;
    }

    private void place(View child, ViewGroup root) {
        child.setClickable(true);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // Content always goes below the anchor here; XPopup moves it above the anchor when there
        // is too little room below.
        if (this instanceof AttachPopupView && atView != null) {
            int[] at = new int[2], in = new int[2];
            atView.getLocationInWindow(at);
            root.getLocationInWindow(in);
            int x = at[0] - in[0];
            lp.topMargin = at[1] - in[1] + atView.getHeight();
            boolean right = x + atView.getWidth() / 2 > root.getWidth() / 2;
            lp.gravity = Gravity.TOP | (right ? Gravity.END : Gravity.START);
            if (right) lp.rightMargin = root.getWidth() - x - atView.getWidth();
            else lp.leftMargin = x;
        } else if (lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            lp.gravity = this instanceof BottomPopupView ? Gravity.BOTTOM : Gravity.CENTER;
        }
        child.setLayoutParams(lp);
    }

    /**
     * Removal and onDismiss happen at once here; XPopup first plays its dismiss animation.
     */
    public void dismiss() {
        if (!isShow()) return;
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    public boolean isShow() {
        return getParent() != null;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected int getMaxHeight() {
        return 0;
    }

    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        int max = getMaxHeight();
        if (max > 0 && MeasureSpec.getSize(heightSpec) > max) heightSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
    }

    /** As XPopup: the popup takes the release of back (dismissing unless turned off); the press goes on to the activity. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return super.dispatchKeyEvent(event);
        if (dismissOnBackPressed) dismiss();
        return true;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
