/*
 * Shows the user's saved videos as a paged, two-column grid loaded from the collectList endpoint,
 * with a four-column category grid above it. Pull-to-refresh resets page to 1 and reloads, and
 * load-more increments page and requests the next page. getRemenTuijian's callback passes each
 * response to adapterList, which either replaces or appends to collection and tells mAdapter.
 * Tapping a video item opens a video screen, while an audio item becomes a one-track play list
 * through changeItem before the mp3 screen opens. The page and noMore fields are shared by the
 * refresh listener, the request callbacks and adapterList, so a change to one of them affects all
 * three.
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
import androidx.recyclerview.widget.OrientationHelper;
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

public class CollectVideoActivity extends DActivity implements View.OnClickListener {

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    protected static SharedPreferences sharedPreferences;
    protected static SharedPreferences.Editor editor;
    public MusicPresent musicPresent;
    private Button read;
    private LinearLayout write;
    private Button ceshi;
    private TextView textView;
    private ProgressBar progressBar;
    private String tabName;
    private int CategoryId;
    /**
     * Any message, whatever its content, shows textView and hides progressBar.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    RefreshLayout refreshLayout;
    /**
     * Backing list for mAdapter; adapterList and changeItem both change it, and the positions
     * passed to changeItem index into it.
     */
    List<CollectBean> collection = new ArrayList<>();
    private RecyclerView categoryRecyclerView;
    List<LunBoItemBean> categoryCollection = new ArrayList<>();
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;

    /**
     * Most recently requested page, starting at 1; onError rolls it back by one when the request
     * for that page fails.
     */
    private int page = 1;

    /**
     * Set by adapterList when a page comes back with fewer than 20 items, and cleared only by a
     * pull-to-refresh.
     */
    private boolean noMore = false;

    private List<LunBoItemBean> mTopicDataList = new ArrayList<>();
    private String albumId;
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_collect_video);
        titleBar = "视频收藏";
        Minit(this, true);

        initCategoryRecyclerView();

        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns, laid out vertically, each item sized by its own content.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL));

        recyclerView.setEmptyMsg("没有任何视频收藏哦");
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<CollectBean>(collection) {

            @Override
            protected int getMyItemViewType(CollectBean model) {
                return R.layout.remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CollectBean model, int position, int type) {
                // When TrStatic.API_URL contains "192", the title is shown with the adapter
                // position in front, e.g. position 3 gives "3__" followed by the title.
                if (TrStatic.API_URL.indexOf("192") > -1) {
                    holder.text(R.id.remen_title, position + "__" + model.getTitle());
                } else {
                    holder.text(R.id.remen_title, model.getTitle());
                }

                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.remen_img, model.getCoverImg(), thisActivity);
                } else {
                    holder.setNormalImg(R.id.remen_img, null, thisActivity);
                }
                TrStatic.doReading(holder.viewGroup(R.id.parent), model.getTitle(), new TrStatic.OnReadClick() {
                    @Override
                    public void onClick(View v) {

                        // Collect types 1 and 1001 open a video page and type 4 plays audio; any
                        // other type only shows a toast.
                        switch (model.getCollectType()) {
                            case 1:
                            case 1001:
                                RemenBean remenBean = new RemenBean();
                                remenBean.setmId(model.getCollectId());
                                // An empty parent id falls back to the collect id, so the video
                                // page always receives a parent id.
                                if (StringUtils.isEmpty(model.getParentMId())) {
                                    remenBean.setParentMId(model.getCollectId());
                                } else {
                                    remenBean.setParentMId(model.getParentMId());
                                }
                                remenBean.setvIndex(model.getvIndex());
                                remenBean.setTitle(model.getTitle());
                                remenBean.setCoverImg(model.getCoverImg());
                                remenBean.setDetailType(model.getDetailType());
                                if (model.getCollectType() == 1001) {
                                    remenBean.setFrom("优酷");
                                }
                                if (model.getCollectType() == 1) {
                                    remenBean.setFrom("戏缘");
                                }
                                remenBean.setDetailType(model.getDetailType());
                                // Items with detailType "haokan" go to their own player, and every
                                // other detailType goes to the generic video screen.
                                if ("haokan".equals(remenBean.getDetailType())) {
                                    TrIntent.toHaokanVideo(remenBean);
                                } else {
                                    TrIntent.toVideo(remenBean);
                                }
                                break;
                            case 4:

                                // The play list and its position are stored by changeItem before
                                // the mp3 screen is started.
                                changeItem(position);
                                TrIntent.toMp3Activity();

                                break;
                            default:
                                TrStatic.Dtoast("请下载最新版本的APP");
                        }
                    }
                });

            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //下拉刷新
                page = 1;
                // Resetting page to 1 before the request lets getRemenTuijian's stale check drop
                // late responses to earlier load-more requests.
                noMore = false;
                getRemenTuijian(page);
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                //上拉加载
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Once a short page has set noMore, load-more ends at once without sending
                        // another request.
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page++;
                        getRemenTuijian(page);
                        // Load-more is finished as soon as the request is sent; onFinished in the
                        // request callback calls finishLoadMore again when the response arrives.
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });

        getRemenTuijian(page);
    }

    /**
     * Deselects every other selected item and redraws it, then, unless index was already the
     * selected item, selects index and hands its audio to the player; an index outside the list
     * returns at once.
     */
    public void changeItem(int index) {

        if (collection.size() <= index)
            return;

        // Ends as the index of the last selected item found; if that equals index the tapped item
        // is already playing and nothing is restarted.
        int tagert = -1;
        for (int i = 0; i < collection.size(); i++) {
            if (collection.get(i).isSelected()) {
                if (index != i) {
                    collection.get(i).setSelected(false);
                    mAdapter.refreshItem(collection, i);
                }

                tagert = i;

            }
        }
        if (tagert != index) {
            List<XimaMp3> list = new ArrayList<>();
            CollectBean collectBean = collection.get(index);
            // An item without a play URL only shows a toast and stays unselected, although any
            // other selected items have already been cleared.
            if (StringUtils.isEmpty(collectBean.getPlayUrl())) {
                TrStatic.Dtoast("收藏失效，请稍后再试");
                return;
            }
            collection.get(index).setSelected(true);
            XimaMp3 ximaMp3 = new XimaMp3();
            ximaMp3.setPlayUrl64(collectBean.getPlayUrl());
            ximaMp3.setTitle(collectBean.getTitle());
            // Duration and play count are fixed values here and are not taken from the collected
            // item.
            ximaMp3.setDuration(0);
            ximaMp3.setCoverLarge(collectBean.getCoverImg());
            ximaMp3.setCoverMiddle(collectBean.getCoverImg());
            ximaMp3.setPlaytimes(9876);
            ximaMp3.setmId(collectBean.getCollectId());
            ximaMp3.setFromWhere(collectBean.getDetailType());
            ximaMp3.setMp3Type(collectBean.getCollectType());
            list.add(ximaMp3);

            // The list holds exactly one track, so position 0 always points at it.
            TrStatic.putMusicList(list);
            TrStatic.putMusicPosition(0);
            startService("down", page, "ximaMp3", "", TrStatic.BASE_MP3URL, 0);

            mAdapter.refreshItem(collection, index);
        }
    }

    private BaseRecyclerAdapter<CollectBean> mAdapter;

    public void initCategoryRecyclerView() {
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Categories are laid out in four vertical columns.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
        categoryRecyclerView.setAdapter(categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryCollection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.item_collect_category;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model, int position, int type) {

                holder.text(R.id.remen_title, model.getTitle()).
                        setTextColor(getResources().getColor(R.color.blue));
                holder.text(R.id.remen_title, model.getTitle()).setTextSize(25);
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.category_img, model.getCoverImg(), thisActivity);
                } else {
                    // Items without a cover image hide the image view instead of loading an empty
                    // one.
                    holder.viewGroup(R.id.category_img).setVisibility(android.view.View.GONE);
                }
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only items whose contentType is "other" react to a click; clicks on any
                        // other type do nothing.
                        if (model.getContentType().equals("other")) {

                            String data = model.getBundleExtra();
                            try {
                                // bundleExtra is parsed as a UmengMsg, whose activity string names
                                // the class to launch and whose bundle map supplies the extras.
                                ResultBean resultBean = ResultUtil.getData(data, UmengMsg.class);
                                Intent intent = new Intent(thisActivity, Class.forName(((UmengMsg) resultBean.getData()).getActivity()));

                                Bundle extras = new Bundle();
                                // keys ending in "_int" are passed as int extras without the suffix
                                for (Map.Entry<String, String> item : ((UmengMsg) resultBean.getData()).getBundle().entrySet()) {
                                    // The check matches "_int" anywhere in the key and replace
                                    // drops every occurrence, so "count_int" with value "5"
                                    // becomes an int extra "count" = 5.
                                    if (String.valueOf(item.getKey()).indexOf("_int") > -1)
                                        extras.putInt(String.valueOf(item.getKey()).replace("_int", ""), Integer.parseInt(item.getValue()));
                                    else
                                        extras.putString(String.valueOf(item.getKey()), item.getValue());

                                }
                                intent.putExtras(extras);
                                startActivity(intent);
                            } catch (Exception e) {
                                // Malformed JSON, an unknown class name or a non-numeric int value
                                // all end here, so the click is only logged.
                                Logger.d(e);
                            }
                        }
                    }
                });
            }


        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
    }

    /* 获取视频收藏列表*/
    public void getRemenTuijian(final int page) {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/collectList");
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("fun", "1");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int flag) {
                // Drops a response for a later page that arrives after a refresh reset the field
                // to 1; e.g. page 3 requested, then a pull-to-refresh, then page 3 returns: 3 > 1
                // and the field is 1, so it is ignored.
                if (page > 1 && CollectVideoActivity.this.page == 1) {
                    return;
                }
                // A flag of 1 is applied only to the first page, and any other flag is always
                // applied.
                if (flag == 1) {
                    if (page == 1) {
                        adapterList(result, flag);
                    }

                } else {
                    adapterList(result, flag);
                }
            }

            @Override
            public void onFinished() {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls the field back only if it still equals the failed page, so the next
                // load-more retries that page; e.g. field 4 and request 4 fails gives 3, and the
                // next load-more asks for 4 again.
                if (page > 1 && CollectVideoActivity.this.page == page) {
                    CollectVideoActivity.this.page = page - 1;
                }
            }
        });
    }

    /* 解析收藏列表数据*/
    public void adapterList(String result, int flag) {
        ResultBean<CollectBean> listData = ResultUtil.getDataList(result, CollectBean.class);
        List<CollectBean> list = listData.getDataList();
        // A page of fewer than 20 items is taken as the last one: 12 items sets noMore and shows
        // the no-more footer, while 20 keeps load-more enabled.
        if (list.size() < 20) {
            noMore = true;
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        if (page == 1) {
            // The empty-list toast appears only on the first page and only when flag is 2.
            if (list.size() == 0 && flag == 2) {
                TrStatic.toasty("没有收藏的视频");
            }
            collection.clear();
            collection.addAll(list);
            // The first page replaces the list's contents; later pages append and pass just the
            // new items to loadMore.
            mAdapter.refresh(collection);
        } else {
            collection.addAll(list);
            mAdapter.loadMore(list);
        }
    }

    /**
     * Fetches the category items with fun=shoucang and shows them in the category grid.
     */
    public void getCategroy() {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/getFunCategory");
        params.addQueryStringParameter("fun", "shoucang");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int flag) {
                ResultBean<LunBoItemBean> dataList = ResultUtil.getDataList(result, LunBoItemBean.class);

                List<LunBoItemBean> list = dataList.getDataList();
                // The adapter gets the new list and the old one before categoryCollection is
                // overwritten with the new items.
                categoryAdapter.refresh(list, categoryCollection);
                categoryCollection.clear();
                categoryCollection.addAll(list);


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

    /**
     * Pages through mTopicDataList, and a null list counts as zero pages.
     */
    class VoiceStoryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mTopicDataList == null ? 0 : mTopicDataList.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String titleS = mTopicDataList.get(position).getTitle() == null ? "" : mTopicDataList.get(position).getTitle();

            View view = null;

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


    }

    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(path).into(imageView);
        }


    }
}
