/*
 * Shows a paged, pull-to-refresh list of items fetched from the /getXitaibanziKanxiList endpoint
 * for the current mId. onCreate wires the refresh layout and a single-column list adapter, then
 * requests page 1. getRemenTuijian sends each page request, and its callback passes accepted
 * responses to adapterList, which replaces the list on page 1 and appends on later pages. The page
 * and noMore fields are shared by the refresh listeners, the request callback and adapterList, so
 * a response is applied only while its page still matches the current page field.
 */
package com.obrania.kanxi.mingjue;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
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

public class MingjueDetailActivity extends MActivity {

    public static final String INTENT_INT_POSITION = "intent_int_position" ;
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private int CategoryId;
    private String name;
    //文章内容的主Recyclerview
    private BaseRecyclerAdapter<SuperBean> mAdapter;
    List<SuperBean> collection = new ArrayList<>();
    private String tabName;
    RefreshLayout refreshLayout ;
    /**
     * Current 1-based page: refresh resets it to 1, load more increments it, and a failed later
     * page decrements it again.
     */
    private int page = 1;
    /**
     * Set when a page comes back empty; load more then stops requesting until a refresh clears it.
     */
    private boolean noMore = false;
    private TextView textView;
    private ProgressBar progressBar;
    private String api = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xitaibanzi_detail);
        Minit(this);
        String vanue = paramBundle.getString("venue");
        findTextView(R.id.vanue).setText(vanue);

        api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A zero delay still posts the reset and request to the layout's message queue, so
                // they run after this callback returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noMore = false;
                        refreshLayout.setNoMoreData(false);
                        page = 1;
                        getRemenTuijian(page);
                        refreshLayout.finishRefresh();
                    }
                },0);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        getRemenTuijian(page);
                    }
                },0);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span makes the staggered grid a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                // Every item uses the same layout, so there is only one view type.
                return R.layout.category_remen_horizontal;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperBean model, int position, int viewPosition) {
                holder.text(R.id.remen_title, model.getName());
                holder.text(R.id.remen_summary,model.getSummary());
                // The cover image is only set when present; otherwise the image view is left
                // untouched.
                if (model.getCoverImg() != null)
                    holder.setNormalImg(R.id.category_img, model.getCoverImg(), thisActivity);
            }


        });


        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Refresh resets paging and clears the no-more state before requesting page 1; load more
        // returns early once noMore is set, otherwise it advances page and fetches it.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                noMore = false;
                page = 1;
                getRemenTuijian(page);
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page++;
                        getRemenTuijian(page);
                    }
                },0);

            }
        });

        // Initial load of page 1, before any gesture.
        getRemenTuijian(page);
    }

    /**
     * The page argument is captured by the callback so each response can be checked against the
     * current page field when it arrives.
     */
    public void getRemenTuijian(final int page){
        RequestParams params = TrStatic.getParams("/getXitaibanziKanxiList");
        params.addQueryStringParameter("mId", mId);
        params.addQueryStringParameter("page", page + "");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int what) {
                // Drops stale responses: if a refresh reset page to 1 while page 3 was in flight,
                // the page 3 result arrives with 3 != 1 and is ignored.
                if (page != MingjueDetailActivity.this.page) {
                    return;
                }
                // When what is 1, only a page 1 response is applied; a page 2 response with what 1
                // is discarded.
                if (what == 1) {//只加载第一页
                    if (page == 1) {
                        adapterList(result, what);
                    }
                }else {
                    adapterList(result, what);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls the counter back so the next load more retries the same page: page 3
                // fails, page becomes 2, and the next load more asks for 3 again.
                if (page > 1 && MingjueDetailActivity.this.page == page) {
                    MingjueDetailActivity.this.page--;
                }
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, ending both the refresh and load-more
                // indicators 500 ms later.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                },500);

            }


        });
    }

    /**
     * Parses the result into SuperBean items and either replaces or extends the shown list
     * depending on the current page.
     */
    public void adapterList(String result,int what){
        List<SuperBean> dataList = ResultUtil.getDataList(result,SuperBean.class).getDataList();
        if (dataList.size() == 0){
            noMore = true;
        }
        // Reads the page field, which equals the response's page because onSuccess already
        // rejected mismatches.
        if (page == 1){
            collection.clear();
            collection.addAll(dataList);
            mAdapter.refresh(collection);
            // The empty-list toast is shown only for what 2; an empty page 1 with what 1 just
            // clears the list.
            if (dataList.size() == 0 && what == 2) {
                TrStatic.Dtoast("暂时没有加入任何圈子吆");
            }
        }else {
            collection.addAll(dataList);
            // Later pages append to the backing list and pass only the new items to the adapter.
            mAdapter.loadMore(dataList);
        }
    }

    @Override
    public void dobusiness(Context mContext, int code) {

    }

}
