/*
 * Presents a paged list of audio items, loaded either from the local history database or from a
 * web endpoint, in a recycler list with pull-to-refresh and load-more. The fields page,
 * collection, noMore and lastCreateTime are shared by both loaders, the refresh listener and the
 * adapter, so each load either replaces or extends collection depending on page. The caller sets
 * type, noRefresh and optionally the views, then calls initCommitView, which wires the list and
 * starts the first load. Tapping a row goes through changeItem, which moves the selection mark,
 * stores the list and position through TrStatic, and starts playback through baseActivity.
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

public abstract class MusicPresentForIndex extends DBasePresent {
    public         BaseRecyclerAdapter<XimaMp3> mAdapter;
    public AdapterView.OnItemClickListener commentListener;
    public TextView textView;
    public           ImageView ic_comment;
    public           SuperTextView comment_sum;
    /**
     * getData compares type against this constant; any other value of type, including the default
     * "all", loads from the web.
     */
    public static final String      TYPE_HISTORY     = "hostory";
    public static final String      TYPE_WEBDATA     = "webdata";
    public LoadingPopupView loading;
    String activity_id;
    int fun;
    public           LinearLayout  msg_area;
    public           LinearLayout  more_comment;
    public           LinearLayout  lo_share;
    public           TextView  msg_edit_tv;
    public           TextEditTextView msg_edit_text;
    public           LinearLayout  no_comment;
    public           CoordinatorLayout coordinatorLayout;
    public           LinearLayout      comment_up;
    public           Button            submit;

    public BaseMusicService msgService;
    public WrapRecyclerView recyclerView;
    SmartRefreshLayout      refreshLayout;

    /**
     * The loading popup is created once here and reused by every page load.
     */
    public MusicPresentForIndex(BaseMusicService msgService, Activity mContext,
                                String activity_id, int fun, String type, String musicUrl) {
        super(mContext);
        this.activity_id = activity_id;
        this.fun         = fun;
        this.type        = type;
        this.musicUrl    = musicUrl;
        this.msgService  = msgService;
        loading          = TrStatic.getLoading(mContext);
    }

    /**
     * Releases views and the adapter; recyclerView must still be set here, since removeAllViews is
     * called on it without a null check.
     */
    public void Destroy() {
        collection         = null;
        no_comment         = null;
        msg_area           = null;
        more_comment       = null;
        lo_share           = null;
        refreshLayout      = null;
        comment_up         = null;
        msg_edit_tv        = null;
        msg_edit_text      = null;
        submit             = null;
        ic_comment_collect = null;
        ic_comment_collected= null;
        mAdapter           = null;
        commentListener    = null;
        textView           = null;
        coordinatorLayout  = null;
        comment_sum        = null;
        ic_comment         = null;
        recyclerView.removeAllViews();
        recyclerView  = null;
    }

    /**
     * Requires recyclerView to be set, either through setRecyclerView or by initCommitView.
     */
    public void addHeaderView(View headerView) {
        recyclerView.addHeaderView(headerView);
    }

    int count = 0;
    int parent_id = 0;
    int nowitemId = -1;
    int toId = 0;
    String toUuid = "";
    String msg = "";
    int page = 1;
    public List<XimaMp3> collection = new ArrayList<>();

    /**
     * Call before initCommitView: that method reads noRefresh once to decide whether to install
     * the refresh listener, and both loaders skip every refreshLayout call while it is true.
     */
    public void setNoRefresh(boolean noRefresh) {
        this.noRefresh = noRefresh;
    }

    /**
     * Re-applies the service's current index as the selection; any exception, such as an index the
     * list cannot hold, is swallowed.
     */
    public void onResume() {
        try {
            if (msgService!=null)
            changeItem(msgService.getIndex());
        }catch (Exception e){

        }
    }

    public void getData() {
        // The popup is shown only for the first page, so load-more pages fetch without a blocking
        // spinner.
        if (page == 1) loading.show();
        if (TYPE_HISTORY.equals(type))
            getHistory();
        else getWebData();
    }

    public void getWebData() {
        // The request carries the current page, so page must already be advanced or reset by the
        // caller before this runs.
        RequestParams params = TrStatic.getParams(musicUrl);
        params.addQueryStringParameter("albumId", activity_id);
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("fun", "" + fun);
        params.addQueryStringParameter("cateGoryName", "" + cateGoryName);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String data, int code) {
                // With code 1, only the first page is passed on to adapterList; any other code
                // passes data on for every page.
                if (code == 1) {
                    if (page == 1) {
                        adapterList(data);
                    }
                } else adapterList(data);
            }

            @Override
            public void onFinished() {
                loading.dismiss();
                // Refresh and load-more indicators are finished one second later; the null check
                // covers a presenter whose refreshLayout was cleared by Destroy in the meantime.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(refreshLayout!=null){
                            if (noRefresh) return;
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    
                    }
                }, 1000);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps page back after a failed load, so the next load-more asks for the same
                // page again, e.g. a failed page 3 leaves page at 2 and the next load-more raises
                // it back to 3.
                if (page > 1) page--;
            }
        });
    }

    /**
     * Receives type 2005 after each parsed web page and, in addition, type 2004 when the first
     * page is empty.
     */
    protected abstract void callback(CommenCallBackBean callBack);

    public void adapterList(String data) {
        List<XimaMp3>     list     = ResultUtil.getDataList(data, XimaMp3.class).getDataList();
        // A page of fewer than 20 items marks the end, e.g. 12 items sets noMore and shows the
        // no-more-data footer; a full page keeps load-more enabled.
        if (list.size() < 20) {
            noMore = true;
            if (!noRefresh) refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            if (!noRefresh) refreshLayout.setEnableLoadMore(true);
        }
        // mark items that are already downloaded
        for (int i = 0; i < list.size(); i++) {
            XimaMp3  bean = list.get(i);
            DownFile down = null;
            try {
                // An item counts as downloaded when a DownFile row exists under its mId; a
                // database error is printed and leaves that item unmarked.
                down = BaseApplication.dbDown.findById(DownFile.class, bean.getmId());
                if (down != null) {
                    bean.setHasDown(true);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // The same bean is sent twice on an empty first page, first with type 2005 and then with
        // its type changed to 2004.
        CommenCallBackBean callBackBean = new CommenCallBackBean();
        callBackBean.setCallBackType(2005);
        callback(callBackBean);
        // The first page replaces collection and the adapter contents; later pages append, and the
        // adapter receives only the new items.
        if (page == 1) {
            if (list.size() == 0) {
                callBackBean.setCallBackType(2004);
                callback(callBackBean);
            }
            collection.clear();
            collection.addAll(list);
            mAdapter.refresh(collection);
        } else {
            collection.addAll(list);
            mAdapter.loadMore(list);
        }

    }

    /**
     * Upper bound on updated_at for the history query, so rows touched after the first page do not
     * shift the offsets of later pages; reset on pull-to-refresh.
     */
    long                       lastCreateTime   = System.currentTimeMillis();
    private boolean            dataLoadState    = false;
    /**
     * Set by either loader when a page comes back short, checked by load-more, and cleared on
     * pull-to-refresh.
     */
    private boolean            noMore           = false;
    public String            type         = "all";
    public String            cateGoryName = "";
    public String            musicUrl     = "";
    public boolean           noRefresh    = false;
    public Integer                  stepPosition = 0;

    public void getHistory() {

        List<History> webDataAll = new ArrayList<>();
        try {
            // Selects history rows of the current uuid or of uuid -1 that match the fixed hType,
            // yuliu1 and yuliu2 values, newest first, 100 per page; page 3 reads offset 200.
            String sql     = "select * from history where (uuid = '" + TrStatic.getUuid()
                    + "' or uuid = -1)   and hType = 4 and yuliu2 = 4 and yuliu1 = 'normal'  and   updated_at < "
                    + lastCreateTime + " order by updated_at DESC limit 100 offset " + ((page - 1) * 100);
            Cursor                cursor  = BaseApplication.dbHistory.execQuery(sql);
            webDataAll = new History().getList(cursor);
            List<XimaMp3>        temp    = new ArrayList<>();
            for (History history : webDataAll) {
                XimaMp3 mp3 = new XimaMp3();
                mp3.setPlayUrl64(history.getUrl());
                mp3.setTitle(history.getTitle());
                mp3.setCoverMiddle(history.getCoverImg());
                mp3.setCoverLarge(history.getCoverImg());
                // History rows carry no play count, so each gets 1.
                mp3.setPlaytimes(1);
                mp3.setCreatedAt(history.getUpdated_at() + "");
                mp3.setSelected(false);
                // Both parses share one catch, so a category that fails to parse also leaves the
                // duration unset.
                try {
                    mp3.setMp3Type(Integer.parseInt(history.getCateGory()));
                    mp3.setDuration(Integer.parseInt(history.getDuration()));
                } catch (Exception e) {

                }
                mp3.setmId(history.getmId());
                mp3.setFromWhere(history.fromWhere);
                temp.add(mp3);
            }
            // Fewer than 100 rows means the history is exhausted.
            if (webDataAll.size() < 100) noMore = true;
            if (page == 1) {
                collection.clear();
                collection.addAll(temp);
                // On the first page the adapter is given the new list itself, while collection
                // holds a separate copy of the same items.
                mAdapter.refresh(temp);
                if (!noRefresh) refreshLayout.finishLoadMore();
            } else {
                collection.addAll(temp);
                mAdapter.loadMore(temp);
                if (!noRefresh) refreshLayout.finishLoadMore();
            }

            if (!noRefresh) refreshLayout.finishRefresh();
            loading.dismiss();

        } catch (DbException e) {
            e.printStackTrace();
            loading.dismiss();
        }

    }

    /**
     * Returns at once when position is at or past the end of collection.
     */
    public void changeItem(int position) {
        if(collection.size()<position+1){
            return;
        }
        // The copy holds the same item objects, so clearing a flag through list also clears it in
        // collection.
        List<XimaMp3> list       = new ArrayList<>(collection);
        int           selectPpsp = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                if (position != i) {
                    list.get(i).setSelected(false);
                    mAdapter.refreshItem(list,i);
                }
                // Records the index of the selected item; if more than one is selected, the last
                // one wins.
                selectPpsp = i;
            }
        }
        // Reselecting the row that is already selected does nothing, so playback is not restarted;
        // e.g. with row 2 selected, tapping row 5 clears row 2, selects row 5, stores list and
        // position, and starts the service.
        if (selectPpsp != position) {
            collection.get(position).setSelected(true);
            TrStatic.putMusicList(collection);
            TrStatic.putMusicPosition(position);
            baseActivity.startService(activity_id, page, "ximaMp3", "", musicUrl, position);
            mAdapter.refreshItem(collection,position);
        }
    }


    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void setRecyclerView(WrapRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private ViewGroup                   rootLayout;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private boolean                                 mIsShowSoft;
    private ImageView ic_comment_collect;
    private ImageView ic_comment_collected;


    private boolean keyboardListenersAttached = false;
    public void initCommitView() {
        // Views set through the setters are kept; otherwise the first id is tried and the second
        // is used when that lookup returns null.
        if (recyclerView == null) {
            recyclerView = (WrapRecyclerView) $(R.id.musiclist_recyclerview);
            if (recyclerView == null) {
                recyclerView = (WrapRecyclerView) $(R.id.recyclerView);
            }
        }
        if (refreshLayout == null) {
            refreshLayout = (SmartRefreshLayout) $(R.id.musiclist_refreshlayout);
            if (refreshLayout == null) {
                refreshLayout = (SmartRefreshLayout) $(R.id.refreshLayout);
            }
        }
        // For fun 3 pull-to-refresh is turned off while load-more stays on.
        if (fun==3){
            if (refreshLayout!=null&&!noRefresh) {
                refreshLayout.setEnableRefresh(false);
            }
        }
        if (refreshLayout!=null) {
            if (noRefresh) {
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableOverScrollDrag(true);
            }
            if (!noRefresh) {
                refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshLayout) {
                        // A refresh restarts at page 1 with a new time cutoff and clears noMore
                        // before fetching, then clears the layout's no-more-data state.
                        page           = 1;
                        lastCreateTime = System.currentTimeMillis();
                        noMore         = false;
                        getData();
                        if (!noRefresh) refreshLayout.setNoMoreData(false);
                    }

                    @Override
                    public void onLoadMore(final RefreshLayout refreshLayout) {
                        if (noRefresh) return;
                        refreshLayout.getLayout().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (noMore) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                                } else {
                                    // page is raised even when collection is empty, but a fetch
                                    // only happens when there are already items.
                                    page++;
                                    int size = collection.size();
                                    if (size > 0) {
                                        getData();
                                    }
                                }
                            }
                        }, 0);
                    }
                });
            }

        }

        View footView = LayoutInflater.from(context).inflate(R.layout.comment_item_footer, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footView.setLayoutParams(layoutParams);
        if (more_comment != null) {
            more_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if (no_comment != null) {
            no_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the cursor in the message box and toggles the soft keyboard;
                    // msg_edit_text must be set when no_comment is clicked.
                    msg_edit_text.setFocusable(true);
                    msg_edit_text.setFocusableInTouchMode(true);
                    msg_edit_text.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) msg_edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            // An adapter built earlier is reused; otherwise a new one is built over collection
            // itself.
            if (mAdapter != null)
                recyclerView.setAdapter(mAdapter);
            else recyclerView.setAdapter( mAdapter = new BaseRecyclerAdapter<XimaMp3>(collection) {
                @Override
                protected int getMyItemViewType(XimaMp3 model) {
                    return R.layout.listitem_mp3_xima_detail;
                }

                @Override
                protected void onBindViewHolder(SmartViewHolder holder, final XimaMp3 model, final int dataPosition, int viewPositon) {
                    holder.text(R.id.item_title, model.title);
                    // A duration of 0 hides the time icon and clears the time text.
                    if (model.getDuration() == 0) {
                        holder.viewGroup(R.id.img_litte_time).setVisibility(View.GONE);
                        holder.text(R.id.little_time, "");
                    } else {
                        holder.viewGroup(R.id.img_litte_time).setVisibility(View.VISIBLE);
                        String timeStr = TimeUtils.getSecontTime(model.getDuration());
                        holder.text(R.id.little_time, timeStr);
                    }
                    // A play count that formats to "0" is shown as "--".
                    if (("0").equals(NumberUtils.getWan(model.getPlaytimes()))) {
                        holder.text(R.id.playtimes, "--");
                    } else
                        holder.text(R.id.playtimes, NumberUtils.getWan(model.getPlaytimes()));

                    holder.text(R.id.index, dataPosition+"");
                    if (model.isSelected()) {
                        holder.imageGif(R.id.playing, R.drawable.playing, context).setVisibility(View.VISIBLE);
                        // The index label is 1-based; the selected row hides it and shows the
                        // playing animation with the title in the highlight color.
                        holder.text(R.id.index, dataPosition + 1 + "").setVisibility(View.GONE);
                        holder.text(R.id.item_title,
                                model.title).setTextColor(context.getResources().getColor(R.color.ximalaya));
                    } else {
                        holder.imageGif(R.id.playing, R.drawable.playing, context).setVisibility(View.GONE);
                        holder.text(R.id.index, dataPosition + 1 + "").setVisibility(View.VISIBLE);
                        holder.text(R.id.item_title,
                                model.title).setTextColor(context.getResources().getColor(R.color.black));
                    }
                    try {
                        // Only the first two dash-separated parts of the date string are shown;
                        // any exception, such as a string with no dash, shows "--:--".
                        String time = TimeUtils.stampToDate(model.getCreatedAt());
                        String ym = time.split("-")[0];
                        String m = time.split("-")[1];
                        holder.text(R.id.date,ym+"-"+m);
                    }catch (Exception e){
                        holder.text(R.id.date,"--:--");
                    }
                    TrStatic.doReading(holder.viewGroup(R.id.parent), model.getName(), new TrStatic.OnReadClick() {
                        @Override
                        public void onClick(View view) {
                            // A tap first moves the selection and starts playback, then opens the
                            // player screen.
                            changeItem(dataPosition);
                            TrIntent.toMp3Activity();
                        }
                    });
                }
            });

        }
        // The first load starts as soon as the list is wired.
        getData();
    }



    public void refreshCommitView() {
        // Only for type "top": a single item, the fourth, is removed when there are more than
        // three, and the empty view is shown for an empty list; more_comment and no_comment must
        // be set then.
        if (type.equals("top")) {
            if (collection.size() > 3) {
                collection.remove(3);
                more_comment.setVisibility(View.VISIBLE);
            }
            if (collection.size() == 0) no_comment.setVisibility(View.VISIBLE);
        }
    }

}
