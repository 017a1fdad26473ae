/*
 * Shows a three-column grid of items fetched from the /mingjueList endpoint for the inherited mId.
 * Each item opens SuperDetailActivity on a mingjue article URL. Refresh and load-more gestures are
 * turned off, so the list comes from the single request made in onCreate. The success callback
 * appends the reply to collection, gives the same items to the adapter, and sets noMore when fewer
 * than 20 come back.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MingjueListActivity extends MActivity {
    /**
     * Backing list given to mAdapter; each successful reply is appended to it.
     */
    List<SuperBean> collection = new ArrayList<>();
    private BaseRecyclerAdapter<SuperBean> mAdapter;
    private ProgressBar progressBar;
    private TextView textView;
    private String name;
    private String tabName;
    private int page = 1;
    private boolean noMore = false;

    private int CategoryId;
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private String api = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sannong_item_list);
        Minit(this);
        Aria.download(this).register();
        api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three spans lay the items out as a vertical grid.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));//必须设置

        mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.remen_cirle_img;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int
                    position, int realPosition) {
                holder.text(R.id.remen_title, model.getName());
                if (model.getCoverImg()!= null) {
                    holder.setNormalImg(R.id.remen_img, model.getCoverImg(), context);
                }
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent and bundle are built fresh on each click, so each tap carries
                        // only this item's name and mId.
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fun", 3);
                        bundle.putString("webTitle", model.getName());
                        bundle.putString("mId", model.getmId());
                        // Example: mId 7 gives WEB_URL/article/mingjue/7.
                        bundle.putString("webUrl", Static.WEB_URL + "/article/mingjue/" + model.getmId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);


        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With load-more disabled, a pull does not trigger the listener below, and refresh has no
        // listener at all.
        refreshLayout.setEnableLoadMore(false);//关闭上拉加载
        refreshLayout.setEnableRefresh(false);//关闭下拉刷新
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        getRemenTuijian(page);
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });
        // The only request this screen's own code starts.
        getRemenTuijian(page);
    }


    /**
     * Only mId is added to the query, so the result does not depend on the page argument.
     */
    public void getRemenTuijian(final int page) {
        RequestParams p = TrStatic.getParams("/mingjueList");
        p.addQueryStringParameter("mId", mId);
        TrStatic.getWebData(p, new TrStatic.XCallBack() {

            @Override
            public void onSuccess(String result, int type) {
                List<SuperBean> pList = ResultUtil.getDataList(result, SuperBean.class).getDataList();
                // 20 counts as a full page: 19 or fewer items sets noMore, and exactly 20 leaves
                // it false.
                if (pList.size() < 20) {
                    noMore = true;
                }
                collection.addAll(pList);
                // The adapter is given pList alone, while collection builds up every reply.
                mAdapter.refresh(pList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
    public void dobusiness(Context mContext, int position) {
    }

}
