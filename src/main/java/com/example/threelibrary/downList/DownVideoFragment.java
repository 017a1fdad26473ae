/*
 * Shows images saved in the local cache list "mydonwImgList" as a single-column list with
 * pull-to-refresh and load-more. Refresh and load-more both call getRemenTuijian, which rebuilds
 * collection from the cache with one RemenBean per stored string: a numbered title and the string
 * as the cover image. getRemenTuijian2 and adapterList hold a network path that fetches
 * getHaokanList pages and merges them into the same collection.
 */
package com.example.threelibrary.downList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class DownVideoFragment extends LazyFragment {

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private TextView textView;
    private ProgressBar progressBar;
    private BaseRecyclerAdapter<RemenBean> mAdapter;
    /**
     * Backing list given to the adapter; getRemenTuijian clears and refills it on every call, so
     * it always mirrors the cache at that moment.
     */
    List<RemenBean> collection = new ArrayList<>();
    private String tabName;// 标题，用来测试传递数据
    private String title;
    private String name;
    private String category;
    private int CategoryId;
    /**
     * Reset by refresh and incremented by load-more; getRemenTuijian reads the whole cache
     * whatever value it holds, while adapterList uses it to choose between replacing and
     * appending.
     */
    private int page = 1;
    RefreshLayout refreshLayout;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        Bundle bundle = getArguments();
        tabName = bundle.getString(DownVideoFragment.INTENT_STRING_TABNAME);

        CategoryId = bundle.getInt("CategoryId");
        category = bundle.getString("category");
        setContentView(R.layout.fragment_video_item_item);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span gives a single vertical column.
        StaggeredGridLayoutManager tt = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(tt);


        mAdapter = new BaseRecyclerAdapter<RemenBean>(collection) {
            @Override
            protected int getMyItemViewType(RemenBean model) {
                return R.layout.remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final RemenBean model, int position, int itemType) {
                holder.text(R.id.remen_title, model.getTitle());
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.remen_img, model.getCoverImg(), DownVideoFragment.this.getContext());
                }
            }
        };
        recyclerView.setAdapter(mAdapter);


        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh re-reads the cache from the start and clears the no-more-data footer.
                page = 1;
                getRemenTuijian(page);
                refreshlayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {

                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Each load-more pass rebuilds the full cached list, so the list after
                        // load-more matches the cache rather than growing by a page.
                        page++;
                        getRemenTuijian(page);
                    }
                }, 0);
            }
        });

        getRemenTuijian(page);

    }

    private boolean noMore = false;

    // 从本地缓存的已下载图片列表加载
    public void getRemenTuijian(final int page) {
        // Cleared first so the rebuilt list does not repeat entries from the previous call.
        collection.clear();
        List arrayList = TrStatic.getCacheDataList("mydonwImgList", String.class);
        // With no cached entries (null or empty), the adapter still gets the emptied list and both
        // indicators are stopped here, because no callback would stop them otherwise.
        if (arrayList == null || arrayList.size() == 0) {
            TrStatic.toasty("还没有下载任何图片哦");
            mAdapter.refresh(collection);
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            return;
        }
        // Example: a cache of two paths gives titles "下载的第1个图片" and "下载的第2个图片", each showing its
        // own path as the cover image.
        for (int i = 0; i < arrayList.size(); i++) {
            RemenBean data = new RemenBean();
            data.setTitle("下载的第" + (i + 1) + "个图片");
            // The cast relies on the entries being strings, which getCacheDataList is asked for
            // through String.class.
            data.setCoverImg((String) arrayList.get(i));
            collection.add(data);
        }
        mAdapter.refresh(collection);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Requests one page for the category and passes the reply to adapterList. Replies are applied
     * whatever page is current, and an error leaves page unchanged; onFinished always stops both
     * indicators.
     */
    public void getRemenTuijian2(final int page) {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/getHaokanList");
        params.addQueryStringParameter("category", "" + category);
        params.addQueryStringParameter("page", "" + page);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int id) {
                if (id == 1) {
                    if (page == 1) {
                        adapterList(result, id);
                    }
                } else {
                    adapterList(result, id);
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
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });

    }

    /**
     * Ignores code 1 replies beyond page 1. For page 1, a code 2 reply equal to collection by
     * TrStatic.ObjectEqualsString leaves the adapter alone, and anything else replaces the list.
     * Later pages are appended to collection and passed to the adapter's loadMore.
     */
    public void adapterList(String result, Integer code) {
        if (page > 1 && code == 1) {
            return;
        }

        List<RemenBean> dataList = ResultUtil.getDataList(result, RemenBean.class).getDataList();

        if (page == 1) {
            if (code == 2 && TrStatic.ObjectEqualsString(collection, dataList)) {
                Logger.d("数据相同哦");
            } else {
                Logger.d("数据不同哦");
                collection.clear();
                collection.addAll(dataList);
                mAdapter.refresh(collection);
            }
        } else {
            collection.addAll(dataList);
            mAdapter.loadMore(dataList);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Clears any queued message with what 1 so handleMessage cannot run after the view is
        // gone.
        handler.removeMessages(1);
    }


}
