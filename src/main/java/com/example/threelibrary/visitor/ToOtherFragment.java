/*
 * Shows a paged list of user rows fetched from the "/toOtherList" endpoint, filtered by the "fun"
 * and optional "listByuuid" fragment arguments, and lets a logged-in user follow or unfollow each
 * listed user. onCreateViewLazy reads the arguments, builds the recycler and adapter, and issues
 * the first request. The pull-to-refresh and load-more listeners then drive getRemenTuijian
 * through the shared page, noMore and lastCreateTime fields. Follow taps call guanzhu or
 * delGuanzhu, which restore the row's follow flag if the request fails.
 */
package com.example.threelibrary.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class ToOtherFragment extends DLazyFragment {
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    /**
     * Backing list for the adapter and source of the load-more cursor; page 1 results replace it,
     * later pages are appended to it.
     */
    List<UserInfo> collection = new ArrayList<>();

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    public ImageView cancel_circle_btn;
    FrameLayout grandFatherview;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_to_me);
        // Bundle.getInt returns 0 for an absent key, so a missing "fun" and an explicit 0 both
        // produce the toast; the request is still sent with fun=0.
        if (getArguments() != null) {
            listByuuid = getArguments().getString("listByuuid");
            fun = getArguments().getInt("fun");
            if (fun == 0) {
                TrStatic.toasty("接口错误，没有返回相册类型");
            }
        } else {
            TrStatic.toasty("接口错误，没有返回相册类型");
        }
        // A non-null listByuuid hides the title bar; getRemenTuijian also sends it as a filter
        // when it is non-empty.
        if (listByuuid != null) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }

        // The loading popup must exist before the first getRemenTuijian call, because page 1 shows
        // it right away.
        loading = TrStatic.getLoading(getActivity());
        getRemenTuijian();
        WrapRecyclerView mRecycler = (WrapRecyclerView) findViewById(R.id.recyclerView);

        // Inflated with a null parent, so the layout params are set by hand: full width and 30dp
        // tall, and hidden until something makes it visible.
        headerView = LayoutInflater.from(thisActivity).inflate(R.layout.item_visitor_header, null);
        LinearLayout.LayoutParams headparams;
        headparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TrStatic.dip2px(30));
        headerView.setLayoutParams(headparams);
        headerView.setVisibility(View.GONE);
        mRecycler.setEmptyMsg("还没有访客哦");
        mRecycler.setItemAnimator(new DefaultItemAnimator());

        // One span in a vertical staggered grid lays the rows out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemViewCacheSize(100);
        RecyclerView.RecycledViewPool viewpool = new RecyclerView.RecycledViewPool();
        viewpool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        mRecycler.setRecycledViewPool(viewpool);
        RecyclerView.RecycledViewPool mReddyViewPool = new RecyclerView.RecycledViewPool();
        mReddyViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        grandFatherview = (FrameLayout) getActivity().getWindow().getDecorView();
        mRecycler.setAdapter(mAdapter = new BaseRecyclerAdapter<UserInfo>(collection) {

            /**
             * UI渲染
             * */
            @Override
            protected int getMyItemViewType(UserInfo model) {
                // Every row uses the same layout, which also serves as the view type key.
                return R.layout.item_visitor;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, UserInfo model, int position, int viewPosition) {
                // Tapping a row opens the user's space page, passing only the uuid inside a new
                // SuperBean.
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperBean superBean = new SuperBean();
                        superBean.setUuid(model.getUuid());
                        TrIntent.toSpaceActivity(superBean);
                    }
                });
                holder.setNormalImg(R.id.title_img, model.getAvatar(), getActivity());
                holder.text(R.id.item_title, model.getNickname());
                holder.text(R.id.intro, model.getCreated_at());
                holder.viewGroup(R.id.guanzhu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TrStatic.iflogin(true)) {
                            // The request is picked from the flag before the flip below, so a
                            // followed user gets the unfollow call and the other way round.
                            if (model.isHasGuanzhu()) {
                                delGuanzhu(model);
                            } else {
                                guanzhu(model);
                            }
                            // The flag is flipped and the row redrawn right away. A failed
                            // request sets it back, so the button reflects the tap until the
                            // server answers.
                            model.setHasGuanzhu(!model.isHasGuanzhu());
                            mAdapter.refresh(collection);
                        }
                    }
                });
            }
        });
        // Rows appear without the adapter's open animation.
        mAdapter.setOpenAnimationEnable(false);
        mRecycler.addHeaderView(headerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh resets the cursor to the current time and page to 1, so the response
                // replaces the whole list rather than appending to it.
                lastCreateTime = System.currentTimeMillis();
                page = 1;
                noMore = false;
                getRemenTuijian();
                refreshlayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A zero delay still defers the work to a later pass of the UI thread's message
                // queue instead of running it inside the listener callback.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // noMore is set once a response brings fewer than 20 rows, so further
                        // pulls stop without another request until a refresh clears it.
                        if (noMore) {
                            refreshlayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page += 1;
                        // The cursor is the createTime of the last row held; with no rows it falls
                        // back to now. For example, if the last row has createTime 500, page 2 is
                        // requested with lastCreateTime=500.
                        if (collection == null || collection.size() <= 0) {
                            lastCreateTime = System.currentTimeMillis();
                        } else {
                            lastCreateTime = collection.get(collection.size() - 1).getCreateTime();
                        }
                        getRemenTuijian();
                    }
                }, 0);
            }
        });
    }

    public View headerView;

    private BaseRecyclerAdapter<UserInfo> mAdapter;
    private String name;
    private String CategoryId;
    RefreshLayout refreshLayout;
    private LoadingPopupView loading;
    private int page = 1;
    private boolean noMore = false;
    /**
     * Starting cursor for the first request from onCreateViewLazy; refresh and load-more overwrite
     * it before any later request.
     */
    long lastCreateTime = 1642990058354l;
    public ImageView republish_circle_btn;
    private String listByuuid = null;

    /**
     * Sends a follow request for the user's uuid. Success only shows a toast, because the caller
     * has already set the flag.
     */
    public void guanzhu(UserInfo userInfo) {
        RequestParams params = TrStatic.getParams("/guanzhu");
        params.addQueryStringParameter("friendUuid", userInfo.getUuid());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int fun) {
                TrStatic.Dtoast("关注成功");
            }

            @Override
            public void onFinished() {
                // Ends any running refresh or load-more animation once the request completes,
                // whatever its outcome.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back the optimistic flip: the user counts as not followed again, and the
                // list is redrawn.
                userInfo.setHasGuanzhu(false);
                mAdapter.refresh(collection);
            }
        });
    }

    /**
     * Mirror of guanzhu for unfollowing; its onFinished does nothing, so it leaves the refresh
     * layout's state alone.
     */
    public void delGuanzhu(UserInfo userInfo) {
        RequestParams params = TrStatic.getParams("/delGuanzhu");
        params.addQueryStringParameter("friendUuid", userInfo.getUuid());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int fun) {
                TrStatic.Dtoast("已取消关注");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back the optimistic unfollow by marking the user as followed again.
                userInfo.setHasGuanzhu(true);
                mAdapter.refresh(collection);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    /**
     * Requests one page of rows using the current page, cursor, fun and cunMId. Callers must set
     * page and lastCreateTime first, because the response is handled by reading page when it
     * arrives.
     */
    public void getRemenTuijian() {
        RequestParams params = getDParams(TrStatic.API + "/toOtherList");
        params.addQueryStringParameter("cunMId", TrStatic.getNowCunMId() + "");
        params.addQueryStringParameter("fun", fun + "");
        params.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        params.addQueryStringParameter("page", page + "");
        if (!StringUtils.isEmpty(listByuuid)) {
            params.addQueryStringParameter("listByuuid", listByuuid + "");
        }
        // Only the first page shows the blocking spinner; later pages rely on the load-more
        // footer.
        if (page == 1) {
            loading.show();
        }
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int fun) {
                if (page == 1) {
                    loading.dismiss();
                }
                // This fun is the callback's parameter, which shadows the field. Page 1 is always
                // handled; a later page is used only when this value is not 1.
                if (page <= 1 || fun != 1) {
                    Collection<UserInfo> list = ResultUtil.getDataList(result, UserInfo.class).getDataList();
                    int size = list.size();
                    // A short page marks the end of the data. For example, 15 rows set noMore and
                    // show the no-more footer, while 20 rows keep load-more enabled.
                    if (size < 20) {
                        noMore = true;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    if (page == 1) {
                        if (fun == 2) {
                            // An empty first page for one user's list gets its own toast instead
                            // of relying only on the recycler's empty message.
                            if (!StringUtils.isEmpty(listByuuid)) {
                                if (list.size() == 0) {
                                    TrStatic.Dtoast("该用户还没有发表过夸夸");
                                }
                            }
                        }
                        // When fun is 2 and ObjectEqualsString reports the held rows and the new
                        // rows as matching, the list is kept and only redrawn.
                        if (fun == 2 && TrStatic.ObjectEqualsString(collection, list)) {
                            Logger.d("数据相同哦");
                            mAdapter.refresh(collection);
                        } else {
                            Logger.d("数据不同哦");
                            // The contents are swapped in place, so the adapter keeps the same
                            // list object it was built with.
                            collection.clear();
                            collection.addAll(list);
                            mAdapter.refresh(collection);
                        }
                    } else {
                        // Later pages extend both the held list, which feeds the next cursor, and
                        // the adapter's rows.
                        collection.addAll(list);
                        mAdapter.loadMore(list);
                    }
                }
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // The spinner is dismissed here for every outcome, including an error, since
                // onError does nothing.
                loading.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }
}
