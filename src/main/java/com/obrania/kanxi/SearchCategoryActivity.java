/*
 * Builds a screen of post circles with a tap-to-open search bar on top. Three single-column lists
 * are each backed by a list field that a request callback refills. getData, on create and on
 * pull-to-refresh, fetches "/recentPostCircle" into joinCollection and "/recommendPostCircle" into
 * categoryCollection, and each callback pushes the result into its adapter. Tapping a circle posts
 * event 10008 carrying that item through sendEvent. doEvent closes the screen when events 10008 or
 * 10009 arrive. Tapping the search field opens SearchParentActivity, and history rows open
 * SuperDetailActivity.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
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
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;

public class SearchCategoryActivity extends MActivity  {
    private TitlePrimary haveInTitle;
    private TitlePrimary hotList;
    public TextView title;
    public boolean status;
    private WrapRecyclerView joinRecyclerView;
    private WrapRecyclerView categoryRecyclerView;
    private WrapRecyclerView historyRecyclerView;
    private BaseRecyclerAdapter<RemenBean> mAdapter;
    private BaseRecyclerAdapter<LunBoItemBean> joinAapter;
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    public MusicPresent musicPresent;
    public RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private boolean loadState = true;
    List<RemenBean> collection = new ArrayList<>();
    List<LunBoItemBean> categoryCollection = new ArrayList<>();
    List<LunBoItemBean> joinCollection = new ArrayList<>();
    List<SquareBean> historySquareCollection = new ArrayList<>();
    private BaseRecyclerAdapter<SquareBean> historySquareAapter;
    private	String xima_name;
    private String name;
    private boolean noMore = false;//是否加载完成
    private String albumId = "wuqu";
    private int CategoryId;
    private int page=1;
    long lastId=999999999;
    SmartRefreshLayout refreshLayout;
    /**
     * Both type codes close this screen, but super.doEvent still runs afterwards, so base-class
     * handling of the same event is never skipped.
     */
    @Override
    public void doEvent(EventUtil event) {
        if(event.getTypeCode()==10008){
            this.finish();
        }
        if(event.getTypeCode()==10009){
            this.finish();
        }
        super.doEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(1);
        // The window feature request just above must stay before setContentView, because Android
        // refuses feature requests once content has been added.
        setContentView(R.layout.activity_search_category);
        hasEvenBus=true;
        Minit(this,false);
        if(paramBundle!=null){
            xima_name=paramBundle.getString("title");
        }
        // All three adapters must exist before getData at the end of onCreate, because the request
        // callbacks call refresh on joinAapter and categoryAdapter as soon as data arrives.
        initCategoryRecyclerView();
        initJoinRecyclerView();
        inithistorySquareRecyclerView();
        refreshLayout = ((SmartRefreshLayout) findViewById(R.id.refreshLayout));
        TrStatic.noRefresh(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {

                // noMore only becomes true inside adapterList when a page comes back empty; the
                // footer is told there is no more data, but the fetches below still run.
                if (noMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // getCategroy and getJoin send no page parameter, so the bumped page does not
                // change their requests; both lists are cleared and refilled with whatever the
                // endpoints return.
                page+=1;
                getCategroy();
                getJoin();
            }


            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page to 1 keeps adapterList on its replace branch rather than its
                // append branch the next time it runs.
                page=1;
                getData();
            }
        });
        getData();
        initSearch();
    }
    /**
     * The search field is made unfocusable, so tapping it never raises the keyboard here; the
     * click listener set at the end is the way into the real search screen.
     */
    public void initSearch(){
        commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        // The hint, cursor and focus settings are applied only when the title bar actually has a
        // search field.
        if(commonTitleBar.etSearchHint!=null){
            commonTitleBar.etSearchHint.setHint("输入要搜索的内容");
            commonTitleBar.etSearchHint.setCursorVisible(false);
            commonTitleBar.etSearchHint.clearFocus();
            commonTitleBar.etSearchHint.setFocusable(false);
        }

        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Action codes 1 and 2 both close the screen; any other action code is ignored.
                if (action == 1) {
                    finish();
                }
                if (action == 2) {
                    finish();
                }
            }
        });
        //监听输入文字变化
        commonTitleBar.setTextChangeListener(new CommonTitleBar.OnTitleBarTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text is only logged; nothing filters the lists shown here.
                Logger.d("输入了");
                Logger.d(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //监听焦点变化
        commonTitleBar.setFocusListener(new CommonTitleBar.OnTitleBarFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // Opens SearchParentActivity with categoryTypes set to 10001 in the extras; this screen
        // stays open underneath.
        commonTitleBar.etSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent() ;
                Bundle  bundle=new Bundle();
                bundle.putInt("categoryTypes", 10001);
                intent.putExtras(bundle);
                intent. setClass(thisActivity, SearchParentActivity. class) ;
                startActivity(intent) ;
            }
        });
    }
    /**
     * The two requests run independently and either may finish first, since each callback touches
     * only its own list and adapter.
     */
    public void getData() {
        getCategroy();
        getJoin();
    }
    /**
     * A StaggeredGridLayoutManager with one span lays items out as a plain vertical list. This
     * list shows categoryCollection, which getJoin fills from "/recommendPostCircle".
     */
    public void initCategoryRecyclerView() {
        categoryRecyclerView = (WrapRecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryCollection) {
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model,
                                            int position, int viewPosition) {
                holder.setNormalImg(R.id.title_img, model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title, model.getTitle());
                // The intro line is bound to the title as well, so both text views show the same
                // string.
                holder.text(R.id.intro, model.getTitle());
                SuperTextView superTextView = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                // The follow button in item_category is hidden for every row of this list.
                superTextView.setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // The tapped item travels in the event, and this screen then closes itself
                        // right away.
                        sendEvent(10008,model);
                        finish();
                    }
                });

            }
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {

                return R.layout.item_category;
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
    }
    /**
     * Same layout and binding as the category list, but it shows joinCollection, which getCategroy
     * fills from "/recentPostCircle".
     */
    public void initJoinRecyclerView() {
        joinRecyclerView = (WrapRecyclerView) findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        joinAapter = new BaseRecyclerAdapter<LunBoItemBean>(joinCollection) {
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model,
                                            int position, int viewPosition) {
                holder.setNormalImg(R.id.title_img, model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title, model.getTitle());
                holder.text(R.id.intro, model.getTitle());
                SuperTextView superTextView = (SuperTextView) holder.viewGroup(R.id.guanzhu);
                superTextView.setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Unlike the category list, this click only sends the event and does not
                        // call finish itself.
                        sendEvent(10008,model);
                    }
                });
            }
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {

                return R.layout.item_category;
            }
        };
        joinRecyclerView.setAdapter(joinAapter);
    }
    /**
     * Each row shows only the summary; tapping it opens SuperDetailActivity with the row's id, its
     * mId and fun set to 2.
     */
    public void inithistorySquareRecyclerView() {
        historyRecyclerView = (WrapRecyclerView) findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        historySquareAapter = new BaseRecyclerAdapter<SquareBean>(historySquareCollection) {
            protected void onBindViewHolder(SmartViewHolder holder, SquareBean model,
                                            int position, int viewPosition) {
                holder.text(R.id.simple_title, model.getSummary());
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent() ;
                        intent. setClass(thisActivity, SuperDetailActivity.class) ;
                        Bundle bundle=new Bundle();
                        bundle.putInt("id",model.getId());
                        bundle.putString("mId",model.getmId());
                        bundle.putInt("fun",2);
                        intent.putExtras(bundle);
                        startActivity(intent) ;
                    }
                });
            }
            @Override
            protected int getMyItemViewType(SquareBean model) {

                return R.layout.item_textview_grey;
            }
        };
        historyRecyclerView.setAdapter(historySquareAapter);
    }
    /**
     * Parses result as RemenBean rows. On page 1 it replaces collection and refreshes mAdapter; on
     * later pages it appends the rows and passes only the new ones to loadMore. For example, with
     * page 2 and 5 new rows, collection grows by 5 and loadMore gets those 5. An empty page sets
     * noMore.
     */
    public void adapterList(String result) {
        ResultBean valueO
                = ResultUtil.getDataList(result,RemenBean.class);
        List<RemenBean> valueList=valueO.getDataList();
        if (valueList.size()==0) {
            noMore=true;
        }
        if (page==1) {
            collection.clear();
            collection.addAll(valueList);
            mAdapter.refresh(collection);
        } else {
            collection.addAll(valueList);
            mAdapter.loadMore(valueList);
        }

    }
    /**
     * Loads the recent circles into joinCollection, not categoryCollection, and shows the
     * recentLayout section only when at least one circle came back.
     */
    public void getCategroy() {
        RequestParams params = TrStatic.getParams("/recentPostCircle");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int resultType) {
                ResultBean valueO
                        = ResultUtil.getDataList(result,LunBoItemBean.class);
                List<LunBoItemBean> valueList=valueO.getDataList();
                // clear plus addAll keeps the same list object the adapter was built with, so the
                // adapter and the field never drift apart.
                joinCollection.clear();
                joinCollection.addAll(valueList);
                joinAapter.refresh(joinCollection);
                // With 3 circles returned the section is shown; with 0 it is set to GONE, so an
                // empty section takes no space.
                if(valueList.size()>0){
                    LinearLayout clear=findViewById(R.id.recentLayout);
                    clear.setVisibility(View.VISIBLE);
                }else{
                    LinearLayout clear=findViewById(R.id.recentLayout);
                    clear.setVisibility(View.GONE);
                }

            }

            // Cancel, error and finish do nothing, so after a failed request both the list and the
            // section keep their previous state.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Loads the recommended circles into categoryCollection, the list whose clicks also close the
     * screen.
     */
    public void getJoin() {
        RequestParams params = TrStatic.getParams("/recommendPostCircle");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int resultType) {
                ResultBean valueO
                        = ResultUtil.getDataList(result,LunBoItemBean.class);
                List<LunBoItemBean> valueList=valueO.getDataList();

                categoryCollection.clear();
                categoryCollection.addAll(valueList);
                categoryAdapter.refresh(categoryCollection);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
	/**
	 * Unlike the other requests, this path is prefixed with TrStatic.API. An empty result shows
	 * the no_liulan text, and any rows hide it.
	 */
	public void getHistorySquareList() {
        RequestParams params = TrStatic.getParams(TrStatic.API+"/getHistorySquareList");
                TrStatic.getWebData(params, new TrStatic.XCallBack() {
                    @Override
                    public void onSuccess(String result,int resultType) {
                        ResultBean valueO
                                = ResultUtil.getDataList(result,SquareBean.class);
                        // The field is pointed at the parsed list itself rather than cleared and
                        // refilled, so the adapter sees the new rows only through the refresh call
                        // below.
                        historySquareCollection =valueO.getDataList();
                        historySquareAapter.refresh(historySquareCollection);
                        if(historySquareCollection.size()==0){
                            TextView clear=findViewById(R.id.no_liulan);
                            clear.setVisibility(View.VISIBLE);
                        }else{
                            TextView clear=findViewById(R.id.no_liulan);
                            clear.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }
    /**
     * Nothing happens here; this screen plays nothing, so it ignores the position it receives.
     */
    @Override
    public void dobusiness(Context mContext, int position) {

    }

    protected void onResume() {
        super.onResume();
    }
    protected void onDestroy() {
        Logger.d("子类销毁");
        super.onDestroy();
    }



}
