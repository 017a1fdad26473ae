/*
 * Builds a home tab: a banner pager with automatic paging, a marquee of three fixed headlines, a
 * four-column category grid, a three-column top list and a paged vertical list with load-more.
 * onCreateViewLazy wires the views and then fires four independent requests (banner, first list
 * page, categories, top list). Each request's callback replaces or extends a backing list and
 * refreshes its adapter, so every adapter must exist before the requests go out. page and noMore
 * are shared by the load-more listener, getRemenTuijian and adapterList. mHandler carries both the
 * seven-second banner loop and the banner refresh message, and onDestroyViewLazy clears it.
 */
package com.obrania.kanxi.tabmain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.allen.library.SuperTextView;
import com.obrania.kanxi.R;
import com.obrania.kanxi.SearchCategoryActivity;
import com.obrania.kanxi.cun.ProvinceActivity;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.CustomViewPager;
import com.example.threelibrary.view.ViewPagerIndicator;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.weibopop.MoreWindow;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.orhanobut.logger.Logger;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.xj.marqueeview.MarqueeView;
import com.xj.marqueeview.base.CommonAdapter;
import com.xj.marqueeview.base.MultiItemTypeAdapter;
import com.xj.marqueeview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainFragment  extends DLazyFragment implements View.OnClickListener {


    private  LinearLayout write,add_cun;

    private Button read,ceshi;
    /**
     * Adapter of the vertical list; adapterList either refreshes it with the whole first page or
     * appends later pages with loadMore.
     */
    private BaseRecyclerAdapter<SuperBean> mAdapter;
    /**
     * Pages received so far for the vertical list; cleared when page 1 arrives and extended for
     * every later page.
     */
    List<SuperBean> collection = new ArrayList<>();
    /**
     * Category items, replaced wholesale on each successful getCategroy response.
     */
    List<LunBoItemBean> categoryCollection = new ArrayList<>();
    /**
     * Top-list items, replaced wholesale on each successful getTop response.
     */
    List<SuperBean> topCollection = new ArrayList<>();
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    private BaseRecyclerAdapter<SuperBean> topAdapter;
    private SuperTextView submit_button;
    /**
     * One-based page counter: the load-more listener raises it before each request and
     * getRemenTuijian lowers it again when that request fails.
     */
    private int page = 1;
    /**
     * Set once any page parses to an empty list; after that load-more stops requesting. Nothing in
     * this class sets it back to false.
     */
    private boolean noMore = false;
    private CustomViewPager mViewPager;
    private VoiceStoryAdapter mVoiceStoryAdapter;
    /**
     * Banner items read by VoiceStoryAdapter; getLunbo reassigns the whole list rather than
     * editing it.
     */
    private List<LunBoItemBean> mTopicDataList = new ArrayList<>();
    private ViewPagerIndicator mPagerindicator;
    private RelativeLayout findTabTop;
    private ImageView findTopImage;
    /**
     * Keeps getLunbo from starting a second auto-switch loop while one is running;
     * onDestroyViewLazy sets it back to false.
     */
    private boolean isAutoSwitching = false;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, so the caller decides where the preview view is
        // attached.
        return inflater.inflate(R.layout.layout_preview, container, false);
    }
    @Override
    public void doEvent(EventUtil eventUtil) {

        // Event code 10010 hides the add-village entry again and reloads the category grid; every
        // event, this one included, still reaches super.doEvent.
        if (eventUtil.getTypeCode()==10010){
            checkCun();
            getCategroy();
        }

        super.doEvent(eventUtil);

    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Set before the super call so the superclass already sees it as true while it runs.
        hasEvenBus = true;
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_main);

        CommonTitleBar bar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        bar.getRightTextView().setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
        bar.getLeftTextView().setTextColor(ContextCompat.getColor(getActivity(),R.color.white));

        // Must run before getLunbo and autoSwitch, which both post to mHandler.
        initHandler();
        initPaoMaDeng();
        // These fields are static, so all instances share one preferences object and editor, and
        // each new view creation replaces them.
        sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        write =  (LinearLayout)findViewById(R.id.write);
        add_cun=(LinearLayout)findViewById(R.id.add_cun);
        submit_button = (SuperTextView) findViewById(R.id.submit_button);

        // Both grids get their adapters here, before getCategroy and getTop below, because those
        // callbacks call refresh on the adapters.
        initCategoryRecyclerView();

        initTopRecyclerView();

        write.setOnClickListener(this);
        add_cun.setOnClickListener(this);
        submit_button.setOnClickListener(this);

        Shimmer shimmer = new Shimmer();
        // Shimmer sweeps for 2000 ms each, after a 2000 ms start delay, repeated 1000 times.
        shimmer.setRepeatCount(1000)
                .setDuration(2000)
                .setStartDelay(2000);
        shimmer.start((ShimmerTextView) findViewById(R.id.shimmer_tv));
        // Only sizes the banner and creates its adapter; the adapter is attached to the pager in
        // getLunbo once data arrives.
        initLunboView();

        initMoreWindow();

        RecyclerView recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered layout with a single span behaves as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<SuperBean>(topCollection) {
            @Override
            protected int getMyItemViewType(SuperBean superBean) {
                return R.layout.remen_vertical;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperBean model,
                                            int position, int viewType) {

                // Cover images load only when a URL is present, so a recycled row with a null
                // cover keeps whatever image it showed before.
                holder.text(R.id.remen_title,model.getName());

                if(model.getCoverImg()!=null){
                    holder.setNormalImg(R.id.remen_img,model.getCoverImg(),getContext());
                }



                // The listener is set on every bind, replacing the one from the row's previous
                // item. With reviewed equal to 1, the row builds a RemenBean starting at video
                // index 0 with fixed source and status strings and opens the video screen.
                // Otherwise it opens the info page for the item.
                if( BaseApplication.config.reviewed ==1){
                    holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            RemenBean remenBean=new RemenBean();
                            remenBean.setmId(model.getmId());
                            remenBean.setvIndex(0);
                            remenBean.setFrom("戏缘");
                            remenBean.setTitle(model.getTitle());
                            remenBean.setParentMId(model.getParentMId());
                            remenBean.setStatus("在线");
                            TrIntent.toVideoBeta(remenBean);

                        }
                    });
                }
                else {
                    holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TrIntent.goKanxiInfo(model);
                        }
                    });
                }

            }

        });
        RefreshLayout refreshLayout =(RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posted with a zero delay so the check runs on a later pass of the layout's
                // message queue instead of inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Once an empty page has been seen, the footer switches to the
                        // no-more-data state and no request is sent.
                        if (noMore){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page++;
                        getRemenTuijian(page);

                        // Load-more is closed at once and does not wait for the response; the rows
                        // are added later by adapterList.
                        refreshLayout.finishLoadMore();
                    }
                },0);
            }
        });
        // The four requests run in parallel, and nothing orders their callbacks against each
        // other.
        getLunbo();
        getRemenTuijian(page);
        getCategroy();
        getTop();

        // Runs checkCun after 2000 ms; if the view is already gone by then, checkCun finds no
        // add_cun view and returns.
        x.task().postDelayed(new Runnable() {
            public void run() {
                checkCun();
            }
        }, 2000);

    }



    public void ceshi(){
        TrStatic.Dtoast("测试");
    }
    /**
     * Banner height is width * 28 / 75 worked out in int before the float conversion. For example,
     * width 1080 gives 30240 / 75 = 403 (the .2 is dropped), and the header becomes 1080 × 403.
     */
    public void initLunboView(){
        int mIndexWidth = ScreenUtils.getScreenWidth();
        float mIndexHeight = mIndexWidth * 28 / 75;
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(
                mIndexWidth, (int) mIndexHeight);
        findTabTop = (RelativeLayout) findViewById(R.id.new_find_top_lay);
        findTabTop.setLayoutParams(params);

        findTopImage = (ImageView) findViewById(R.id.newfind_top_image);
        mPagerindicator = (ViewPagerIndicator) findViewById(R.id.newfragment_main_viewpager_indicator);
        mViewPager = (CustomViewPager) findViewById(R.id.newfragment_main_pager);
        mVoiceStoryAdapter = new VoiceStoryAdapter();

    }
    /**
     * Each tick, 7000 ms apart, moves the pager one page forward and wraps from the last page to
     * the first. With three pages it goes 0, 1, 2, 0. The runnable reschedules itself every time
     * unless the activity is null or finishing, which ends the loop. Removing mHandler callbacks
     * in onDestroyViewLazy also stops it.
     */
    private void autoSwitch(){
        isAutoSwitching = true;
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                if (mViewPager != null && mViewPager.getCurrentItem() >= 0 && mViewPager.getAdapter().getCount() > 0){
                    int pos = mViewPager.getCurrentItem();
                    if (pos < mViewPager.getAdapter().getCount() - 1){
                        mViewPager.setCurrentItem(pos + 1,
                                true);
                    }

                    else{
                        mViewPager.setCurrentItem(0, true);
                    }

                }
                autoSwitch();
            }
        }, 7000);
    }

    /**
     * Sends mId, fun=2 and setlike to the /squarePostLike endpoint under Static.API. All four
     * callbacks are empty, so neither the outcome nor an error changes anything here.
     */
    public void squarePostLike(final  String mId,int like){
        String TAG="/squarePostLike";
        String Url=Static.API+TAG;
        final  RequestParams params=TrStatic.getParams(Url);
        params.addQueryStringParameter("mId",""+mId);
        params.addQueryStringParameter("fun","2");
        params.addQueryStringParameter("setlike",""+like);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int type) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {



            }

            @Override
            public void onFinished() {

            }



        });


    }
    /**
     * The headline list and mIdList are matched by index, so they must keep the same length and
     * order. A click at position i opens SuperDetailActivity with fun 3, headline i as both
     * titles, id i, and a web URL of Static.WEB_URL + "/article/" + id i.
     */
    public void initPaoMaDeng(){
        MarqueeView marqueeView5=(MarqueeView)findView(R.id.mv_multi_text5);
        //初始化数据
        final List<String> datas = new ArrayList<>();
        datas.add("戏聚北京”大赛落幕");
        datas.add("《京城大运河》将演");
        datas.add("《凤鸣关》重现舞台");
        final List<String> mIdList = new ArrayList<>();
        mIdList.add("658faee1e84853e6");
        mIdList.add("429bfa4901563032");
        mIdList.add("3fe0f5f9e77f94ac");
        final  SimpleTextAdapter adapterFive=new SimpleTextAdapter(getContext(),datas);

        adapterFive.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {

                Intent startIntent = new Intent();
                startIntent.setClass(thisActivity, SuperDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fun", 3);
                bundle.putString("webTitle", datas.get(position));
                bundle.putString("title", datas.get(position));
                bundle.putString("mId", mIdList.get(position));
                bundle.putString("webUrl", Static.WEB_URL+"/article/"+mIdList.get(position));
                startIntent.putExtras(bundle);
                startActivity(startIntent);
            }
        });

        marqueeView5.setAdapter(adapterFive);
    }

    /**
     * Marquee adapter that writes each string into the title_text view of an item_simple_text row.
     */
    public class SimpleTextAdapter extends CommonAdapter<String> {
        public SimpleTextAdapter(Context context, List<String> data) {

            super(context, R.layout.item_simple_text, data);
        }
        @Override
        protected void convert(ViewHolder holder, String item, int position) {
            holder.<TextView>getView(R.id.title_text).setText(item);
        }
    }

    /**
     * Called from the delayed task, from the category callback and from event 10010, so it must be
     * idempotent. A null add_cun lookup means the content view is not there, and the method then
     * does nothing.
     */
    public void checkCun(){

        if (findViewById(R.id.add_cun)==null){
            return;
        }

        findViewById(R.id.add_cun).setVisibility(View.GONE);
        findViewById(R.id.categoryRecyclerView).setVisibility(View.VISIBLE);


    }


    /**
     * Four columns. Every bound cell gets a fresh bundle whose queryCunId is the current village
     * id turned into a string. TrStatic.MixFunWithBundle receives that bundle with the holder and
     * the model.
     */
    public void initCategoryRecyclerView(){

        categoryRecyclerView =(RecyclerView)findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new
                StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        categoryRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryCollection) {

            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.category_remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model,
                                            int position, int viewType) {

                holder.text(R.id.remen_title, model.getTitle());

                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.category_img, model.getCoverImg(), getContext());
                }
                Bundle bundle = new Bundle();
                bundle.putString("queryCunId", ""+ TrStatic.getNowCunMId());
                TrStatic.MixFunWithBundle(holder,model,bundle);


            }

        });
    }

    /**
     * Three columns. The label is the one-based rank: position 0 shows "Top 1" and position 2
     * shows "Top 3". Both the cell and its cover open the same info page.
     */
    public void initTopRecyclerView(){

        topRecyclerView=(RecyclerView)findViewById(R.id.topRecyclerView);
        topRecyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new
                StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        topRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        topRecyclerView.setAdapter(topAdapter = new BaseRecyclerAdapter<SuperBean>(topCollection) {
            @Override
            protected int getMyItemViewType(SuperBean superBean) {
                return R.layout.grid_item_bookcase_book;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model,
                                            int position, int viewType) {
                holder.text(R.id.tv_updated, "Top "+(position+1));

                holder.text(R.id.tv_title,model.getName());

                if(model.getCoverImg()!=null){
                    holder.setNormalImg(R.id.iv_cover,model.getCoverImg(),getContext());
                }

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goKanxiInfo(model);
                    }
                });
                holder.viewGroup(R.id.iv_cover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        goKanxiInfo(model);
                    }
                });
            }

        });


    }

    public void goKanxiInfo(SuperBean superBean){

        TrIntent.goKanxiInfo(superBean);

    }


    /**
     * Drops pending what=1 messages on handler and every runnable and message on mHandler, which
     * ends the banner loop. The flag is reset so a later getLunbo can start the loop again.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        handler.removeMessages(1);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        isAutoSwitching = false;
    }

    @Override
    public void onClick(View v) {
        // The three buttons share one Intent and one empty bundle. The search entry needs no
        // login, while both village entries return early unless TrStatic.iflogin(true) passes, and
        // both open ProvinceActivity.
        int id = v.getId();
        Intent intent= new Intent();
        Bundle bundle =new Bundle();
        if (id == R.id.write) {

            intent.setClass(thisActivity, SearchCategoryActivity.class);

        }
        else if (id == R.id.add_cun) {


            if ( !TrStatic.iflogin(true) ) {
                return ;
            }
            intent.setClass(getContext(), ProvinceActivity.class);

        }
        else if (id == R.id.submit_button) {


            if ( !TrStatic.iflogin(true) ) {
                return ;
            }

            intent.setClass(getContext(), ProvinceActivity.class);

        }
        intent.putExtras(bundle);
        startActivity(intent);
        // The zoom transition is applied right after startActivity, to the activity hosting this
        // fragment.
        getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

    }
    /**
     * Shows the indicator only when the pager has an adapter with more than one page: a count of 1
     * or 0, or no adapter, leaves it invisible.
     */
    private void setIndicatorVisible() {
        if(mViewPager.getAdapter() == null){
            mPagerindicator.setVisibility(View.INVISIBLE);
        } else if(mViewPager.getAdapter().getCount() > 1){
            mPagerindicator.setVisibility(View.VISIBLE);
        } else {
            mPagerindicator.setVisibility(View.INVISIBLE);
        }
    }


    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    /**
     * Null until initMoreWindow runs, so showMoreWindow does nothing before then.
     */
    private MoreWindow mMoreWindow;
    public void showMoreWindow(View parent) {
        if (mMoreWindow != null) {
            mMoreWindow.showMoreWindow(parent, 100);
        }
    }

    /**
     * Publish menu callback. Only publish_food_btn_lay starts an activity, PublichCircleActivity;
     * the other ids fall through without starting anything.
     */
    public void initMoreWindow() {


        mMoreWindow = new MoreWindow(getActivity());
        mMoreWindow.init(new MoreWindow.PublishCallback() {
            @Override
            public void publishMenuClick(int viewId) {
                switch (viewId) {


                    case R.id.publish_circle_btn_lay:


                        if (getActivity() == null) {
                            return;
                        }

                        break;
                    case R.id.publish_food_btn_lay:
                        startActivity(new Intent(getActivity(), PublichCircleActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }



private RecyclerView categoryRecyclerView,topRecyclerView;
/**
 * The endpoint path depends on reviewed: /getKanxiListBeta when it is 1, /getKanxiList otherwise.
 * The page argument shadows the field, so the callbacks see the page that was requested.
 */
public void getRemenTuijian(final int page){

    String TAGS = "/getKanxiList";




    if( BaseApplication.config.reviewed ==1){
        TAGS="/getKanxiListBeta";
    }

    RequestParams params = TrStatic.getParams(TAGS);

    params.addQueryStringParameter("page", "" + page);
    TrStatic.getWebData(params, new TrStatic.XCallBack() {
        @Override
        public void onSuccess(String result, int type) {
            // When the callback type is 1, the result is applied only to a first-page request; any
            // other type is applied for every page.
            if (type == 1) {
                if (page == 1) {
                    adapterList(result);
                }
            } else {
                adapterList(result);
            }

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // On failure the field is set to the failed page minus one. If page 3 fails the field
            // goes back to 2, so the next load-more asks for page 3 again. A failed page 1 leaves
            // the counter as it is.
            if (page > 1) {
                MainFragment.this.page = page - 1;
            }
        }

        @Override
        public void onFinished() {
        }


    });


}
    /**
     * Decides between replacing and appending by reading the page field at callback time, not the
     * page that was requested. An empty result marks the end of the list, and on page 1 it still
     * clears the list and refreshes the adapter with nothing.
     */
    public void adapterList(String result) {
        ResultBean<SuperBean> searchCunBeanResultBean = ResultUtil.getDataList(result, SuperBean.class);
        List<SuperBean> posts = searchCunBeanResultBean.getDataList();


        if (posts.size() == 0) {
            noMore = true;
        }
        if (page == 1) {
            collection.clear();
            collection.addAll(posts);
            mAdapter.refresh(collection);//返回的数据为空也会执行


        } else {
            collection.addAll(posts);

            mAdapter.loadMore(posts);
        }
    }
    /**
     * Banner pager adapter over mTopicDataList. Each page is a full-width image, and clicking it
     * opens a video or a named activity, depending on the item's content type.
     */
    class  VoiceStoryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mTopicDataList == null ? 0 : mTopicDataList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String title = "";
            if (mTopicDataList.get(position).getTitle() == null) {
                title = "";
            }else {
                title = mTopicDataList.get(position).getTitle();
            }
            switch(title) {
                case "":
                    break;
                default:
                    break;
            }
            View view = inflater.inflate(R.layout.item_find_top_pager, null);
            String url = "";
            // The list may already hold fewer items than position, so the URL stays empty in that
            // case.
            if (position < mTopicDataList.size()) {
                url = mTopicDataList.get(position).getCoverImg();
            }
            // A null URL, or the literal text "null" in any letter case, is treated as an empty
            // URL.
            if(url == null || url.equalsIgnoreCase("null")){
                url = "";
            }
            int mIndexWidth = ScreenUtils.getScreenWidth();
            float mIndexHeight = mIndexWidth * 28 / 75;
            ImageView imageView = (ImageView) view.findViewById(R.id.item_find_top_image);
            int drawble = position % 5;
            Static.setImageViewByUrl(imageView, url);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    mIndexWidth, (int) mIndexHeight));

            // Position is checked again on click, because getLunbo may have swapped in a shorter
            // list after this page was built.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (position < mTopicDataList.size()) {
                        LunBoItemBean lunBoItemBean = mTopicDataList.get(position);

                        if(lunBoItemBean.getContentType().equals("video")){
                            // Video items carry a JSON payload that is parsed as a RemenBean and
                            // passed to the video screen.
                            TrIntent.toVideo(ResultUtil.getData(lunBoItemBean.getResultJson(),RemenBean.class).getData());
                        }


                        if(lunBoItemBean.getContentType().equals("other")){
                            String json = lunBoItemBean.getBundleExtra();

                            try {
                                // Other items carry a JSON payload parsed as a UmengMsg. Its
                                // activity string is loaded by class name and its string map
                                // becomes the extras. A missing class or a bad value is logged,
                                // and nothing is opened.
                                ResultBean resultBean = ResultUtil.getData(json,UmengMsg.class);

                                Intent intent = new Intent(getContext(),
                                        Class.forName(((UmengMsg) resultBean.getData()).getActivity()));

                                Bundle bundle = new Bundle();


                                // keys ending in "_int" are passed as int extras without the suffix
                                for (Map.Entry<String, String> entry : ((UmengMsg) resultBean.getData()).getBundle().entrySet()) {
                                    // The test uses indexOf, so "_int" may sit anywhere in the
                                    // key, and replace removes every occurrence. For example,
                                    // "a_int_b" = "7" becomes putInt("a_b", 7). A value that is
                                    // not a number throws there and goes to the catch below.
                                    if (String.valueOf(entry.getKey()).indexOf("_int")>-1){

                                        bundle.putInt(String.valueOf(entry.getKey()).replace("_int",""),Integer.parseInt(entry.getValue()));
                                    }else {

                                        bundle.putString(String.valueOf(entry.getKey()), entry.getValue());
                                    }



                                }
                                intent.putExtras(bundle);

                                getActivity().startActivity(intent);

                            } catch (Exception e) {
                                Logger.d(e);
                            }


                        }
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Each page's key object is its own view, as returned by instantiateItem.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager throw away and rebuild every page on notifyDataSetChanged,
         * so a replaced list shows new images.
         */
        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;

        }
    }



    /**
     * Parses the banner list and then does the view work in a task posted through x.task(). That
     * task swaps the list in, attaches the adapter and indicator, and starts the loop only when
     * there are at least two items and no loop is running yet. Message 1 then asks mHandler to
     * refresh the pages.
     */
    public void getLunbo(){
        String TAGS = "/lunboListWithAd";
        RequestParams params = TrStatic.getParams(TAGS);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                final ResultBean<LunBoItemBean> dataList = ResultUtil.getDataList(result, LunBoItemBean.class);


                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        mTopicDataList = dataList.getDataList();




                        mViewPager.setAdapter(mVoiceStoryAdapter);
                        mPagerindicator.setViewPager(mViewPager);
                        if (mTopicDataList.size() > 1) {
                            if (isAutoSwitching){
                                return;
                            }
                            autoSwitch();
                        }



                    }
                });
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    protected static SharedPreferences.Editor editor;
    private Handler mHandler;
    protected static SharedPreferences sharedPreferences;
    /**
     * A Handler built with no Looper argument binds to the calling thread's looper, here the
     * thread running onCreateViewLazy. Message 1 triggers a banner refresh; other what values are
     * ignored.
     */
    public void initHandler() {
        this.mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        mVoiceStoryAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }


    /**
     * On success the category list is replaced and the grid refreshed, then checkCun shows the
     * grid. A failure while parsing or refreshing is only logged, and the old categories stay on
     * screen.
     */
    public void getCategroy(){
        String TAGS = "/getCategory";
        RequestParams params = TrStatic.getParams(TAGS);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                try {
                    final ResultBean<LunBoItemBean> dataList = ResultUtil.getDataList(result, LunBoItemBean.class);

                    List<LunBoItemBean> categoryList = dataList.getDataList();
                    categoryCollection.clear();
                    categoryCollection.addAll(categoryList);
                    categoryAdapter.refresh(categoryCollection);
                    checkCun();

                }  catch (Exception e) {
                    Logger.e("这个地方后期需要修改");
                }
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onFinished() {
            }
        });

    }


    /**
     * Created with the fragment instance. It handles every message the same way, whatever its what
     * value, by showing textView and hiding progressBar; onDestroyViewLazy removes pending what=1
     * messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Replaces topCollection with the response and refreshes the top grid; a failure while parsing
     * or refreshing is only logged and leaves the previous items in place.
     */
    public void getTop() {
        String TAGS = "/getKanxiTopList";
        RequestParams params = TrStatic.getParams(TAGS);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                try {
                    final ResultBean<SuperBean> dataList = ResultUtil.getDataList(result, SuperBean.class);

                    topCollection.clear();
                    topCollection.addAll(dataList.getDataList());
                    topAdapter.refresh(topCollection);

                }  catch (Exception e) {
                    Logger.e("这个地方后期需要修改");
                }
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onFinished() {
            }
        });

    }




}
