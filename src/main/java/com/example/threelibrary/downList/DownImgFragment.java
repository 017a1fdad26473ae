/*
 * Lists items for one category, fetched page by page from the server's getHaokanList endpoint, in
 * a single-column RecyclerView with pull-to-refresh and load-more. onCreateViewLazy reads the
 * category from the fragment arguments, builds the adapter over collection and requests page 1.
 * getRemenTuijian sends the request and passes each reply to adapterList, which replaces the list
 * for page 1 and appends for later pages. The page field and noMore flag are shared by the refresh
 * listener, the load-more runnable and the network callbacks. Replies for a page that is no longer
 * current are dropped, and a failed later page rolls page back.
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
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class DownImgFragment extends LazyFragment {

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private TextView textView;
    private ProgressBar progressBar;
    private BaseRecyclerAdapter<RemenBean> mAdapter;
    /**
     * Backing list handed to the adapter; adapterList clears, fills or extends it and then tells
     * the adapter through refresh or loadMore.
     */
    List<RemenBean> collection = new ArrayList<>();
    private String tabName;// 标题，用来测试传递数据
    private String title;
    private String name;
    private String category;
    private int CategoryId;
    /**
     * Number of the page most recently requested; load-more increments it before the request, so
     * it names the page in flight.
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
        // Assumes arguments were set on the fragment; a missing "category" becomes the query text
        // "null", since "" + null yields that string.
        tabName = bundle.getString(DownImgFragment.INTENT_STRING_TABNAME);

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
                    holder.setNormalImg(R.id.remen_img, model.getCoverImg(), DownImgFragment.this.getContext());
                }
                (holder.viewGroup(R.id.parent)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping a row hands its bean to TrIntent.toHaokanVideo.
                        TrIntent.toHaokanVideo(model);

                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);


        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resetting page and noMore before the request makes the next load-more ask for
                // page 2 again and lets paging resume after an earlier empty page.
                page = 1;
                noMore = false;
                getRemenTuijian(page);
                refreshlayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {

                // Posted with zero delay, so the body runs on a later pass of the main loop rather
                // than inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // Example: with page at 2 this sets 3 and requests page 3; if that request
                        // fails while page is still 3, onError sets it back to 2.
                        page++;
                        getRemenTuijian(page);
                    }
                }, 0);
            }
        });

        getRemenTuijian(page);

    }

    /**
     * Set by adapterList when a page after the first comes back empty; only onRefresh clears it.
     */
    private boolean noMore = false;

    /**
     * 热门推荐
     */
    public void getRemenTuijian(final int page) {

        RequestParams params = TrStatic.getParams(TrStatic.API + "/getHaokanList");
        params.addQueryStringParameter("category", "" + category);
        params.addQueryStringParameter("page", "" + page);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int id) {
                // Drops a stale reply, for example page 3 arriving after a refresh has reset page
                // to 1, so it cannot append to the new list.
                if (page != DownImgFragment.this.page) {
                    return;
                }
                // A callback with id 1 is applied only for page 1; adapterList repeats the same
                // check against the page field.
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
                // Rolls back only if no newer request has moved page on, so a retry asks for the
                // same page; page 1 is never decremented.
                if (page > 1 && DownImgFragment.this.page == page) {
                    DownImgFragment.this.page = page - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or error alike, so both the load-more and refresh indicators
                // always stop.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });

    }

    /**
     * For page 1, a code 2 reply whose list matches collection by TrStatic.ObjectEqualsString
     * leaves the adapter untouched; any other page 1 reply replaces the list. Later pages are
     * appended to collection and passed to the adapter's loadMore.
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
            // An empty later page marks the end: noMore stops further load-more passes and the
            // footer switches to its no-more-data state.
            if (dataList.isEmpty()) {
                noMore = true;
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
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
