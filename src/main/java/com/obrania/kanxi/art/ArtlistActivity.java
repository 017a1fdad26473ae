/*
 * Lists arts from the server path given in the "api" extra as a two-column paged grid, and opens
 * ArtgcwListActivity for a tapped item. Loading works page by page: load-more bumps page and calls
 * getRemenTuijian, whose results are appended to collection and the adapter, and a short page
 * stops further loads. A tap passes the ArtBean and a list path derived from this screen's api:
 * "/arts" maps to "/artList" and "/jiaoyiwu" to "/jiaoyiwuList".
 */
package com.obrania.kanxi.art;

import android.content.Context;
import android.content.Intent;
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

import com.arialyy.aria.core.Aria;
import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
import com.obrania.kanxi.bean.ArtBean;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ArtlistActivity extends MActivity implements AdapterView.OnItemClickListener {

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";


    private String name;
    private String tabName;

    private BaseRecyclerAdapter<ArtBean> mAdapter;
    /**
     * Indexed by onItemClick with the adapter position, so it has to stay in the same order as the
     * adapter's items; both get each page appended together.
     */
    List<ArtBean> collection = new ArrayList<>();
    /**
     * Starts at 1; incremented before each load-more request.
     */
    private int page = 1;
    private boolean noMore = false;
    private String api="";

    @Override
    public void dobusiness(Context mContext, int position) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_piece);
        Minit(this);
        // Registers this activity with the Aria download library for its task callbacks.
        Aria.download(this).register();
        Static.initToolbar(this.thisActivity,R.id.toolbar,true,getIntent().getStringExtra("title"));
        // api picks both the list requested here and the sub-list path given on a tap.
        api=getIntent().getStringExtra("api");




        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));


        Intent intent = new Intent();
        intent.setClass(thisActivity, BigVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", "http://127.0.0.1:8081");
        bundle.putString("videoUrl", "http://img.video.example/1/ceshi/abcnew123.m3u8");
        intent.putExtras(bundle);
        startActivity(intent);

        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<ArtBean>(collection) {
            @Override
            protected int getMyItemViewType(ArtBean model) {
                return R.layout.remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, ArtBean model, int position, int viewType) {
                holder.text(R.id.remen_title,model.getName());
                // Routes a tap through onItemClick with this item's adapter position; the parent
                // argument is not used there.
                holder.itemView.setOnClickListener(v -> onItemClick(null, v, position, 0));
                if (model.getImg()!=null)
                    holder.setNormalImg(R.id.remen_img, model.getImg(), thisActivity);

            }
        });

        ((RefreshLayout) findViewById(R.id.refreshLayout)).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once noMore is set the footer shows no more data and no request is made.
                        if (noMore){
                            refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                            return;
                        }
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
        Intent intent=new Intent();
        intent.setClass(thisActivity,ArtgcwListActivity.class);
        // The ArtBean travels as a Serializable extra, read back with getSerializableExtra.
        intent.putExtra("art",collection.get(position));
        // Any other api value adds no "api" extra.
        if (api.equals("/arts"))
            intent.putExtra("api","/artList");
        else if (api.equals("/jiaoyiwu"))
            intent.putExtra("api","/jiaoyiwuList");
        startActivity(intent);
    }




    /**
     * Fetches one page and appends it to both collection and the adapter. A failed page is asked
     * for again on the next load-more; cancels are ignored.
     */
    public void getRemenTuijian(int page){
        RequestParams params = TrStatic.getParams(api);
        params.addQueryStringParameter("page",page+"");
        // fun=1 is sent on every page request.
        params.addQueryStringParameter("fun","1");
        x.http().get(params, new Callback.CacheCallback<String>(){

            @Override
            public void onSuccess(String result) {
                ResultBean<ArtBean> dataList = ResultUtil.getDataList(result, ArtBean.class);
                List<ArtBean> beans = dataList.getDataList();
                // A page under 20 items is taken as the last.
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
                // Rolls back only while the field still equals the failed page, e.g. failed page 4
                // with field 4 gives 3, so the next load-more asks for 4 again.
                if (ArtlistActivity.this.page == page)
                    ArtlistActivity.this.page--;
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
