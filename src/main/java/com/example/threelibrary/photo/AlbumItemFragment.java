/*
 * Shows the albums of one category in a two-column staggered grid. The albums are loaded page by
 * page from the getAlbumLists endpoint, with pull-to-refresh and load-more. The fields page and
 * noMore hold the paging state, which the refresh listener, onResumeLazy, the request callbacks
 * and adapterList all share. getRemenTuijian sends one request: its success callback passes the
 * body to adapterList, which replaces the list for page 1 and appends for later pages, and its
 * error callback steps page back. Tapping a card forwards the fragment's arguments plus the album
 * mId through TrIntent.toFrameActivity, and the add button opens AddAlbumActivity with the same
 * arguments.
 */
package com.example.threelibrary.photo;

import android.content.Intent;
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
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class AlbumItemFragment extends DLazyFragment {

    public static final String INTENT_INT_POSITION   = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    private String tabName;
    private String name;
    private String title;

    private TextView    textView;
    private ProgressBar progressBar;


    private int CategoryId;
    private String category;

    private BaseRecyclerAdapter<AlbumBean> mAdapter;
    List<AlbumBean> collection = new ArrayList<>();

    RefreshLayout refreshLayout;
    /**
     * A 1-based page counter; load-more raises it before the request, and a failed request lowers
     * it again.
     */
    private int page = 1;
    /**
     * Set once a later page comes back empty, and while it is set, load-more finishes without
     * sending any request. Refresh and onResumeLazy clear it.
     */
    private boolean noMore = false;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    };

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Assigned before the super call, so the value is already set while that call runs.
        hasEvenBus = true;
        super.onCreateViewLazy(savedInstanceState);

        if (getArguments() != null) {
            tabName = getArguments().getString(INTENT_STRING_TABNAME);
            CategoryId = getArguments().getInt("CategoryId");
            category = getArguments().getString("category");
            // getInt returns 0 when the key is missing, so a missing fun and missing arguments
            // both show the same toast, and setup still continues.
            fun = getArguments().getInt("fun");

            if(fun == 0){
                TrStatic.toasty("接口错误，没有返回相册类型");
            }
        }else {
            TrStatic.toasty("接口错误，没有返回相册类型");
        }

        setContentView(R.layout.fragment_album_item_item);
        //基本View配置

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        //设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //这是滑动的方向，有横向的，有竖向的。
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // The adapter is built over the same collection list that adapterList clears and fills
        // before it calls refresh or loadMore.
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<AlbumBean>(collection) {
            @Override
            protected int getMyItemViewType(AlbumBean model) {
                return R.layout.remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final AlbumBean model, int position, int viewPosition) {
                holder.text(R.id.remen_title, model.getName());

                // The cover is loaded only when a URL is present.
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.remen_img, model.getCoverImg(), getContext());
                }

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getArguments() returns the fragment's own bundle, so the mId written
                        // here stays in it and is also copied into the add-album intent below.
                        Bundle bdl = getArguments();
                        bdl.putString("mId",model.getMId());
                        bdl.putInt("fun",fun);
                        //发送到FrameActivity中
                        TrIntent.toFrameActivity(2010,bdl);

                    }
                });
            }

        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 and clears noMore, then re-enables the footer
                // so load-more works again after an earlier empty page.
                page = 1;
                noMore = false;
                getRemenTuijian(page);
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with a zero delay runs the check on a later pass of the main loop rather
                // than inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // Example: on page 2 this asks for page 3; if that request fails, onError
                        // sets page back to 2 so the next load-more retries page 3.
                        page++;
                        getRemenTuijian(page);

                    }
                }, 0);
            }
        });

        // fun 301 ties the add button to isCunAdmin and fun 302 ties it to isAdmin; any other fun
        // leaves the visibility set in the layout.
        if(fun == 301) {
            if (isCunAdmin()) {
                findViewById(R.id.add_album_wrap).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.add_album_wrap).setVisibility(View.GONE);
            }
        }

        if(fun == 302) {
            if (isAdmin()) {
                findViewById(R.id.add_album_wrap).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.add_album_wrap).setVisibility(View.GONE);
            }
        }



        findViewById(R.id.add_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtras(getArguments());
                intent.setClass(getContext(), AddAlbumActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The page parameter shadows the field: callbacks use the parameter for the page this request
     * was for, and AlbumItemFragment.this.page for the current one.
     */
    public void getRemenTuijian(final int page) {
        RequestParams requestParams = getDParams(TrStatic.API + "/getAlbumLists");
        // String concatenation turns a missing category into the text null.
        requestParams.addQueryStringParameter("category", "" + category);
        requestParams.addQueryStringParameter("page", page + "");
        requestParams.addQueryStringParameter("fun", fun + "");
        requestParams.addQueryStringParameter("cunMId", TrStatic.getNowCunMId() + "");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Type 1 results are applied only when this request was for page 1, while any
                // other type is always passed on.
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
                // Steps back only when no later refresh or load-more has changed the field, and
                // page 1 is never stepped back. Example: a request for page 3 fails while the
                // field is 3, so it becomes 2; if a refresh has already set it to 1, it stays 1.
                if (page > 1 && AlbumItemFragment.this.page == page) {
                    AlbumItemFragment.this.page--;
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both are finished whatever started the request, which stops the header or footer
                // spinner.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    public void adapterList(String result, Integer type) {
        // Checks the current field page, not the page the request asked for, so a type 1 result
        // that arrives after paging has moved past 1 is dropped.
        if ((page > 1) && (type == 1)) {//如果是加载缓存，并且页数大于1，return
            return;
        }
        List<AlbumBean> dataList = ResultUtil.getDataList(result, AlbumBean.class).getDataList();
        if (page == 1) {
            // On page 1, a type 2 result equal to the list already shown leaves the grid
            // untouched; a type 1 result or a different list replaces the whole contents.
            if ((type == 2) && (TrStatic.ObjectEqualsString(collection, dataList))) {
                Logger.d("数据相同哦");
            } else {
                Logger.d("数据不同哦");
                collection.clear();
                collection.addAll(dataList);
                mAdapter.refresh(collection);
            }
        } else {
            // An empty later page marks the end, so the next load-more stops at the noMore check.
            if (dataList.isEmpty()) {
                noMore = true;
            }
            collection.addAll(dataList);
            mAdapter.loadMore(dataList);
        }
    }


    @Override
    protected void onResumeLazy() {
        // Restarts from page 1 so the list is replaced rather than appended.
        page = 1;
        noMore = false;
        refreshLayout.setNoMoreData(false);
        // Apart from pull-to-refresh, this is the only place the first page is fetched, so each
        // lazy resume reloads it.
        getRemenTuijian(page);
        super.onResumeLazy();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops pending messages with what 1 so none reach the handler after the view is gone.
        handler.removeMessages(1);
    }


}
