/*
 * Lists the logged-in user's messages page by page in a refreshable list and opens the detail
 * screen for a tapped row. Pull-to-refresh, load-more and every resume reset or step the shared
 * page counter and then call getData, whose callback fills collection and hands it to the adapter.
 * When the user is logged out, no request is sent: the list is emptied and its empty view offers a
 * login button instead.
 */
package com.obrania.kanxi.tabmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.obrania.kanxi.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 首页 tab “消息”：登录用户收到的消息（/messageList），点开进入消息详情（detailType 504）。
 */
public class MessageFragment extends DLazyFragment {

    private BaseRecyclerAdapter<SuperBean> mAdapter;
    /**
     * Backing list shared with the adapter: cleared when page 1 arrives, appended for later pages.
     */
    List<SuperBean> collection = new ArrayList<>();
    /**
     * 1-based page to request next; load-more steps it up before the request and onError steps it
     * back.
     */
    private int page = 1;
    private WrapRecyclerView recyclerView;
    private RefreshLayout refreshLayout;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_message);
        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Same login check getData makes with false, here called with true from the empty view's
        // button.
        recyclerView.setOnEmptyBtnListener(new WrapRecyclerView.OnEmptyBtnListener() {
            @Override
            public void onClick() {
                TrStatic.iflogin(true);
            }
        });
        // mAdapter is assigned inside setAdapter so getData can refresh it later; every row uses
        // the item_message layout.
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_message;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperBean model, int position, int viewPosition) {
                holder.setNormalImg(R.id.title_img, model.getAvatar(), getActivity());
                holder.text(R.id.item_title, model.getTitle());
                holder.text(R.id.intro, model.getSummary());
                // A new listener is set on each bind, so a recycled row opens the message it now
                // shows.
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("mId", model.getmId());
                        bundle.putString("detailType", "504");
                        bundle.putString("title", "消息");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 and re-enables load-more, which an earlier end of
                // data may have turned off.
                page = 1;
                refreshlayout.setNoMoreData(false);
                getData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Stepped before the request so the query asks for the new page; if that request
                // fails, onError steps it back.
                ++page;
                getData();
            }
        });
    }

    /**
     * 每次回到本页都从第一页重新读取，登录回来后即可看到消息。
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        page = 1;
        refreshLayout.setNoMoreData(false);
        getData();
    }

    public void getData() {
        // Logged out: only finishRefresh is called here, since no request means onFinished never
        // runs.
        if (!TrStatic.iflogin(false)) {
            collection.clear();
            recyclerView.setEmptyBtnMsg("去登录").setEmptyMsg("登录后查看消息");
            mAdapter.refresh(collection);
            refreshLayout.finishRefresh();
            return;
        }
        // Swaps the logged-out texts for the plain no-messages text before asking the server.
        recyclerView.setEmptyBtnMsg(null).setEmptyMsg("暂时没有消息");
        RequestParams params = TrStatic.getParams("/messageList");
        // Sent as text, e.g. page=2 on the first load-more after a refresh.
        params.addQueryStringParameter("page", "" + page);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // A cached page after the first would be added twice, so only page 1 uses the cache.
                if (type == 1 && page > 1) return;
                ResultBean<SuperBean> resultBean = ResultUtil.getDataList(result, SuperBean.class);
                // Page 1 replaces the list, later pages append to it.
                if (page == 1) collection.clear();
                // typeCode 1 carries data; any other code on a later page is taken as the end and
                // stops further load-more, while on page 1 the list stays empty so the empty view
                // shows.
                if (resultBean.getTypeCode() == 1) {
                    collection.addAll(resultBean.getDataList());
                } else if (page > 1) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                mAdapter.refresh(collection);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failed load-more steps back, e.g. 3 to 2, so the next load-more asks for
                // page 3 again; page 1 stays 1.
                if (page > 1) --page;
            }

            @Override
            public void onFinished() {
                // Both finishers run after every request, whichever gesture started it, so neither
                // spinner is left running.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
