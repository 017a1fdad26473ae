/*
 * Fetches a category list from "/sannongCategoryList" for the inherited mId and shows it in a
 * three-column grid. Refresh, load-more and overscroll are all disabled, so the call in onCreate
 * is what fills the list. Each response is appended to collection and also handed to the adapter
 * on its own. How each item reacts to the user is delegated to TrStatic.MixFun.
 */
package com.obrania.kanxi.sannong;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 远程拉取
 */

public class SannongItemListActivity extends MActivity {


    public final static String INTENT_INT_POSITION = "intent_int_position";
    public final static String INTENT_STRING_TABNAME = "intent_String_tabName";
    List<LunBoItemBean> collection = new ArrayList<>();
    private int CategoryId;
    private String name, tabName;
    private ProgressBar progressBar;
    private TextView textView;
    private BaseRecyclerAdapter<LunBoItemBean> mAdapter;

    /**
     * Incremented by the load-more listener but never sent with the request.
     */
    private int page = 1;
    private boolean noMore = false;

    private String api = "";

    @Override
    public void dobusiness(Context mContext, int action) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sannong_item_list);
        Minit(this);
        Aria.download(this).register();
        api = getIntent().getStringExtra("api");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three spans give a vertical grid three items wide.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BaseRecyclerAdapter<LunBoItemBean>(collection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.remen_cirle_img;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final LunBoItemBean model, int position, int type) {
                holder.text(R.id.remen_title, model.getTitle());
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.remen_img, model.getCoverImg(), context);
                }
                // TrStatic.MixFun receives the holder and model and sets any per-item behaviour
                // beyond the title and image.
                TrStatic.MixFun(holder, model);
            }
        };
        recyclerView.setAdapter(mAdapter);
        RefreshLayout layout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With load-more and refresh turned off, the layout does not trigger the listener below
        // from user gestures.
        layout.setEnableLoadMore(false);
        layout.setEnableRefresh(false);
        layout.setEnableOverScrollDrag(false);//整个overScroll都不启用
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {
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
        // The single request made when the screen opens.
        getRemenTuijian(page);
    }

    /**
     * 请求分类列表数据
     *
     * @param page
     */
    public void getRemenTuijian(final int page) {
        RequestParams params = TrStatic.getParams("/sannongCategoryList");
        // Only mId is sent, so the response does not depend on the page argument.
        params.addQueryStringParameter("mId", mId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String str, int initPage) {
                ResultBean res = ResultUtil.getDataList(str, LunBoItemBean.class);
                List<LunBoItemBean> list = res.getDataList();
                // A reply shorter than 20 items marks the end. For example, 12 items sets noMore,
                // while exactly 20 leaves it false.
                if (list.size() < 20) {
                    noMore = true;
                }
                // collection accumulates every reply, while refresh(list) gives the adapter just
                // this reply's items.
                collection.addAll(list);
                mAdapter.refresh(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
