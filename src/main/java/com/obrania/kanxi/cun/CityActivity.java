/*
 * Shows a one-column list of cities loaded from /getCityList, filtered by the "id" passed in the
 * launch bundle. Tapping a city opens XianActivity with that city's id and name. The screen also
 * builds a list of recently joined circles from /recentPostCircle, whose taps post event 10008. It
 * builds a browsing-history list from getHistorySquareList as well. Load-more re-requests the
 * recent list and the city list; refresh resets the page counter and reloads only the city list.
 * The search bar cannot be typed into: tapping it opens SearchParentActivity. Receiving event
 * 10009 closes the screen.
 */
package com.obrania.kanxi.cun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.present.MusicPresent;
import com.example.threelibrary.search.SearchParentActivity;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.view.title.TitlePrimary;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 搜索省份
 */
public class CityActivity extends MActivity {

    private BaseRecyclerAdapter<RemenBean> mAdapter;
    private BaseRecyclerAdapter<SuperBean> categoryAdapter;
    private BaseRecyclerAdapter<SuperBean> joinAapter;
    private BaseRecyclerAdapter<SquareBean> historySquareAapter;

    private LinearLayoutManager linearLayoutManager;
    private WrapRecyclerView categoryRecyclerView;
    private WrapRecyclerView joinRecyclerView;
    private WrapRecyclerView historyRecyclerView;


    private TitlePrimary haveInTitle;
    private TitlePrimary hotList;

    private boolean loadState = true;
    public RecyclerView recyclerView;

    /**
     * Accumulates pages parsed by adapterList: page 1 replaces the contents and later pages append
     * to them.
     */
    List<RemenBean> collection = new ArrayList<>();
    /**
     * City list shown by categoryRecyclerView. getProvinceList refills this same instance, so the
     * adapter built over it stays in step.
     */
    List<SuperBean> categoryCollection = new ArrayList<>();
    /**
     * Recently joined circles from /recentPostCircle, refilled in place by getCategroy.
     */
    List<SuperBean> joinCollection = new ArrayList<>();
    /**
     * getHistorySquareList replaces this reference with the parsed list and then hands the new
     * list to the adapter through refresh.
     */
    List<SquareBean> historySquareCollection = new ArrayList<>();

    /**
     * Set by adapterList when a page comes back empty; onLoadMore checks it.
     */
    private boolean noMore = false;
    private String albumId = "wuqu";
    private String name;
    public MusicPresent musicPresent;
    /**
     * One-based page counter. Refresh sets it back to 1 and each load-more adds 1. adapterList
     * uses it to choose between replacing and appending.
     */
    private int page = 1;
    long lastId=999999999;
    private int CategoryId;

    public TextView title;
    /**
     * Copied from the launch bundle's "title" entry when a bundle is present.
     */
    private String xima_name;

    SmartRefreshLayout refreshLayout;
    public boolean status;

    @Override
    public void doEvent(EventUtil eventUtil) {
        // Event code 10009 closes this screen. The event is still passed to the base class
        // afterwards, so the base handling runs for it too.
        if(eventUtil.getTypeCode()== 10009){
            finish();
        }
        super.doEvent(eventUtil);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_province);
        this.hasEvenBus = true;
        Minit(this, false);
        // The title is read only when a bundle exists. getProvinceList, however, reads the
        // bundle's "id" entry with no such check, so this screen expects to be started with a
        // bundle.
        if (paramBundle != null) {
            xima_name= paramBundle.getString("title");
        }
        // The adapters are created before getData runs, so the network callbacks can call refresh
        // on them.
        initCategoryRecyclerView();
        initJoinRecyclerView();
        inithistorySquareRecyclerView();

        TextView textView=findTextView(R.id.choose_text);
        textView.setText("请选择要加入的城市");

        View view=findViewById(R.id.recentLayout);
        // The recent section starts hidden. getCategroy shows it only when its response holds at
        // least one item.
        view.setVisibility(View.GONE);

        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        TrStatic.noRefresh(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Once an earlier page came back empty, the footer is told there is no more data.
                // The counter is still advanced and both requests still run.
                if(noMore){
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }
                page++;
                // Load-more requests the recent list and the city list again. Both callbacks
                // replace their lists rather than append to them, and neither request adds the
                // page counter here.
                getCategroy();
                getProvinceList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh resets the counter and reloads only the city list through getData.
                page=1;
                getData();
            }
        });
        getData();
        initSearch();
    }

    /**
     * 搜索
     */
    public void initSearch(){
        commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        // The field is made non-focusable and cursorless, so a tap reaches the click listener set
        // further down instead of starting text entry.
        if (commonTitleBar.etSearchHint != null) {

            commonTitleBar.etSearchHint.setHint("搜索");
            commonTitleBar.etSearchHint.setCursorVisible(false);
            commonTitleBar.etSearchHint.clearFocus();
            commonTitleBar.etSearchHint.setFocusable(false);
        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Action codes 1 and 2 both close the screen; any other code is ignored.
                if (action == 1) {
                    finish();
                }
                if (action == 2) {
                    finish();
                }
            }
        });

        commonTitleBar.setTextChangeListener(new CommonTitleBar.OnTitleBarTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text is only logged; nothing is filtered or searched here.
                Logger.d("输入了");
                Logger.d(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.OnTitleBarFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // Search is handed off to SearchParentActivity, with no query or extras in the intent.
        commonTitleBar.etSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, SearchParentActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int position) {

    }

    /**
     * 刷新数据
     */
    public void getData(){
        // Reloads only the city list; the recent and history lists are not requested here.
        getProvinceList();

    }
    /**
     * 本地圈子
     */
    public void initCategoryRecyclerView() {
        categoryRecyclerView = (WrapRecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single column, so the staggered manager lays items out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        categoryRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryCollection) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewType) {
                holder.setNormalImg(R.id.title_img,model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title, model.getName());
                // The title and intro rows both show the item's name.
                holder.text(R.id.intro, model.getName());
                SuperTextView guanzhu=(SuperTextView)holder.viewGroup(R.id.guanzhu);
                // The follow button is hidden in this list.
                guanzhu.setVisibility(View.GONE);
                View view= holder.viewGroup(R.id.parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        Bundle bundle= new Bundle();
                        // Both values are sent as strings: an id of 12 becomes "12". The name
                        // travels under the "titleBar" key.
                        bundle.putString("id", "" + model.getId());
                        bundle.putString("titleBar", ""+model.getName());
                        intent.putExtras(bundle);
                        intent.setClass(thisActivity, XianActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
    }

    /**
     *  最近加入的圈子
     */
    public void initJoinRecyclerView() {
        joinRecyclerView = (WrapRecyclerView) findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        joinRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        joinAapter = new BaseRecyclerAdapter<SuperBean>(joinCollection) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewType) {
                holder.setNormalImg(R.id.title_img,model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title, model.getName());
                holder.text(R.id.intro, model.getName());
                SuperTextView guanzhu=(SuperTextView)holder.viewGroup(R.id.guanzhu);
                guanzhu.setVisibility(View.GONE);
                View view= holder.viewGroup(R.id.parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a recent circle opens no screen; it posts event 10008 with the
                        // item as payload for subscribers to handle.
                        sendEvent(10008,model);
                    }
                });
            }

            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }
        };
        joinRecyclerView.setAdapter(joinAapter);
    }

    /**
     * 最近浏览过的圈子
     */
    public void inithistorySquareRecyclerView() {
        historyRecyclerView = (WrapRecyclerView) findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        historySquareAapter = new BaseRecyclerAdapter<SquareBean>(historySquareCollection) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SquareBean model, int position, int viewType) {
                // Each history row shows only the item's summary text.
                holder.text(R.id.simple_title,model.getSummary());
                View view= holder.viewGroup(R.id.parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity,SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Opens the detail screen with the item's numeric id, its mId string, and
                        // fun set to 2.
                        bundle.putInt("id",model.getId());
                        bundle.putString("mId",model.getmId());
                        bundle.putInt("fun",2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_textview_grey;
            }
        };
        historyRecyclerView.setAdapter(historySquareAapter);
    }

    /**
     * Parses one page of RemenBean items. An empty page marks noMore. On page 1 the collection is
     * replaced and the adapter refreshed. On later pages the new items are appended to collection,
     * and only those new items are passed to loadMore. For example, page 2 with 5 items grows
     * collection by 5 and adds 5 rows after the existing ones.
     */
    public void adapterList(String data) {
        ResultBean resultBean= ResultUtil.getDataList(data,RemenBean.class);
        List<RemenBean > collectionTemp=resultBean.getDataList();
        if(collectionTemp.size()==0){
            noMore=true;
        }

        if (page == 1) {
            collection.clear();
            collection.addAll(collectionTemp);
            mAdapter.refresh(collection);
            int size = collectionTemp.size();
        }
        else {
            collection.addAll(collectionTemp);
            mAdapter.loadMore(collectionTemp);
        }
    }

    /**
     * 加入的圈子
     */
    public void getCategroy(){
        // Fills the recent-circles list, not the city list.
        RequestParams params= TrStatic.getParams("/recentPostCircle");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean=ResultUtil.getDataList(result,SuperBean.class);
                List<SuperBean> tempCollection=resultBean.getDataList();
                // The list is replaced in place, so each load-more shows the latest response
                // rather than accumulating results.
                joinCollection.clear();
                joinCollection.addAll(tempCollection);
                joinAapter.refresh(joinCollection);
                // Visibility follows the count: one or more items shows recentLayout, and zero
                // hides it again.
                if(tempCollection.size()>0){
                    LinearLayout layout=(LinearLayout)findViewById(R.id.recentLayout);
                    layout.setVisibility(View.VISIBLE);
                }
                else{
                    LinearLayout layout=(LinearLayout)findViewById(R.id.recentLayout);
                    layout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 当前城市的
     */
    public void getProvinceList(){
        RequestParams params= TrStatic.getParams("/getCityList");
        // The "id" query parameter comes straight from the launch bundle, so the caller decides
        // which cities are listed.
        params.addQueryStringParameter("id",paramBundle.getString("id"));
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean=ResultUtil.getDataList(result,SuperBean.class);
                List<SuperBean> tempCollection=resultBean.getDataList();
                // The contents are swapped in place. An empty response empties the list without
                // showing any message.
                categoryCollection.clear();
                categoryCollection.addAll(tempCollection);
                categoryAdapter.refresh(categoryCollection);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This request is the only one that reports failure to the user; the other
                // requests ignore errors.
                TrStatic.toasty("城市列表加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    /**
     * 获取最近浏览过的圈子
     */
    public void getHistorySquareList(){
        // This path is prefixed with TrStatic.API, while the other requests pass a bare path to
        // getParams.
        RequestParams params= TrStatic.getParams(TrStatic.API+"/getHistorySquareList");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean=ResultUtil.getDataList(result,SquareBean.class);
                historySquareCollection=resultBean.getDataList();
                historySquareAapter.refresh(historySquareCollection);
                // The no_liulan text is shown when the history is empty and hidden otherwise.
                if(historySquareCollection.size()==0){
                    TextView no_liulan=(TextView)findViewById(R.id.no_liulan);
                    no_liulan.setVisibility(View.VISIBLE);
                }
                else{
                    TextView no_liulan=(TextView)findViewById(R.id.no_liulan);
                    no_liulan.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The log line is written before the base class tears the screen down.
        Logger.d("子类销毁");
        super.onDestroy();
    }

}
