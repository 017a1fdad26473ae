/*
 * Shows a screen for choosing a county or district from a list loaded for the id the screen was
 * opened with. Tapping a district opens XiangActivity. A second list of recently posted circles is
 * fetched on load-more and only shown when it has items; tapping one posts event 10008. A third
 * list of history squares opens SuperDetailActivity. Each request goes through
 * TrStatic.getWebData; its callback parses the JSON with ResultUtil, replaces the list behind an
 * adapter and calls refresh. The page and noMore fields are shared between the refresh listener
 * and adapterList.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Uses paramBundle, thisActivity, commonTitleBar, sendEvent and the find helpers without declaring
 * them, so they come from MActivity or its ancestors.
 */
public class XianActivity extends MActivity {

    public RecyclerView recyclerView;
    public TextView title;
    public MusicPresent musicPresent;
    public boolean status;

    private boolean loadState = true; // 加载状态
    /**
     * Paged list behind mAdapter, filled only by adapterList.
     */
    List<RemenBean> collection = new ArrayList<RemenBean>();
    /**
     * List behind categoryAdapter; getProvinceList replaces its contents on each successful
     * response.
     */
    List<SuperBean> categoryCollection = new ArrayList<SuperBean>();
    /**
     * List behind joinAapter, refilled by getCategroy.
     */
    List<SuperBean> joinCollection = new ArrayList<SuperBean>();
    /**
     * The adapter is built with this list, but getHistorySquareList later points the field at a
     * freshly parsed list.
     */
    List<SquareBean> historySquareCollection = new ArrayList<SquareBean>();
    private BaseRecyclerAdapter<RemenBean> mAdapter;
    private BaseRecyclerAdapter<SuperBean> categoryAdapter;
    private BaseRecyclerAdapter<SuperBean> joinAapter;
    private BaseRecyclerAdapter<SquareBean> historySquareAapter;
    SmartRefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private WrapRecyclerView categoryRecyclerView;
    private WrapRecyclerView joinRecyclerView;
    private WrapRecyclerView historyRecyclerView;

    private TitlePrimary hotList;

    private TitlePrimary haveInTitle;

    @Override
    public void dobusiness(final Context mContext, final int index) {

    }

    @Override
    public void doEvent(EventUtil event) {
        // Type code 10009 closes the screen, and every event, that one included, is still passed
        // on to the parent handler.
        if (event.getTypeCode() == 10009) {
            finish();
        }
        super.doEvent(event);
    }

    /**
     * Only adapterList sets this flag; onRefresh resets page but leaves the flag as it is.
     */
    private boolean noMore = false;

    private String albumId = "wuqu";
    /**
     * One-based page number: onRefresh sets it back to 1, each load-more adds one, and adapterList
     * replaces its list on page 1 and appends on any later page.
     */
    private int page = 1;
    long lastId = 999999999L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws, so this call
        // has to stay above the layout line.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

        setContentView(R.layout.activity_search_province);


        hasEvenBus = true;
        Minit(XianActivity.this, false);

        // The title extra is optional: without a bundle, xima_name just stays null.
        if (paramBundle != null) {
            xima_name = paramBundle.getString("title");
        }
        /// 分类按钮
        initCategoryRecyclerView();
        // All three adapters have to exist before getData runs at the end of onCreate, because the
        // network callbacks call refresh on them.
        initJoinRecyclerView();
        inithistorySquareRecyclerView();
        findTextView(R.id.choose_text).setText("请选择要加入的县区");
        // Stays hidden until getCategroy returns at least one item.
        findViewById(R.id.recentLayout).setVisibility(View.GONE);



        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.noRefresh(refreshLayout);
        // Pull-to-refresh goes back to page 1. Load-more advances the page and re-requests both
        // the recent-circle list and the district list, and each callback replaces its list
        // wholesale rather than appending.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getData();

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // When noMore is set, the footer is closed as having no more data, but the page is
                // still advanced and both requests are still sent.
                if (noMore == true) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                page = page + 1;
                getCategroy();
                getProvinceList();
            }
        });
        // The first load fetches only the district list; the recent-circle list is first requested
        // on load-more.
        getData();
        initSearch();
    }

    /**
     * 搜索框
     */
    public void initSearch() {
        // Assigns the inherited commonTitleBar field from this layout.
        commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        // The hint field is made non-focusable so a tap does not start typing here; the click
        // listener set below opens the search screen instead.
        if (commonTitleBar.etSearchHint != null) {
            commonTitleBar.etSearchHint.setHint("搜索");
            commonTitleBar.etSearchHint.setCursorVisible(false);
            commonTitleBar.etSearchHint.clearFocus();
            commonTitleBar.etSearchHint.setFocusable(false);

        }
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Action codes 1 and 2 both just close the screen.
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
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typed text is only logged; this screen does no filtering of its own.
                Logger.d("输入了");
                Logger.d(charSequence);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        commonTitleBar.setFocusListener(new CommonTitleBar.OnTitleBarFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });


        // The search itself happens in SearchParentActivity, which is started with no extras.
        commonTitleBar.etSearchHint.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SearchParentActivity.class);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * Refresh entry point; it loads only the district list.
     */
    public void getData() {

        getProvinceList();
    }

    /**
     * 分类
     */
    public void initCategoryRecyclerView() {
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 with orientation 1 (vertical) lays the items out as a single column.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));

        // Each row shows the item's name in both the title and the intro view, and hides the
        // follow button.
        categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryCollection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }

            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final SuperBean model, final int position, int viewPosition) {

                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                holder.text(R.id.item_title, model.getName());
                holder.text(R.id.intro, model.getName());
                //隐藏关注框
                SuperTextView guanzhu = (SuperTextView) holder.viewGroup(R.id.guanzhu);

                guanzhu.setVisibility(View.GONE);
                //点击
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();

                        Bundle bundle = new Bundle();
                        // The id is turned into a string by concatenation, so XiangActivity
                        // receives both values as strings under the keys id and titleBar.
                        bundle.putString("id", ("" + model.getId()));
                        bundle.putString("titleBar", ("" + model.getName()));


                        intent.putExtras(bundle);
                        intent.setClass(thisActivity, XiangActivity.class);
                        startActivity(intent);
                    }
                });
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
    }

    /**
     * 已加入
     */
    public void initJoinRecyclerView() {
        joinRecyclerView = findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));

        // Uses the same row layout as the district list, but a tap posts event 10008 carrying the
        // tapped SuperBean instead of opening a screen.
        joinAapter = new BaseRecyclerAdapter<SuperBean>(joinCollection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }

            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final SuperBean model, final int position, int viewPosition) {

                holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
                holder.text(R.id.item_title, model.getName());
                holder.text(R.id.intro, model.getName());
                //隐藏关注框
                SuperTextView guanzhu = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                guanzhu.setVisibility(View.GONE);
                //点击
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendEvent(10008, model);
                    }
                });
            }
        };
        joinRecyclerView.setAdapter(joinAapter);
    }

    /**
     * 历史广场
     */
    public void inithistorySquareRecyclerView() {
        historyRecyclerView = findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));

        // Rows show only the square's summary text.
        historySquareAapter = new BaseRecyclerAdapter<SquareBean>(historySquareCollection) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final SquareBean model, final int position, int viewPosition) {

                holder.text(R.id.simple_title, model.getSummary());
                //点击
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();

                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // SuperDetailActivity receives the numeric id, the mId string and fun set
                        // to 2.
                        bundle.putInt("id", model.getId());
                        bundle.putString("mId", model.getmId()); //设置参数名称和参数值
                        bundle.putInt("fun", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };
        historyRecyclerView.setAdapter(historySquareAapter);
    }

    /**
     * Parses one page of RemenBean items and merges it into collection through mAdapter, with the
     * page field choosing the mode. Example: page 1 with 10 items clears collection, adds the 10
     * and calls refresh. Page 2 with 0 items sets noMore and appends nothing.
     */
    public void adapterList(String json) {
        ResultBean<RemenBean> result = ResultUtil.getDataList(json, RemenBean.class);
        Collection<RemenBean> coll = result.getDataList();

        // An empty page marks the end of the data; a non-empty page leaves noMore as it was.
        if (coll.size() == 0) {
            noMore = true;
        }


        if (page == 1) {
            collection.clear();
            collection.addAll(coll);
            mAdapter.refresh(collection);
            coll.size();
        } else {

            collection.addAll(coll);
            // Only the new items go to loadMore, while collection keeps the full accumulated list.
            mAdapter.loadMore(coll);
        }

    }

    /**
     * 最近发帖的圈子
     */
    public void getCategroy() {

        // The path is passed as it stands, while getHistorySquareList prefixes TrStatic.API to its
        // path.
        TrStatic.getWebData(TrStatic.getParams("/recentPostCircle"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String json, int flag) {
                ResultBean<SuperBean> result = ResultUtil.getDataList(json, SuperBean.class);
                List<SuperBean> datas = result.getDataList();
                // Clearing and then refilling keeps the same list object that joinAapter was built
                // with.
                joinCollection.clear();
                joinCollection.addAll(datas);
                joinAapter.refresh(joinCollection);
                // The section's visibility follows the result: shown for one or more items, hidden
                // for none.
                if (datas.size() > 0) {
                    LinearLayout recentLayout = findViewById(R.id.recentLayout);
                    recentLayout.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout recentLayout = findViewById(R.id.recentLayout);
                    recentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Failures and cancellations do nothing, so the previous list and the section's
            // visibility stay as they were.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 县区列表
     */
    public void getProvinceList() {

        // The id comes from the inherited paramBundle, so this request needs the bundle the screen
        // was opened with to carry an id.
        RequestParams params = TrStatic.getParams("/getXianList");
        params.addQueryStringParameter("id", (paramBundle.getString("id"))); //设置参数名称和参数值
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String json, int flag) {

                ResultBean<SuperBean> result = ResultUtil.getDataList(json, SuperBean.class);
                List<SuperBean> datas = result.getDataList();
                // Clearing and then refilling keeps the list object that categoryAdapter was built
                // with.
                categoryCollection.clear();
                categoryCollection.addAll(datas);
                categoryAdapter.refresh(categoryCollection);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Of the requests here, only this one tells the user about a failure; the district
                // list keeps its previous contents.
                TrStatic.toasty("县区列表加载失败");
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 历史标题
     */
    public void getHistorySquareList() {

        // Unlike the other two requests, this path is built with the TrStatic.API prefix.
        TrStatic.getWebData(TrStatic.getParams(TrStatic.API + "/getHistorySquareList"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String json, int flag) {
                ResultBean<SquareBean> result = ResultUtil.getDataList(json, SquareBean.class);

                // Rather than refilling the original list, the field is pointed at the parsed
                // list, and the adapter gets that new list through refresh.
                historySquareCollection = result.getDataList();
                historySquareAapter.refresh(historySquareCollection);

                // The no_liulan text is shown only when the history list comes back empty.
                if (historySquareCollection.size() == 0) {
                    TextView 历史 = findViewById(R.id.no_liulan);
                    历史.setVisibility(View.VISIBLE);
                } else {
                    TextView 历史 = findViewById(R.id.no_liulan);
                    历史.setVisibility(View.GONE);
                }


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
        Logger.d("子类销毁");
        super.onDestroy();
    }

    /**
     * Set from the title extra in onCreate when a bundle is present.
     */
    private String xima_name;
    private String name;
    private int CategoryId;
}
