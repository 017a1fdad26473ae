/*
 * Shows one paged list of articles fetched from /kanxiNewsList for the mId passed in the fragment
 * arguments, and hides the shared layout's toolbar. onCreateViewLazy builds the adapter and the
 * refresh and load-more listeners, then loads page 1. Each listener only adjusts the page field
 * and calls getList. getList's callback uses page to decide whether to replace the list, append to
 * it or mark the end, and it stops both the refresh and the load-more spinners in onFinished.
 */
package com.example.threelibrary.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表（ForFrameActivity Frame_Key 2020），KanxiNewsListActivity 的 Fragment 形式：/kanxiNewsList 分页，点开进 SuperDetailActivity fun 3
 */
public class NewsListFragment extends DLazyFragment {

    private BaseRecyclerAdapter<LunBoItemBean> mAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Page sent with the next request: 1 replaces the list, and any higher value appends to it.
     */
    private int page = 1;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.activity_sannong_item_list);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        // With no arguments, mId keeps the value the base fragment already holds, and that value
        // is still sent as the query parameter.
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
        }
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single-column staggered grid lays the cards out as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<LunBoItemBean>(new ArrayList<LunBoItemBean>()) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.item_findtop_layout;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final LunBoItemBean model, int position, int realPosition) {
                holder.text(R.id.my_topic_title_text, model.getTitle());
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.my_topic_image, model.getCoverImg(), thisActivity);
                }
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("fun", 3);
                        bundle.putString("webTitle", model.getTitle());
                        bundle.putString("title", model.getTitle());
                        bundle.putString("mId", model.getmId());
                        // The detail page opens the WEB_URL property followed by "/article/" and
                        // the item's mId, for example base + "/article/42" for mId 42.
                        bundle.putString("webUrl", TrStatic.getProperties(BaseApplication.app, "WEB_URL") + "/article/" + model.getmId());
                        Intent intent = new Intent(thisActivity, SuperDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts at page 1 and clears the no-more-data flag left by an
                // earlier empty load-more, so load-more works again.
                page = 1;
                refreshLayout.setNoMoreData(false);
                getList();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request; onError rolls it back, so the next load-more
                // asks for the same page again.
                page++;
                getList();
            }
        });
        getList();
    }

    public void getList() {
        RequestParams p = TrStatic.getParams("/kanxiNewsList");
        p.addQueryStringParameter("mId", mId);
        p.addQueryStringParameter("page", page + "");
        TrStatic.getWebData(p, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // A type-1 result is ignored for later pages, so only type-2 results are appended;
                // on page 1 either type refreshes the list.
                if (type == 1 && page != 1) {
                    return;
                }
                List<LunBoItemBean> pList = ResultUtil.getDataList(result, LunBoItemBean.class).getDataList();
                if (page == 1) {
                    mAdapter.refresh(pList);
                    // The empty toast shows only for a type-2 first page, so an empty type-1
                    // result clears the list silently.
                    if (pList.size() == 0 && type == 2) {
                        TrStatic.Dtoast("暂时没有文章");
                    }
                } else if (pList.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    mAdapter.loadMore(pList);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Never drops below 1, so a failed first load retries page 1.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Both are finished because this one callback serves refresh and load-more
                // requests alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
