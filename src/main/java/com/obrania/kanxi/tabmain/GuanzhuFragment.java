/*
 * Lazily built tab fragment that shows three server-fed lists: a two-column grid from /getTopList,
 * a two-column nearby grid from /zhoubianList, and a one-column browsing-history list that opens
 * SuperDetailActivity when an entry is tapped. onCreateViewLazy finds the views, builds the three
 * recycler adapters over their backing lists, wires pull-to-refresh and then calls getData for the
 * first two lists. onResumeLazy reloads the history list on every lazy resume, and event-bus code
 * 10001 reloads only the nearby list. Each request callback refills the list its adapter was built
 * with and then refreshes that adapter, so the init methods must run before any request is sent.
 */
package com.obrania.kanxi.tabmain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.kanxi.R;
import com.obrania.kanxi.cardview.SannongPresent;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.TitlePrimary;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GuanzhuFragment extends DLazyFragment implements View.OnClickListener {

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private LinearLayout write;
    List<RemenBean> collection = new ArrayList<>();
    List<LunBoItemBean> categoryCollection = new ArrayList<>();    //分类
    List<LunBoItemBean> joinCollection = new ArrayList<>();    //我加入的
    List<SquareBean> historySquareCollection = new ArrayList<>();    //历史浏览
    /**
     * Page counter starting at 1; pull-to-refresh sets it back to 1 and load-more increments it.
     */
    private int page = 1;
    private int CategoryId;
    private String tabName;
    private String name;
    private BaseRecyclerAdapter<RemenBean> mAdapter;
    /**
     * Set to true by adapterList when a response contains zero items; load-more reads it to report
     * that no more data remains.
     */
    private boolean noMore = false; //没有更多
    private TextView textView;
    private Button read;
    private Button ceshi;
    private List<LunBoItemBean> mTopicDataList = new ArrayList<>();
    private ProgressBar progressBar;
    private Handler mHandler;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    private TitlePrimary hotList,haveInTitle;
    private WrapRecyclerView categoryRecyclerView; //分类
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    private WrapRecyclerView joinRecyclerView; //我加入的
    private BaseRecyclerAdapter<LunBoItemBean> joinAapter;
    private WrapRecyclerView historyRecyclerView; //历史浏览
    private BaseRecyclerAdapter<SquareBean> historySquareAapter;
    private RefreshLayout refreshLayout;

    @Override
    public void initConfig() {
        // The flag is set before the base method is called, so it is already true while the base
        // configuration runs.
        hasEvenBus = true;
        super.initConfig();
    }

    @Override
    public void doEvent(EventUtil event) {
        // Only event type 10001 triggers a reload, and it reloads just the nearby list; every
        // event, including 10001, is still passed on to the base class.
        if (event.getTypeCode() == 10001) { //刷新周边列表
            getZhoubianList();
        }
        super.doEvent(event);
    }

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated preview view itself is returned rather than the
        // container.
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_guanzhu);
        write = (LinearLayout) findViewById(R.id.write);;
        // All three adapters are created here, before getData further down, so the request
        // callbacks never find a null adapter.
        initCategoryRecyclerView();
        initJoinRecyclerView();
        inithistorySquareRecyclerView();

        write.setOnClickListener(this);

        haveInTitle = (TitlePrimary) findViewById(R.id.haveIn);
        if (TrStatic.ifInCun(false)) {
            haveInTitle.setTitleText("我们村周边");
        } else {
            haveInTitle.setTitleText("附近周边");
        }
        haveInTitle.setOnRightButtonClickView(new TitlePrimary.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick(View view) {
            }
        });
        hotList = (TitlePrimary) findViewById(R.id.hotList);
        hotList.setOnRightButtonClickView(new TitlePrimary.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick(View view) {
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more is switched off, so in practice only onRefresh below is triggered by the user.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (noMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                page++;
                getCategroy();
                getZhoubianList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets paging and fetches both lists again. finishRefresh(2000) ends the
                // spinner after 2000 ms whether or not the responses have arrived.
                page = 1;
                getData();
                refreshLayout.finishRefresh(2000);
            }
        });
        getData();
        new SannongPresent(getContext(),(CardView)findViewById(R.id.san_nong_wrap)).init();
    }
    /**
     * Sends the two requests one after the other without waiting; their responses can arrive in
     * either order because each callback updates only its own list.
     */
    public void getData() {
        getCategroy();
        getZhoubianList();
    }

    public void initCategoryRecyclerView() {
        categoryRecyclerView = (WrapRecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two vertical staggered columns, so items fill the grid in pairs of columns.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        categoryRecyclerView.setAdapter(
                categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryCollection) {
                    @Override
                    protected int getMyItemViewType(LunBoItemBean model) {
                        return R.layout.category_remen_horizontal;
                    }

                    @Override
                    protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model, int position, int viewPosition) {
                        holder.text(R.id.remen_title, model.getTitle());
                        // The cover is loaded only when the model has one; a null cover leaves the
                        // image view untouched.
                        if (model.getCoverImg() != null) {
                            holder.setNormalImg(R.id.category_img, model.getCoverImg(), getContext());
                        }
                        TrStatic.MixFun(holder,model);
                    }
                }
        );
    }
    public void initJoinRecyclerView() {
        joinRecyclerView = (WrapRecyclerView) findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        joinRecyclerView.setAdapter(
                joinAapter = new BaseRecyclerAdapter<LunBoItemBean>(joinCollection) {
                    @Override
                    protected int getMyItemViewType(LunBoItemBean model) {
                        return R.layout.category_remen_horizontal;
                    }

                    @Override
                    protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model, int position, int viewPosition) {
                        holder.text(R.id.remen_title, model.getTitle());
                        // Unlike the category grid, nearby items also show a summary line.
                        holder.text(R.id.remen_summary, model.getSummary());
                        if (model.getCoverImg() != null) {
                            holder.setNormalImg(R.id.category_img, model.getCoverImg(), getContext());
                        }
                        TrStatic.MixFun(holder,model);
                    }
                }
        );
    }
    public void inithistorySquareRecyclerView() {
        historyRecyclerView = (WrapRecyclerView) findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single span makes the staggered manager behave as a plain vertical list.
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        historyRecyclerView.setAdapter(
                historySquareAapter = new BaseRecyclerAdapter<SquareBean>(historySquareCollection) {
                    @Override
                    protected int getMyItemViewType(SquareBean model) {
                        return R.layout.item_textview_grey;
                    }

                    @Override
                    protected void onBindViewHolder(SmartViewHolder holder, SquareBean model, int position, int viewPosition) {
                        holder.text(R.id.simple_title, model.getSummary());
                        // Tapping the row opens SuperDetailActivity with the item's int id, its
                        // mId string and fun fixed at 2.
                        holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), SuperDetailActivity.class);
                                Bundle bundle = new Bundle();
                                int id = model.getId();
                                bundle.putInt("id",id);
                                bundle.putString("mId",model.getmId());
                                bundle.putInt("fun",2);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                }
        );
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();

        // Drops any queued messages with what == 1, so handleMessage cannot run against views that
        // have been destroyed.
        handler.removeMessages(1);
    }

    //响应
    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        Intent intent = new Intent();
        switch (viewID) {
            case R.id.write:
                break;
            default:
                break;
        }
    }


    public void adapterList(String result) {
        ResultBean<RemenBean> dataList = ResultUtil.getDataList(result, RemenBean.class);
        List<RemenBean> list = dataList.getDataList();
        int resultSize = list.size();
        if (resultSize == 0) {
            noMore = true;
        }
        if (page == 1) { //刷新
            collection.clear();
            collection.addAll(list);
            mAdapter.refresh(collection);
            collection.size();
        } else {
            collection.addAll(list);
            mAdapter.loadMore(list);
        }
    }

    // 分类列表
    public void getCategroy() {
        // Fetches the category list. The response replaces the category grid's contents
        // completely, because the list does not page.
        TrStatic.getWebData(
                TrStatic.getParams("/getTopList"),
                new TrStatic.XCallBack() {
                    @Override
                    public void onSuccess(String result,int type) {
                        ResultBean<LunBoItemBean> dataList = ResultUtil.getDataList(result, LunBoItemBean.class);
                        List<LunBoItemBean> list = dataList.getDataList();
                        // The list is cleared and refilled in place rather than reassigned, so it
                        // stays the same object the adapter was built with.
                        categoryCollection.clear();
                        categoryCollection.addAll(list);
                        categoryAdapter.refresh(categoryCollection);
                    }

                    @Override public void onError(Throwable ex, boolean isOnCallback) { }
                    @Override public void onCancelled(Callback.CancelledException cex) { }
                    @Override public void onFinished() { }
                });
    }

    // 我加入的
    public void getZhoubianList() {
        // Fetches the nearby list, which is always replaced in full, and shows no_guanzhu when the
        // response is empty.
        TrStatic.getWebData(
                TrStatic.getParams("/zhoubianList"),
                new TrStatic.XCallBack() {
                    @Override
                    public void onSuccess(String result,int type) {
                        ResultBean<LunBoItemBean> dataList = ResultUtil.getDataList(result, LunBoItemBean.class);
                        List<LunBoItemBean> list = dataList.getDataList();
                        joinCollection.clear();
                        joinCollection.addAll(list);
                        joinAapter.refresh(joinCollection);
                        // For example, an empty response leaves joinCollection at size 0, so the
                        // no_guanzhu text becomes visible; any item hides it again.
                        if(joinCollection.size() == 0) {
                            ((TextView) findViewById(R.id.no_guanzhu)).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) findViewById(R.id.no_guanzhu)).setVisibility(View.GONE);
                        }
                    }

                    @Override public void onError(Throwable ex, boolean isOnCallback) { }
                    @Override public void onCancelled(Callback.CancelledException cex) { }
                    @Override public void onFinished() { }
                });
    }

    // 历史浏览
    public void getHistorySquareList() {
        // Only this request prefixes its path with TrStatic.API; the path then goes through
        // getParams like the others.
        TrStatic.getWebData(
                TrStatic.getParams(TrStatic.API + "/getHistorySquareList"),
                new TrStatic.XCallBack() {
                    @Override
                    public void onSuccess(String result,int type) {
                        ResultBean<SquareBean> dataList = ResultUtil.getDataList(result, SquareBean.class);
                        // Here the field is pointed at the parsed list instead of being refilled
                        // in place; the adapter receives the new list through refresh on the next
                        // line.
                        historySquareCollection = dataList.getDataList();
                        historySquareAapter.refresh(historySquareCollection);
                        // Shows no_liulan when there is no history and hides it otherwise.
                        if(historySquareCollection.size() == 0) {
                            ((TextView) findViewById(R.id.no_liulan)).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) findViewById(R.id.no_liulan)).setVisibility(View.GONE);
                        }
                    }

                    @Override public void onError(Throwable ex, boolean isOnCallback) { }
                    @Override public void onCancelled(Callback.CancelledException cex) { }
                    @Override public void onFinished() { }
                });
    }

    @Override
    protected void onResumeLazy() {
        // History is fetched on every lazy resume, before the base resume runs, so returning from
        // SuperDetailActivity shows the updated browsing list.
        this.getHistorySquareList();
        super.onResumeLazy();
    }

}
