/*
 * Shows paginated search results as a single-column list, using the search text and two type
 * values passed in the fragment arguments. onCreateViewLazy builds the list and its adapter,
 * registers a load-more listener and then loads page 1 through getRemenTuijian. Each result is
 * stored in a shared list: page 1 replaces its contents, and later pages are appended. The page
 * counter and noMore flag drive loading. Each row's in_cun button passes a login check and a
 * confirmation popup, then calls inCun, which posts event 10009 when it succeeds.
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

public class SearchXiangZhenDetailFragment extends DLazyFragment {
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private BaseRecyclerAdapter<SuperBean> mAdapter;

    public RefreshLayout refreshLayout;
    private String tabName;
    private ProgressBar progressBar;
    private TextView textView;
    private int CategoryId;
    private String category;
    private String name;
    private String searchContent;
    /**
     * searchContent, cType and cSecondType are read once from the arguments and become path
     * segments of the search URL.
     */
    private String cType,cSecondType;
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview,container,false);
    }



    /**
     * Backing list handed to the adapter. A first-page response replaces its contents, and each
     * later page is appended to it.
     */
    List<SuperBean> collection = new ArrayList<>();


    /**
     * Page currently loaded. Load-more increments it before requesting, and a failed request rolls
     * it back.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than 20 items. The shown code never clears it, so after that,
     * further pulls end without a request.
     */
    private boolean noMore = false;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Missing keys yield null. Each value is put into the URL path as it is.
        searchContent = getArguments().getString("searchContent", null);
        cType = getArguments().getString("cType", null);
        cSecondType = getArguments().getString("cSecondType", null);
        setContentView(R.layout.fragment_search_book);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span gives a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_xiangzhen_search;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, final int viewPosition) {
                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                holder.text(R.id.item_title,model.getCityName() + "  ·  " + model.getName());
                holder.text(R.id.intro, model.getContactName());
                SuperTextView textView1 = ((SuperTextView) holder.viewGroup(R.id.guanzhu));
                textView1.setVisibility(View.GONE);

                // Both branches set visibility because view holders are recycled: a row reused
                // from one with the button hidden would otherwise keep that stale state.
                if (TrStatic.ifInCun(false)) {
                    holder.viewGroup(R.id.in_cun).setVisibility(View.GONE);
                }else {
                    holder.viewGroup(R.id.in_cun).setVisibility(View.VISIBLE);
                }

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrStatic.toTownDetail(model);
                    }
                });

                holder.viewGroup(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirmation popup only appears when TrStatic.iflogin(true) returns
                        // true.
                        if (TrStatic.iflogin(true)) {
                            conFirmInCun(model);
                        }
                    }
                });

            }


        };

        recyclerView.setAdapter(mAdapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        // 上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {

                // Posting with zero delay runs the noMore check and page increment on the UI
                // thread, after the listener callback returns.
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
        // Initial load. page is still 1 here, so getRemenTuijian shows the loading indicator.
        getRemenTuijian(page);
    }


    /**
     * On confirm, inCun runs 200 ms later, which gives the popup time to close first. The cancel
     * branch only posts an empty task.
     */
    public void conFirmInCun(SuperBean model) {
        new XPopup.Builder(thisActivity)
                .asConfirm("入村提醒", "是否要加入" + model.getName(),
                        "暂不加入", "确定加入",
                        new OnConfirmListener() {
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


    /**
     * Sends cunId and relationType 1 to /inCun. The loading indicator is dismissed in both
     * onSuccess and onError because onFinished is empty. Only a result of type 2 shows the welcome
     * toast and, after 200 ms, posts event 10009 with the model.
     */
    public void inCun(SuperBean model) {
        loading.show();
        RequestParams params = TrStatic.getParams("/inCun");
        params.addQueryStringParameter("cunId",model.getId() + "");
        params.addQueryStringParameter("relationType","1");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                loading.dismiss();
                if (type == 2) {
                    TrStatic.toasty("欢迎加入——" + model.getName());
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendEvent(10009,model);
                        }
                    },200);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.dismiss();
                TrStatic.toasty("加入失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }



        });
    }
    /**
     * The parameter page shadows the field, so the callbacks below use the request's own page
     * number and update the field only through the qualified this reference.
     */
    public void getRemenTuijian(final int page) {

        // Only the first page shows the blocking loader, because later pages use the refresh
        // layout's own footer indicator.
        if (page == 1) {
            loading.show();
        }

        RequestParams params = TrStatic.getParams(TrStatic.API + "/searchContent/" + cType + "/" + cSecondType + "/" + searchContent);
        params.addQueryStringParameter("page", page + "");

        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // On later pages, type 1 results are dropped, so nothing is appended.
                if (page > 1 && type == 1) {
                    return;
                }
                Collection collection = ResultUtil.getDataList(result, SuperBean.class).getDataList();
                // A page of 20 items means another page may exist. Example: page 3 returns 7
                // items, so noMore becomes true and the next pull calls
                // finishLoadMoreWithNoMoreData without requesting page 4. Exactly 20 items still
                // lets page 4 be requested.
                if (collection.size() < 20) {
                    noMore = true;
                }

                if (page == 1) {
                    // An empty first page shows the no_content message. Tapping it finishes the
                    // hosting activity so the user can search again.
                    if (collection.size() == 0) {
                        findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                        findViewById(R.id.no_content).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().finish();
                            }
                        });
                        findTextView(R.id.no_content).setText("没有搜索到你要的内容吆,请换一个搜索词重新搜索。或者你可以反馈给客服吆。");
                    }else {
                        findViewById(R.id.no_content).setVisibility(View.GONE);
                    }
                    // When a type 2 response matches the current list according to
                    // TrStatic.ObjectEqualsString, the list and adapter are left untouched. Any
                    // other first-page result clears and refills the list, then refreshes the
                    // adapter.
                    if (type == 2 && TrStatic.ObjectEqualsString(SearchXiangZhenDetailFragment.this.collection, collection)) {
                        Logger.d("数据相同哦");

                    } else {
                        Logger.d("数据不同哦");
                        SearchXiangZhenDetailFragment.this.collection.clear();
                        SearchXiangZhenDetailFragment.this.collection.addAll(collection);
                        mAdapter.refresh(SearchXiangZhenDetailFragment.this.collection);
                    }
                } else {
                    // Later pages go both into the backing list and through adapter.loadMore.
                    SearchXiangZhenDetailFragment.this.collection.addAll(collection);
                    mAdapter.loadMore(collection);
                }
            }



            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolling the page back means the next pull asks for the same page again. Example:
                // page 4 fails, the field becomes 3, and the next load-more increments it back to
                // 4. A failed first page leaves the field at 1.
                if (page > 1) {
                    SearchXiangZhenDetailFragment.this.page = page - 1;
                }
                TrStatic.toasty("加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success or error, so the loader is always dismissed here.
                // The refresh layout is finished 1 second later, whichever state it was in.
                loading.dismiss();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                },1000);

            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops pending messages with what 1, so handleMessage does not run after the view is
        // destroyed.
        handler.removeMessages(1);
    }
    /**
     * Any message it receives shows textView and hides progressBar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    };

}
