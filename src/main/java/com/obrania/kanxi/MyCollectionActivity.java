/*
 * Activity that shows the user's collected pieces as a single-column list, paged from
 * "/collectList", with pull-to-refresh and load-more. The list is backed by collection and page
 * and noMore track paging: a refresh resets both, each load-more advances page, and a short page
 * sets noMore. Each row's delete button opens a confirmation dialog. Confirming records the row in
 * delPosition and calls collect, which sends "/newcollect" with status 2 and removes that row when
 * the request succeeds.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obrania.kanxi.bean.PieceBean;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyCollectionActivity extends MActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list handed to the adapter. Both the page loader and the delete callback change it,
     * and the adapter is then refreshed.
     */
    List<PieceBean> collection = new ArrayList();
    private int page = 1;
    private boolean noMore = false;
    RefreshLayout refreshLayout;
    /**
     * Row chosen for deletion. It is set in the dialog's confirm handler just before collect runs
     * and read in collect's onSuccess. It starts at -1 before any delete.
     */
    private int delPosition = -1;

    private BaseRecyclerAdapter<PieceBean> mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        Minit(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span in vertical orientation gives a plain single-column list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<PieceBean>(collection) {

            @Override
            protected int getMyItemViewType(PieceBean model) {
                return R.layout.piece_item_mylist;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final PieceBean model, final int position, int dataPosition) {
                holder.text(R.id.remen_title, model.getName());
                if (model.getImage() != null) {
                    holder.setNormalImg(R.id.remen_img, model.getImage(), thisActivity);
                }
                holder.text(R.id.del, "删除").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SweetAlertDialog die = new SweetAlertDialog(MyCollectionActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("确定要删除" + model.getName())
                                .setContentText("一旦删除无法恢复")
                                .setConfirmText("删除")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // position is the bound adapter position captured when the
                                        // row was bound, so it is the index removed from
                                        // collection on success.
                                        delPosition = position;
                                        collect(model.getId());
                                        sDialog.dismissWithAnimation();
                                    }
                                });
                        die.show();
                    }
                });
            }

        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {

                // A zero-delay post runs the check on a later main-loop turn instead of inside the
                // listener callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // page is advanced before the request. onError rolls it back so a failed
                        // page can be retried.
                        page++;
                        getRemenTuijian(page);
                    }
                }, 0);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 and clears noMore. setNoMoreData(false) re-enables
                // load-more after an earlier end of data.
                page = 1;
                noMore = false;
                getRemenTuijian(page);
                refreshLayout.setNoMoreData(false);
            }


        });
        getRemenTuijian(page);
    }

    public void collect(int id) {
        // Sends likeId with status "2" and fun "1". The success handler treats the response as the
        // item having been deleted.
        RequestParams params = TrStatic.getParams(Static.API + "/newcollect");
        params.addQueryStringParameter("status", "2");
        params.addQueryStringParameter("likeId", id + "");
        params.addQueryStringParameter("fun", "1");
        x.http().get(params, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.d("tbtbtb", "错误1");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("tbtbtb", "错误4" + ex);
            }

            @Override
            public boolean onCache(String result) {
                Log.d("tbtbtb", result + "错误5");
                return false;
            }

            @Override
            public int hashCode() {
                Log.d("tbtbtb", "错误3");
                return super.hashCode();
            }

            @Override
            public void onFinished() {
                // Dismisses the inherited loading dialog whether the request succeeded or failed.
                loading.dismiss();
                Log.d("tbtbtb", "完成");
            }

            @Override
            public void onSuccess(String result) {
                TrStatic.Dtoast(MyCollectionActivity.this, "删除成功");
                // Removes by index using delPosition from the confirm handler, then rebinds the
                // whole list.
                collection.remove(delPosition);
                mAdapter.refresh(collection);
            }

        });

    }

    // Loads one page of the collection list
    public void getRemenTuijian(final int page) {
        // The response is parsed into PieceBean items. Page 1 replaces the list and later pages
        // append.
        RequestParams params = TrStatic.getParams("/collectList");
        params.addQueryStringParameter("page", page + "");
        x.http().get(params, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed load-more undoes its page increment only if no other load has moved
                // page since. Example: page goes from 2 to 3, the request fails, page is still 3,
                // so it returns to 2 and the next load-more asks for 3 again. If a refresh has
                // reset page to 1 in between, it is left alone.
                if (page > 1 && MyCollectionActivity.this.page == page) {
                    MyCollectionActivity.this.page--;
                }
                // Marks any running refresh as failed. onFinished ends the load-more state on
                // every outcome.
                refreshLayout.finishRefresh(false);
                TrStatic.Dtoast(MyCollectionActivity.this, "加载失败");
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                List zhuboList = ResultUtil.getDataList(result, PieceBean.class).getDataList();
                // A page with fewer than 20 items is the last one
                if (zhuboList.size() < 20) {
                    // A final page holding exactly 20 items leaves noMore false, so the next
                    // load-more requests a page that returns 0 items, and that request then sets
                    // noMore.
                    noMore = true;
                }
                // On page 1, an empty result shows the "暂无收藏" placeholder and any other result
                // hides it. Then the list contents are replaced and the refresh is finished.
                if (page == 1) {
                    if (zhuboList.size() == 0) {
                        $(R.id.no_content).setVisibility(View.VISIBLE);
                        ((TextView) $(R.id.no_content)).setText("暂无收藏");
                    } else {
                        $(R.id.no_content).setVisibility(View.GONE);
                    }
                    collection.clear();
                    collection.addAll(zhuboList);
                    mAdapter.refresh(collection);
                    refreshLayout.finishRefresh();
                } else {
                    // Later pages are appended to collection and passed to the adapter's loadMore.
                    collection.addAll(zhuboList);
                    mAdapter.loadMore(zhuboList);
                }
            }

        });

    }

    @Override
    public void dobusiness(Context mContext, int position) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * ResultBean subclass whose getData returns the stored PieceBean list.
     */
    public class MyResult extends ResultBean {
        public List<PieceBean> data;


        @Override
        public List<PieceBean> getData() {
            return data;
        }

        public void setData(List<PieceBean> content) {
            this.data =  content;
        }
    }
}
