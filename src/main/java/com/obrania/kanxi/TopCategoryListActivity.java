/*
 * Shows a paged, single-column list of items from the "/getTopList" endpoint, with pull-to-refresh
 * and load-more. onCreate reads the title and mId from paramBundle, builds the adapter over
 * collection, and requests page 1. The refresh listener resets page to 1, and the load-more
 * listener increments page before calling getTopList. getTopList's callback drops any response
 * whose page no longer matches the page field, rolls the page back on error, and passes the rest
 * to adapterList. adapterList replaces the list for page 1 and appends for later pages, and an
 * empty page sets noMore so the next load-more ends with no more data.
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

public class TopCategoryListActivity extends MActivity {
    

    /**
     * Backing list handed to the adapter; adapterList clears and refills it on page 1 and appends
     * to it on later pages.
     */
    List<LunBoItemBean> collection = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;
    private BaseRecyclerAdapter<LunBoItemBean> mAdapter;

    private boolean loadState = true;
    /**
     * Set by adapterList when a page comes back empty and cleared by onRefresh; while it is true,
     * load-more finishes without sending a request.
     */
    private boolean noMore = false;
    private String xima_name;
    private String albumId ="wuqu";


    public RecyclerView recyclerView;

    public boolean status;

    public TextView title;



    public MusicPresent musicPresent;



    /**
     * Page currently shown or being requested; the request callbacks compare their own page with
     * it to drop stale responses and to roll back after a failure.
     */
    private int page =1;
    SmartRefreshLayout refreshLayout;


    long lastId =999999999L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mp3_xima);
        Minit(this, true);

        // paramBundle is filled by Minit from the launching intent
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
        final WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.musiclist_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());//DefaultItemAnimator动画效果便捷实现。
        // A staggered grid with a single span lays the items out as one vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1 ,StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<LunBoItemBean>(collection) {
            
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model, int position, int viewPosition) {


                TrStatic.MixFun(holder,model);

//                部分样式
                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                holder.text(R.id.item_title,model.getTitle());
                // The intro view also gets the title, so both text views show the same string.
                holder.text(R.id.intro,model.getTitle());
                ((SuperTextView) holder.viewGroup(R.id.guanzhu)).setVisibility(View.GONE);




            }

            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                // Every item uses the same layout, whatever the model holds.
                return R.layout.users_item;
            }
        };
        recyclerView.setAdapter(mAdapter);
        //refresh
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.musiclist_refreshlayout);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page 1 and clears noMore, so load-more works again after
                // an earlier empty page.
                page =1;
                noMore = false;
                getTopList(page);
                lastId =999999999L;
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with zero delay runs the noMore check and the request on a later pass of
                // the layout's message queue instead of inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page ++;
                        getTopList(page);
                    }
                }, 0);
            }
        });
        // Initial load; page already holds 1 here.
        getTopList(1);


    }


    /*******
     * 获取列表数据
     */
    public void getTopList(final int page) {
        RequestParams params = TrStatic.getParams("/getTopList");
        params.addQueryStringParameter("page", "" + page);

        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps back only if this request is still the current one, so the failed page is
                // asked for again on the next load-more. For example, if page 3 fails while page
                // is 3, page becomes 2 and the next load-more requests 3 again. A failed page 1 is
                // never rolled back.
                if (page > 1 && TopCategoryListActivity.this.page == page) {
                    TopCategoryListActivity.this.page = page - 1;
                }
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onFinished() {
                // Both indicators are finished on every outcome, because this one callback serves
                // refresh and load-more alike.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(String result, int code) {
                // Ignores a late response for a page that is no longer current, for example page 3
                // still in flight when the user refreshes back to page 1.
                if (page != TopCategoryListActivity.this.page) {
                    return;
                }
                // With code 1, only the first page is passed on; any other code always reaches
                // adapterList.
                if (code ==1){
                    if (page ==1){
                        adapterList(result,code);
                    }
                }else {
                    adapterList(result,code);
                }
            }
        });
    }
    ;
    public void adapterList(String result,int code){
        // Reads the field page, which equals the requested page here because onSuccess already
        // dropped mismatches.
        List<LunBoItemBean> dataList = ResultUtil.getDataList(result,LunBoItemBean.class).getDataList();
        // An empty page marks the end of the list for the load-more listener.
        if (dataList.size() == 0 ){
            noMore = true;
        }
        if (page == 1){
            collection.clear();
            collection.addAll(dataList);
            mAdapter.refresh(collection);
            // The toast appears only for an empty first page that came with code 2.
            if (dataList.size()==0&& code ==2){
                TrStatic.Dtoast("暂时没有加入任何圈子吆");
            }
        }else {
            collection.addAll(dataList);
            // Later pages are appended to collection, and only the new items are given to the
            // adapter.
            mAdapter.loadMore(dataList);
        }

    }
    @Override
    public void dobusiness(Context mContext, final int position) {
        // This list holds no tracks, so it has no musicPresent to follow the service's next track.
        if (musicPresent != null) {
            musicPresent.changeItem(position); // 根据位置进行切歌
        }
    }



    @Override
    protected void onResume() {
        // Re-selects the item at the music service's current index. Any exception here is caught
        // and ignored, so super.onResume still runs.
        try {
            if (musicService != null) {
                musicPresent.changeItem(musicService.getIndex()); // 根据位置进行切歌
            }

        } catch (Exception e) {
        }
        super.onResume();
    }



    @Override
    protected void onDestroy() {
        Logger.d( "子类销毁");

        super.onDestroy();
    }

}
