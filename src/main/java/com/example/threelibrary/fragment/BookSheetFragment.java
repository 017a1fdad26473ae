/*
 * Shows a paged, single-column list of books fetched from the "/folderItemList" endpoint, with
 * pull-to-refresh and load-more. onCreateViewLazy reads the tab name and category id from the
 * arguments, binds an adapter to the shared collection list, wires the refresh layout and requests
 * page 1. getRemenTuijian builds the query from the page, the category and values in paramBundle.
 * Its callback replaces the list for page 1 or appends to it for later pages, and sets noMore when
 * a page is short. The page and noMore fields are shared by the refresh listeners and the request
 * callback.
 */
package com.example.threelibrary.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.BookInfo;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class BookSheetFragment extends DLazyFragment {

    public RefreshLayout refreshLayout;

    /**
     * Backing list handed to the adapter; the request callback clears it for page 1 and appends to
     * it for later pages.
     */
    List<BookInfo> collection = new ArrayList<>();
    private BaseRecyclerAdapter<BookInfo> mAdapter;
    /**
     * One-based page counter. Load-more raises it before each request, refresh resets it to 1, and
     * a failed later page lowers it again.
     */
    private int page = 1;


    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    private int CategoryId;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        tabName = getArguments().getString(INTENT_STRING_TABNAME);
        CategoryId  = getArguments().getInt("CategoryId");
        setContentView(R.layout.fragment_book_sheet);



        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a single span lays the items out as one vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<BookInfo>(collection) {
            @Override
            protected int getMyItemViewType(BookInfo model) {
                return R.layout.list_item_book;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, BookInfo model, int position, int viewPosition) {
                holder.text(R.id.tv_title, model.getTitle());
                holder.text(R.id.tv_describe, model.getContent());
                if (model.getCoverImg() != null)
                    holder.setNormalImg(R.id.iv_cover, model.getCoverImg(), BookSheetFragment.this.getContext());


                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrIntent.toBookInfoActivity(model.getmId(), model.getFromWhere());
                    }
                });
            }
        });



        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A zero delay still posts the work to the view's message queue, so it runs after
                // the current callback returns rather than inside it.
                refreshLayout.getLayout().postDelayed(() -> {
                    // Once a short page has been seen, no further request is sent and the footer
                    // switches to its no-more-data state.
                    if (noMore) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        return;
                    }
                    page++;
                    getRemenTuijian(page);
                    refreshLayout.finishLoadMore();
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting noMore as well lets load-more fetch pages again after a refresh.
                page = 1;
                noMore = false;
                getRemenTuijian(page);
            }
        });


        getRemenTuijian(page);

    }

    private boolean noMore = false;
    public void getRemenTuijian(final int page) {
        RequestParams requestParams = TrStatic.getParams(TrStatic.API + "/folderItemList");
        requestParams.addQueryStringParameter("tagID", "" + CategoryId);
        requestParams.addQueryStringParameter("page", "" + page);
        requestParams.addQueryStringParameter("folder_mId", "" + paramBundle.getString("folder_mId"));
        requestParams.addQueryStringParameter("fun", "" + paramBundle.getInt("fun"));
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(String result, int dataSource) {
                // A result with dataSource 1 is dropped for any page after the first, so later
                // pages are only appended from other sources.
                if (page>1&&dataSource==1){
                    return ;
                }
                List<BookInfo> mlist = ResultUtil.<BookInfo>getDataList(result, BookInfo.class).getDataList();
                // Pages are taken to hold 20 items: a full page of 20 keeps paging open, while 13
                // or 0 items mark the end.
                if (mlist.size() < 20) {
                    noMore = true;
                }
                if (page == 1) {
                    // For page 1, a dataSource 2 result whose contents match the current list
                    // leaves the list and adapter untouched.
                    if (dataSource == 2 && TrStatic.ObjectEqualsString(collection, mlist)) {
                        Logger.d("数据相同哦");
                    } else {
                        Logger.d("数据不同哦");
                        collection.clear();
                        collection.addAll(mlist);
                        mAdapter.refresh(collection);
                    }
                } else {
                    collection.addAll(mlist);
                    mAdapter.loadMore(mlist);
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The counter is rolled back only if it still matches this request, so a refresh
                // that reset it to 1 is not undone. For example, if page 3 fails, the counter
                // returns to 2 and the next load-more asks for page 3 again.
                if (page > 1 && BookSheetFragment.this.page == page) {
                    BookSheetFragment.this.page--;
                    refreshLayout.finishLoadMore(false);
                }
            }
        });


    }


    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Dropping pending messages with what 1 keeps the handler from touching this view's
        // widgets after the view is gone.
        handler.removeMessages(1);
    }

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private String name;
    private String tabName;
    /**
     * Any message makes the text view visible and hides the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    private ProgressBar progressBar;

    private TextView textView;
}
