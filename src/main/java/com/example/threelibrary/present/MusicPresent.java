/*
 * Abstract presenter for an audio track list that loads XimaMp3 pages from a web endpoint or from
 * the local history database and shows them in a RecyclerView. It also marks which row is playing
 * and hands the chosen track to the player service. A subclass calls initCommitView once views
 * exist; that finds the list and refresh layout, wires pull-to-refresh and load-more, builds the
 * adapter and starts the first getData. getData routes by type to getWebData, whose results pass
 * through adapterList, or to getHistory. Both paths share page, noMore, lastCreateTime and
 * collection, and they need mAdapter and refreshLayout set first. Subclasses receive status codes
 * through callback, and Destroy must be the last call because it nulls the list and views.
 */
package com.example.threelibrary.present;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.util.NumberUtils;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.TextEditTextView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 打音乐的基类presenter

public abstract class MusicPresent extends DBasePresent {

    // data
    public List<XimaMp3> collection = new ArrayList<>();
    int count = 0;
    int parent_id = 0;
    int nowitemId = -1;
    int toId = 0;
    String toUuid = "";
    String msg = "";
    // 以下是Recycleview
    int page = 1;
    /**
     * Becomes true when a web page has fewer than 20 items or a history query has fewer than 100
     * rows; load-more then stops until a refresh clears it.
     */
    private boolean noMore = false;
    /**
     * Paging cursor for history. Only rows with updated_at strictly below it are read, and after
     * each query it moves to the oldest row returned.
     */
    long lastCreateTime = System.currentTimeMillis();
    private boolean dataLoadState = false;
    /**
     * Chooses the data source in getData: TYPE_HISTORY reads the database and any other value goes
     * to the web. The value "top" also changes refreshCommitView.
     */
    public String type = "all";

    String activity_id;
    int fun;
    public String cateGoryName = "";
    public String musicUrl = "";

    public WrapRecyclerView recyclerView;
    public AdapterView.OnItemClickListener commentListener;
    public static final String TYPE_WEBDATA = "webdata";
    /**
     * Matched with equals against type, so callers must pass this exact constant to get history
     * mode.
     */
    public static final String TYPE_HISTORY = "hostory";
    public BaseMusicService msgService;

    public Integer stepPosition = 0;

    // 评论框
    public CoordinatorLayout coordinatorLayout;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private boolean keyboardListenersAttached = false;
    private ViewGroup rootLayout;
    private boolean mIsShowSoft; // 是否显示键盘
    public TextView msg_edit_tv;
    public TextEditTextView msg_edit_text;
    public Button submit;
    public ImageView ic_comment;
    private ImageView ic_comment_collect;
    private ImageView ic_comment_collected;
    public SuperTextView comment_sum;
    public LinearLayout no_comment, msg_area, more_comment, lo_share, comment_up;

    public TextView textView;
    public BaseRecyclerAdapter<XimaMp3> mAdapter;
    SmartRefreshLayout refreshLayout;
    public LoadingPopupView loading;

    public MusicPresent(BaseMusicService msgService, Activity activity, String activity_id, int fun, String type, String musicUrl) {
        super(activity);
        this.activity_id = activity_id;
        this.fun = fun;
        this.type = type;
        this.musicUrl = musicUrl;
        this.msgService = msgService;
        // Created here because getData shows it for every first-page load.
        loading = TrStatic.getLoading(activity);
    }

    /**
     * Drops references to the list, views and adapter. Afterwards getData, changeItem and the
     * adapter callbacks would dereference nulls, so nothing may run on this presenter later.
     */
    public void Destroy() {
        collection = null;
        no_comment = null;
        msg_area = null;
        more_comment = null;
        lo_share = null;
        refreshLayout = null;
        comment_up = null;
        msg_edit_tv = null;
        msg_edit_text = null;
        submit = null;
        ic_comment_collect = null;
        ic_comment_collected = null;
        mAdapter = null;
        commentListener = null;
        textView = null;
        coordinatorLayout = null;
        comment_sum = null;
        ic_comment = null;
        // Clears child views before the reference is dropped; recyclerView must be non-null at
        // this point.
        recyclerView.removeAllViews();
        recyclerView = null;

    }

    public void addHeaderView(View v){
        recyclerView.addHeaderView(v);
    }

    // ======================================================================================RECYCLEVIEW=============================================================================================

    public void onResume() {
        // Re-syncs the highlighted row with the service's current index when the screen returns.
        // Any exception is swallowed, so resuming never fails because of this.
        try {
            if (msgService != null) {
                changeItem(msgService.getIndex());
            }
        }catch (Exception e){
        }
    }

    public void getData() {
        // Only the first page shows the blocking popup; later pages rely on the refresh layout's
        // footer.
        if (page == 1) {
            loading.show();
        }
        if (TYPE_HISTORY.equals(type)) {
            getHistory();
        } else {
            getWebData();
        }
    }

    public void getWebData() {
        // The album id, page, fun and category name go as query parameters on musicUrl.
        RequestParams params = TrStatic.getParams(musicUrl);
        params.addQueryStringParameter("albumId", activity_id);
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("fun", "" + fun);
        params.addQueryStringParameter("cateGoryName", "" + cateGoryName);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // A result reported with type 1 is applied only while page is 1; any other type is
                // applied on every page.
                if (type == 1) {
                    if (page == 1) {
                        adapterList(result);
                    }
                } else {
                    adapterList(result);
                }
            }

            @Override
            public void onFinished() {
                loading.dismiss();
                // The popup is dismissed at once, but the refresh and load-more indicators finish
                // one second later on the task queue.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolling back page makes the next load-more request the same page again, and
                // finishLoadMore(false) marks the attempt as failed. A failed first page changes
                // nothing here.
                if (page > 1) {
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
    }

    /**
     * Parses the response, flags downloaded tracks, notifies the subclass, then either replaces or
     * extends collection and the adapter.
     */
    public void adapterList(String result) {
        List<XimaMp3> dataList = ResultUtil.getDataList(result, XimaMp3.class).getDataList();
        // Fewer than 20 items is treated as the last page. For example, 19 items set noMore and
        // show the no-more footer, while 20 keep load-more enabled.
        if (dataList.size() < 20) {
            noMore = true;
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        for (int i = 0; i < dataList.size(); i++) {
            XimaMp3 mp = dataList.get(i);
            DownFile downFile;
            try {
                // Each track is looked up by mId in the download database and marked hasDown when
                // found. A database error is only logged and leaves the track unmarked.
                downFile = BaseApplication.dbDown.findById(DownFile.class, mp.getmId());
                if (downFile != null) {
                    mp.setHasDown(true);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        CommenCallBackBean<XimaMp3> bean = new CommenCallBackBean<>();
        // Code 2005 goes out after every parsed web page, and code 2004 follows when the first
        // page is empty. The same bean object is reused for both.
        bean.setCallBackType(2005);
        callback(bean);

        if (page == 1) {
            if (dataList.size() == 0) {
                bean.setCallBackType(2004);
                callback(bean);
            }
            // The first page replaces the contents; later pages append to collection and pass only
            // the new items to loadMore.
            collection.clear();
            collection.addAll(dataList);
            mAdapter.refresh(collection);
        } else {
            collection.addAll(dataList);
            mAdapter.loadMore(dataList);
        }
    }

    /**
     * Runs the query synchronously on the calling thread and converts each History row into an
     * XimaMp3 for the shared adapter.
     */
    public void getHistory() {
        List<History> list = new ArrayList<>();
        String sql;
        try {
            // Selects rows whose uuid is the current one or -1, with hType 4, yuliu2 4 and yuliu1
            // 'normal', older than lastCreateTime, newest first, at most 100.
            sql = "select * from history where (uuid = '" + TrStatic.getUuid() + "' or uuid = " + -1 + ") " +
                    "  and hType = " + 4 + " and yuliu2 = " + 4 + " and yuliu1 = '" + "normal" + "' " +
                    " and   updated_at < " + lastCreateTime + " order by updated_at DESC limit 100";
            Cursor cursor = BaseApplication.dbHistory.execQuery(sql);
            list = new History().getList(cursor);
            if (list.size() > 0) {
                // Because rows are ordered by updated_at descending, the last row is the oldest.
                // If it has updated_at 1000, the next page asks for updated_at < 1000.
                lastCreateTime = list.get(list.size() - 1).getUpdated_at();
            }
            List<XimaMp3> xList = new ArrayList<>();
            for (History history : list) {
                XimaMp3 xima = new XimaMp3();
                xima.setPlayUrl64(history.getUrl());
                xima.setTitle(history.getTitle());
                xima.setCoverMiddle(history.getCoverImg());
                xima.setCoverLarge(history.getCoverImg());
                xima.setPlaytimes(1);
                xima.setCreatedAt(history.getUpdated_at() + "");
                xima.setSelected(false);
                try {
                    // A parse failure skips the rest of this block. If the category does not
                    // parse, the duration is not set either and both stay at their defaults.
                    xima.setMp3Type(Integer.parseInt(history.getCateGory()));
                    xima.setDuration(Integer.parseInt(history.getDuration()));
                } catch (Exception e) {
                }
                xima.setmId(history.getmId());
                xima.setFromWhere(history.fromWhere);

                xList.add(xima);
            }

            // Fewer than 100 rows, the query limit, means history is exhausted.
            if (list.size() < 100) {
                noMore = true;
            }
            if (page == 1) {
                collection.clear();
                collection.addAll(xList);
                mAdapter.refresh(xList);
                refreshLayout.finishLoadMore();
            } else {
                collection.addAll(xList);
                mAdapter.loadMore(xList);
                refreshLayout.finishLoadMore();
            }

            // The refresh indicator and popup are closed here on success; on a database error only
            // the popup is dismissed.
            refreshLayout.finishRefresh();
            loading.dismiss();

        } catch (DbException e) {
            e.printStackTrace();
            loading.dismiss();
        }
    }

    /**
     * Receives status beans from adapterList: 2005 after each web page and 2004 when the first
     * page is empty.
     */
    protected abstract void callback(CommenCallBackBean bean);

    public void setRefreshLayout(SmartRefreshLayout mRefreshLayout) {
        this.refreshLayout = mRefreshLayout;
    }

    public void setRecyclerView(WrapRecyclerView recycleView) {
        this.recyclerView = recycleView;
    }

    public void initCommitView() {

        // Uses a list injected through setRecyclerView if present; otherwise it tries the
        // musiclist_recyclerview id, then the recyclerView id.
        if (recyclerView == null) {
            recyclerView = $(R.id.musiclist_recyclerview);
            if (recyclerView == null) {
                recyclerView = $(R.id.recyclerView);
            }
        }

        if (refreshLayout == null) {
            refreshLayout = $(R.id.musiclist_refreshlayout);
            if (refreshLayout == null) {
                refreshLayout = $(R.id.refreshLayout);
            }
        }

        // With fun equal to 3, pull-to-refresh is disabled. This runs before the null check below,
        // so a refresh layout must have been found by then.
        if (fun == 3) {
            refreshLayout.setEnableRefresh(false);
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onRefresh(final RefreshLayout refreshlayout) {
                    // Refresh restarts paging from scratch: first page, noMore cleared and the
                    // history cursor reset to now.
                    page = 1;
                    noMore = false;
                    lastCreateTime = System.currentTimeMillis();
                    getData();
                    refreshlayout.setNoMoreData(false);
                }

                @Override
                public void onLoadMore(final RefreshLayout refreshlayout) {
                    // Runs on the layout's message queue. When noMore is set it only shows the
                    // no-more footer; otherwise page is incremented and a fetch happens only if
                    // collection already holds items.
                    refreshlayout.getLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (noMore) {
                                refreshlayout.finishLoadMoreWithNoMoreData();
                            } else {
                                page++;
                                if (collection.size() > 0) {
                                    getData();
                                }
                            }
                        }
                    }, 0);
                }
            });
        }


        // 这个是要显示全部历史评论的按钮
        View mFootView = LayoutInflater.from(context).inflate(R.layout.comment_item_footer, null);
        mFootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (more_comment != null) {
            more_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        if (no_comment != null) {
            // Tapping the empty-comment view focuses the input box and toggles the soft keyboard,
            // which requires msg_edit_text to be set.
            no_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msg_edit_text.setFocusable(true);
                    msg_edit_text.setFocusableInTouchMode(true);
                    msg_edit_text.requestFocus();
                    InputMethodManager imm = (InputMethodManager) msg_edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }


        // RECYCLEVIEW初始化
        if (recyclerView != null) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // A staggered grid with one column lays rows out as a plain vertical list.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }
        if (recyclerView != null) {
            // An adapter prepared before this call is reused; otherwise a default one is built
            // over collection.
            if (mAdapter != null) {
                recyclerView.setAdapter(mAdapter);
            } else {
                recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<XimaMp3>(collection) {
                    @Override
                    protected int getMyItemViewType(XimaMp3 t) {
                        return R.layout.listitem_mp3_xima_detail;
                    }

                    @Override
                    protected void onBindViewHolder(final SmartViewHolder holder, final XimaMp3 model, final int dataPosition, final int viewPositon) {
                        holder.text(R.id.item_title, model.title);

                        // A zero duration hides the time icon and blanks the time text.
                        if (model.getDuration() == 0) {
                            holder.viewGroup(R.id.img_litte_time).setVisibility(View.GONE);
                            holder.text(R.id.little_time, "");
                        } else {
                            String secondTime = TimeUtils.getSecontTime(model.getDuration());
                            holder.text(R.id.little_time
                                    , secondTime);
                        }

                        // A play count formatted as "0" is shown as "--" instead.
                        if ("0".equals(NumberUtils.getWan(model.getPlaytimes()))) {
                            holder.text(R.id.playtimes, "--");
                        } else {
                            holder.text(R.id.playtimes, NumberUtils.getWan(model.getPlaytimes()));
                        }
                        // This value is overwritten below with dataPosition + 1, so the visible
                        // index is one-based; for example, the first row shows "1".
                        holder.text(R.id.index, dataPosition + "");

                        // The selected row shows the playing animation in place of its index and
                        // colors its title; other rows show the index with a black title.
                        if (model.isSelected()) {
                            holder.imageGif(R.id.playing, R.drawable.playing, context).setVisibility(View.VISIBLE);
                            holder.text(R.id.index, (dataPosition + 1) + "").setVisibility(View.GONE);
                            holder.text(R.id.item_title, model.title).setTextColor(context.getResources().getColor(R.color.ximalaya));
                        } else {
                            holder.imageGif(R.id.playing, R.drawable.playing, context).setVisibility(View.GONE);
                            holder.text(R.id.index, (dataPosition + 1) + "").setVisibility(View.VISIBLE);
                            holder.text(R.id.item_title, model.title).setTextColor(context.getResources().getColor(R.color.black));
                        }
                        String date;
                        try {
                            date = TimeUtils.stampToDate(model.getCreatedAt());
                            // Only the first two dash-separated parts of the formatted date are
                            // shown. Any failure, such as a missing or unparsable createdAt, shows
                            // "--:--".
                            holder.text(R.id.date, date.split("-")[0] + "-" + date.split("-")[1]);
                        } catch (Exception e) {
                            holder.text(R.id.date, "--:--");
                        }

                        // Tapping a row makes it the playing item through changeItem, then opens
                        // the player screen.
                        TrStatic.doReading(holder.viewGroup(R.id.parent), model.getName(), new TrStatic.OnReadClick() {
                            @Override
                            public void onClick(View view) {
                                changeItem(dataPosition);
                                TrIntent.toMp3Activity();
                            }
                        });
                    }
                });
            }

        }
        // The first load starts only after the list, refresh listeners and adapter are in place,
        // since adapterList and getHistory use them.
        getData();
    }

    /**
     * Selects row i for playback. An index past the end returns early; for example, with 3 items,
     * i = 3 does nothing.
     */
    public void changeItem(int i) {
        if (collection.size() < i + 1) {
            return;
        }
        // The copy is shallow, so clearing the flag on its items also clears it on the same
        // objects in collection.
        List<XimaMp3> templist = new ArrayList<>(collection);
        int k = -1;
        for (int j = 0; j < templist.size(); j++) {
            if (templist.get(j).isSelected()) {
                if (i != j) {
                    templist.get(j).setSelected(false);
                    mAdapter.refreshItem(templist, j);
                }
                // k ends as the index of the last selected row, or -1 when none was selected.
                k = j;
            }
        }

        // If i was already selected, nothing is restarted. Otherwise the list and position are
        // stored, the service starts at i with the current page, and the row is redrawn.
        if (k != i) {
            collection.get(i).setSelected(true);
            TrStatic.putMusicList(collection);
            TrStatic.putMusicPosition(i);
            baseActivity.startService(activity_id, page, "ximaMp3", "", musicUrl, i);
            mAdapter.refreshItem(collection, i);
        }
    }

    public void refreshCommitView() {
        // Only for type "top". When there are more than three items, the one at index 3 is removed
        // and more_comment is shown; an empty list shows no_comment. Both views must be set.
        if (type.equals("top")) {
            if (collection.size() > 3) {
                collection.remove(3);
                more_comment.setVisibility(View.VISIBLE);
            }
            if (collection.size() == 0) {
                no_comment.setVisibility(View.VISIBLE);
            }

        }
    }
}
