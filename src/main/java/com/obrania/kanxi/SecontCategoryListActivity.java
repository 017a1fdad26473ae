/*
 * Shows a paged list of second-level category items for the mId passed in the extras, with
 * pull-to-refresh and load-more. The page field is the page the user last asked for: load-more
 * raises it and refresh resets it, and getSecontCategoryList receives a copy as its parameter.
 * Each callback compares that copy with the field, so replies for a page the user has moved away
 * from are ignored, and on error the increment is undone. adapterList then replaces the list on
 * page 1 or appends to it on later pages, and it sets noMore on an empty page to stop further
 * paging.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.present.MusicPresent;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;

public class SecontCategoryListActivity extends MActivity {
    private BaseRecyclerAdapter<LunBoItemBean> mAdapter;
    public MusicPresent musicPresent;
    public RecyclerView recyclerView;
    public boolean status;
    public TextView title;
    private LinearLayoutManager linearLayoutManager;
    List<LunBoItemBean> collection = new ArrayList<>();
    private boolean loadState = true;
    private	String xima_name;
    private boolean noMore = false;//是否加载完成
    private String albumId = "wuqu";
    private int page=1;
    long lastId=999999999;
    SmartRefreshLayout refreshLayout;
    /**
     * Only delegates to the base class; this screen handles no messages of its own.
     */
    @Override
    public void doHandler(Message msg) {

        super.doHandler(msg);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(1);
        setContentView(R.layout.activity_mp3_xima);
        Minit(this, true);
        // mId is read into the base-class field; the request below sends it as the category
        // filter.
        if(paramBundle!=null){
            xima_name=paramBundle.getString("title");
            mId=paramBundle.getString("mId");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar keeps its layout title unless a title extra was supplied.
        if(xima_name!=null){
            toolbar.setTitle(xima_name);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.musiclist_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<LunBoItemBean>(collection) {
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model,
                                            int position, int viewPosition) {
                // The cover, title and intro are bound after MixFun runs, so these three views end
                // up holding the values set here.
                TrStatic.MixFun(holder,model);
                holder.setNormalImg(R.id.title_img, model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title, model.getTitle());
                holder.text(R.id.intro, model.getTitle());
                SuperTextView superTextView = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                superTextView.setVisibility(View.GONE);

            }
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {

                return R.layout.users_item;
            }
        };
        recyclerView.setAdapter(mAdapter);
        refreshLayout = ((SmartRefreshLayout) findViewById(R.id.musiclist_refreshlayout));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A zero delay still defers the work to a later pass of the main message loop,
                // after the load-more callback has returned.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With noMore set, the footer shows no more data and no page is requested.
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // The field is raised before the request so that the callback's staleness
                        // check sees this page as the current one.
                        page+=1;

                        getSecontCategoryList(page);
                        // onFinished ends the load-more once the request completes.
                    }
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh clears both noMore and the footer's no-more state, otherwise load-more
                // would stay blocked after a list had once run out.
                page=1;
                noMore = false;
                getSecontCategoryList(page);
                lastId = 999999999;
                refreshLayout.setNoMoreData(false);
            }
        });
        getSecontCategoryList(1);

    }
    public void getSecontCategoryList(final int page) {
        RequestParams params = TrStatic.getParams("/getSecontCategoryList");
        // The page and mId are sent as query strings; if no mId extra was given, string
        // concatenation sends the text "null".
        params.addQueryStringParameter("page", ""+ page);
        params.addQueryStringParameter("mId", ""+ mId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int resultType) {
                // Example: pages 1 to 3 are loaded, the user refreshes and the field becomes 1;
                // when the late page-3 reply arrives, 3 differs from 1 and it is dropped.
                if (page != SecontCategoryListActivity.this.page) {
                    return;
                }
                // 缓存结果只在第一页时使用
                if (resultType == 1) {
                    // With resultType 1 on a later page, nothing is appended, so cached data can
                    // never be added twice after the live rows.
                    if (page == 1) {
                        adapterList(result);
                    }
                } else {
                    adapterList(result);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Example: load-more raised page from 2 to 3 and page 3 failed, so the field
                // returns to 2 and the next load-more asks for page 3 again. Page 1 and stale
                // requests are never rolled back.
                if (page > 1 && page == SecontCategoryListActivity.this.page) {
                    SecontCategoryListActivity.this.page = page - 1;
                }
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onFinished() {
                // onFinished runs whether the request succeeded or failed, so the refresh and
                // load-more indicators never keep spinning.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }
    public void adapterList(String result) {
        ResultBean valueO
                = ResultUtil.getDataList(result,LunBoItemBean.class);
        List<LunBoItemBean> valueList=valueO.getDataList();
        // An empty page sets noMore, so the next load-more shows the no-more footer instead of
        // sending a request. Only a refresh resets it.
        if (valueList.size()==0) {
            noMore=true;
        }
        // This reads the field rather than the request's own page, which is safe only because
        // onSuccess has already made sure the two are equal.
        if (page==1) {
            collection.clear();
            collection.addAll(valueList);
            mAdapter.refresh(collection);
        } else {
            collection.addAll(valueList);
            mAdapter.loadMore(valueList);
        }

    }

    @Override
    public void dobusiness(Context mContext, int position) {
       // Nothing is forwarded when no music presenter is attached.
       if (musicPresent != null) {
           musicPresent.changeItem(position);
       }
    }

    protected void onResume() {
        // When the music service is bound, the presenter moves to the track index the service
        // reports. Any exception here, for example from a missing presenter, is swallowed so that
        // super.onResume always runs.
        try {
            if (musicService != null) {
                int index=musicService.getIndex();
                musicPresent.changeItem(index);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    protected void onDestroy() {
        Logger.d("子类销毁");
        super.onDestroy();
    }



}
