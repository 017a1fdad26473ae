/*
 * Overlay with a day/night switch icon that animates on hiding. Calling setVisibility(int,
 * boolean) with GONE first makes the view visible, then plays a fade, slide and rotation on the
 * icon, and hides the view only when that animation ends. INVISIBLE and VISIBLE take effect at
 * once, with no animation.
 */
package com.example.threelibrary.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.threelibrary.R;
import com.example.threelibrary.util.DisplayUtil;

public class SwitchNightRelativeLayout extends RelativeLayout {

    private View view;
    private ImageView mImageView;
    private Context mContext;

    public SwitchNightRelativeLayout(Context context) {
        this(context, null);
    }

    public SwitchNightRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchNightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflates layout_switch_night without a parent and adds it as a child. Its tv_icon is the
        // image that animates.
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_switch_night, null);
        mImageView = (ImageView) view.findViewById(R.id.tv_icon);
        addView(view);
    }

    /**
     * @param visibility
     * @param isNight // 当前白天黑夜
     */
    public void setVisibility(int visibility, boolean isNight) {
        int res;
        // In day mode the night icon is shown; in night mode the day icon is shown.
        if (!isNight) {
            res = R.drawable.icon_switch_night;
        } else {
            res = R.drawable.icon_switch_day;
        }
        switch (visibility) {
            case GONE:
                super.setVisibility(VISIBLE);

                {
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    // The icon starts half the screen height below its place and rises into
                    // position.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, DisplayUtil.getScreenHeight(mContext) / 2, 0);
                    RotateAnimation rotateAnimation;
                    // Rotation is 0 degrees by day and -120 degrees at night, turning about the
                    // icon's centre.
                    int offR = 0;
                    if (isNight) {
                        offR = -120;
                    }
                    rotateAnimation = new RotateAnimation(0, offR, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.addAnimation(rotateAnimation);
                    // Durations are set on each child: the fade and slide run over the first 300
                    // ms, and the rotation starts at 300 ms and runs for 1000 ms, so the whole set
                    // ends at 1300 ms.
                    alphaAnimation.setDuration(300);
                    translateAnimation.setDuration(300);
                    rotateAnimation.setStartOffset(300);
                    rotateAnimation.setDuration(1000);
                    mImageView.setImageResource(res);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The qualified super call reaches RelativeLayout's setVisibility from
                            // inside the anonymous listener and hides the view once the set ends.
                            SwitchNightRelativeLayout.super.setVisibility(GONE);
                        }
                    });
                    mImageView.startAnimation(animationSet);
                }

                break;
            case INVISIBLE:
                super.setVisibility(INVISIBLE);
                break;
            case VISIBLE:
                super.setVisibility(VISIBLE);
                break;

        }

    }
}
