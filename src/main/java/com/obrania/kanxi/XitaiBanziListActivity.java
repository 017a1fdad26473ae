/*
 * Shows a two-column, paged list of venues for the current mId, fetched from "/getXitaibanziList",
 * with pull-to-refresh and load-more. Tapping an item opens MingjueDetailActivity for that venue.
 * onCreate registers with Aria's downloader, builds the adapter over collection, installs the
 * refresh listeners and requests the first page. getRemenTuijian sends mId and page, drops any
 * response whose page is no longer current, and passes the rest to adapterList. adapterList
 * replaces the list on page 1 and appends on later pages. An empty page sets noMore so later
 * load-more calls stop, and a refresh clears it.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.obrania.kanxi.mingjue.MingjueDetailActivity;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XitaiBanziListActivity extends MActivity {

    RefreshLayout refreshLayout;

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    /**
     * Backing list given to the adapter; it is cleared and refilled on page 1 and appended to on
     * later pages.
     */
    List<SuperBean> collection = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> mAdapter;


    private int CategoryId;
    private String name, api = "";

    private String tabName;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Current page. The request callbacks compare their own page with it to discard stale results
     * and to roll back after a failed load.
     */
    private int page = 1;
    /**
     * Set when an empty page arrives and reset by a refresh.
     */
    private boolean noMore = false;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_sannong_item_list);
        Minit(this);

        // Registers this activity with the Aria download manager.
        Aria.download(this).register();


        api = getIntent().getStringExtra("api");



        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noMore =false;
                        refreshLayout.setNoMoreData(false);
                        page = 1;
                        getRemenTuijian(page);
                        refreshLayout.finishRefresh();
                    }
                }, 0);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        getRemenTuijian(page);
                    }
                }, 0);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());//DefaultItemAnimator动画效果便捷实现。
        // Two spans give a two-column vertical grid of venue cards.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewPosition) {
                // The venue name goes in the title and the venue's city in the summary.
                holder.text(R.id.remen_title,model.getVenue());
                holder.text(R.id.remen_summary,model.getVenuecity());
                // The image view is left unchanged when the model has no cover image.
                if(model.getCoverImg() != null){
                    holder.setNormalImg(R.id.category_img,model.getCoverImg(),thisActivity);
                }
                // The click listener is set again on each bind, so a recycled holder opens the
                // venue it currently shows.
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The detail screen gets the venue name under both "venue" and "titleBar",
                        // plus "venueid", and reads the venue's id as "mId".
                        bundle.putString("venue", model.getVenue());
                        bundle.putString("titleBar", model.getVenue());
                        bundle.putString("venueid", model.getVenueid());
                        bundle.putString("mId", model.getVenueid());
                        intent.putExtras(bundle);
                        intent.setClass(thisActivity, MingjueDetailActivity.class);
                        startActivity(intent);
                    }
                });


            }

            @Override
            protected int getMyItemViewType(SuperBean model) {
                // All items share the same card layout.
                return R.layout.category_remen_horizontal;
            }
        };
        recyclerView.setAdapter(mAdapter);

        // replaces the listener set above
        RefreshLayout mSixinRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        // Refresh resets page to 1 and clears noMore before reloading. Load-more stops with no
        // more data once noMore is set; otherwise it advances page and requests that page.
        mSixinRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshLayout) {
                            // reload data
                            page= 1;
                            noMore = false;
                            getRemenTuijian(page);
                        refreshLayout.setNoMoreData(false);

                        }



                    @Override
                    public void onLoadMore(final RefreshLayout refreshLayout) {
                        refreshLayout.getLayout().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (noMore){
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    return;
                                }
                                page ++;
                                getRemenTuijian(page);
                            }
                        }, 0);
                    }
                    }
        );
        // First request, for page 1.
        getRemenTuijian(page);

    }

    /********
     * 获取戏台班子列表
     */
    public void getRemenTuijian(final int page){
        RequestParams params = TrStatic.getParams("/getXitaibanziList");
        // Both the inherited mId and the page number go into the query string.
        params.addQueryStringParameter("mId", mId);
        params.addQueryStringParameter("page", ""+page);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Step back so the failed page is requested again on the next load-more.
                if (page > 1 && XitaiBanziListActivity.this.page == page) {
                    XitaiBanziListActivity.this.page = page - 1;
                }
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onFinished() {
                // Finishing is posted 500 ms later on the xUtils task scheduler, so the refresh
                // and load-more indicators stay visible that long after each response or error.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // 加载完成
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }

            @Override
            public void onSuccess(String result, int code) {
                // Drops a response if page moved on while it was in flight, for example when a
                // refresh reset page to 1 while page 4 was loading.
                if (page != XitaiBanziListActivity.this.page) {
                    return;
                }
                // For code 1, only the first page is applied; other codes always go to
                // adapterList.
                if (code ==1){
                    if (page ==1){
                        adapterList(result,code);
                    }
                }else {
                    adapterList(result,code);
                }
            }
        });
    }
    public void adapterList(String result,int code){
        // Uses the field page, which equals the requested page here because onSuccess already
        // checked it.
        List<SuperBean> dataList = ResultUtil.getDataList(result,SuperBean.class).getDataList();
        // An empty page ends paging until the next refresh.
        if (dataList.size() == 0 ){
            noMore = true;
        }
        if (page == 1){
            collection.clear();
            collection.addAll(dataList);
            mAdapter.refresh(collection);
            // The toast appears only for an empty first page that came with code 2.
            if (dataList.size()==0&& code ==2){
                TrStatic.Dtoast("暂时没有加入任何圈子吆");
            }
        }else {
            collection.addAll(dataList);
            // Only the new items are handed to the adapter, while collection keeps the full list.
            mAdapter.loadMore(dataList);
        }

    }
    @Override
    public void dobusiness(Context mContext, int position) {

    }
}
