/*
 * Shows a paged, single-column list of news items from the /kanxiNewsList endpoint, with
 * pull-to-refresh and load-more driven by a RefreshLayout. Refresh resets page to 1 and clears
 * noMore, load-more increments page, and both then call getRemenTuijian. Its callback drops any
 * reply for a page other than the current one and passes the rest to adapterList. adapterList
 * replaces collection on page 1, appends on later pages, and sets noMore when a page comes back
 * empty. Tapping an item opens SuperDetailActivity with the item's title, mId and an article URL.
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
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class KanxiNewsListActivity extends MActivity {

    /**
     * Backing list shared with mAdapter; page 1 replaces its contents and later pages append to
     * it.
     */
    List<LunBoItemBean> collection = new ArrayList<>();
    private BaseRecyclerAdapter<LunBoItemBean> mAdapter;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Used by onFinished to close the refresh and load-more indicators after each request.
     */
    RefreshLayout refreshLayout;
    private String name;
    private String tabName;
    /**
     * Page currently requested or shown, starting at 1; replies are matched against this value.
     */
    private int page = 1;
    /**
     * Set when a reply holds no items, and cleared on refresh.
     */
    private boolean noMore = false;

    private int CategoryId;
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private String api = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sannong_item_list);
        Minit(this);
        Aria.download(this).register();
        api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);



        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Posting with no delay runs the reset from the layout's message queue instead of
                // inside the listener call.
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
        });


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single span makes the staggered grid a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));//必须设置

        mAdapter = new BaseRecyclerAdapter<LunBoItemBean>(collection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.item_findtop_layout;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final LunBoItemBean model, int
                    position, int realPosition) {
                holder.text(R.id.my_topic_title_text, model.getTitle());
                if (model.getCoverImg()!= null) {
                    holder.setNormalImg(R.id.my_topic_image, model.getCoverImg(), thisActivity);
                }

                // The intent and bundle are built once per bind and filled on click, so each click
                // writes this row's values over the same keys.
                final Intent intent = new Intent();
                intent.setClass(thisActivity, SuperDetailActivity.class);
                final Bundle bundle = new Bundle();

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle.putInt("fun", 3);
                        bundle.putString("webTitle", model.getTitle());
                        bundle.putString("title", model.getTitle());
                        bundle.putString("mId", model.getmId());
                        // Example: WEB_URL with mId 42 gives WEB_URL/article/42.
                        bundle.putString("webUrl", Static.WEB_URL + "/article" + "/" + model.getmId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);


        // This local shadows the field but refers to the same view, so onFinished closes the
        // indicators of the layout configured here.
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                noMore = false;
                page = 1;
                getRemenTuijian(page);
                refreshLayout.setNoMoreData(false);
            }

            // When noMore is set the footer shows no more data and no request goes out. An empty
            // reply sets noMore.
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
        // Initial load of page 1; a cached reply (type 1) and a network reply both pass the page
        // check while page stays 1.
        getRemenTuijian(page);
    }



    /**
     * Requests one page for the inherited mId. The page argument is captured so the callbacks can
     * compare it with the field, which may have changed by the time a reply arrives.
     */
    public void getRemenTuijian(final int page) {
        RequestParams p = TrStatic.getParams("/kanxiNewsList");
        p.addQueryStringParameter("mId", mId);
        p.addQueryStringParameter("page", page + "");

        TrStatic.getWebData(p, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Example: page 2 is requested and then a refresh sets the field back to 1. The
                // late page-2 reply sees 2 != 1 and is dropped instead of being appended to the
                // fresh list.
                if (page != KanxiNewsListActivity.this.page) {
                    return;
                }
                // type 1 is the cached response; only use it for the first page
                if (type == 1) {
                    if (page == 1) {
                        adapterList(result, type);
                    }
                } else {
                    adapterList(result, type);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the load-more increment so the next pull retries the same page: a failed
                // page 3 leaves page at 2, and the next load-more asks for 3 again. Page 1 is
                // never decremented, and a failure for a page the user has already left changes
                // nothing.
                if (page > 1 && page == KanxiNewsListActivity.this.page) {
                    KanxiNewsListActivity.this.page--;
                }
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // After a 500 ms delay both finish calls run, ending whichever of refresh or
                // load-more is active.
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

    /**
     * Reads the field page rather than the request's page; onSuccess has already checked that the
     * two match.
     */
    public void adapterList(String result, int type) {
        List<LunBoItemBean> pList = ResultUtil.getDataList(result, LunBoItemBean.class).getDataList();
        // Any empty page, including an empty first page, marks the end so later load-more pulls
        // send no request.
        if (pList.size() == 0) {
            noMore = true;
        }
        if (page == 1) {
            collection.clear();
            collection.addAll(pList);
            mAdapter.refresh(collection);
            if (pList.size() == 0) {
                // The notice appears only for type 2 replies, so an empty cached first page shows
                // nothing.
                if (type == 2) {
                    TrStatic.Dtoast("暂时没有加入任何圈子吆");
                }
            }
        } else {
            collection.addAll(pList);
            // Only the new items go to loadMore, while collection keeps the full list.
            mAdapter.loadMore(pList);
        }
    }

    @Override
    public void dobusiness(Context mContext, int position) {
    }

}
