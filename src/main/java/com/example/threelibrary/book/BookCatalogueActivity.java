/*
 * Shows a book's chapter list in a single column and opens a chapter when it is tapped. onCreate
 * first reads the saved reading record for this mId and starts the async chapter request, then
 * builds the toolbar, the adapter over collection, and a refresh layout with pull and load-more
 * both turned off. The request's success callback replaces collection and refreshes the adapter.
 * onResume re-reads the reading record and rebinds, so the last-read chapter is drawn in red after
 * the user comes back from the reader.
 */
package com.example.threelibrary.book;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.book.bean.ComicBean;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

/**
 * 章节目录页
 */
@SuppressWarnings("all")
public class BookCatalogueActivity extends DActivity {

    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private String name;
    public static final String INTENT_INT_POSITION = "intent_int_position";
    private int CategoryId;
    private String tabName;
    /*刷新控件*/
    public RefreshLayout refreshLayout;
    private BaseRecyclerAdapter<SuperBean> mAdapter;
    /**
     * Backing list for mAdapter; getChapters swaps in the server list and passes the same object
     * to refresh, so collection.get(position) in the click handler indexes the rows being shown.
     */
    List<SuperBean> collection = new ArrayList<>();
    private int page = 1;
    private TextView textView;
    private ProgressBar progressBar;
    private boolean noMore = false;
    private String api = "";
    private String tag = null;
    History history = null;
    SuperBean superBeanHistory = null;
    ComicBean comicBean = null;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_catalogues);
        Minit(this);

        getHistory();

        getChapters();

        if (null != paramBundle) {
            tag = paramBundle.getString("tag");
        }

        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, getIntent().getStringExtra("title"));
        api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());//设置动画
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {
            @Override
            protected int getMyItemViewType(SuperBean entity) {
                return R.layout.catalogue_item;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperBean model, final int position, final int viewPosition) {
                // The colour is reset to black on every bind because row views are recycled;
                // without this, a row that once showed the last-read chapter would stay red.
                holder.text(R.id.remen_title, model.getName())
                        .setTextColor(getResources().getColor(R.color.black));
                // 上次阅读的章节标红
                if (superBeanHistory != null && StringUtils.isNotEmpty(superBeanHistory.getChapterMId()) && superBeanHistory.getChapterMId().equals(model.getmId())) {
                    holder.text(R.id.remen_title, model.getName())
                            .setTextColor(getResources().getColor(R.color.red));
                }

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view2) {
                        // A tap needs paramBundle with a non-empty detailType; if either is
                        // missing, a toast is shown and the screen does not navigate.
                        if (null == paramBundle) {
                            TrStatic.toasty("paramBundle 为kong");
                            return;
                        }
                        if (StringUtils.isEmpty(paramBundle.getString("detailType"))) {
                            TrStatic.toasty("缺少detailType");
                            return;
                        }
                        // Passes the book's mId, the tapped chapter's mId and detailType to the
                        // chapter detail screen.
                        TrIntent.toBookChapterDetailActivity(mId + "", collection.get(position).getmId(), paramBundle.getString("detailType"));
                    }
                });
            }
        };

        recyclerView.setAdapter(mAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh and load-more are both off, so the whole chapter list comes from one request
        // with no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setEnableOverScrollDrag(false);

    }


    /**
     * Requests the chapter list for mId and keeps the loading view up until onFinished; errors and
     * cancels are ignored, so the list keeps its earlier contents.
     */
    public void getChapters() {
        loading.show();
        RequestParams requestParams = TrStatic.getParams(TrStatic.NPI + "/book/getChapters");
        requestParams.addQueryStringParameter("mId", mId);
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {

            @Override
            public void onSuccess(String result, int code) {
                ResultBean resultBean = ResultUtil.getDataList(result, SuperBean.class);
                collection = new ArrayList<>();
                collection = resultBean.getDataList();
                mAdapter.refresh(collection);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                loading.dismiss();
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int position) {

    }

    @Override
    protected void onResume() {
        // Skipped before onCreate has built the adapter; otherwise the reading record is reloaded
        // first so the rebind below picks up the chapter read most recently.
        if (null != mAdapter && null != collection) {
            getHistory();
            mAdapter.refresh(collection);
        }
        super.onResume();
    }

    public void getHistory() {
        try {
            // The record key is the MD5 of mId followed by the device uuid, so there is one record
            // per book and uuid; when no record exists, superBeanHistory keeps its previous value.
            history = BaseApplication.dbHistory.findById(History.class, MD5Util.md5(mId + TrStatic.getUuid()));
            if (history != null) {
                // The last-read chapter is parsed as a SuperBean from the record's yuliu4 text.
                superBeanHistory = ResultUtil.getData(history.yuliu4, SuperBean.class, false).getData();
            }
        } catch (DbException e) {
            // Database failures are only logged; the list then has no red row unless an earlier
            // read succeeded.
            e.printStackTrace();
        }
    }
}
