/*
 * Shows a one-column list fetched page by page from "/sannongDetailList" for the inherited mId,
 * and each tap opens SuperDetailActivity on that item's article URL. Pull-to-refresh resets page
 * to 1 and clears noMore, while load-more advances page before requesting. The page, noMore and
 * collection fields are shared by the listeners, the request callback and adapterList. A response
 * for a page other than the current page field is dropped, a failed request rolls page back, and
 * adapterList replaces the list on page 1 and appends on later pages.
 */
package com.obrania.kanxi.sannong;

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
import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SannongDetailListActivity extends MActivity {


    public final static String INTENT_INT_POSITION = "intent_int_position";
    public final static String INTENT_STRING_TABNAME = "intent_String_tabName";
    List<LunBoItemBean> collection = new ArrayList<>();
    private int CategoryId;
    private String name, tabName;
    private ProgressBar progressBar;
    private TextView textView;
    private BaseRecyclerAdapter<LunBoItemBean> mAdapter;
    RefreshLayout refreshLayout;
    /**
     * The page currently wanted. Callbacks compare their request's page against it to discard late
     * replies.
     */
    private int page = 1;
    /**
     * Set by adapterList when a page comes back empty, and cleared only by a refresh.
     */
    private boolean noMore = false;

    private String api = "";

    @Override
    public void dobusiness(Context mContext, int action) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sannong_item_list);
        Minit(this);
        Aria.download(this).register();
        api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener((new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Posted with zero delay, so it runs on a later pass of the UI loop. finishRefresh
                // here fires right after the request is issued; onFinished finishes it again 500
                // ms after the request ends.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noMore = false;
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
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        getRemenTuijian(page);
                    }
                }, 0);
            }
        }));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span, which lays items out as a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<LunBoItemBean>(collection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.item_findtop_layout;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final LunBoItemBean model, int position, int type) {
                holder.text(R.id.my_topic_title_text, model.getTitle());
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.my_topic_image, model.getCoverImg(), thisActivity);
                }
                final Intent intent = new Intent();
                intent.setClass(thisActivity, SuperDetailActivity.class);
                // The same intent and bundle are reused for every click on this row, and each
                // click overwrites the title, id and URL extras.
                final Bundle bundle = new Bundle();
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle.putInt("fun", 3);
                        bundle.putString("webTitle", model.getTitle());
                        bundle.putString("mId", model.getmId());
                        // The article page is built from Static.WEB_URL and the item's mId, for
                        // example WEB_URL + "/article/" + id.
                        bundle.putString("webUrl", Static.WEB_URL + "/article/" + model.getmId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);


        // Finds the same refreshLayout view again and sets this listener after the one above. Its
        // onLoadMore returns without requesting once noMore is set.
        RefreshLayout layout = (RefreshLayout) findViewById(R.id.refreshLayout);
        layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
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
                }, 0);
            }
        });
        // Initial load of page 1.
        getRemenTuijian(page);
    }

    /**
     * 按页请求详情列表数据
     *
     * @param page
     */
    public void getRemenTuijian(final int page) {
        RequestParams params = TrStatic.getParams("/sannongDetailList");
        params.addQueryStringParameter("mId", mId);
        params.addQueryStringParameter("page", page + "");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String str, int initPage) {
                // Drops stale replies. For example, a page-2 reply that arrives after a refresh
                // has reset page to 1 is ignored.
                if (page != SannongDetailListActivity.this.page) {
                    return;
                }
                // When the callback reports initPage 1, only a page-1 request is shown. Any other
                // initPage is passed straight to adapterList, which also uses it for the
                // empty-list toast.
                if (initPage == 1) {
                    if (page == 1) {
                        adapterList(str, initPage);
                    }
                } else {
                    adapterList(str, initPage);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back only if this failed request is still the current page. For example,
                // page 3 failing leaves page at 2, so the next load-more asks for 3 again.
                if (page > 1 && SannongDetailListActivity.this.page == page) {
                    SannongDetailListActivity.this.page = page - 1;
                }
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Stops both the refresh and load-more indicators 500 ms after the request ends,
                // on success and on failure alike.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }
        });
    }

    public void adapterList(String str, int initPage) {
        ResultBean res = ResultUtil.getDataList(str, LunBoItemBean.class);
        List<LunBoItemBean> list = res.getDataList();
        // An empty page marks the end, so later load-more gestures stop requesting.
        if (list.size() == 0) {
            noMore = true;
        }
        // Reads the page field, which onSuccess has already checked equals the request's page.
        if (page == 1) {
            collection.clear();
            collection.addAll(list);
            mAdapter.refresh(collection);
            // Shown only when the first page is empty and the callback reported initPage 2.
            if (list.size() == 0 && initPage == 2) {
                TrStatic.Dtoast("暂时没有加入任何圈子吆");
            }
        } else {
            collection.addAll(list);
            // Only the new items go to loadMore, while collection keeps the full accumulated list.
            mAdapter.loadMore(list);
        }
    }
}
