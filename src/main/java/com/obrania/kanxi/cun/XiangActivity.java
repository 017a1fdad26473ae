/*
 * Shows the townships under the id passed in the launch bundle, fetched from "/getXiangList" into
 * categoryCollection; tapping a row opens CunActivity with that row's id and name. A second list,
 * from "/recentPostCircle", fills joinCollection, and tapping one of its rows posts event 10008
 * instead of navigating. Receiving event 10009 closes the screen. Pull-to-refresh resets page to 1
 * and reloads through getData, while load-more advances page and refetches both lists. onCreate
 * builds all three adapters before the first request, because every success callback calls refresh
 * on one of them.
 */
package com.obrania.kanxi.cun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.present.MusicPresent;
import com.example.threelibrary.search.SearchParentActivity;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.view.title.TitlePrimary;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class XiangActivity extends MActivity {

    private int CategoryId;
    private BaseRecyclerAdapter<SuperBean> categoryAdapter;
    private TitlePrimary haveInTitle;
    private TitlePrimary hotList;
    public RecyclerView recyclerView;
    private WrapRecyclerView categoryRecyclerView, joinRecyclerView,historyRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    public TextView title;
    private String name;
    private BaseRecyclerAdapter<RemenBean> mAdapter;
    private BaseRecyclerAdapter<SuperBean> joinAapter;
    private BaseRecyclerAdapter<SquareBean> historySquareAapter;

    /**
     * noMore turns true when adapterList receives an empty page, and onLoadMore checks it before
     * fetching.
     */
    private boolean loadState = true;
    /**
     * Backing list for mAdapter, filled by adapterList: replaced on page 1, appended to on later
     * pages.
     */
    List<RemenBean> collection = new ArrayList<>();
    List<SuperBean> categoryCollection = new ArrayList<>();
    List<SuperBean> joinCollection = new ArrayList<>();
    List<SquareBean> historySquareCollection = new ArrayList<>();
    private boolean noMore = false;
    SmartRefreshLayout refreshLayout;
    public MusicPresent musicPresent;
    public boolean status;

    // 监听返回信息
    @Override
    public void doEvent(EventUtil event) {
        // Code 10009 closes this screen, but super.doEvent still runs afterwards, so the base
        // class sees every event, including this one.
        if (event.getTypeCode() == 10009) {
            finish();
        }
        super.doEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, because Android only accepts a
        // window feature request before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_province);
        // Flag inherited from MActivity, set before Minit runs.
        hasEvenBus = true;
        Minit(this, false);
        // paramBundle can be null, so the title read is guarded; when present the title is kept in
        // xima_name.
        if (paramBundle != null) {
            xima_name = paramBundle.getString("title");
        }
        // The three adapters must exist before getData below, since the network callbacks call
        // refresh on them.
        initCategoryRecyclerView();
        initJoinRecyclerView();
        inithistorySquareRecyclerView();
        findTextView(R.id.choose_text).setText("请选择要加入的乡镇");
        // Starts hidden; getCategroy shows it again only when its list comes back non-empty.
        findViewById(R.id.recentLayout).setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.noRefresh(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // Marks the footer as having no more data, then still goes on to fetch.
                if (noMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // Moves page from 1 to 2 on the first load-more; adapterList uses page == 1 to
                // choose between replacing and appending.
                page++;
                getCategroy();
                getProvinceList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reset so that data loaded after a refresh replaces the list instead of appending
                // to it.
                page = 1;
                getData();
            }
        });
        getData();
        initSearch();
    }

    public void initSearch() {

        commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        // The hint field is made unfocusable without a cursor, so a tap reaches the click listener
        // below and opens the search screen instead of editing text here.
        if (null != commonTitleBar.etSearchHint) {
            commonTitleBar.etSearchHint.setHint("搜索");
            commonTitleBar.etSearchHint.setCursorVisible(false);
            commonTitleBar.etSearchHint.clearFocus();
            commonTitleBar.etSearchHint.setFocusable(false);
        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Title-bar actions 1 and 2 both close the screen.
                if (action == 1) {
                    finish();
                }
                if (action == 2) {
                    finish();
                }
            }
        });
        commonTitleBar.setTextChangeListener(new CommonTitleBar.OnTitleBarTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typed text is only logged and does not filter any list.
                Logger.d("输入了");
                Logger.d(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.OnTitleBarFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        commonTitleBar.etSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, SearchParentActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared entry point for the first load and pull-to-refresh; it loads only the township list.
     */
    public void getData() {
        getProvinceList();
    }

    public void initCategoryRecyclerView() {
        categoryRecyclerView = (WrapRecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span lays the rows out as a single vertical column.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is built on categoryCollection, the same list instance that getProvinceList
        // clears and refills.
        categoryRecyclerView.setAdapter(categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryCollection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperBean model, int position, int viewType) {
                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                holder.text(R.id.item_title, model.getName());
                // The name fills both the title and the intro text.
                holder.text(R.id.intro, model.getName());
                SuperTextView superTextView=(SuperTextView)holder.viewGroup(R.id.guanzhu);
                // The follow button in the shared item layout is hidden for this list.
                superTextView.setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        // The id is concatenated with an empty string so CunActivity receives it
                        // as text, for example 12 becomes "12".
                        bundle.putString("id",""+model.getId());
                        bundle.putString("titleBar",""+model.getName());
                        intent.putExtras(bundle);
                        intent.setClass(thisActivity,CunActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    public void initJoinRecyclerView() {
        joinRecyclerView = (WrapRecyclerView) findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Same row layout and binding as the township list, but backed by joinCollection.
        joinRecyclerView.setAdapter(joinAapter = new BaseRecyclerAdapter<SuperBean>(joinCollection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperBean model, int position, int viewType) {
                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                holder.text(R.id.item_title, model.getName());
                holder.text(R.id.intro, model.getName());
                SuperTextView superTextView=(SuperTextView)holder.viewGroup(R.id.guanzhu);
                superTextView.setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the tapped bean with event code 10008 through the event bus
                        // instead of starting an activity.
                        sendEvent(10008, model);
                    }
                });
            }
        });
    }

    public void inithistorySquareRecyclerView() {
        historyRecyclerView = (WrapRecyclerView) findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Rows show only each SquareBean's summary, using a single-text layout.
        historyRecyclerView.setAdapter(historySquareAapter = new BaseRecyclerAdapter<SquareBean>( historySquareCollection ) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_textview_grey ;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SquareBean model, int position, int viewType) {

                holder.text(R.id.simple_title, model.getSummary());

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle=new Bundle();
                        // SuperDetailActivity receives the int id, the string mId and a fixed fun
                        // value of 2.
                        bundle.putInt("id",model.getId());
                        bundle.putString("mId",model.getmId());
                        bundle.putInt("fun", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private String xima_name;
    private String albumId = "wuqu";
    private int page = 1;
    long lastId = 999999999;

    public void adapterList(String result) {
        // Parses the JSON response into a ResultBean of RemenBean items.
        ResultBean<RemenBean> bean = ResultUtil.getDataList(result, RemenBean.class);
        Collection<RemenBean> list = bean.getDataList();
        // An empty page sets noMore, so the next load-more marks the footer as finished.
        if (list.size() == 0) {
            noMore = true;
        }
        // Page 1 replaces collection and refreshes the adapter with it; later pages are appended
        // to collection and only the new items go to loadMore.
        if (page == 1) {
            collection.clear();
            collection.addAll(list);
            mAdapter.refresh(collection);
            list.size();
        } else {
            collection.addAll(list);
            mAdapter.loadMore(list);
        }
    }

    public void getCategroy() {
        TrStatic.getWebData(TrStatic.getParams("/recentPostCircle"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Parses the response as a list of SuperBean items.
                ResultBean<SuperBean> recentBean = ResultUtil.getDataList(result, SuperBean.class);
                List<SuperBean> list = recentBean.getDataList();
                // Clearing and refilling keeps joinCollection the same list instance the adapter
                // was built with.
                joinCollection.clear();
                joinCollection.addAll(list);
                joinAapter.refresh(joinCollection);
                // The recent section is shown only when at least one item came back and is hidden
                // otherwise.
                if(list.size()>0){
                    findViewById(R.id.recentLayout).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.recentLayout).setVisibility(View.GONE);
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

            }
        });
    }

    public void getProvinceList() {
        // The page number is not sent with this request, so each call fetches the whole list
        // again.
        RequestParams params=TrStatic.getParams("/getXiangList");
        // The township list is scoped by the "id" string from the launch bundle.
        params.addQueryStringParameter("id",paramBundle.getString("id"));
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<SuperBean> recentBean = ResultUtil.getDataList(result, SuperBean.class);
                List<SuperBean> list = recentBean.getDataList();
                // Each success replaces the whole list, so load-more reloads it rather than
                // appending.
                categoryCollection.clear();
                categoryCollection.addAll(list);
                categoryAdapter.refresh(categoryCollection);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure a toast is shown and the current list is left unchanged.
                TrStatic.toasty("乡镇列表加载失败");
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
     * 获取最近浏览的广场列表
     */
    public void getHistorySquareList() {

        // Unlike the other requests, the path here is prefixed with TrStatic.API.
        TrStatic.getWebData(TrStatic.getParams(TrStatic.API + "/getHistorySquareList"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<SquareBean> bean = ResultUtil.getDataList(result, SquareBean.class);
                // Assigns the parsed list object to the field in place of the old one, and the
                // adapter is refreshed with this new object.
                historySquareCollection = bean.getDataList();
                historySquareAapter.refresh(historySquareCollection);
                // The no_liulan placeholder is shown when no history items are returned and hidden
                // otherwise.
                if(historySquareCollection.size()==0){
                    findViewById(R.id.no_liulan).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.no_liulan).setVisibility(View.GONE);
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

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Logs before the base class runs its own teardown.
        Logger.d("子类销毁");
        super.onDestroy();
    }

    @Override
    public void dobusiness(Context mContext, int index) {

    }
}
