/*
 * Shows paged search results for SuperBean items in a single-column list, using the same search
 * URL, paging and empty-result handling keyed on searchContent, cType and cSecondType.
 * onCreateViewLazy reads those arguments, builds the adapter and load-more listener, and requests
 * page 1, with a loading dialog shown only for the first page. Each row opens a detail screen
 * through TrIntent.toFrameActivity, and its in_cun button, after a login check, leads through
 * conFirmInCun's confirm popup to inCun. inCun posts a join request with the item's id and, on a
 * type 2 success, shows a welcome toast and sends event 10009 carrying the item.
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

import com.allen.library.SuperTextView;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchCunDetailFragment extends DLazyFragment {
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
    private String category;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_preview, parent, false);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////////////
    List<SuperBean> collection = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> mAdapter;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Missing keys yield null, which concatenates into the search URL as the text "null".
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        setContentView(R.layout.fragment_search_book);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        // Span count 1 gives a single vertical column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_detail_action;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewPosition) {
                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                holder.text(R.id.item_title, model.getName());
                holder.text(R.id.intro, model.getContactName());

                SuperTextView superTextView = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                // The guanzhu view is hidden on every row.
                superTextView.setVisibility(View.GONE);
                // Visibility is set in both branches because RecyclerView reuses holders, so a
                // hidden button would otherwise stay hidden on a later row.
                if (TrStatic.ifInCun(false)) {
                    holder.viewGroup(R.id.in_cun).setVisibility(View.GONE);
                } else {
                    holder.viewGroup(R.id.in_cun).setVisibility(View.VISIBLE);
                }

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets the item's mId under queryCunMId and its name
                        // under title; 2012 is passed through unchanged.
                        Bundle bundle = new Bundle();
                        bundle.putString("queryCunMId", model.getmId());
                        bundle.putString("title", model.getName());
                        TrIntent.toFrameActivity(2012, bundle);
                    }
                });
                holder.viewGroup(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TrStatic.iflogin(true) gates the popup, which appears only when that
                        // call returns true.
                        if (TrStatic.iflogin(true)) {
                            conFirmInCun(model);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
     * Confirming waits 200 ms and then calls inCun; cancelling posts an empty runnable after the
     * same delay, so nothing else happens and no request is sent.
     */
    public void conFirmInCun(final SuperBean model) {
        new XPopup.Builder(thisActivity)
                .asConfirm("入村提醒", "是否要加入" + model.getName(), "暂不加入", "确定加入", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inCun(model);
                            }
                        }, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 200);
                    }
                }, false)
                .show();
    }

    public void inCun(final SuperBean model) {
        // Shown here and dismissed when the request finishes, whatever its outcome.
        loading.show();
        RequestParams requestParams = TrStatic.getParams("/inCun");
        // The join request sends the item's getId value as cunId, not the mId used for row taps,
        // and a fixed relationType of 1.
        requestParams.addQueryStringParameter("cunId", model.getId() + "");
        requestParams.addQueryStringParameter("relationType", "1");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the loading dialog shown in inCun is closed in
                // either case.
                loading.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed join only shows a toast; the list and rows are left as they were.
                TrStatic.toasty("加入失败，请稍后重试");
            }

            @Override
            public void onSuccess(String result, int type) {
                loading.dismiss();
                // Only a type 2 result counts as a joined item: it shows the welcome toast and,
                // 200 ms later, sends event 10009 with the joined model; other types just close
                // the dialog.
                if (type == 2) {
                    TrStatic.toasty("欢迎加入——" + model.getName());
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendEvent(10009, model);
                        }
                    }, 200);
                }
            }

        });
    }

    private boolean noMore = false;
    private int page = 1;

    /**
     * The parameter page shadows the field, so the callbacks act on the page that was requested.
     */
    public void getRemenTuijian(final int page) {
        // The blocking loading dialog covers only the first page; later pages rely on the refresh
        // layout's footer.
        if (page == 1) {
            loading.show();
        }
        RequestParams requestParams = TrStatic.getParams(TrStatic.API + "/searchContent/" + cType + "/" + cSecondType + "/" + searchContent);
        requestParams.addQueryStringParameter("page", page + "");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

                // Dismissed for every page, including later ones that never showed it.
                loading.dismiss();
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
                // Example: the field is 3 and page 3 fails, so the field returns to 2 and the next
                // load-more requests 3 again; the check skips the rollback if a newer request
                // already moved the field.
                if (page > 1 && SearchCunDetailFragment.this.page == page) {
                    SearchCunDetailFragment.this.page = page - 1;
                }
            }

            @Override
            public void onSuccess(String result, int type) {
                // A type 1 result for a page after the first is dropped without changing the list
                // or noMore.
                if (page > 1 && type == 1) {
                    return;
                }
                Collection<SuperBean> banners = ResultUtil.getDataList(result, SuperBean.class).getDataList();
                // Fewer than 20 items ends paging; a full page of exactly 20 allows one more
                // request.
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
                    // A type 2 first page whose content matches the current list skips the adapter
                    // refresh; otherwise the list is replaced.
                    if (type == 2 && TrStatic.ObjectEqualsString(collection, banners)) {
                        Logger.d("数据相同哦");
                    } else {
                        Logger.d("数据不同哦");
                        collection.clear();
                        collection.addAll(banners);
                        mAdapter.refresh(collection);
                    }
                } else {
                    // Pages after the first are appended to the shared list and handed to the
                    // adapter's loadMore.
                    collection.addAll(banners);
                    mAdapter.loadMore(banners);
                }

            }

        });
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Clears pending messages with what == 1 from the handler when the view is destroyed.
        handler.removeMessages(1);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
}
