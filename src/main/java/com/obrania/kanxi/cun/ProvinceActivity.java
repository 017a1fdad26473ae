/*
 * Shows a server-fetched list of provinces in which tapping a row opens CityActivity with that
 * province's id and name, together with a list of recent circles and a list of history squares.
 * onCreate builds the three RecyclerViews, each with an adapter over one of the shared lists,
 * before any request is sent, because every network callback clears or replaces its list and
 * refreshes the matching adapter. Pull-to-refresh reloads the provinces, and pull-up reloads both
 * the recent circles and the provinces. The search field in the title bar cannot be typed into;
 * tapping it opens a separate search screen. An event with type code 10009 closes this screen.
 */
package com.obrania.kanxi.cun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class ProvinceActivity extends MActivity {

    public TextView title;

    /**
     * The list fields below are handed to their adapters at construction, so callbacks update them
     * in place with clear and addAll rather than swapping in a new list.
     */
    private boolean loadState = true;
    public boolean status;
    public MusicPresent musicPresent;
    public RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    List<RemenBean> collection = new ArrayList<>();
    List<SuperBean> categoryCollection = new ArrayList<>();
    List<SuperBean> joinCollection = new ArrayList<>();
    List<SquareBean> historySquareCollection = new ArrayList<>();
    private BaseRecyclerAdapter<RemenBean> mAdapter;
    private BaseRecyclerAdapter<SuperBean> categoryAdapter;
    private BaseRecyclerAdapter<SuperBean> joinAapter;
    private BaseRecyclerAdapter<SquareBean> historySquareAapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set only by adapterList when a batch comes back empty; read by onLoadMore to switch the
     * footer to its no-more state.
     */
    private boolean noMore = false;
    private WrapRecyclerView categoryRecyclerView;
    private WrapRecyclerView joinRecyclerView;
    private WrapRecyclerView historyRecyclerView;
    private String albumId = "wuqu";
    private int CategoryId;
    private String xima_name;
    /**
     * Starts at 1, is reset to 1 on pull-to-refresh and goes up by one on each load more;
     * adapterList reads it to choose between replacing and appending.
     */
    private int page = 1;
    private String name;
    long lastId = 999999999;
    private TitlePrimary haveInTitle;
    private TitlePrimary hotList;

    @Override
    public void doEvent(EventUtil event) {
        // Only code 10009 closes the screen, and super.doEvent still runs afterwards, so the base
        // class sees every event, including the one that finishes.
        if (event.getTypeCode() == 10009) {
            finish();
        }
        super.doEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay ahead of the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_province);
        hasEvenBus = true;
        Minit(this, false);
        // With no bundle passed in, xima_name stays null.
        if (paramBundle != null) {
            xima_name = paramBundle.getString("title");
        }
        // The adapters must exist before getData runs, because the request callbacks call refresh
        // on them.
        initCategoryRecyclerView();
        initJoinRecyclerView();
        inithistorySquareRecyclerView();
        findTextView(R.id.choose_text).setText("请选择要加入的省份");
        // The recent block stays hidden until getCategroy returns at least one item.
        findViewById(R.id.recentLayout).setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.noRefresh(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Once noMore is set, the footer shows no more data, but the method still goes on:
                // page is incremented and both lists are requested again.
                if (noMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // Neither request passes page, and both callbacks replace their list wholesale, so
                // a load more reloads the current data instead of appending the next page.
                page++;
                getCategroy();
                getProvinceList();
                refreshLayout.finishLoadMoreWithNoMoreData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh resets the page counter and reloads only the province list
                // through getData.
                page = 1;
                getData();
            }
        });
        getData();
        initSearch();
    }

    public void initSearch() {
        commonTitleBar = findViewById(R.id.commonTitleBar);
        commonTitleBar.setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        // The hint field is made non-focusable so that a tap reaches the click listener below and
        // does not start typing.
        if (commonTitleBar.etSearchHint != null) {
            commonTitleBar.etSearchHint.setHint("输入要加入的村庄名字");
            commonTitleBar.etSearchHint.setCursorVisible(false);
            commonTitleBar.etSearchHint.clearFocus();
            commonTitleBar.etSearchHint.setFocusable(false);
        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Actions 1 and 2 both close the screen; any other action is ignored.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text is only logged; it never filters the lists on this screen.
                Logger.d("输入了");
                Logger.d(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commonTitleBar.setFocusListener(new CommonTitleBar.OnTitleBarFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        commonTitleBar.etSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The search screen receives categoryTypes 10002 in its extras.
                bundle.putInt("categoryTypes", 10002);
                intent.putExtras(bundle);
                intent.setClass(thisActivity, SearchParentActivity.class);
                startActivity(intent);
            }
        });
    }

    public void getData() {
        getProvinceList();
    }

    public void initCategoryRecyclerView() {
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);//实例化
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one vertical span lays the items out as a single-column list.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        categoryRecyclerView.setAdapter(categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryCollection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewType) {
                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                // The title and the intro line both show the province name.
                holder.text(R.id.item_title, model.getName());
                holder.text(R.id.intro, model.getName());
                // The follow button in the shared item layout is hidden for province rows.
                SuperTextView subscribe = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                subscribe.setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The id is turned into a string by concatenation, so an id of 12 is sent
                        // as "12", and a null name is sent as "null".
                        bundle.putString("id", model.getId() + "");
                        bundle.putString("titleBar", model.getName() + "");
                        intent.putExtras(bundle);
                        intent.setClass(thisActivity, CityActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }
    public void initJoinRecyclerView() {
        joinRecyclerView = findViewById(R.id.joinRecyclerView);//实例化
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Uses the same row layout as the province list, but a tap stays on this screen and passes
        // the tapped item out through sendEvent.
        joinRecyclerView.setAdapter(joinAapter = new BaseRecyclerAdapter<SuperBean>(joinCollection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewType) {
                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                holder.text(R.id.item_title, model.getName());
                holder.text(R.id.intro, model.getName());
                SuperTextView subscribe = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                subscribe.setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole SuperBean goes with event code 10008 rather than only its id.
                        sendEvent(10008, model);
                    }
                });
            }
        });
    }
    public void inithistorySquareRecyclerView() {
        historyRecyclerView = findViewById(R.id.historyRecyclerView);//实例化
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Each history square shows as one line of summary text.
        historyRecyclerView.setAdapter(historySquareAapter = new BaseRecyclerAdapter<SquareBean>(historySquareCollection) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SquareBean model, int position, int viewType) {
                holder.text(R.id.simple_title, model.getSummary());
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);//下一个类
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", model.getId());
                        bundle.putString("mId", model.getmId());
                        // SuperDetailActivity receives the square's numeric id, its mId string and
                        // a fun value of 2.
                        bundle.putInt("fun", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }


    /**
     * Parses a RemenBean list: on page 1 it replaces collection and calls refresh; on later pages
     * it appends and hands only the new batch to loadMore.
     */
    public void adapterList(String s) {
        List<RemenBean> dataList = ResultUtil.getDataList(s, RemenBean.class).getDataList();
        // An empty batch on any page marks the data as exhausted for onLoadMore.
        if (dataList.size() == 0) noMore = true;
        if (page == 1) {
            collection.clear();
            collection.addAll(dataList);
            mAdapter.refresh(collection);
            int num = dataList.size();
        } else {
            collection.addAll(dataList);
            mAdapter.loadMore(dataList);
        }
    }

    public void getCategroy() {
        // Loads the recent circles from /recentPostCircle into joinCollection.
        TrStatic.getWebData(TrStatic.getParams("/recentPostCircle"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String string, int flag) {
                List<SuperBean> dataList = ResultUtil.getDataList(string, SuperBean.class).getDataList();
                // Clearing and refilling the same list object keeps it the one the join adapter
                // was built over.
                joinCollection.clear();
                joinCollection.addAll(dataList);
                joinAapter.refresh(joinCollection);
                // The recent block is shown only when the response holds at least one item and is
                // hidden again when a later response is empty.
                if (dataList.size() > 0) {
                    ((LinearLayout)findViewById(R.id.recentLayout)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout)findViewById(R.id.recentLayout)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getProvinceList() {
        // Loads every province from /getProvinceList in one request, with no page number, and
        // replaces the whole list with the result.
        TrStatic.getWebData(TrStatic.getParams("/getProvinceList"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String string, int flag) {
                List<SuperBean> dataList = ResultUtil.getDataList(string, SuperBean.class).getDataList();
                categoryCollection.clear();
                categoryCollection.addAll(dataList);
                categoryAdapter.refresh(categoryCollection);
            }

            // A failure keeps the province list's previous contents and tells the user.
            @Override
            public void onError(Throwable throwable, boolean b) {
                TrStatic.toasty("省份列表加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    public void getHistorySquareList() {
        // Unlike the other two requests, this path is prefixed with TrStatic.API before it is
        // passed to getParams.
        TrStatic.getWebData(TrStatic.getParams(TrStatic.API + "/getHistorySquareList"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String s, int flag) {
                ResultBean<SquareBean> ss = ResultUtil.getDataList(s, SquareBean.class);
                List<SquareBean> dataList = ss.getDataList();
                // The field is pointed at the parsed list instead of being refilled in place, so
                // the adapter is refreshed with the new list object.
                historySquareCollection = dataList;
                historySquareAapter.refresh(historySquareCollection);
                // The no_liulan placeholder is shown exactly when the fetched history is empty.
                if (historySquareCollection.size() == 0) {
                    ((TextView) findViewById(R.id.no_liulan)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.no_liulan)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int position) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Logs before calling the base onDestroy, so the entry is written while the activity's
        // teardown has not yet begun.
        Logger.d("子类销毁");
        super.onDestroy();
    }
}
