/*
 * Shows a paged list of LunBoItemBean items from the /getJoin endpoint under a toolbar whose title
 * comes from the launching bundle. onCreate reads title and mId from paramBundle, builds the
 * adapter and the refresh listeners, and loads page 1; getJoin requests a page through
 * TrStatic.getWebData and passes accepted replies to adapterList, which replaces or appends to the
 * shared collection backing mAdapter. The page and noMore fields are shared by the listeners and
 * callbacks: refresh resets them, load-more advances page unless noMore is set, and a failed later
 * page steps back. onResume and dobusiness pass a position on to musicPresent.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MySecontCategoryListActivity extends MActivity {


    public TextView title;
    private LinearLayoutManager linearLayoutManager;
    public RecyclerView recyclerView;
    private boolean loadState = true;

    public MusicPresent musicPresent;
    public boolean status;
    /**
     * Set only when a page comes back empty, so the end of the list is found by one request that
     * returns nothing.
     */
    private boolean noMore = false;
    private String albumId = "wuqu";
    private int page = 1;
    long lastId = 999999999;

    private String xima_name;
    SmartRefreshLayout refreshLayout;
    List<LunBoItemBean> collection = new ArrayList<>();
    private BaseRecyclerAdapter<LunBoItemBean> mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        setContentView(R.layout.activity_mp3_xima);
        Minit(MySecontCategoryListActivity.this, true);
        // When paramBundle is null the toolbar keeps its layout title and mId is left unchanged.
        if (paramBundle != null) {
            xima_name = paramBundle.getString("title");
            mId = paramBundle.getString("mId");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (xima_name != null) {
            toolbar.setTitle(xima_name);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WrapRecyclerView musicRecyclerView = (WrapRecyclerView) findViewById(R.id.musiclist_recyclerview);
        musicRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A one-span vertical staggered grid lays the items out as a single column.
        musicRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<LunBoItemBean>(collection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.users_item;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean itemMessage, int position, int viewPosition) {
                // TrStatic.MixFun gets the holder and item first; the lines after it set the
                // image, title and intro, with the intro view also showing the title.
                TrStatic.MixFun(holder, itemMessage);
                holder.setNormalImg(R.id.title_img, itemMessage.getCoverImg(), thisActivity);

                holder.text(R.id.item_title, itemMessage.getTitle());
                holder.text(R.id.intro, itemMessage.getTitle());
                ((SuperTextView) holder.viewGroup(R.id.guanzhu)).setVisibility(View.GONE);
            }
        };
        musicRecyclerView.setAdapter(mAdapter);

        refreshLayout = findViewById(R.id.musiclist_refreshlayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // page is set to 1 before getJoin is called, so the page-1 reply passes the page
                // check in getJoin's callback.
                page = 1;
                noMore = false;
                getJoin(page);
                lastId = 999999999;
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // The noMore check and page++ run in a Runnable posted with zero delay, on a later
                // pass of the main thread's message loop.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page++;
                        getJoin(page);
                    }
                }, 0);
            }
        });
        // The first load asks for page 1, matching the field's starting value, so its reply is
        // accepted.
        getJoin(1);
    }

    /**
     * A reply for a page other than the current one is dropped. A type-1 result is applied only
     * when pageo is 1; any other type is applied. Whether to replace or append is decided in
     * adapterList from the page field, not from pageo.
     */
    public void getJoin(final int pageo ) {
        RequestParams params = TrStatic.getParams("/getJoin");
        params.addQueryStringParameter("page", pageo + "");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Example: a refresh resets page to 1 while a page-3 request is in flight; the
                // page-3 reply then arrives with pageo 3 and is ignored.
                if (pageo != page) {
                    return;
                }
                if (type == 1) {
                    if (pageo == 1)
                        adapterList(result,type);
                } else {
                    adapterList(result,type);
                }
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Page 1 is never stepped back; a later page is lowered only while page still
                // equals it, so the next load-more asks for that same page again.
                if (pageo > 1 && page == pageo) {
                    page--;
                }
                TrStatic.Dtoast("加载失败");
            }
            @Override
            public void onFinished() {
                // Both animations are ended after every request, whichever gesture started it.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }
    public void adapterList(String result,int type){
        List<LunBoItemBean> list = ResultUtil.getDataList(result, LunBoItemBean.class).getDataList();
        // An empty reply on any page sets noMore, so the next load-more ends with the no-more-data
        // footer.
        if (list.size() == 0) {
            noMore = true;
        }
        // Uses the page field: page 1 replaces collection and calls refresh, later pages append
        // and call loadMore.
        if (page == 1) {
            collection.clear();
            collection.addAll(list);
            mAdapter.refresh(collection);
            // The empty-list toast is shown only for type 2 replies, not for type 1.
            if (list.size() == 0&&type==2){
                TrStatic.Dtoast("暂时没有加入任何圈子吆");
            }
        } else {
            collection.addAll(list);
            mAdapter.loadMore(list);
        }
    }

    @Override
    protected void onResume() {
        try {
            // Moves musicPresent to the service's current index; any exception here is caught and
            // ignored so super.onResume still runs.
            if (musicService != null) {
                int index = musicService.getIndex();
                musicPresent.changeItem(index);
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public void dobusiness(Context mContext, int position) {
        // The position goes to musicPresent.changeItem, when the list has one.
        if (musicPresent != null) {
            musicPresent.changeItem(position);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("子类销毁");
        super.onDestroy();
    }


}
