/*
 * Shows one tab's paged list of folders fetched from /getFolderList and opens a folder when its
 * row is tapped. onCreateViewLazy reads the tab's arguments, binds an adapter over the shared
 * collection, wires load-more and requests page 1. getRemenTuijian's callback fills the
 * collection: page 1 replaces it, and later pages are appended through the adapter. The fields
 * page and noMore are shared between the load-more listener and that callback, so paging stops
 * once a short page has arrived.
 */
package com.example.threelibrary.songSheet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MySongSheetItemFragment extends DLazyFragment {
    List<SuperBean> collection = new ArrayList<>();
    private String name;
    private String category;
    private int CategoryId;
    private String tabName;
    private ProgressBar progressBar;
    private TextView textView;
    private int page = 1;//默认从第一页开始加载
    private boolean noMore=false;
    /**
     * Hides the progress bar and shows the text view on any message; pending messages with what 1
     * are dropped in onDestroyViewLazy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    public static final String INTENT_INT_POSITION = "intent_int_position";
    private BaseRecyclerAdapter<SuperBean> mAdapter;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // These arguments come from SongSheetActivity's getFragmentForPage, which puts CategoryId,
        // category and fun into the bundle.
        tabName = getArguments().getString(INTENT_STRING_TABNAME);
        CategoryId = getArguments().getInt("CategoryId");
        category = getArguments().getString("category");
        setContentView(R.layout.fragment_song_sheet_item);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //设置动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a span count of 1 lays the rows out as a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<SuperBean>(collection) {

            @Override
            protected int getMyItemViewType(SuperBean model) {
                return  R.layout.list_item_sheet;
            }
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, final int  position, int viewPosition) {
                holder.text(R.id.pref_title, model.getName());
                // The cover is loaded only when the URL is non-null, so a recycled row without a
                // cover keeps whatever image it had before.
                if(model.getCoverImg()!=null){
                    holder.setNormalImg(R.id.pref_head_img,model.getCoverImg(),getContext());
                }
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("folder_mId", model.getmId());
                        // The fun value is copied from this fragment's parameters, so the opened
                        // screen receives the same mode as the list.
                        bundle.putInt("fun", paramBundle.getInt("fun"));
                        bundle.putString("title", model.getName());
                        intent.putExtras(bundle);
                        // The two fun checks are independent; with any other value the click
                        // builds the intent but opens nothing. folder_mId and title are the keys
                        // SongSheetDetailActivity reads.
                        if(fun==4){//歌单
                            intent.setClass(thisActivity, SongSheetDetailActivity.class);
                            startActivity(intent);
                        }
                        if(fun==1204){//书单
                            TrIntent.toFrameActivity(2032, bundle);
                        }
                    }
                });
            }

        });
        RefreshLayout layout = (RefreshLayout) findViewById(R.id.refreshLayout);
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A delay of 0 runs the body on a later pass of the main looper rather than inside
                // the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once a short page has set noMore, further pulls end at once without a
                        // request.
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        //加载下一页数据
                        page++;
                        getRemenTuijian(page);
                        // The load-more indicator is closed as soon as the request is sent; the
                        // new rows arrive later through the callback.
                        refreshLayout.finishLoadMore();
                    }
                }, 0);

            }
        });
        getRemenTuijian(page);
    }

    public void getRemenTuijian(final int page) {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/getFolderList");
        // String concatenation turns a null category into the text "null".
        params.addQueryStringParameter("category", ""+category);
        params.addQueryStringParameter("page", ""+page);
        params.addQueryStringParameter("queryUuid", TrStatic.getUuid());
        params.addQueryStringParameter("fun",""+paramBundle.getInt("fun"));
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
           @Override
           public void onSuccess(String result, int type) {
               // The parameter page, not the field, is tested here; a result of type 1 for any
               // page past the first is dropped without touching the list or noMore.
               if(page>1&&type==1){
                   return;
               }
               Collection<SuperBean> dataList = ResultUtil.getDataList(result,SuperBean.class).getDataList();
               // Fewer than 20 rows marks the last page: 12 rows on page 3 set noMore, so the next
               // pull ends with no more data. A last page of exactly 20 needs one more request,
               // which returns fewer.
               if (dataList.size()<20) {
                   noMore = true;
               }
               if(page==1){//刷新请求
                   // For page 1, a type-2 result whose content equals the current collection is
                   // skipped, so the adapter is not refreshed with identical data.
                   if(type==2&& TrStatic.ObjectEqualsString(collection,dataList)){
                       Logger.d("数据相同哦");
                   }else{
                       Logger.d("数据不同哦");
                       collection.clear();
                       collection.addAll(dataList);
                       mAdapter.refresh(collection);
                   }
               }else{
                   collection.addAll(dataList);
                   mAdapter.loadMore(dataList);
               }

           }

           // A failed later page steps the page counter back so the next load-more asks for it
           // again.
           @Override
           public void onError(Throwable ex, boolean isOnCallback) {
               // Comparing with the field makes only the latest request step back: if page 3 fails
               // after the counter has already reached 4, the counter stays at 4.
               if (page > 1 && MySongSheetItemFragment.this.page == page) {
                   MySongSheetItemFragment.this.page--;
               }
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
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Clears queued what-1 messages so the handler does not touch the views after they are
        // destroyed.
        handler.removeMessages(1);
    }
}
