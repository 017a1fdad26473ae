/*
 * Shows the detail of one item, fetched from /getKanxiDetail by mId, and under it a three-column
 * staggered grid of items from /getKanxiTopList. onCreate builds the grid adapter over collection
 * and starts both requests at once. Each response fills its own part of the screen, in whichever
 * order they arrive. Tapping a cover in the grid opens that item's detail, and the open button
 * passes the loaded detail bean to TrStatic.gotoKanxiSquare.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.kanxi.util.Static;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class KanxiInfoActivity extends MActivity implements AdapterView.OnItemClickListener {

    private ProgressBar progressBar;
    private TextView textView;
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    private String tabName;

    private int CategoryId;
    public String url;
    private String name;


    @ViewInject(R.id.iv_cover)
    public ImageView iv_cover;
    /**
     * 书架/加入书架
     **/
    @ViewInject(R.id.fl_add_bookcase)
    public FrameLayout fl_add_bookcase;
    @ViewInject(R.id.fl_add_bookcased)
    public FrameLayout fl_add_bookcased;
    @ViewInject(R.id.fl_open_book)
    public FrameLayout fl_open_book;
    @ViewInject(R.id.tv_title)
    public TextView tv_title;
    @ViewInject(R.id.tv_author)
    public TextView tv_author;
    @ViewInject(R.id.tv_describe)
    public TextView tv_describe;
    //当前页数数据
    List<SuperBean> collection = new ArrayList<>();
    /**
     * Built in onCreate over collection, which getTuijianBook refills when the list changes.
     */
    private BaseRecyclerAdapter<SuperBean> mAdapter;

    public SuperBean book;

    /**
     * Detail bean set by getBookInfo; it stays null until that response parses, and the open
     * button passes it as it is.
     */
    public SuperBean SuperBean;

    private int page = 1;
    private boolean noMore = false;
    private String api = "";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanxi_info);
        Minit(KanxiInfoActivity.this);
        thisActivity = this;
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_recommend_book);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //一行显示3个

        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Each item uses the bookcase grid layout and shows its name and cover; tapping the cover
        // opens that item's detail through TrIntent.goKanxiInfo.
        mRecyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, int position, int viewType) {
                holder.text(R.id.tv_title, model.getName());
                holder.setNormalImg(R.id.iv_cover, model.getCoverImg(), thisActivity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrIntent.goKanxiInfo(model);
                    }
                });

            }

            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.grid_item_bookcase_book;
            }

        });

        // Both requests are started together, and neither waits for the other.
        getBookInfo();

        getTuijianBook();


        fl_add_bookcase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        fl_open_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the detail response arrives, this passes null.
                TrStatic.gotoKanxiSquare(SuperBean);
            }
        });
    }

    /**
     * Fetches the detail for mId. It fills the toolbar title, name, summary, venue, and the time,
     * status and price fields, and keeps the bean's url. A null data bean leaves the screen as
     * laid out.
     */
    public void getBookInfo() {

        RequestParams params1 = TrStatic.getParams("/getKanxiDetail");

        //网络获取数据库数据
        params1.addQueryStringParameter("mId", mId + "");
        Static.getWebData(params1, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int CacheTxtLen1) {


                ResultBean resultBean = ResultUtil.getData(result, SuperBean.class);
                SuperBean = (SuperBean) resultBean.getData();
                String s="";
                if (SuperBean!=null){
                    s=SuperBean.getName();
                }
                if (SuperBean==null) return;
               Toolbar mToolbar=(Toolbar) findViewById(R.id.toolbar);
                mToolbar.setTitle(SuperBean.getName());
                // The title view is cleared; the name is shown in tv_author and the toolbar
                // instead.
                tv_title.setText("");

                tv_author.setText(SuperBean.getName());
                tv_describe.setText(SuperBean.getSummary());
                findTextView(R.id.tv_catalog_title).setText(SuperBean.getVenue());
                // These four fields arrive as HTML and are rendered through Html.fromHtml.
                findTextView(R.id.tv_time).setText(Html.fromHtml(SuperBean.getTimeStr()));
                findTextView(R.id.showstatus).setText(Html.fromHtml(SuperBean.getShowstatus()));
                findTextView(R.id.price).setText(Html.fromHtml(SuperBean.getPrice()));
                findTextView(R.id.pricehigh).setText(Html.fromHtml(SuperBean.getPricehigh()));



                TrStatic.setNormalImg(iv_cover,SuperBean.getCoverImg());
                url = SuperBean.getUrl();
                return;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged, so the detail part stays as laid out.
                Logger.d(ex);
            }
            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }
        });
    }


    /**
     * Loads the recommended list. When CacheTxtLen1 is 2 and the list equals collection,
     * collection is kept. Otherwise collection is cleared, filled with the new list and refreshed.
     * In every case the adapter is then refreshed with the received list.
     */
    public void getTuijianBook(){
        RequestParams params1 = TrStatic.getParams("/getKanxiTopList");
        TrStatic.getWebData(params1, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int CacheTxtLen1) {

                ResultBean resultBean = ResultUtil.getDataList(result, SuperBean.class);
                List list = resultBean.getDataList();


                //判断数据是否发生变化
                if (CacheTxtLen1 == 2 && TrStatic.ObjectEqualsString(KanxiInfoActivity.this.collection, list)) {
                    Logger.d("数据相同哦");
                } else {
                    Logger.d("数据不同哦");
                    collection.clear();
                    collection.addAll(list);
                    // Refreshing here makes the adapter show the updated collection before the
                    // refresh below.
                    mAdapter.refresh(collection);
                }
                mAdapter.refresh(list);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void dobusiness(Context mContext, int position) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    public void changeAddShelfState() {
    }
}
