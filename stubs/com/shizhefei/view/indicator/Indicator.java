// Stand-in for ViewPagerIndicator (com.shizhefei): a tab strip bound to a ViewPager through IndicatorViewPager.
package com.shizhefei.view.indicator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {
    void setOnTransitionListener(OnTransitionListener listener);

    void setScrollBar(ScrollBar scrollBar);

    void bind(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, ViewPager viewPager);

    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }
}
