/*
 * Shows a paged, pull-to-refresh list of category items from /getCategoryList. onCreate wires the
 * toolbar, an adapter over the shared collection list and the refresh layout, then requests page
 * 1. Refresh and load-more both go through getCategroy, whose success callback passes the JSON to
 * adapterList. The page and noMore fields are read inside these asynchronous callbacks, so a
 * refresh resets them before fetching.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.present.MusicPresent;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 分类详情页
 */
public class CategoryListActivity extends MActivity {
  private LinearLayoutManager linearLayoutManager;
  private BaseRecyclerAdapter<LunBoItemBean> mAdapter;
  List<LunBoItemBean> collection = new ArrayList<>();
  SmartRefreshLayout refreshLayout;
  public RecyclerView recyclerView;
  private boolean loadState = true;
  private String xima_name;
  /**
   * Set once a page comes back empty; load-more then ends in the no-more-data state until a
   * refresh clears it.
   */
  private boolean noMore = false;
  private String albumId = "wuqu";
  /**
   * Page most recently requested; getCategroy's callbacks compare against it to drop stale replies
   * and to roll back after a failed load.
   */
  private int page = 1;
  long lastId = 999999999;
  /******************************************************************播放器 */
  // 播放状态
  public boolean status;
  public TextView title;
  public MusicPresent musicPresent;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //去除标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_mp3_xima);
    Minit(this,true);

    // The title is optional; without one the toolbar title is left as it is.
    xima_name = paramBundle.getString("title");
    final Toolbar toolbar = findViewById(R.id.toolbar);
    if (null != xima_name) {
      toolbar.setTitle(xima_name);
    }
    //返回
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override  public void onClick(View v) {
        CategoryListActivity.this.finish();
      }
    });

    // 初始化 RecyclerView
    WrapRecyclerView rcv = findViewById(R.id.musiclist_recyclerview);
    rcv.setItemAnimator(new DefaultItemAnimator());
    StaggeredGridLayoutManager ssm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
    rcv.setLayoutManager(ssm);
    mAdapter = new BaseRecyclerAdapter<LunBoItemBean>(collection) {
      @Override  protected int getMyItemViewType(LunBoItemBean lunBoItemBean) {
        return R.layout.users_item;
      }
      @Override  protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model, int position,int viewPosition) {
        TrStatic.MixFun(holder,model);
        holder.setNormalImg(R.id.title_img, model.getCoverImg(), thisActivity);
        holder.text(R.id.item_title,model.getTitle());
        holder.text(R.id.intro,model.getTitle());
        SuperTextView guanzhu = (SuperTextView) holder.viewGroup(R.id.guanzhu);
        // The follow button from the shared users_item layout is hidden for category entries.
        guanzhu.setVisibility(View.GONE);
      }
    };
    rcv.setAdapter(mAdapter);

    refreshLayout =  findViewById(R.id.musiclist_refreshlayout);
    refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override      public void onRefresh(RefreshLayout refreshLayout) {
        // Page and noMore are reset before fetching so that the page-1 reply is accepted and
        // adapterList clears the old items.
        page = 1;
        noMore = false;
        getCategroy(page);
        lastId = 999999999;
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
            // Example: after pages 1 and 2 load, page becomes 3; if that request fails, onError
            // drops it back to 2, so the next pull asks for page 3 again.
            page++;
              getCategroy(page);
          }
        }, 0);
      }
    });

      getCategroy(1);
   }

  public void getCategroy(int page){
    final RequestParams params = TrStatic.getParams("/getCategoryList");
    params.addQueryStringParameter("page", page+"");
    TrStatic.getWebData(params, new TrStatic.XCallBack() {
        @Override
        public void onSuccess(String result, int code) {
            // A reply whose page no longer matches the field is stale and is ignored, e.g. a
            // page-3 reply arriving after a refresh has set page to 1.
            if (page != CategoryListActivity.this.page) {
              return;
            }
            // With code 1 the result is applied only for the first page; any other code always
            // goes to adapterList.
            if(code==1){
              if(page==1){
                adapterList(result);
              }
            }else{
              adapterList(result);
            }
        }
        @Override        public void onError(Throwable ex, boolean isOnCallback) {
            // Only undo the increment if no newer request has moved page since; page 1 is never
            // decremented.
            if (page > 1 && CategoryListActivity.this.page == page) {
              CategoryListActivity.this.page--;
            }
            TrStatic.Dtoast("加载失败");
        }
        @Override        public void onFinished() {
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
        }
        @Override        public void onCancelled(Callback.CancelledException cex) {
        }
    });
  }
  public void adapterList(String result){
    // adapterList reads the page field, not the request's page; getCategroy only calls it when the
    // two are equal.
    List<LunBoItemBean> list = ResultUtil.getDataList(result, LunBoItemBean.class).getDataList();

    // An empty page marks the end of the list; on page 1 it also leaves the list empty.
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



  @Override
  public void dobusiness(Context mContext, int position) {
    // Positions from the base activity are forwarded to the player presenter, when the list has one.
    if (musicPresent != null) {
      musicPresent.changeItem(position);
    }
  }
  @Override
  protected void onResume() {
    // Syncs the player presenter with the service's current index on return; any exception here is
    // swallowed so super.onResume still runs.
    try{
      if(musicService!=null){
        musicPresent.changeItem(musicService.getIndex());
      }
    }catch (Exception e){}
    super.onResume();
  }
  @Override
  protected void onDestroy() {
    Logger.d("子类销毁");
    super.onDestroy();
  }
}
