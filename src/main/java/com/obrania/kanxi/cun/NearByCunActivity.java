/*
 * Shows a screen of nearby villages built from three vertical lists: nearby villages, recently
 * joined circles and history squares. Each list's adapter is built over a list field of this
 * class. Each fetch goes through TrStatic.getWebData, parses the JSON with ResultUtil.getDataList,
 * puts the rows into the matching field and calls refresh on its adapter. Pull-to-refresh resets
 * the page and reloads only the nearby list, while load-more advances the page and reloads both
 * the recent-circle and nearby lists. Tapping a village posts event 10012 with that village and
 * closes the screen, and an incoming event 10009 also closes it.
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

import androidx.annotation.NonNull;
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

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class NearByCunActivity extends MActivity {

    /**
     * Event code 10009 closes this screen, but the event is still passed to the base class
     * afterwards, so its own handling runs even while finishing.
     */
    @Override
    public void doEvent(EventUtil eventUtil) {
        if (eventUtil.getTypeCode() == 10009){
            finish();
        }
        super.doEvent(eventUtil);
    }

    @Override
    public void dobusiness(Context mContext, int position) {

    }

    SmartRefreshLayout refreshLayout;
    private boolean loadState = true;
    private String name,xima_name;;
    private int CategoryId;

    private TitlePrimary  hotList;

    private BaseRecyclerAdapter<RemenBean> mAdapter;
    public RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    public TextView title;
    public MusicPresent musicPresent;
    public boolean status;
    /**
     * Rows for mAdapter, filled only by adapterList: page 1 replaces the contents and later pages
     * append.
     */
    List<RemenBean> collection = new ArrayList<>();
    /**
     * Backing list given to categoryAdapter at construction; getProvinceList clears and refills
     * this same list before calling refresh, so the adapter and this field stay in step.
     */
    List<SuperBean> categoryCollection = new ArrayList<>();
    List<SuperBean> joinCollection = new ArrayList<>();
    List<SquareBean> historySquareCollection = new ArrayList<>();
    private WrapRecyclerView categoryRecyclerView;
    private BaseRecyclerAdapter<SuperBean> categoryAdapter;
    private WrapRecyclerView historyRecyclerView;
    private BaseRecyclerAdapter<SuperBean> joinAapter;
    private WrapRecyclerView joinRecyclerView;
    private BaseRecyclerAdapter<SquareBean> historySquareAapter;

    /**
     * Set to true once adapterList receives an empty page; nothing in this class sets it back to
     * false, so load-more stops fetching from then on.
     */
    private boolean noMore =false;
    private String albumId="wuqu";
    /**
     * Page counter: starts at 1, is reset to 1 by pull-to-refresh and is raised by load-more;
     * adapterList compares it with 1 to choose between replacing and appending.
     */
    private int page = 1;
    private TitlePrimary haveInTitle;
    long lastId=999999999L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        titleBar = "附近的村庄";
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cun_nearby);
        hasEvenBus = true;
        Minit(NearByCunActivity.this,false);
        // paramBundle can be null when the screen is started without extras, so the title is read
        // only when it exists.
        if (paramBundle!=null){
            xima_name=paramBundle.getString("title");
        }
        // The adapters must exist before the first fetch, because the success callbacks call
        // refresh on them.
        initCategoryRecyclerView();
        initJoinRecyclerView();
        inithistorySquareRecyclerView();
        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.noRefresh(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With noMore set, load-more finishes in the no-more-data state and returns before
                // page++, so the page number stops advancing.
                if (noMore){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // Load-more refetches both lists. Only getProvinceList's onFinished calls
                // finishLoadMore, so that request decides when the load-more indicator stops.
                page++;
                getCategroy();
                getProvinceList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh goes through getData, which reloads only the nearby list; the
                // recent-circle list is loaded only by load-more.
                page = 1;
                getData();
            }
        });
        getData();
        initSearch();
    }

    /**
     * Turns the title bar's search field into a button: it gets no cursor and no focus, so a tap
     * opens SearchParentActivity instead of the keyboard. Typed text is only logged.
     */
    public void initSearch(){
        commonTitleBar = findViewById(R.id.commonTitleBar);
        if (commonTitleBar.etSearchHint != null){
            commonTitleBar.etSearchHint.setHint("搜索");
            commonTitleBar.etSearchHint.setCursorVisible(false);
            commonTitleBar.etSearchHint.clearFocus();
            commonTitleBar.etSearchHint.setFocusable(false);
        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Title bar actions 1 and 2 both close the screen; every other action code is
                // ignored.
                if (action == 1){
                    finish();
                }
                if (action == 2){
                    finish();
                }
            }
        });
        commonTitleBar.setTextChangeListener(new CommonTitleBar.OnTitleBarTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("输入了");
                Logger.d(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.OnTitleBarFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        commonTitleBar.etSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //搜索页面
                Intent intent = new Intent();
                intent.setClass(thisActivity, SearchParentActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared entry point for the first load and for pull-to-refresh; at present it fetches only
     * the nearby-village list.
     */
    public void getData(){
        getProvinceList();
    }

    /**
     * Nearby-village list: a one-column staggered grid, so it behaves as a plain vertical list.
     * Each row shows the cover image and puts the name in both the title and the intro, with the
     * follow button hidden.
     */
    public void initCategoryRecyclerView() {
        //category
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryCollection) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperBean model, int position, int viewType) {
                holder.setNormalImg(R.id.title_img,model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title,model.getName());
                holder.text(R.id.intro,model.getName());
                SuperTextView guanzhu = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                guanzhu.setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a village posts event 10012 carrying its bean, then closes the
                        // screen, so the choice is handed back through the event bus.
                        sendEvent(10012,model);
                        finish();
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
     * Recent-circle list with the same row layout as the village list, but a tap posts event 10008
     * and the screen stays open.
     */
    public void initJoinRecyclerView() {
        //join
        joinRecyclerView = findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        joinAapter = new BaseRecyclerAdapter<SuperBean>(joinCollection) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperBean model, int position, int viewType) {
                holder.setNormalImg(R.id.title_img,model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title,model.getName());
                holder.text(R.id.intro,model.getName());
                SuperTextView guanzhu = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                guanzhu.setVisibility(View.GONE);

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
     * History list: each row shows only the square's summary, and a tap opens SuperDetailActivity
     * for that square.
     */
    public void inithistorySquareRecyclerView() {
        //history
        historyRecyclerView = findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        historySquareAapter = new BaseRecyclerAdapter<SquareBean>(historySquareCollection) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SquareBean model, int position, int viewType) {
                holder.text(R.id.simple_title,model.getSummary());
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id",model.getId());
                        bundle.putString("mId",model.getmId());
                        // Passes the tapped square's id and mId, with fun fixed at 2.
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
     * Parses the JSON text in contentType into RemenBean rows. Example: page 1 returns 10 rows, so
     * collection holds 10 and refresh shows them. Page 2 returns 5, so collection grows to 15 and
     * loadMore receives only those 5. An empty page sets noMore, which stops further load-more
     * requests.
     */
    public void adapterList(String contentType) {
        ResultBean<RemenBean> resultBean = ResultUtil.getDataList(contentType, RemenBean.class);
        List<RemenBean> list = resultBean.getDataList();
        // An empty result marks the end of data whatever the page, including page 1.
        if (list.size()==0){
            noMore = true;
        }
        if (page == 1) {
            collection.clear();
            collection.addAll(list);
            mAdapter.refresh(collection);
            if (list.size()>0){

            }
        } else {
            collection.addAll(list);
            mAdapter.loadMore(list);
        }
    }

    /**
     * Fetches recently joined circles from /recentPostCircle and replaces joinCollection with
     * them. Cancel and error callbacks do nothing, so a failed request leaves the previous rows
     * and the section's visibility unchanged.
     */
    public void getCategroy() {
        TrStatic.getWebData(TrStatic.getParams("/recentPostCircle"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<SuperBean> resultBean = ResultUtil.getDataList(result, SuperBean.class);
                List<SuperBean> list = resultBean.getDataList();
                joinCollection.clear();
                joinCollection.addAll(list);
                joinAapter.refresh(joinCollection);
                // The whole recent section is hidden when the server returns no circles and shown
                // when there is at least one.
                if (list.size()>0){
                    ((LinearLayout)findViewById(R.id.recentLayout)).setVisibility(View.VISIBLE);
                }else {
                    ((LinearLayout)findViewById(R.id.recentLayout)).setVisibility(View.GONE);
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
     * Fetches the nearby villages from /getNewByCunList and replaces categoryCollection. The page
     * counter is not sent, so each call returns the same request's rows rather than a next page.
     */
    public void getProvinceList() {
        TrStatic.getWebData(TrStatic.getParams("/getNewByCunList"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<SuperBean> resultBean = ResultUtil.getDataList(result, SuperBean.class);
                List<SuperBean> list = resultBean.getDataList();
                categoryCollection.clear();
                categoryCollection.addAll(list);
                categoryAdapter.refresh(categoryCollection);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only this request tells the user about a failure; the other two fail silently.
                TrStatic.toasty("附近村庄加载失败");
            }

            @Override
            public void onFinished() {
                // Stopping the load-more indicator here rather than in onSuccess also covers
                // requests that end in error.
                refreshLayout.finishLoadMore();
            }
        });
    }
    /**
     * Loads browsing-history squares. Unlike the other two requests, the path is prefixed with
     * TrStatic.API before being passed to getParams.
     */
    public void getHistorySquareList() {
        TrStatic.getWebData(TrStatic.getParams(TrStatic.API + "/getHistorySquareList"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<SquareBean> resultBean = ResultUtil.getDataList(result, SquareBean.class);
                // Points the field at the newly parsed list instead of copying into the old one,
                // then hands that list to refresh so the adapter shows it.
                historySquareCollection = resultBean.getDataList();
                historySquareAapter.refresh(historySquareCollection);
                // An empty history shows the no_liulan text in place of the list, and any rows
                // hide it again.
                if (historySquareCollection.size()==0){
                    ((TextView)findViewById(R.id.no_liulan)).setVisibility(View.VISIBLE);
                }else {
                    ((TextView)findViewById(R.id.no_liulan)).setVisibility(View.GONE);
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
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Logs before the base class's onDestroy runs.
        Logger.d("子类销毁");
        super.onDestroy();
    }
}
