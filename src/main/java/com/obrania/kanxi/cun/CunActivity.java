/*
 * Shows a list of villages for an id passed in the launch bundle and lets a logged-in user confirm
 * and join one. onCreate builds three recycler lists, hides the recent section, wires
 * pull-to-refresh and load-more, and turns the title bar's search field into a button that opens a
 * search screen. getProvinceList fills the village list from /getCunList, and getCategroy fills
 * the recent list from /recentPostCircle. A join goes from conFirmInCun to inCun to
 * sendEvent(10009), and doEvent closes the screen when that event type arrives. The collections
 * are shared with their adapters, so each response clears and refills the same list before calling
 * refresh.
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
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.view.title.TitlePrimary;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CunActivity extends MActivity {
    private WrapRecyclerView historyRecyclerView;
    /**
     * Adapter for the history list, bound to historySquareCollection until getHistorySquareList
     * replaces that field with the response list.
     */
    private BaseRecyclerAdapter<SquareBean> historySquareAapter;

    private WrapRecyclerView categoryRecyclerView;
    /**
     * Adapter for the village list, built over categoryCollection, which getProvinceList clears
     * and refills in place.
     */
    private BaseRecyclerAdapter<SuperBean> categoryAdapter;

    private WrapRecyclerView joinRecyclerView;
    /**
     * Adapter for the recent list, built over joinCollection, which getCategroy clears and refills
     * in place.
     */
    private BaseRecyclerAdapter<SuperBean> joinAapter;

    private LinearLayoutManager linearLayoutManager;
    public RecyclerView recyclerView;
    private BaseRecyclerAdapter<RemenBean> mAdapter;
    private TitlePrimary hotList;

    SmartRefreshLayout refreshLayout;
    private TitlePrimary haveInTitle;
    private String xima_name;
    private boolean loadState = true;
    List<RemenBean> collection = new ArrayList<>();
    List<SuperBean> categoryCollection = new ArrayList<>();
    List<SuperBean> joinCollection = new ArrayList<>();
    List<SquareBean> historySquareCollection = new ArrayList<>();
    private int CategoryId;
    public MusicPresent musicPresent;
    private String name;
    /**
     * Set by adapterList when a page comes back with no items, and checked by the load-more
     * handler.
     */
    private boolean noMore = false;
    public boolean status;
    public TextView title;
    private String albumId = "wuqu";
    /**
     * Page counter: onRefresh resets it to 1 and onLoadMore increments it; adapterList replaces
     * its list when it is 1 and appends otherwise.
     */
    private int page = 1;
    long lastId = 999999999L;


    /**
     * Events with type code 10009 close the screen; every event, whatever its type, is still
     * handed to the base class afterwards.
     */
    @Override
    public void doEvent(EventUtil event) {
        // close once a village has been joined
        if (event.getTypeCode() == 10009) {
            finish();
        }


        // Runs after finish so the base class's own handling of the event is not skipped.
        super.doEvent(event);
    }


    @Override
    public void dobusiness(Context mContext, int index) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android only accepts requestWindowFeature before setContentView, so this must stay ahead
        // of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_province);
        hasEvenBus = true;
        Minit(CunActivity.this, false);

        // The title is read only when the launch bundle is present; otherwise xima_name stays
        // null.
        if (paramBundle != null) {
            xima_name = paramBundle.getString("title");
 
        }





        // The adapters are created before any request is sent, so the network callbacks always
        // have an adapter to refresh.
        initCategoryRecyclerView();
        initJoinRecyclerView();
        inithistorySquareRecyclerView();




        findTextView(R.id.choose_text).setText("请选择要加入的村庄");
        // The recent section starts hidden; getCategroy makes it visible again only when it
        // receives at least one item.
        findViewById(R.id.recentLayout).setVisibility(View.GONE);



        refreshLayout = findViewById(R.id.refreshLayout);
        TrStatic.noRefresh(refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // 加载更多请求数据
                if (noMore) {
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }
                // The page is advanced before the requests are issued.
                page++;
                getCategroy();
                getProvinceList();


            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down starts over from page 1 and reloads through getData.
                page = 1;
                getData();
                // 下拉时请求数据
            }
        });

        // Initial load of the village list; it relies on paramBundle holding an "id" entry.
        getData();
        initSearch();


    }
    public void initSearch(){

        commonTitleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);

        // The hint field is made unfocusable so that tapping it does not open the keyboard; the
        // click listener set further down opens the search screen instead.
        if (commonTitleBar.etSearchHint != null) {
            commonTitleBar.etSearchHint.setHint("搜索");

            commonTitleBar.etSearchHint.setCursorVisible(false);
            commonTitleBar.etSearchHint.clearFocus();
            commonTitleBar.etSearchHint.setFocusable(false);

        }

        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Action codes 1 and 2 both close the screen; any other code is ignored.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Typed text is only logged here; the search itself happens on the separate search
            // screen.
            @Override
            public void onTextChanged(CharSequence s, final int start, int before, final int count) {
                Logger.d("输入了");
                Logger.d(s);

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
            public void onClick(View v) {
                // Opens SearchParentActivity with no extras.
                Intent intent = new Intent();
                intent.setClass(thisActivity, SearchParentActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Loads only the village list; the recent and history lists are fetched elsewhere.
     */
    public void getData(){
        getProvinceList();

    }


    public void initCategoryRecyclerView() {
        categoryRecyclerView =(WrapRecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a span count of 1 in vertical orientation lays out a single
        // column.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        categoryAdapter = new BaseRecyclerAdapter<SuperBean>(categoryCollection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_detail_action;
            }



            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewPosition) {



                holder.setNormalImg(R.id.title_img,model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title, model.getName());
                // The intro line shows the same name as the title.
                holder.text(R.id.intro, model.getName());


          SuperTextView topRightTextView2= ( SuperTextView ) holder.viewGroup(R.id.guanzhu);
          // The follow button in the shared row layout is hidden for every village row.
          topRightTextView2.setVisibility(View.GONE);
                // Tapping the row opens frame screen 2012 and passes the village's mId as
                // queryCunId together with its name as the title.
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("queryCunId",model.getmId());
                        bundle.putString("title",model.getName());
                        TrIntent.toFrameActivity(2012,bundle);
                    }
                });
                holder.viewGroup(R.id.in_cun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The join dialog is shown only when TrStatic.iflogin(true) returns true.
                        if(TrStatic.iflogin(true)){
                            conFirmInCun(model);
                         }
                    }
                });
            }
        };

        categoryRecyclerView.setAdapter(categoryAdapter);
    }
    /**
     * Shows a confirm dialog; only the confirm button leads to inCun, while cancel posts an empty
     * task and joins nothing.
     */
    public void conFirmInCun(SuperBean model){

        new XPopup.Builder(thisActivity)
                .asConfirm("入村提醒","是否要加入"+model.getName(),
                        "暂不加入", "确定加入",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                                // The join request is started 200 ms after the confirm button,
                                // through the xUtils task manager.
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
     * The request sends model.getId() as cunId, whereas the row tap passes model.getmId(), so the
     * two identifiers must not be swapped.
     */
    public   void inCun(SuperBean model){

        // The loading dialog is dismissed in both onSuccess and onError, so each of the two
        // outcomes hides it.
        loading.show();

        RequestParams requestParams = TrStatic.getParams("/inCun");
        requestParams.addQueryStringParameter("cunId",""+model.getId());
        requestParams.addQueryStringParameter("relationType","1");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                loading.dismiss();
                // Only a result of type 2 counts as a successful join; any other type closes the
                // dialog without a toast or an event.
                if(type==2){
                    TrStatic.toasty("欢迎加入——"+model.getName());
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Posting event 10009 with the joined village causes doEvent to finish
                            // this screen when the event reaches it.
                            sendEvent(10009,model);
                        }
                    }, 200);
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
     * Recent list: it uses the item_category row layout, and a tap does not navigate but posts
     * event 10008 carrying the tapped item.
     */
    public void initJoinRecyclerView() {
        joinRecyclerView =(WrapRecyclerView) findViewById(R.id.joinRecyclerView);
        joinRecyclerView.setItemAnimator(new DefaultItemAnimator());
        joinRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        joinAapter = new BaseRecyclerAdapter<SuperBean>(joinCollection) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_category;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewPosition) {



                holder.setNormalImg(R.id.title_img,model.getCoverImg(),thisActivity);
                holder.text(R.id.item_title, model.getName());
                holder.text(R.id.intro, model.getName());


                SuperTextView topRightTextView2= ( SuperTextView ) holder.viewGroup(R.id.guanzhu);
                topRightTextView2.setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(10008,model);

                    }
                });

            }
        };

        joinRecyclerView.setAdapter(joinAapter);
    }
    /**
     * History list: each row shows the item's summary, and a tap opens SuperDetailActivity.
     */
    public void inithistorySquareRecyclerView() {
        historyRecyclerView =(WrapRecyclerView) findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        historySquareAapter = new BaseRecyclerAdapter<SquareBean>(historySquareCollection) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_textview_grey;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SquareBean model, int position, int viewPosition) {

                holder.text(R.id.simple_title, model.getSummary());


                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(thisActivity, SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id",model.getId());
                        bundle.putString("mId",model.getmId());
                        // Besides the item's id and mId, fun is passed as 2 to the detail screen.
                        bundle.putInt("fun",2);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                });


            }


        };

        historyRecyclerView.setAdapter(historySquareAapter);
    }


    /**
     * Parses a page of RemenBean results and merges it into collection. For example, page 1 with
     * 10 items clears the list and refreshes with those 10; page 2 with 5 items grows collection
     * to 15 but hands only the 5 new ones to loadMore.
     */
    public void adapterList(String result) {

        ResultBean<RemenBean> dataList = ResultUtil.getDataList(result, RemenBean.class);
        List<RemenBean> content = dataList.getDataList();
        // An empty page marks the end, and nothing in the shown code sets noMore back to false.
        if(content.size()==0){
            noMore=true;
        }



        if(page ==1) {
            collection.clear();
            collection.addAll(content);
            mAdapter.refresh(collection);

                    content.size();
        }else {
            collection.addAll(content);
            mAdapter.loadMore(content);
        }
    }

    /**
     * Fetches the recent items and shows the recent section only when the response is non-empty;
     * errors leave the list and section as they were.
     */
    public void getCategroy() {
        RequestParams requestParams = TrStatic.getParams("/recentPostCircle");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                List<SuperBean> categorys = ResultUtil.getDataList(result, SuperBean.class).getDataList();
                // Clearing and refilling keeps the same list instance the adapter was built with.
                joinCollection.clear();
                joinCollection.addAll(categorys);
                joinAapter.refresh(joinCollection);
                if(categorys.size()>0){
                    ((LinearLayout) findViewById(R.id.recentLayout)).setVisibility(View.VISIBLE);
                }else {
                    ((LinearLayout) findViewById(R.id.recentLayout)).setVisibility(View.GONE);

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
    /**
     * No page number is sent, so each successful call replaces the whole village list rather than
     * appending to it.
     */
    public void getProvinceList(){

        RequestParams requestParams = TrStatic.getParams("/getCunList");
        // Reads "id" from paramBundle without the null check used in onCreate.
        requestParams.addQueryStringParameter("id",paramBundle.getString("id"));
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                List<SuperBean> categorys = ResultUtil.getDataList(result, SuperBean.class).getDataList();
                categoryCollection.clear();
                categoryCollection.addAll(categorys);
                categoryAdapter.refresh(categoryCollection);


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the current list stays as it is and only a toast is shown.
                TrStatic.toasty("村庄列表加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    public void getHistorySquareList(){

        // Unlike the other requests, this path is prefixed with TrStatic.API before being passed
        // to getParams.
        RequestParams requestParams = TrStatic.getParams(TrStatic.API + "/getHistorySquareList");

        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<SquareBean> usefulHomeBeanResultBeans = ResultUtil.getDataList(result, SquareBean.class);

                // The field is pointed at the response's list rather than cleared and refilled,
                // and the adapter is then refreshed with that new list.
                historySquareCollection = usefulHomeBeanResultBeans.getDataList();
                historySquareAapter.refresh(historySquareCollection);
                // The empty-history text is shown only when the response contains no items.
                if (historySquareCollection.size() == 0) {
                    ((TextView) findViewById(R.id.no_liulan)).setVisibility(View.VISIBLE);
                }else {
                    ((TextView) findViewById(R.id.no_liulan)).setVisibility(View.GONE);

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
        // Logged before the base class tears the screen down.
        Logger.d("子类销毁");
        super.onDestroy();
    }
}
