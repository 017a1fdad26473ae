/*
 * Reader menu container whose visibility calls drive its top and bottom bars. VISIBLE and GONE
 * show or hide only those two children with a short slide and fade, while INVISIBLE hides the
 * whole layout at once. isShow records whether the bars were last shown or hidden through
 * setVisibility, and setShow changes only that flag, with no animation.
 */
package com.example.threelibrary.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.example.threelibrary.util.DisplayUtil;

public class ReaderMenuLayout extends RelativeLayout {

    private boolean isShow;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    private RelativeLayout mTop;
    private RelativeLayout mBottom;
    private static final int ANIMATION_TIME = 200;

    public ReaderMenuLayout(Context context) {
        this(context, null);
    }

    public ReaderMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The bars are taken by child position, so the layout XML must put RelativeLayouts at
        // child indexes 2 and 3. setVisibility uses them, so it must not run before inflation
        // finishes.
        mTop = (RelativeLayout) this.getChildAt(2);
        mBottom = (RelativeLayout) this.getChildAt(3);
    }

    @Override
    public void setVisibility(int visibility) {
        // The top bar slides 110 dp and the bottom bar 60 dp, converted to pixels on each call.
        int offsetT = DisplayUtil.dip2px(getContext(), 110);
        int offsetB = DisplayUtil.dip2px(getContext(), 60);
        switch (visibility) {
            case View.VISIBLE:
                // This case never calls super, so the layout itself must already be visible for
                // the bars to appear.
                mTop.setVisibility(View.VISIBLE);
                mBottom.setVisibility(View.VISIBLE);

                {
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    // The top bar fades in while moving down from -offsetT to its place over 200
                    // ms. The bottom bar mirrors this, moving up from +offsetB.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -offsetT, 0);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setDuration(ANIMATION_TIME);
                    mTop.startAnimation(animationSet);
                }
                {
                    AnimationSet animationSet = new AnimationSet(true);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, offsetB, 0);
                    animationSet.addAnimation(translateAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setDuration(ANIMATION_TIME);
                    mBottom.startAnimation(animationSet);
                }
                isShow = true;
                break;
            case View.INVISIBLE:
                // No bar animation runs here, and isShow keeps its old value.
                super.setVisibility(View.INVISIBLE);
                break;
            case View.GONE:
                // The bars get the reverse motion: they move from their place outward by the same
                // offsets while fading from 1 to 0 over 200 ms.
                mTop.setVisibility(View.GONE);
                mBottom.setVisibility(View.GONE);

                {
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -offsetT);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setDuration(ANIMATION_TIME);
                    mTop.startAnimation(animationSet);
                }
                {
                    AnimationSet animationSet = new AnimationSet(true);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, offsetB);
                    animationSet.addAnimation(translateAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setDuration(ANIMATION_TIME);
                    mBottom.startAnimation(animationSet);
                }
                isShow = false;
                break;
        }
    }
}
