/*
 * Shows a paged list of PieceBean items fetched from the /myList endpoint inside a pull-to-refresh
 * layout, and lets draft items be deleted. onCreate builds the adapter and the refresh listeners,
 * then loads page 1; getRemenTuijian fetches one page and either replaces or appends to the shared
 * collection list that backs mAdapter. The page and noMore fields are shared by the refresh
 * listener, the load-more listener and the request callbacks: refresh resets them, load-more
 * advances page unless noMore is set, and a failed load-more steps page back. Deleting goes
 * through a confirmation dialog to pieceInsert, which removes the row from collection once the
 * server call succeeds.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obrania.kanxi.bean.PieceBean;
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

public class MyListActivity extends MActivity implements AdapterView.OnItemClickListener {

    RefreshLayout refreshLayout;
    /**
     * Backing list handed to mAdapter; each change to it is followed by mAdapter.refresh or
     * loadMore so the view matches it.
     */
    List<PieceBean> collection = new ArrayList<>();
    private BaseRecyclerAdapter<PieceBean> mAdapter;
    /**
     * Last page requested: starts at 1, is reset by refresh, raised by load-more and lowered again
     * when that load fails.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than 20 items; load-more then ends without a request until a
     * refresh clears it.
     */
    private boolean noMore = false;
    private String name;
    private LinearLayout write;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);
        Minit(this);
        write = findViewById(R.id.write);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.iflogin(true);
            }
        });
        RecyclerView myList = findViewById(R.id.recyclerView);
        myList.setItemAnimator(new DefaultItemAnimator());
        // A one-span vertical staggered grid lays the items out as a single column.
        myList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<PieceBean>(collection) {
            @Override
            protected int getMyItemViewType(PieceBean model) {
                return R.layout.piece_item_mylist;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final PieceBean model, final int position, int viewPosition) {
                holder.text(R.id.remen_title, model.getName());
                // Image loading is skipped when the model has no image.
                if (model.getImage() != null) {
                    holder.setNormalImg(R.id.remen_img, model.getImage(), thisActivity);
                }
                // Status 2 rows show the draft label and a delete button; the else branch hides
                // both and clears the listener, which matters because holders are recycled and
                // would otherwise keep an earlier draft row's delete handler.
                if (model.getStatus() == 2) {
                    holder.text(R.id.caogao, "草稿").setVisibility(View.VISIBLE);
                    holder.text(R.id.del, "删除").setVisibility(View.VISIBLE);
                    holder.text(R.id.del, "删除").setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SweetAlertDialog(MyListActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("确定要删除" + model.getName())
                                    .setContentText("一旦删除无法恢复")
                                    .setConfirmText("删除")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // position is the adapter position captured when the
                                            // row was bound; pieceInsert uses it as the index to
                                            // remove from collection.
                                            pieceInsert(model.getId(), position);
                                            sDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }
                    });
                } else {
                    holder.text(R.id.caogao, "草稿").setVisibility(View.GONE);
                    holder.text(R.id.del, "删除").setVisibility(View.GONE);
                    holder.text(R.id.del, "删除").setOnClickListener(null);
                }
                holder.text(R.id.alter, "编辑").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Status 0 rows show the published label and hide the draft label; for other
                // statuses the published label is not touched here.
                if (model.getStatus() == 0) {
                    holder.text(R.id.yifabu, "已发布").setVisibility(View.VISIBLE);
                    holder.text(R.id.caogao, "草稿").setVisibility(View.GONE);
                }
            }
        };
        myList.setAdapter(mAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page 1 and clears noMore, so load-more works again after
                // the list was exhausted.
                page = 1;
                noMore = false;
                getRemenTuijian(page);
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // The check and page++ run in a Runnable posted with zero delay, so they happen on
                // a later pass of the main thread's message loop rather than inside the listener
                // call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: page 3 came back with 12 items, so noMore is true and the next
                        // pull ends with the no-more-data footer without raising page.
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
        getRemenTuijian(page);
    }

    /**
     * 点击删除后调用，把status改为1，position为要移除的索引位置
     *
     * @param id id
     */
    public void pieceInsert(final int id, final int position) {
        // The loading dialog shown here is dismissed in onFinished, which runs after both success
        // and error.
        loading.show();
        RequestParams params = TrStatic.getParams("/insert");
        params.addQueryStringParameter("status", "1");
        params.addQueryStringParameter("id", id + "");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("tbtbtb", "错误1");
            }

            @Override

            public boolean onCache(String result) {
                Log.d("tbtbtb", result + "错误5");
                // Returning false means the cached string is not accepted, so the request still
                // goes to the network.
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("tbtbtb", "错误4" + ex);
            }

            @Override
            public int hashCode() {
                Log.d("tbtbtb", "错误3");
                return super.hashCode();
            }

            @Override
            public void onSuccess(String result) {
                TrStatic.Dtoast(MyListActivity.this, "删除成功");
                // Removes the item at the bound index, then redraws the whole list from
                // collection.
                collection.remove(position);
                mAdapter.refresh(collection);
            }

            @Override
            public void onFinished() {
                loading.dismiss();
                Log.d("tbtbtb", "完成");
            }
        });
    }

    public void getRemenTuijian(final int page) {
        RequestParams params = TrStatic.getParams("/myList");
        params.addQueryStringParameter("page", page + "");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // Full pages hold 20 items; any shorter page, an empty one included, marks the
                // end. Example: 20 items leave noMore false, 19 set it.
                List<PieceBean> list = ResultUtil.getDataList(result, PieceBean.class).getDataList();
                if (list.size() < 20) {
                    noMore = true;
                }
                // The page argument, not the field, decides between replace and append, so a reply
                // is applied as the page it was requested for.
                if (page == 1) {
                    collection.clear();
                    collection.addAll(list);
                    // An empty first page shows the no_content view with its text set; otherwise
                    // that view is hidden.
                    if (list.size() == 0) {
                        $(R.id.no_content).setVisibility(View.VISIBLE);
                        ((TextView) $(R.id.no_content)).setText("未有作品");
                    } else {
                        $(R.id.no_content).setVisibility(View.GONE);
                    }
                    mAdapter.refresh(collection);
                    // Only first-page responses end the pull-to-refresh animation; load-more ends
                    // its own in onFinished.
                    refreshLayout.finishRefresh();
                } else {
                    // Later pages are appended both to collection and, through loadMore, to the
                    // adapter.
                    collection.addAll(list);
                    mAdapter.loadMore(list);
                }
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Inside this callback page is the argument and MyListActivity.this.page the
                // field. A failed first page only ends the refresh animation; a failed later page
                // lowers the field if it still equals that page, e.g. field 3 with failed page 3
                // becomes 2, so the next load-more asks for page 3 again.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else if (MyListActivity.this.page == page) {
                    MyListActivity.this.page--;
                }
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends the load-more animation after every request, whether it succeeded or
                // failed.
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int position) {

    }

    public class MyResult extends ResultBean {
        public List<PieceBean> data;

        @Override
        public List<PieceBean> getData() {
            return data;
        }

        public void setData(List<PieceBean> data) {
            this.data = data;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
