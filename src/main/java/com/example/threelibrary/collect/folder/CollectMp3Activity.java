/*
 * Shows the user's collected items from the paged "collectList" endpoint (queried with fun=4) as a
 * one-column list with pull-to-refresh and load-more. It also sets up a four-column category grid
 * whose tiles can open activities named in server data. getRemenTuijian fetches one page,
 * adapterList replaces or appends to collection, and the refresh listener drives the shared page
 * and noMore fields. Tapping a type-4 item calls changeItem, which marks it selected, rebuilds the
 * whole list as XimaMp3 entries stored in TrStatic with the tapped position, and starts the
 * service before the player opens; type-1 items open a video screen instead.
 */
package com.example.threelibrary.collect.folder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.present.MusicPresent;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * page and noMore are shared by the refresh listener, the request callbacks and adapterList, so
 * their order of updates decides whether a reply replaces or extends the list.
 */
public class CollectMp3Activity extends DActivity implements View.OnClickListener {
    private LinearLayout write;


    private Button read;
    private Button ceshi;
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    public static final String INTENT_INT_POSITION = "intent_int_position";
    private int CategoryId;

    protected static SharedPreferences sharedPreferences;
    protected static SharedPreferences.Editor editor;
    private Handler mHandler;
    private String name;
    private String tabName;
    private String albumId;
    private ProgressBar progressBar;
    private TextView textView;
    private RecyclerView categoryRecyclerView;


    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    public MusicPresent musicPresent;
    private BaseRecyclerAdapter<CollectBean> mAdapter;
    /**
     * Holds every collected item loaded so far, in server order; changeItem indexes it with
     * adapter positions, so it must stay in step with what mAdapter shows.
     */
    List<CollectBean> collection = new ArrayList<>();
    RefreshLayout refreshLayout;
    List<LunBoItemBean> categoryCollection = new ArrayList<>();
    /**
     * Number of the last page requested: starts at 1, goes back to 1 on refresh, goes up on
     * load-more and goes back down if that request fails.
     */
    private int page = 1;
    /**
     * Set once a page returns fewer than 20 items; load-more then ends without a request until a
     * refresh clears it.
     */
    private boolean noMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_mp3);

        titleBar = "Mp3收藏";
        Minit(this,true);
        initCategoryRecyclerView();

        WrapRecyclerView xRecyclerView = findViewById(R.id.recyclerView);
        xRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a single span lays items out as a plain vertical list.
        xRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        xRecyclerView.setEmptyMsg("没有任何Mp3收藏哦");
        mAdapter = new BaseRecyclerAdapter<CollectBean>(collection) {
            @Override
            protected int getMyItemViewType(CollectBean model) {
                return R.layout.item_collect;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final CollectBean model, final int position, int viewPosition) {
                // When the API URL contains "192", each title gets its adapter position as a
                // prefix, e.g. position 3 with title "Song" shows "3__Song".
                if(TrStatic.API_URL.indexOf("192")>-1){
                    holder.text(R.id.my_topic_title_text,position+"__"+model.getTitle());
                }else {
                    holder.text(R.id.my_topic_title_text,model.getTitle());
                }
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.my_topic_image, model.getCoverImg(), thisActivity);
                } else {
                    holder.setNormalImg(R.id.my_topic_image, null, thisActivity);
                }

                // Maps the numeric collect type to a label: 1, 1001, 4, 3 and 2 each get their own
                // text and any other value shows "--".
                if (model.getCollectType() == 1) {
                    holder.text(R.id.my_topic_type,"视频");
                }else  if (model.getCollectType() == 1001) {
                    holder.text(R.id.my_topic_type,"网络视频");
                }else  if (model.getCollectType() == 4) {
                    holder.text(R.id.my_topic_type,"音乐");
                }else  if (model.getCollectType() == 3) {
                    holder.text(R.id.my_topic_type,"文章");
                }else  if (model.getCollectType() == 2) {
                    holder.text(R.id.my_topic_type,"圈子");
                }else {
                    holder.text(R.id.my_topic_type,"--");
                }

                // The click handler is passed to TrStatic.doReading together with the row's parent
                // view and title.
                TrStatic.doReading(holder.viewGroup(R.id.parent), model.getTitle(), new TrStatic.OnReadClick() {
                    @Override
                    public void onClick(View view) {
                        int collectType = model.getCollectType();
                        // Only types 4 and 1 navigate; every other type, including 1001, 2 and 3,
                        // reaches the default branch and shows the update prompt.
                        switch (collectType){
                            case 4:{
                                // An audio entry without a play URL is not queued, so the click
                                // stops with a toast before any selection or playlist change.
                                if(StringUtils.isEmpty(model.getPlayUrl())){
                                    TrStatic.Dtoast("收藏失效，请稍后再试");
                                    return;
                                }
                                // changeItem runs before the player is opened so the playlist and
                                // position are already stored in TrStatic.
                                changeItem(position);
                                TrIntent.toMp3Activity();
                                break;
                            }
                            case 1:{
                                RemenBean remember = new RemenBean();
                                remember.setmId(model.getCollectId());
                                // When the item has no parent id, its own collect id is used as
                                // the parent id.
                                if (StringUtils.isEmpty(model.getParentMId())) {
                                    remember.setParentMId(model.getCollectId());
                                } else {
                                    remember.setParentMId(model.getParentMId());
                                }
                                remember.setvIndex(model.getvIndex());
                                remember.setTitle(model.getTitle());
                                remember.setCoverImg(model.getCoverImg());
                                if (model.getCollectType() == 1001) {
                                    remember.setFrom("优酷");
                                }
                                if (model.getCollectType() == 1) {
                                    remember.setFrom("戏缘");
                                }
                                remember.setDetailType(model.getDetailType());
                                TrIntent.toVideo(remember);
                                break;
                            }

                            default:
                                TrStatic.Dtoast("请下载最新版本的APP");
                                break;

                        }


                    }
                });

            }
        };
        xRecyclerView.setAdapter(mAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Paging is reset before fetching so adapterList sees page 1 and replaces the list
                // instead of appending.
                page = 1;
                noMore = false;
                getRemenTuijian(page);
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Posting with zero delay runs the check later on the layout's message queue
                // rather than inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              if (noMore) {
                                                                  refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                                                                  return;
                                                              }
                                                              // page is advanced before the request; onError moves
                                                              // it back if this page fails, so the next load-more
                                                              // asks for the same page again.
                                                              page++;
                                                              getRemenTuijian(page);
                                                              // The load-more spinner is closed right away here,
                                                              // and onFinished closes it again when the request
                                                              // ends.
                                                              refreshLayout.finishLoadMore();
                                                          }
                                                      }
                        , 0);
            }
        });



        // Initial load of the first page.
        getRemenTuijian(page);

    }

    /**
     * Makes position the only selected item and, if it was not already selected, stores the whole
     * list as the music list. Example: with item 2 selected and position 5 tapped, item 2 is
     * cleared and refreshed and selectPosition becomes 2, so item 5 is selected, the list is
     * rebuilt and the service started. Tapping 5 again leaves selectPosition at 5 and nothing more
     * happens.
     */
    public void changeItem(int position) {
        // Positions past the end of the list are ignored.
        if( collection.size() <= position){
            return;
        }
        int selectPosition = -1;
        // If several items are marked selected, all but position are cleared and selectPosition
        // ends as the last selected index found.
        for (int i = 0; i < collection.size(); i++) {
            if (collection.get(i).isSelected()) {
                if (position != i) {
                    collection.get(i).setSelected(false);
                    mAdapter.refreshItem(collection, i);
                }
                selectPosition = i;
            }
        }
        if (selectPosition != position) {
            collection.get(position).setSelected(true);

            // Every collected item is converted, not just audio ones, so the stored music position
            // matches the adapter position; duration is set to 0 and play count to a fixed 9876.
            List<XimaMp3> my_list = new ArrayList<>();
            for (CollectBean collectBean:collection){
                XimaMp3 myMusic = new XimaMp3();

                myMusic.setPlayUrl64(collectBean.getPlayUrl());
                myMusic.setTitle(collectBean.getTitle());
                myMusic.setDuration(0);
                myMusic.setCoverLarge(collectBean.getCoverImg());
                myMusic.setCoverMiddle(collectBean.getCoverImg());
                myMusic.setPlaytimes(9876);
                myMusic.setmId(collectBean.getCollectId());
                myMusic.setFromWhere(collectBean.getDetailType());
                myMusic.setMp3Type(collectBean.getCollectType());
                my_list.add(myMusic);
            }
            TrStatic.putMusicList(my_list);
            TrStatic.putMusicPosition(position);

            // The service gets the current page and the tapped position together with the MP3 base
            // URL.
            startService("down", page, "ximaMp3", "", TrStatic.BASE_MP3URL, position);
            mAdapter.refreshItem(collection, position);
        }
    }


    public void initCategoryRecyclerView() {

        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Four columns for the category tiles.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryCollection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.item_collect_category;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final LunBoItemBean model, int position, int viewPosition) {
                // The title is set twice on the same view, first to colour it blue and then to set
                // its size to 25.
                holder.text(R.id.remen_title, model.getTitle()).setTextColor(getResources().getColor(R.color.blue));
                holder.text(R.id.remen_title, model.getTitle()).setTextSize(25);
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.category_img, model.getCoverImg(), thisActivity);
                } else {
                    // With no cover the image view is hidden rather than left empty.
                    holder.viewGroup(R.id.category_img).setVisibility(View.GONE);
                }

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only tiles whose content type is "other" react; their bundleExtra is
                        // parsed as a UmengMsg that names the activity class and its extras.
                        if (model.getContentType().equals("other")) {
                            String bundleExtra = model.getBundleExtra();
                            try {
                                ResultBean<UmengMsg> objectResultBean = ResultUtil.getData(bundleExtra, UmengMsg.class);
                                Intent intent = new Intent(thisActivity, Class.forName(objectResultBean.getData().getActivity()));
                                Bundle bundle = new Bundle();
                                for (Map.Entry<String, String> varEntry : objectResultBean.getData().getBundle().entrySet()) {
                                    // Keys containing "_int" are stored as ints with that text
                                    // removed, e.g. "id_int" with "5" becomes putInt("id", 5);
                                    // every other key is stored as a string.
                                    if (String.valueOf(varEntry.getKey()).indexOf("_int") > -1) {
                                        bundle.putInt(String.valueOf(varEntry.getKey()).replace("_int", ""), Integer.parseInt(varEntry.getValue()));
                                    } else {
                                        bundle.putString(String.valueOf(varEntry.getKey()), varEntry.getValue());
                                    }
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                });
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
    }


    @Override
    public void onClick(View v) {
        v.getId();
        Intent intent = new Intent();
    }


    /**
     * Requests one page of collected items with fun=4; the requested page is captured so the
     * callbacks can compare it with the field, which may have changed by the time the reply
     * arrives.
     */
    public void getRemenTuijian(final int page) {

        RequestParams params = TrStatic.getParams(TrStatic.API + "/" + "collectList");
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("fun", "4");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int flag) {
                // A reply for a later page that arrives after a refresh has reset page to 1 is
                // dropped, so old data is not appended to the new first page.
                if (page > 1 && CollectMp3Activity.this.page == 1) {
                    return;
                }
                // With flag 1, only a first-page reply is applied; with any other flag, the reply
                // is applied for every page.
                if (flag == 1) {
                    if (page == 1) {
                        adapterList(result);
                    }
                } else {
                    adapterList(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the load-more increment only if page still equals the failed page, e.g.
                // page 3 fails while the field is 3, so it becomes 2 and the next load-more
                // retries 3.
                if (page > 1 && CollectMp3Activity.this.page == page) {
                    CollectMp3Activity.this.page = page - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Both spinners are closed however the request ends.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Decides between replacing and appending from the page field, not from the page that was
     * requested.
     */
    public void adapterList(String result) {
        ResultBean<CollectBean> objectResultBean = ResultUtil.getDataList(result, CollectBean.class);
        List<CollectBean> list = objectResultBean.getDataList();
        // 20 is treated as a full page, so a shorter page, including an empty one, marks the end
        // and turns off further load-more.
        if (list.size() < 20)
        {
            noMore = true;
            refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
        }else {
            refreshLayout.setEnableLoadMore(true);
        }
        if (page == 1) {
            int size = list.size();
            collection.clear();
            collection.addAll(list);
            mAdapter.refresh(collection);
        } else {
            // The new items are added both to collection and to the adapter.
            collection.addAll(list);
            mAdapter.loadMore(list);
        }
    }

    /**
     * Fetches category tiles for fun=shoucang, passes them to the category adapter and then copies
     * them into categoryCollection.
     */
    public void getCategroy() {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/" + "getFunCategory");
        params.addQueryStringParameter("fun", "shoucang");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int flag) {
                ResultBean<LunBoItemBean> objectResultBean = ResultUtil.getDataList(result, LunBoItemBean.class);
                List<LunBoItemBean> list = objectResultBean.getDataList();
                categoryAdapter.refresh(list, categoryCollection);
                categoryCollection.clear();
                categoryCollection.addAll(list);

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
     * On any message, shows textView and hides progressBar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };


    /**
     * Center-crops the image and passes the path object directly to Glide for loading.
     */
    private class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context)
                    .load(path)
                    .into(imageView);
        }
    }

    /**
     * Pager adapter over mTopicDataList; getItemPosition returns POSITION_NONE, so every page is
     * rebuilt on notifyDataSetChanged.
     */
    class VoiceStoryAdapter extends PagerAdapter {

        public VoiceStoryAdapter() {
            super();
        }

        @Override
        public int getCount() {

            // A null or empty list gives zero pages.
            return mTopicDataList == null ? 0 : mTopicDataList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String title_text =  mTopicDataList.get(position).getTitle() == null ? "" : mTopicDataList.get(position).getTitle();
            View view = null;
            switch (title_text) {
                case "":{
                    break;
                }
                default:{
                    break;

                }
            }

            container.addView(view);
            return null;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the object stored for that page, which must be a View.
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is matched to its view by identity.
            return view == object;
        }
    }

    /**
     * Pages for VoiceStoryAdapter; the list starts empty.
     */
    private List<LunBoItemBean> mTopicDataList = new ArrayList<>();


}
