/*
 * Lists items fetched from a server endpoint in a two-column staggered grid with paging. The
 * endpoint and screen title come from the launching intent's "api" and "title" extras. onCreate
 * builds the adapter over the collection list and asks for page 1. Each load-more pull bumps the
 * page field and asks for the next page, until a short page sets noMore. getRemenTuijian sends the
 * GET and appends the results on success. It rolls the page field back on error, and it ends the
 * footer's loading state when the request finishes.
 */
package com.obrania.kanxi.list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
import com.obrania.kanxi.bean.PieceBean;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentPieceActivity extends MActivity implements AdapterView.OnItemClickListener {
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private String tabName;
    private int CategoryId;
    private String name;
    private ProgressBar progressBar;
    private TextView textView;
    public Activity thisActivity;
    private BaseRecyclerAdapter<PieceBean> mAdapter;
    List<PieceBean> collection = new ArrayList<>();
    /**
     * Last page requested; starts at 1 and is stepped back by onError when that request fails.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than 20 items; after that, load-more stops asking the server.
     */
    private boolean noMore = false;
    private String api = "";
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
        setContentView(R.layout.activity_comment_piece);
        Minit(CommentPieceActivity.this);
        thisActivity = CommentPieceActivity.this;
        title_text.setText(getIntent().getStringExtra("title"));
        api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
//给recyclerView设置适配器
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<PieceBean>(collection) {
            @Override
            protected int getMyItemViewType(PieceBean model) {
                return R.layout.remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, PieceBean model, int position, int viewPosition) {
                holder.text(R.id.remen_title, model.getName());
                // The image load is skipped when the item has no image URL.
                if (model.getImage() != null) {
                    holder.setNormalImg(R.id.remen_img, model.getImage(), thisActivity);
                }
            }
        });
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A zero delay posts the check to the layout's message queue, so it runs after
                // this callback returns rather than inside it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // Example: after page 3 loads with 20 items, a pull sets page to 4 and
                        // requests it.
                        page++;
                        getRemenTuijian(page);

                    }
                }, 0);
            }
        });
        getRemenTuijian(page);
    }


    public void getRemenTuijian(int page) {
        RequestParams params = TrStatic.getParams(api);

        // The page goes as a string query parameter beside a fixed fun=1.
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("fun", "1");

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Collection<PieceBean> bean = ResultUtil.getDataList(result, PieceBean.class).getDataList();
                // A full page is 20 items; a page of, say, 12 marks the end, so the next pull
                // shows no-more instead of sending a request.
                if (bean.size() < 20) {
                    noMore = true;
                }
                collection.addAll(bean);

                mAdapter.loadMore(bean);
            }

            // The parameter page is the one this request asked for; if page 1 fails at startup,
            // the field drops to 0 and the next pull raises it back to 1, while a newer request
            // that already moved the field is left alone.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Step back so the next load-more asks for the same page again.
                if (CommentPieceActivity.this.page == page)
                    CommentPieceActivity.this.page--;
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success, error or cancel, so the load-more footer is released in each
            // case.
            @Override
            public void onFinished() {
                ((RefreshLayout) findViewById(R.id.refreshLayout)).finishLoadMore();
            }

            // Returning false turns down the cached body, so items are added only from onSuccess.
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });


    }

    @Override
    public void dobusiness(Context mContext, int index) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
