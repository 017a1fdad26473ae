/*
 * Hosts the song-sheet screen: a ViewPager with a tab indicator whose tabs come from dataList.
 * onCreate builds the pager, then reads fun from the launch parameters and adds a single tab entry
 * whose name depends on that value. MyAdapter shares dataList with the activity, so adding to it
 * and calling notifyDataSetChanged is how tabs appear. Each page is a MySongSheetItemFragment that
 * receives the tab's id, its name as the category and fun.
 */
package com.example.threelibrary.songSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.DisplayUtil;
import com.example.threelibrary.util.TrStatic;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class SongSheetActivity extends DActivity {

    public IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    List<SuperBean> dataList = new ArrayList<>();

    public void dobusiness(Context mContext, int index) {
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_sheet_activity);
        Minit(this);
        getResources();
        //获得ViewPager
        final ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
        //获得Indicator
        Indicator indicator = (Indicator) this.findViewById(R.id.fragment_tabmain_indicator);
        //设置Indicator渐变效果 ，这个类似颜色渐变，文字大小渐变
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF2196F3, 0xFF888888).setSize(15.599999f, 12));
        indicator.setScrollBar(new ColorBar(thisActivity, 0xFF2196F3, 4));
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        // The adapter is given the same dataList instance, so entries added below become tabs
        // after notifyDataSetChanged.
        myAdapter = new MyAdapter(getSupportFragmentManager(), dataList);
        indicatorViewPager.setAdapter(myAdapter);
        fun = getParamInt("fun");
        SuperBean superBean = new SuperBean();
        SuperBean superBean2 = new SuperBean();
        SuperBean superBean3 = new SuperBean();
        // The tab title depends on fun; for values other than the two tested, the name stays unset
        // and the tab shows no text.
        if(fun==4){
            superBean.setName("我的歌单");
        }
        if(fun==1204){
            superBean.setName("我的书单");
        }
        superBean2.setName("收藏歌单");
        superBean3.setName("歌单广场");
        // Only the first bean is added, so the pager has exactly one tab.
        dataList.add(superBean);
        myAdapter.notifyDataSetChanged();
        // Ids equal list positions, so the single tab gets id 0, which getFragmentForPage passes
        // on as CategoryId.
        for (int i = 0; i < dataList.size(); i++) {
            SuperBean superBean1 = dataList.get(i);
            superBean1.setId(i);
        }
    }

    public MyAdapter myAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The empty list is replaced in the constructor by the activity's list, so both always
         * refer to the same entries.
         */
        List<SuperBean> dataList = new ArrayList<>();

        public MyAdapter(FragmentManager fragmentManager, List<SuperBean> dataList) {
            super(fragmentManager);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are reused when the indicator passes one in; only a null convertView
            // inflates tab_top, which must have a TextView as its root for the cast below.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            SuperBean superBean = dataList.get(position);
            textView.setText(superBean.getName());
            // Width is 1.3 times the measured text width plus 8 dp: text 100 px wide on a
            // density-2 screen gives 130 + 16 = 146 px.
            textView.setWidth((int) (TrStatic.getTextWidth(textView) * 1.3f) + DisplayUtil.dipToPix(getApplicationContext(), 8));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Every position gets a new MySongSheetItemFragment whose arguments carry that entry's
            // id, its name as category, and the activity's current fun.
            DLazyFragment fm = new MySongSheetItemFragment();
                    if (position == 0) {
                        fm = new MySongSheetItemFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("CategoryId", dataList.get(position).getId());
                    bundle.putString("category", dataList.get(position).getName());
                    bundle.putInt("fun",fun);
                    fm.setArguments(bundle);
                    return fm;
                }


        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_UNCHANGED keeps the pages that already exist when
            // notifyDataSetChanged is called instead of rebuilding them.
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }


}
