/*
 * Shows paged book search results in a single-column list, fetching each page from a search URL
 * built from the fragment arguments searchContent, cType and cSecondType. onCreateViewLazy reads
 * those arguments, builds the adapter over the shared collection list, wires load-more and
 * requests page 1. The load-more listener and the getRemenTuijian callbacks share the page and
 * noMore fields: a short page sets noMore, a failed later page rolls page back, page 1 replaces
 * the list and later pages append to it. Tapping a row opens book details through TrIntent with
 * the book's mId and fromWhere.
 */
package com.example.threelibrary.search.child;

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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchBookFragment extends DLazyFragment {
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private ProgressBar progressBar;
    private TextView textView;
    public RefreshLayout refreshLayout;
    private int CategoryId;
    private String tabName;
    private String name;
    private String searchContent;
    private String cType;
    private String cSecondType;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_preview, parent, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////////////
    List<BookInfo> collection = new ArrayList<>();
    private BaseRecyclerAdapter<BookInfo> mAdapter;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Missing keys yield null, and a null string concatenates into the request URL as the text
        // "null".
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        setContentView(R.layout.fragment_search_book);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        // A staggered grid with span count 1 lays rows out as a single vertical column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new BaseRecyclerAdapter<BookInfo>(collection) {
            @Override
            protected int getMyItemViewType(BookInfo model) {
                return R.layout.list_item_book;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final BookInfo model, int position, int viewPosition) {
                holder.text(R.id.tv_title, model.getTitle());
                holder.text(R.id.tv_describe, model.getContent());
                // Rows whose cover URL is null skip the image call entirely.
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.iv_cover, model.getCoverImg(), getContext());
                }
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrIntent.toBookInfoActivity(model.getmId(), model.getFromWhere());
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A zero delay still defers the work to a later pass of the view's UI message
                // queue rather than running it inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // noMore is set by onSuccess once a page comes back with fewer than 20
                        // items, so the footer is closed instead of another request being sent.
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // The field is advanced before the request; onError rolls it back if that
                        // page fails.
                        page++;
                        getRemenTuijian(page);
                    }
                }, 0);
            }
        });
        getRemenTuijian(page);
    }

    private boolean noMore = false;
    private int page = 1;

    /**
     * The parameter page shadows the field, so the callbacks see the page that was requested even
     * if the field moves on meanwhile.
     */
    public void getRemenTuijian(final int page) {
        RequestParams requestParams = TrStatic.getParams(TrStatic.API + "/searchContent/" + cType + "/" + cSecondType + "/" + searchContent);
        requestParams.addQueryStringParameter("page", page + "");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // After one second, both the load-more and refresh indicators are closed,
                // whichever one started the request, on success and on failure alike.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Example: the field is 3 and the request for page 3 fails, so the field drops to
                // 2 and the next load-more asks for 3 again; the equality check leaves the field
                // alone if a newer request has already moved it.
                if (page > 1 && SearchBookFragment.this.page == page) {
                    SearchBookFragment.this.page = page - 1;
                }
            }

            @Override
            public void onSuccess(String result, int type) {
                // A type 1 result for any page after the first is discarded without touching the
                // list or noMore.
                if (page > 1 && type == 1) {
                    return;
                }
                Collection<BookInfo> banners = ResultUtil.getDataList(result, BookInfo.class).getDataList();
                // Example: 20 items leave noMore false, so one more request goes out and may
                // return an empty page, which then sets it.
                if (banners.size() < 20) {
                    noMore = true;
                }
                if (page == 1) {
                    if (banners.size() == 0) {
                        // On an empty first page the no-content view is shown, and tapping it
                        // closes the hosting activity.
                        findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                        findViewById(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                        findTextView(R.id.no_content).setText("没有搜索到你要的内容吆,请换一个搜索词重新搜索。或者你可以反馈给客服吆。");
                    } else {
                        findViewById(R.id.no_content).setVisibility(View.GONE);
                    }
                    // A type 2 result whose content matches the current list skips the adapter
                    // refresh.
                    if (type == 2 && TrStatic.ObjectEqualsString(collection, banners)) {
                        Logger.d("数据相同哦");
                    } else {
                        Logger.d("数据不同哦");
                        collection.clear();
                        collection.addAll(banners);
                        mAdapter.refresh(collection);
                    }
                } else {
                    // Later pages are added to the shared list and passed to the adapter's
                    // loadMore.
                    collection.addAll(banners);
                    mAdapter.loadMore(banners);
                }

            }

        });
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Clears messages with what == 1 from the handler's queue when the view is destroyed.
        handler.removeMessages(1);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
}
