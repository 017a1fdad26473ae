/*
 * Lists the villagers returned by /myCunMinList page by page and opens a user's personal-center
 * page when a row is tapped. onCreate sets up the refresh layout, an adapter over the shared
 * collection list and an empty-state message, then loads the first page. getRemenTuijian fetches a
 * page and adapterList merges it into collection. The page field tracks the last requested page
 * and noMore is set once an empty page arrives; a refresh resets both.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注释：村民列表
 */

public class CunminListActivity extends MActivity {
  private BaseRecyclerAdapter<UserInfo> mAdapter;
  List<UserInfo> collection = new ArrayList<>();
  RefreshLayout refreshLayout;
  private int page = 1;
  private boolean noMore = false;
  private ProgressBar progressBar;
  private String api ="";
  /**
   * 标题
   */  private String tabName;  public static final String INTENT_INT_POSITION = "intent_int_position";
  public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
  private int CategoryId;
  private String name;
  private TextView textView;
  @Override  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sannong_item_list);
    Minit(this);
    Aria.download(this).register();
    api = getIntent().getStringExtra("api");
    WrapRecyclerView rcv =  (WrapRecyclerView) findViewById(R.id.recyclerView);
    // Message the list shows when it has no items, e.g. when page 1 comes back empty.
    rcv.setEmptyMsg("暂时还没有村民加入哦");
    refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
    refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override      public void onRefresh(RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
          @Override
          public void run() {
            noMore = false;
            refreshLayout.setNoMoreData(false);
            page = 1;
            getRemenTuijian(page);
            refreshLayout.finishRefresh();
          }
        }, 0);
      }
      @Override      public void onLoadMore(final RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
          @Override
          public void run() {
            if(noMore){
              refreshLayout.finishLoadMoreWithNoMoreData();
            }
            page++;
            getRemenTuijian(page);

          }
        }, 0);


      }

    });
    rcv.setItemAnimator(new DefaultItemAnimator());
    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
    rcv.setLayoutManager(staggeredGridLayoutManager);
    mAdapter = new BaseRecyclerAdapter<UserInfo>(collection) {
      @Override      protected int getMyItemViewType(UserInfo nTuijianData) {
        return R.layout.item_cunmin;
      }
      @Override      protected void onBindViewHolder(SmartViewHolder holder, final UserInfo model, int position, int viewPosition) {
        holder.text(R.id.item_title,model.getNickname());
        // The avatar is optional; when it is null the image view is left untouched, otherwise its
        // path goes through TrStatic.addQiniu before loading.
        if(model.getAvatar()!=null) {
          holder.setNormalImg(R.id.title_img, TrStatic.addQiniu(model.getAvatar()), thisActivity);
        }

        /******** 跳转 */
        ViewGroup parent = (ViewGroup) holder.viewGroup(R.id.parent);
        parent.setOnClickListener(new View.OnClickListener() {
          @Override          public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("title","个人中心"); // 标题
            bundle.putString("isMine","yes"); // 自己
            bundle.putString("queryUuid",model.getUuid()); // 用户UUID

            // 2011 matches the Frame_Key that ForFrameActivity maps to SpaceFragment; the bundle
            // carries the tapped user's UUID as queryUuid.
            TrIntent.toFrameActivity(2011,bundle);
          }
        });
      }
    };
    rcv.setAdapter(mAdapter);

    // Looks up the same refreshLayout view and sets a second listener pair. Here refresh resets
    // noMore and page and fetches page 1 directly, and load-more returns early once noMore is set.
    final RefreshLayout refreshLayout1 = (RefreshLayout) findViewById(R.id.refreshLayout);
    refreshLayout1.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override      public void onRefresh(RefreshLayout refreshLayout) {

        noMore = false;
        page = 1;
        getRemenTuijian(page);
        refreshLayout.setNoMoreData(false);
      }
      @Override      public void onLoadMore(final RefreshLayout refreshLayout) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
          @Override
          public void run() {
            if(noMore){
              refreshLayout.finishLoadMoreWithNoMoreData();
              return;
            }
            // Example: with pages 1 and 2 shown, page becomes 3; a failed request makes onError
            // drop it back to 2, so the next pull asks for page 3 again.
            page++;

              getRemenTuijian(page);

          }
        }, 0);


      }

    });

    getRemenTuijian(page);
  }
  /**
   * 拉取数据
   */
  public void getRemenTuijian(int page){
    RequestParams params1 = getDParams("/myCunMinList");
    // mId is not declared in this class; it comes from the MActivity base and is sent as-is with
    // each request.
    params1.addQueryStringParameter("mId", mId);
    params1.addQueryStringParameter("page", page+"");
    TrStatic.getWebData(params1, new TrStatic.XCallBack() {
        @Override
        public void onSuccess(String result, int code) {
            // With code 1 only a first-page result is applied; any other code always goes to
            // adapterList. There is no check that page still matches the request, so a late reply
            // is merged according to whatever page is current.
            if(code==1){
              if(page==1){
                adapterList(result,code);
              }
            }else{
              adapterList(result,code);
            }
        }

      @Override public void onFinished() {

        // The indicators are stopped 500 ms later on the xUtils task runner, so they stay visible
        // briefly even for fast replies.
        x.task().postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
          }
        },500);

      }

      @Override
        public void onError(Throwable ex, boolean isOnCallback) {
          // Rolls back the page increment only if no newer request has moved page, and never below
          // page 1.
          if (page > 1 && CunminListActivity.this.page == page) {
            CunminListActivity.this.page -= 1;
          }
        }


        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    });
  }

  public void adapterList(String result, int i){
    // adapterList uses the page field, not the requested page, to choose between replacing and
    // appending.
    List<UserInfo> list = ResultUtil.getDataList(result, UserInfo.class).getDataList();
    // An empty page ends paging: later load-more pulls finish in the no-more-data state until a
    // refresh.
    if(list.size()==0){
      noMore = true;
    }

    if(page==1) {
      collection.clear();
      collection.addAll(list);
      mAdapter.refresh(collection);
      if(list.size()==0){
      }
    }else {
      collection.addAll(list);
      mAdapter.loadMore(list);
    }
  }

  @Override  public void dobusiness(Context mContext, int position) {

  }



}
