/*
 * Shows a paged list of users who visited, with a header of visit totals and a follow toggle on
 * each row. onCreateViewLazy reads the arguments, requests the first page through getRemenTuijian
 * and the totals through toMeListTotal, then wires the adapter and the refresh layout. Paging
 * state lives in page, lastCreateTime and noMore: refresh resets them, load-more advances them
 * from the last loaded row, and getRemenTuijian sends them and either replaces collection (page 1)
 * or appends to it. The follow buttons call guanzhu or delGuanzhu, and each rolls the row's flag
 * back if its request fails.
 */
package com.example.threelibrary.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.CommonBean;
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

/**
 * 最近来访的访客列表
 */
public class TomeFragment extends DLazyFragment {

    /**
     * Adapter built over collection; rows are redrawn through refresh(collection) after the list
     * or a follow flag changes.
     */
    private BaseRecyclerAdapter<UserInfo> mAdapter;
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    public static final String INTENT_INT_POSITION = "intent_int_position";

    private int page = 1; //请求第几页

    /**
     * Rows currently shown; page 1 replaces its contents and later pages append to it.
     */
    List<UserInfo> collection = new ArrayList<UserInfo>();

    /**
     * Set once a page returns fewer than 20 rows; load-more then stops until a pull-to-refresh
     * clears it.
     */
    private boolean noMore = false;
    private LoadingPopupView loading;
    public ImageView cancel_circle_btn;
    public ImageView republish_circle_btn;
    FrameLayout grandFatherview;
    public View headerView;

    private String CategoryId;  //数据 分类类型
    private String name;

    /**
     * Sent with every list request; it is overwritten with the current time on refresh and with
     * the last row's create time on load-more, so this starting value only goes out with the first
     * request.
     */
    long lastCreateTime = 1642990058354l; //第二页开始，取列表最后一条的创建时间，传给服务器
    RefreshLayout refreshLayout;

    /**
     * When non-empty, getRemenTuijian adds it to the request as listByuuid, and the title bar is
     * hidden.
     */
    private  String  listByuuid = null; //查询其它用户的分享列表
    private String title = null;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_to_me);
        if (getArguments() != null) {
            listByuuid = getArguments().getString("listByuuid");
            title = getArguments().getString("title");
            fun = getArguments().getInt("fun");
            // A fun of 0, which is also what getInt returns when the key is missing, only shows a
            // toast; loading still goes on with 0 sent to the server.
            if(fun == 0)TrStatic.toasty("接口错误，没有返回相册类型");
        }
        else TrStatic.toasty("接口错误，没有返回相册类型");
        // The title bar is only touched when queryCunMId is set; the listByuuid check below can
        // still hide it afterwards.
        if(StringUtils.isNotEmpty(queryCunMId)){
            if(queryCunMId.equals(TrStatic.getUuid())) findView(R.id.title_layout).setVisibility(View.GONE);  //如果用查看的人id为自己，则不显示标题
            else {  findView(R.id.title_layout).setVisibility(View.VISIBLE);

                if(StringUtils.isNotEmpty(title)) findTextView(R.id.title).setText(title);  //如果查看的他人的访问记录，则标题上要加个"String title"
            }
        }
        if(listByuuid != null) findViewById(R.id.title_layout).setVisibility(View.GONE);  //表示别人的发布列表
        // The popup must exist before getRemenTuijian runs, because that method shows it for page
        // 1.
        loading = TrStatic.getLoading(getActivity());
        getRemenTuijian();
        toMeListTotal();

        WrapRecyclerView mRecyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        // Header row, 30dp high, whose visitor_total and visitor_totay_today text views are filled
        // by toMeListTotal.
        headerView = LayoutInflater.from(thisActivity).inflate(R.layout.item_visitor_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TrStatic.dip2px(30.0F));
        headerView.setLayoutParams(layoutParams);

        mRecyclerView.setEmptyMsg("还没有访客哦");
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One-column staggered grid, so rows stack as a plain vertical list.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setItemViewCacheSize(100);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        mRecyclerView.setRecycledViewPool(viewPool);
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        grandFatherview = (FrameLayout) getActivity().getWindow().getDecorView();
        mRecyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<UserInfo>(collection) {
            @Override
            protected int getMyItemViewType(UserInfo model) {

                // Every row uses the item_visitor layout.
                return R.layout.item_visitor;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, UserInfo model, int position, int viewPosition) {
                // Tapping a row opens that user's space, passing only the uuid in a SuperBean.
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SuperBean superBean = new SuperBean();
                        superBean.setUuid(model.getUuid());
                        TrIntent.toSpaceActivity(superBean);
                    }
                });
                holder.setNormalImg(R.id.title_img,model.getAvatar(),getActivity());
                holder.text(R.id.item_title,model.getNickname());
                // The intro line shows the visit's created_at text.
                holder.text(R.id.intro,model.getCreated_at());
                holder.viewGroup(R.id.guanzhu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TrStatic.iflogin(true)) {
                            // The follow flag flips locally right away and the whole list is
                            // redrawn. It does not wait for the request; a failed request sets it
                            // back.
                            if(  model.isHasGuanzhu()) delGuanzhu(model);  else  guanzhu(model);
                            // The endpoint is chosen from the flag before it is flipped: a
                            // followed user gets delGuanzhu, any other gets guanzhu.
                            model.setHasGuanzhu( model.isHasGuanzhu() ? false:true);
                            mAdapter.refresh(collection);
                        }
                    }
                });
            }
        });
        mAdapter.setOpenAnimationEnable(false);


        mRecyclerView.addHeaderView(headerView);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts paging: page 1, the cursor at the current time, and the no-more
                // state cleared in both the field and the footer.
                lastCreateTime  = System.currentTimeMillis();
                page = 1;
                noMore = false;
                getRemenTuijian();
                refreshlayout.setNoMoreData(false);

            }
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posted with no delay, so the body runs on a later pass of the UI message loop
                // rather than inside this callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // noMore switches the footer to its no-more state and stops here.
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                            return;
                        }
                        // Example: with 20 rows loaded, page goes from 1 to 2 and lastCreateTime
                        // becomes the createTime of the 20th row; with an empty list the current
                        // time is used instead.
                        ++page;
                        if(collection!=null && collection.size() > 0 ) lastCreateTime = collection.get( collection.size() -1 ).getCreateTime();  //以最后一条的创建时间作为下一页的起点
                        else lastCreateTime = System.currentTimeMillis();
                        getRemenTuijian();
                    }
                }, 0);
            }
        });
    }

    public void toMeListTotal() {
        // Fetches the visitor totals for the header; if the bean or either count is null, both
        // fields show "--".
        TrStatic.getWebData(getDParams( TrStatic.API+"/toMeListTotal"),new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int method) {
                CommonBean commonBean = ResultUtil.getData(result, CommonBean.class).getData();

                if(  commonBean != null  && commonBean.getVisitor_total() != null && commonBean.getVisitor_totay_today() != null &&  headerView != null ) {
                    ( (TextView) headerView.findViewById(R.id.visitor_total)).setText(commonBean.getVisitor_total());
                    ( (TextView) headerView.findViewById(R.id.visitor_totay_today)).setText(commonBean.getVisitor_totay_today());
                }else{
                    ( (TextView) headerView.findViewById(R.id.visitor_total)).setText("--");
                    ( (TextView) headerView.findViewById(R.id.visitor_totay_today)).setText("--");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
                // Ends any running refresh or load-more animation when this request finishes.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


    public void guanzhu(UserInfo userInfo){
        RequestParams params = TrStatic.getParams("/guanzhu");
        // friendUuid names the user to follow; delGuanzhu sends the same key.
        params.addQueryStringParameter("friendUuid",userInfo.getUuid());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int method) {
                TrStatic.Dtoast("关注成功");
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The flag goes back to false, because the click handler only calls guanzhu for a
                // row that was not followed.
                userInfo.setHasGuanzhu(false);
                mAdapter.refresh(collection);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public void delGuanzhu(UserInfo userInfo) {
        RequestParams params = TrStatic.getParams("/delGuanzhu");
        params.addQueryStringParameter("friendUuid", userInfo.getUuid());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int method) {
                TrStatic.Dtoast("已取消关注");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The flag goes back to true, because the click handler only calls delGuanzhu for
                // a followed row; unlike guanzhu, this request leaves the refresh layout alone
                // when it finishes.
                userInfo.setHasGuanzhu(true);
                mAdapter.refresh(collection);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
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

    public void getRemenTuijian() {
            RequestParams params = getDParams( TrStatic.API+"/toMeList" );
        // Each request carries the current cun id, fun, the time cursor and the page number.
        params.addQueryStringParameter("cunId", "" + TrStatic.getNowCunMId());
        params.addQueryStringParameter("fun", "" + fun);
        params.addQueryStringParameter("lastCreateTime", "" + lastCreateTime);
        params.addQueryStringParameter("page", "" + page);
        if(!StringUtils.isEmpty(listByuuid)) params.addQueryStringParameter("listByuuid", "" +listByuuid);
        // The popup is shown only for page 1; it is dismissed on success and again in onFinished.
        if (page == 1) loading.show();
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int method) {
                if (page == 1) loading.dismiss();
                // A result with method 1 for any page after the first is dropped without touching
                // the list or noMore.
                if (page > 1 && method == 1) {
                    return;
                }
                Collection resultlist = ResultUtil.getDataList(result, UserInfo.class).getDataList();
                // Page size is 20: a page of 12 rows sets noMore and shows the no-more footer,
                // while exactly 20 keeps load-more on.
                if (resultlist.size() < 20) {
                    noMore = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                if (page == 1) {
                    // With method 2 on page 1, an empty list for another user's uuid shows a
                    // toast.
                    if (method == 2 && !StringUtils.isEmpty(listByuuid) && resultlist.size() == 0)
                        TrStatic.Dtoast("该用户还没有发表过夸夸");
                    // If the new first page matches what is shown, the list is only redrawn;
                    // otherwise collection is cleared and refilled.
                    if (method == 2 && TrStatic.ObjectEqualsString(collection, resultlist)) {
                        Logger.d("数据相同哦");
                        mAdapter.refresh(collection);
                    } else {
                        Logger.d("数据不同哦");
                        collection.clear();
                        collection.addAll(resultlist);
                        mAdapter.refresh(collection);
                    }
                } else {
                    // Later pages are appended to collection and also passed to the adapter's
                    // loadMore.
                    collection.addAll(resultlist);
                    mAdapter.loadMore(resultlist);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The indicators and the popup are cleared here, since onError and onCancelled
                // leave them as they are.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loading.dismiss();

            }
        });
    }

}
