/*
 * Hosts a two-tab pager under a tab indicator: "最近更新" shows RecentPhotosFragment and "相册" shows
 * AlbumItemFragment. MyAdapter keeps a reference to the same list as dataList, so filling that
 * list and calling notifyDataSetChanged creates the tabs. Each page gets this fragment's own
 * arguments bundle. The write button's visibility depends on fun and the user's admin role, and
 * clicking it opens AddPhotoActivity.
 */
package com.example.threelibrary.photo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.util.DisplayUtil;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoCategoryWrapFragment extends DLazyFragment {

    /**
     * Shares dataList with this fragment, so tabs added to the list become pages.
     */
    MyAdapter myAdapter;
    public IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    private String tabName;
    private int index;

    public static final String INTENT_INT_INDEX = "intent_int_index";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabname";

    List<MenuCategory> dataList=new ArrayList<>();


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_photo_item_category_wrap);

        getResources();

        ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);
        indicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(0xFF2196F3, 0xFF888888)
                .setSize(15.599999f, 12));
        indicator.setScrollBar(new ColorBar(getContext(), 0xFF2196F3, 4));


       // Keeps up to four pages on each side of the current one alive, so both tabs keep their
       // state while the user swaps between them.
       viewPager.setOffscreenPageLimit(4);

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        myAdapter = new MyAdapter(getChildFragmentManager(), dataList);
        indicatorViewPager.setAdapter(myAdapter);

        // When the list already has tabs, adding them again is skipped. The write button
        // visibility and its listener are still set.
        if(dataList==null||dataList.size()==0){
        List<MenuCategory> menuCategories = new ArrayList<>();
        MenuCategory menuCategory=new MenuCategory();
        menuCategory.setCategoryId(1);
        menuCategory.setName("最近更新");
        menuCategories.add(menuCategory);

        MenuCategory menuCategory1=new MenuCategory();
        menuCategory1.setCategoryId(2);
        menuCategory1.setName("相册");

        menuCategories.add(menuCategory1);

        // Changes the list that the adapter already holds, so notifyDataSetChanged is enough and
        // no new adapter is needed.
        dataList.addAll(menuCategories);
        myAdapter.notifyDataSetChanged();
        }

        Logger.d("成功");
        // For fun 301 the button shows only for a village admin, for 302 only for an admin; any
        // other fun leaves the layout's own visibility.
        if(fun==301){
            if(isCunAdmin()){
                findViewById(R.id.write).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.write).setVisibility(View.GONE);
            }

        }
        if(fun==302){
            if(isAdmin()){
                findViewById(R.id.write).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.write).setVisibility(View.GONE);
            }
        }

        findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TrStatic.isAndroid4()) {
                    TrStatic.toasty("你的手机版本低于android5.0，不能使用该功能");
                } else {
                    //检测用户是否登录
                    if(TrStatic.iflogin(true)) {
                        Intent intent = new Intent(getContext(), AddPhotoActivity.class);
                        Bundle bundle=new Bundle();
                        // fun comes from the arguments bundle, so the click fails if the fragment
                        // was created without one.
                        bundle.putInt("fun",getArguments().getInt("fun"));
                        bundle.putString("queryCunMId", queryCunMId);
                        bundle.putString("queryUuid", queryUuid);
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 3302);
                    }
                }

            }
        });
    }



    /**
     * Adapter whose tab count and tab labels follow the shared MenuCategory list.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        List<MenuCategory> dataList = new ArrayList<>();

        public MyAdapter(FragmentManager fragmentManager, List<MenuCategory> dataList) {
            super(fragmentManager);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(dataList.get(position).getName());
            // Width is the measured text width times 1.3 plus the pixel value of 8dp; e.g. text
            // 60px wide gives 78px plus that padding.
            float widthX = 1.3f;
            int padding = 8;
            textView.setWidth((int) (TrStatic.getTextWidth(textView)*widthX) + DisplayUtil.dipToPix(getApplicationContext(), padding));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Uses the host's own arguments Bundle, not a copy, so keys put here also stay in the
            // host's arguments and are shared by both pages.
            Bundle bundle = getArguments();
            // This fragment is replaced for positions 0 and 1; it is returned only for a position
            // beyond them.
            Fragment fragment = new RecentPhotosFragment();
            bundle.putString("showFrameTitle",null);

            if(position==0){
                fragment=new RecentPhotosFragment();
            }
            if(position==1){
                fragment=new AlbumItemFragment();
                bundle.putString("intent_String_tabName", tabName);
            }

            //把参数传递到fragment
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Returning POSITION_UNCHANGED means notifyDataSetChanged never recreates pages that
         * already exist.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }


    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Lifecycle logging under the "cccc" tag, to trace when the lazy fragment resumes, shows,
        // hides, pauses and is destroyed.
        Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        Log.d("cccc", "Fragment 显示 " + this);
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        Log.d("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }
}
