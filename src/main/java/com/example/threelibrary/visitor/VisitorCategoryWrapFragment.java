/*
 * Hosts a two-tab pager for visitor records under a color-bar indicator, with TomeFragment as the
 * first tab and ToOtherFragment as the second. onCreateViewLazy builds the indicator and pager,
 * fills the shared dataList with the two tab entries, and MyAdapter turns each entry into a tab
 * label and a page. The fragment's own arguments are handed to every page. Its fun value decides
 * who sees the write button, which opens AddPhotoActivity.
 */
package com.example.threelibrary.visitor;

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
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 *  访客分类页：最近来访 / 我访问过
 */
public class VisitorCategoryWrapFragment extends DLazyFragment {
    public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
    public static final String INTENT_INT_INDEX = "intent_int_index";
    public IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    /**
     * Tab entries; MyAdapter holds this same list, so entries added here appear after
     * notifyDataSetChanged.
     */
    List<MenuCategory> dataList = new ArrayList<>();
    MyAdapter myAdapter;
    private int index;
    private String tabName;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_photo_item_category_wrap);
        getResources();
        hasEvenBus = true;
        final ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_tabmain_viewPager);

        Indicator indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);
        // Selected tabs are blue at size 15.6 and the others grey at 12; the bar below uses the
        // same blue and is 4 thick.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF2196F3, 0xFF888888).setSize(15.599999F, 12));
        indicator.setScrollBar(new ColorBar(getContext(), 0xFF2196F3, 4));
         // A limit of 4 keeps both pages alive when switching tabs.
         viewPager.setOffscreenPageLimit(4);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        indicatorViewPager.setAdapter(myAdapter = new MyAdapter(getChildFragmentManager(),dataList));

        // A non-empty dataList means the view is being rebuilt after the tabs were already filled.
        // The two tabs are then not added again, while the title and write-button setup still runs.
        boolean firstShow = !(dataList != null && dataList.size() > 0); //表示是否第一次显示


        // Arguments must be present here; a missing showFrameTitle key hides the title bar.
        String title = getArguments().getString("title");
        if(getArguments().getString("showFrameTitle") == null ) findViewById(R.id.title_layout).setVisibility(View.GONE);
        if(!StringUtils.isEmpty(title))  findTextView(R.id.title).setText(title);

      List<MenuCategory>      menus = null;
            MenuCategory category = null;
            menus = new ArrayList<>();
            category = new MenuCategory();
            category.setCategoryId(1);
            category.setName("最近来访");
            menus.add(category);

            category = new MenuCategory();
            category.setCategoryId(2);
            category.setName("我访问过");
            menus.add(category);

             // Entries are added on first show only, so a rebuilt view keeps two tabs instead of
             // four.
             if (firstShow) dataList.addAll(menus);

        myAdapter.notifyDataSetChanged();
        Logger.d("成功");

        // Only fun 301 and 302 change the write button; for any other value it keeps its layout
        // visibility.
        if(fun == 301){    //仅村管理员可见写入按钮
            if(isCunAdmin())findViewById(R.id.write).setVisibility(View.VISIBLE);
            else findViewById(R.id.write).setVisibility(View.GONE);
        }

        if(fun == 302){   //仅管理员可见写入按钮
            if(isAdmin()) findViewById(R.id.write).setVisibility(View.VISIBLE);
            else findViewById(R.id.write).setVisibility(View.GONE);
        }

        findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Devices on Android 4 get a toast and nothing else.
                if(TrStatic.isAndroid4())   {
                    TrStatic.toasty("你的手机版本低于android5.0，不能使用该功能");return;
                }
                if (TrStatic.iflogin(true)) {
                    Intent intent = new Intent(getContext(), AddPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    // fun is read again from the arguments and sent along with queryCunMId and
                    // queryUuid; because the host activity starts the screen, the result for
                    // request code 3302 goes to that activity.
                    bundle.putInt("fun",  getArguments().getInt("fun") ) ;
                    bundle.putString("queryCunMId", queryCunMId);
                    bundle.putString("queryUuid", queryUuid);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 3302);

                }
            }
        });
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.d("cccc","Fragment所在的Activity onResume, onResumeLazy " + this);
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
        Log.d("cccc","Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc","Fragment 所在的Activity onDestroy " + this);
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The constructor replaces this with the outer dataList, so both refer to one list.
         */
        List<MenuCategory> dataList = new ArrayList<>();

        public MyAdapter(FragmentManager fragmentManager,List<MenuCategory> dataList) {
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

           // Tab width is 1.3 times the text width plus 8dp: text measuring 60px gives 78px plus
           // 8dp converted to pixels.
           int w = (int)(1.3f* TrStatic.getTextWidth(textView));
            textView.setWidth(w + DisplayUtil.dipToPix(getApplicationContext(), 8));
            return convertView;
        }
        @Override
        public Fragment getFragmentForPage(int position) {
            // Every page gets this same Bundle object from getArguments; position 1 also puts
            // tabName into it before it is attached.
            Bundle bundle = getArguments();
            Fragment fragment = null;
             // Positions other than 0 and 1 fall back to a TomeFragment.
             fragment = new TomeFragment();
                if (position == 0) {
                    fragment = new TomeFragment();

                }
                 if (position == 1) {
                     fragment = new ToOtherFragment();
                     bundle.putString(TomeFragment.INTENT_STRING_TABNAME,tabName);

                 }



          fragment.setArguments(bundle);
            return fragment;
           }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED tells the pager to keep its existing pages when
            // notifyDataSetChanged runs.
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }
}
