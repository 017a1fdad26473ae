/*
 * Shows a two-column paged grid of GcwBean items for one art, loaded from the server path passed
 * in the "api" extra. ArtlistActivity opens it with an ArtBean in the "art" extra and a list path;
 * without an art the toolbar uses the "title" extra and no art_id is sent. Each load-more
 * increments page and calls getRemenTuijian, which appends the result to collection and the
 * adapter; a page of fewer than 20 items sets noMore, after which load-more reports no more data.
 */
package com.obrania.kanxi.art;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
import com.obrania.kanxi.bean.ArtBean;
import com.obrania.kanxi.bean.GcwBean;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ArtgcwListActivity extends MActivity implements AdapterView.OnItemClickListener {

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";


    private String name;
    private String tabName;

    private BaseRecyclerAdapter<GcwBean> mAdapter;
    List<GcwBean> collection = new ArrayList<>();
    /**
     * Starts at 1 and holds the last requested page; onError takes it back one step.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than 20 items; never cleared.
     */
    private boolean noMore = false;
    private String api="";

    @Override
    public void dobusiness(Context mContext, int position) {

    }
    private ArtBean art;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_piece);
        Minit(this);
        // art and api come from the launching intent; art may be absent.
        art= (ArtBean) getIntent().getSerializableExtra("art");
        api=getIntent().getStringExtra("api");
        if (art==null)
        Static.initToolbar(this.thisActivity,R.id.toolbar,true,getIntent().getStringExtra("title"));
        else
            Static.initToolbar(this.thisActivity,R.id.toolbar,true,art.getName());






        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns, scrolling vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));

        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<GcwBean>(collection) {
            @Override
            protected int getMyItemViewType(GcwBean model) {
                return R.layout.remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, GcwBean model, int position, int viewType) {
                holder.text(R.id.remen_title,model.getName());
                if (model.getImg()!=null)
                    holder.setNormalImg(R.id.remen_img, model.getImg(), thisActivity);

            }
        });

        ((RefreshLayout) findViewById(R.id.refreshLayout)).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A zero delay still runs the load on a later pass of the main loop rather than
                // inside the callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore){
                            refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                            return;
                        }
                        // page is advanced before the request; onError undoes it so a failed page
                        // is asked for again.
                        page++;
                        getRemenTuijian(page);
                    }
                }, 0);
            }
        });
        getRemenTuijian(page);

    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    private TextView textView;
    private ProgressBar progressBar;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }




    public void getRemenTuijian(int page){
        RequestParams params = TrStatic.getParams(api);
        // Only sent when an art was passed.
        if (art!=null)
            params.addQueryStringParameter("art_id",""+art.getArtId());
        params.addQueryStringParameter("page",page+"");
        x.http().get(params, new Callback.CacheCallback<String>(){

            @Override
            public void onSuccess(String result) {
                ResultBean<GcwBean> dataList = ResultUtil.getDataList(result, GcwBean.class);
                List<GcwBean> beans = dataList.getDataList();
                // 20 is treated as the full page size: a page of 12 items means this was the last
                // one.
                if (beans.size()<20){
                    noMore=true;
                }
                collection.addAll(beans);
                mAdapter.loadMore(beans);
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The method's page parameter shadows the field: rollback happens only if the
                // field still holds the failed page, e.g. field and request both 3 go back to 2,
                // while a later load that already moved it to 4 is left alone.
                if (ArtgcwListActivity.this.page == page)
                    ArtgcwListActivity.this.page--;
                TrStatic.Dtoast("加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ((RefreshLayout) findViewById(R.id.refreshLayout)).finishLoadMore();
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });
    }
}
