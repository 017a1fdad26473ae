/*
 * Lists the current user's downloaded audio rows (DownFile, cateGory "4"), runs their downloads
 * through Aria and plays completed ones. onStart reads the rows from the database, attaches each
 * row's Aria DownloadEntity by task id and refreshes the adapter. The onTask methods then receive
 * Aria task events, copy live entities into the rows and call postNotifyDataChanged, which rebinds
 * the list and posts COMPUTER so doHandler updates the storage labels. Binding a row that has an
 * entity runs updateDownloading, which sets its status text, progress and size and saves percent
 * and size back to the database. Row taps read that status text to decide whether to stop, restart
 * or play.
 */
package com.example.threelibrary.down;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.mysqlMp3.Mp3downDBController;
import com.example.threelibrary.mysqlMp3.Mp3downModel;
import com.example.threelibrary.util.FileUtils;
import com.example.threelibrary.util.MemoryStatus;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class Mp3DownActivity extends DActivity {
    public static Context staticContext;
    /**
     * Filled by initOldMp3Down's delayed task, which only checks whether it is non-empty to reveal
     * the old-downloads entry.
     */
    private static List<Mp3downModel> modelList;
    private static Mp3downDBController dbController;
    private String name;
    /**
     * Folder whose total size computorMemorySize shows as used space; set in onCreate.
     */
    public String dirName;
    public RefreshLayout refreshLayout;
    public TextView leave_memory, used_memory, memory_warn, remind;
    private BaseRecyclerAdapter<DownFile> mAdapter;
    private String CategoryId;
    /**
     * Rows behind the adapter. onStart replaces this reference with a new list, so
     * postNotifyDataChanged passes the current reference to refresh rather than relying on the
     * list given to the adapter's constructor.
     */
    List<DownFile> collection = new ArrayList<>();
    /**
     * Reset to 1 in onResume and onRefresh and passed to startService when playback starts in
     * changeItem.
     */
    private int page = 1;
    private boolean noMore = false;
    long lastCreateTime = 1642990058354L;
    /**
     * Delete mode: when true, the menu shows the cancel item instead of the delete icon, and each
     * bound row shows its delete button with 50dp of extra right padding.
     */
    public boolean delModle = false;
    /**
     * Message code sent by postNotifyDataChanged and handled in doHandler to recompute the storage
     * labels.
     */
    public final int COMPUTER = 2;

    @Override
    public void dobusiness(Context mContext, int starNum) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_video);
        Minit(this, true);
        // Registers this activity with Aria so its download task events reach the onTask methods
        // below.
        Aria.download(this).register();
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, "我的音乐下载").inflateMenu(R.menu.down_menu);
        leave_memory = findViewById(R.id.leave_memory);
        used_memory = findViewById(R.id.used_memory);
        // The used-space label stays hidden, although computorMemorySize still sets its text.
        used_memory.setVisibility(View.GONE);
        memory_warn = findViewById(R.id.memory_warn);
        remind = findViewById(R.id.remind);


        dirName = TrStatic.PATH_DOWN_VIDEO;
        initOldMp3Down();

        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<DownFile>(collection) {

            @Override
            protected int getMyItemViewType(DownFile model) {
                // Every row uses the same task-manager layout.
                return R.layout.item_tasks_manager;

            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final DownFile model, final int position, int maxSize) {
                final TextView taskStatusTv = (TextView) holder.viewGroup(R.id.task_status_tv);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getDownFileList attaches no entity to a row whose task id is 0, so such
                        // rows cannot be stopped, restarted or played.
                        if (model.getDownloadEntity() == null) {
                            TrStatic.Dtoast("下载有问题，请删除后重新下载");
                            return;
                        }

                        // The action comes from the status text shown on the row, which
                        // updateDownloading sets from the entity state. These literals must match
                        // the texts set there, or the tap falls through to the play branch. "暂停"
                        // is shown while running (IEntity.STATE_RUNNING), so tapping a running row
                        // stops it.
                        String status = ((TextView) holder.viewGroup(R.id.task_status_tv)).getText().toString();
                        if ("下载中...".equals(status)
                                || "连接中...".equals(status)
                                || "等待下载".equals(status)
                                || "暂停".equals(status)
                        ) {
                            // Aria identifies the task by the row's task id; the row then shows
                            // the stopped state when onTaskStop rebinds the list.
                            Aria.download(thisActivity).load(model.getTaskId()).stop();
                            TrStatic.Dtoast("已暂停");
                        } else if ("已暂停".equals(status)
                                || "继续".equals(status)
                                || "下载出错".equals(status)
                        ) {
                            // startDownService receives a copy of the row with its entity cleared,
                            // so the row's own entity is left alone. Its status text is set to
                            // "连接中..." by hand until a callback rebinds it.
                            DownFile downMusic1 = TrStatic.beanToBean(model, DownFile.class);
                            downMusic1.setDownloadEntity(null);
                            startDownService(downMusic1);
                            taskStatusTv.setText("连接中...");
                            TrStatic.Dtoast("开始下载");
                        } else {
                            // The final branch covers completed rows; only IEntity.STATE_COMPLETE may
                            // start playback.
                            if (model.getDownloadEntity().getState() != IEntity.STATE_COMPLETE) {
                                TrStatic.Dtoast("下载中暂时不能播放");

                            } else {
                                // changeItem moves the selection to this row and publishes the
                                // playlist before the player screen opens.
                                changeItem(position);
                                TrIntent.toMp3Activity();
                            }
                        }
                    }
                });
                holder.text(R.id.task_name_tv, model.getTitle());
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.coverImg, model.getCoverImg(), thisActivity);
                }
                holder.viewGroup(R.id.task_action_btn_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delDownFile(model);
                    }
                });
                LinearLayout rightWrap = (LinearLayout) holder.viewGroup(R.id.right_wrap);
                // Holders are reused, so the delete button and right padding are reset on every
                // bind; delete mode then adds them back.
                holder.viewGroup(R.id.task_action_btn_del).setVisibility(View.GONE);
                rightWrap.setPadding(rightWrap.getPaddingLeft(), rightWrap.getPaddingTop(), TrStatic.dip2px(0), rightWrap.getPaddingBottom());
                if (delModle) {
                    holder.viewGroup(R.id.task_action_btn_del).setVisibility(View.VISIBLE);
                    rightWrap.setPadding(rightWrap.getPaddingLeft(), rightWrap.getPaddingTop()
                            , rightWrap.getPaddingRight() + TrStatic.dip2px(50), rightWrap.getPaddingBottom());
                }

                // The file size is stored as a byte-count string, and an empty value shows "- -".
                // A non-numeric value makes parseLong throw into the empty catch, so the label
                // keeps its previous text.
                try {
                    String fileSize = "- -";
                    long size = 0;

                    if (!StringUtils.isEmpty(model.getFileSize())) {
                        fileSize = model.getFileSize();
                        size = Long.parseLong(fileSize);
                        fileSize = TrStatic.toKB(size);
                    }
                    holder.text(R.id.totalKb, "" + fileSize);
                } catch (Exception e) {
                }
                // Rows without an entity skip the status, progress and speed binding.
                if (model.getDownloadEntity() != null) {
                    updateDownloading(holder, model);
                }
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);//刷新
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                // A refresh resets paging and stamps lastCreateTime with the current time.
                lastCreateTime = System.currentTimeMillis();
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A zero delay still defers the body to a later turn of the layout's message
                // queue.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        page++;
                        collection.size();
                    }
                }, 0);
            }
        });
    }

    public void initOldMp3Down() {
        // After 200 ms, reads every task from the older mp3 download table and shows the
        // old-downloads entry only if that table has rows.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dbController = new Mp3downDBController(thisActivity);
                modelList = dbController.getAllTasks();
                if (modelList != null && modelList.size() > 0) {
                    findViewById(R.id.old_down_mp3).setVisibility(View.VISIBLE);
                }
            }
        }, 200);
        // The click listener is attached at once, so the entry works whenever it becomes visible.
        findViewById(R.id.old_down_mp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrIntent.toOldMp3downActivity();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.down_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete icon and the cancel item swap visibility with delModle; invalidateOptionsMenu
        // in onOptionsItemSelected runs this method again.
        menu.findItem(R.id.ic_why).setIcon(R.drawable.del);
        menu.findItem(R.id.action_settings).setTitle("取消");
        menu.findItem(R.id.action_settings).setVisible(delModle);
        menu.findItem(R.id.ic_why).setVisible(!delModle);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items flip delete mode, rebuild the menu and rebind the rows so their delete
        // buttons appear or disappear.
        if (id == R.id.ic_why) {
            delModle = true;
            invalidateOptionsMenu();
            postNotifyDataChanged();
        } else if (id == R.id.action_settings) {
            delModle = false;
            invalidateOptionsMenu();
            postNotifyDataChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    public void computorMemorySize() {
        // The null check covers calls that come before onCreate has found the views.
        if (leave_memory != null) {
            String leaveS = TrStatic.toKB(MemoryStatus.getAvailableInternalMemorySize());
            leave_memory.setText("剩余空间：" + leaveS);
            // The warning appears below 1024*1024*200 = 209,715,200 bytes of free internal
            // storage. This method only ever shows it.
            if (MemoryStatus.getAvailableInternalMemorySize() < 1024 * 1024 * 200) {
                memory_warn.setVisibility(View.VISIBLE);
            }
            String filesize = TrStatic.toKB(TrStatic.getFolderSize(new File(dirName)));
            used_memory.setText("已用空间：" + filesize);
        }
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case COMPUTER:
                // Runs on the activity's handler after postNotifyDataChanged calls
                // sendMsg(COMPUTER).
                computorMemorySize();
                break;
        }
        super.doHandler(msg);
    }

    /**
     * Moves the single selection to position and, only if it changed, starts playback of the whole
     * list from there. Example: three rows with row 1 selected and a tap on row 2. Row 1 is
     * cleared and refreshed, starPosition is 1, which is not 2, so row 2 is selected and playback
     * starts at index 2. Tapping the already selected row leaves starPosition equal to position
     * and restarts nothing.
     */
    public void changeItem(int position) {
        // An index past the end of the list is ignored.
        if (collection.size() <= position) {
            return;
        }
        int starPosition = -1;
        for (int i = 0; i < collection.size(); i++) {
            if (collection.get(i).isSelected()) {
                if (position != i) {
                    collection.get(i).setSelected(false);
                    mAdapter.refreshItem(collection, i);
                }
                starPosition = i;
            }
        }
        if (starPosition != position) {
            collection.get(position).setSelected(true);
            List<XimaMp3> list = new ArrayList<>();
            for (DownFile downFile : collection) {
                // Each row becomes a XimaMp3 whose play URL is the local file path, with fixed
                // values for duration and play count.
                XimaMp3 ximaMp3 = new XimaMp3();
                ximaMp3.setPlayUrl64(downFile.getPath());
                ximaMp3.setTitle(downFile.getTitle());
                ximaMp3.setDuration(0);
                ximaMp3.setCoverLarge(downFile.getCoverImg());
                ximaMp3.setCoverMiddle(downFile.getCoverImg());
                ximaMp3.setPlaytimes(9876);
                ximaMp3.setmId(downFile.getmId());
                ximaMp3.setFromWhere(downFile.getFromWhere());
                // parseInt throws NumberFormatException if cateGory is not numeric; rows loaded by
                // getDownFileList have cateGory "4".
                ximaMp3.setMp3Type(Integer.parseInt(downFile.getCateGory()));
                list.add(ximaMp3);
            }
            // The playlist and start index are stored in TrStatic before startService, which
            // receives the same position.
            TrStatic.putMusicList(list);
            TrStatic.putMusicPosition(position);
            startService("down", page, "ximaMp3", "", TrStatic.BASE_MP3URL, position);
            mAdapter.refreshItem(collection, position);
        }
    }

    public void onTaskStart(DownloadTask task) {
    }

    public void onNoSupportBreakPoint(DownloadTask task) {
        // Aria raises this when a link cannot resume from a byte offset, so the user is told that
        // a resume will not work.
        TrStatic.Dtoast("该下载链接不支持断点");
    }

    public void onTaskStop(DownloadTask task) {
        // Stop and complete only rebind the rows, so updateDownloading shows each entity's current
        // state.
        postNotifyDataChanged();
    }

    public void onTaskCancel(DownloadTask task) {
    }

    public void onTaskFail(DownloadTask task) {
        if (task != null && task.getDownloadEntity() != null)
            TrStatic.Dtoast("下载失败");
        else
            TrStatic.Dtoast("下载失败");
    }

    public void onTaskComplete(DownloadTask task) {
        postNotifyDataChanged();
    }

    /**
     * Matches the running task to rows by comparing each row's task id with the entity id, the
     * same id getDownFileList uses to look entities up. It stores the fresh entity so
     * updateDownloading sees the current percent and speed, then schedules a rebind.
     */
    public void onTaskRunning(DownloadTask task) {
        long taskId = task.getDownloadEntity().getId();
        for (DownFile downMusic : collection) {
            if (downMusic.getTaskId() == taskId) {
                downMusic.setDownloadEntity(task.getDownloadEntity());
                postNotifyDataChanged();
            }
        }
    }

    /**
     * Binds one row from its entity and saves changes to the database. This method must only be
     * called with a non-null entity, as the adapter ensures.
     */
    public void updateDownloading(SmartViewHolder holder, DownFile downMusic) {
        DownloadEntity entity = downMusic.getDownloadEntity();
        ProgressBar pb = (ProgressBar) holder.viewGroup(R.id.task_pb);
        TextView percentTv = (TextView) holder.viewGroup(R.id.percent_num);
        pb.setMax(100);

        // A positive percent is saved to dbDown as a string. A percent of 0 leaves the last saved
        // value on screen, so progress shown after a restart is whatever was stored.
        if (downMusic.getDownloadEntity().getPercent() > 0) {
            downMusic.setPercent(downMusic.getDownloadEntity().getPercent() + "");
            try {
                BaseApplication.dbDown.update(downMusic);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(downMusic.getPercent())) {
            pb.setProgress(Integer.parseInt(downMusic.getPercent()));
            percentTv.setText(downMusic.getPercent() + "%");
        }

        TextView statusTv = (TextView) holder.viewGroup(R.id.task_status_tv);
        ImageView statusImg = (ImageView) holder.viewGroup(R.id.task_status_img);
        TextView taskSpeedTv = (TextView) holder.viewGroup(R.id.progress_tv);

        // Every widget is made visible again because holders are reused; the completed branch
        // below hides them again.
        holder.viewGroup(R.id.task_status_img).setVisibility(View.VISIBLE);
        holder.viewGroup(R.id.down_controler).setVisibility(View.VISIBLE);
        statusTv.setVisibility(View.VISIBLE);
        statusTv.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        percentTv.setVisibility(View.VISIBLE);
        taskSpeedTv.setVisibility(View.GONE);


        // The size is filled only once, in one of two ways. If the entity reports a non-zero size,
        // that size is used. If the download is complete and the entity reports 0, the size of the
        // file on disk is used instead. Each fill goes to TrStatic.uploadSize and is saved with
        // replace.
        if (StringUtils.isEmpty(downMusic.getFileSize())) {
            if (downMusic.getDownloadEntity().getFileSize() != 0 && StringUtils.isEmpty(downMusic.getFileSize())) {
                downMusic.setFileSize(downMusic.getDownloadEntity().getFileSize() + "");
                TrStatic.uploadSize(downMusic);
                try {
                    BaseApplication.dbDown.replace(downMusic);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            if (downMusic.getDownloadEntity().getFileSize() == 0 && entity.getState() == IEntity.STATE_COMPLETE) {
                String permPath = entity.getFilePath();
                downMusic.setFileSize(TrStatic.getFileSize(new File(permPath)) + "");
                TrStatic.uploadSize(downMusic);
                try {
                    BaseApplication.dbDown.replace(downMusic);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        // "--" remains when no size could be found; otherwise the byte count is shown through
        // TrStatic.toKB.
        String fileSize = "--";
        taskSpeedTv.setText("");
        if (!StringUtils.isEmpty(downMusic.getFileSize())) {
            fileSize = TrStatic.toKB(Long.parseLong(downMusic.getFileSize()));
        }
        holder.text(R.id.totalKb, fileSize);
        // The texts set here must match the lists in the row click handler. "已删除..." matches
        // neither list, so a tap on a cancelled row reaches the play branch and is refused as not
        // complete.
        switch (entity.getState()) {
            case IEntity.STATE_COMPLETE:
                if (StringUtils.isEmpty(downMusic.getFileSize())) {
                    downMusic.setFileSize(downMusic.getDownloadEntity().getFileSize() + "");
                }
                // Completed rows set the bar to 1 of 1 and hide the status, controls, bar, percent
                // and speed; the second setText replaces the first.
                pb.setMax(1);
                pb.setProgress(1);
                statusTv.setText(R.string.tasks_manager_demo_status_play);
                holder.viewGroup(R.id.down_controler).setVisibility(View.GONE);
                statusTv.setText(R.string.tasks_manager_demo_status_completed);
                statusTv.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                taskSpeedTv.setVisibility(View.GONE);
                percentTv.setVisibility(View.GONE);
                break;
            case IEntity.STATE_FAIL:
                statusTv.setText("下载出错");
                TrStatic.setImageViewById(statusImg, R.drawable.error);
                break;
            case IEntity.STATE_STOP:
                statusTv.setText("继续");
                TrStatic.setImageViewById(statusImg, R.drawable.play_white);
                break;
            case IEntity.STATE_WAIT:
                statusTv.setText("等待下载");
                TrStatic.setImageViewById(statusImg, R.drawable.pause_white);
                break;
            case IEntity.STATE_RUNNING:
                statusTv.setText("暂停");
                TrStatic.setImageViewById(statusImg, R.drawable.pause_white);
                long speed = downMusic.getDownloadEntity().getSpeed();
                String speedStr = "";
                // The speed is shown only when it is positive. At zero, the label is visible but
                // empty.
                if (speed > 0) {
                    speedStr = String.format("%s/s", FileUtils.formatFileSize(speed));
                }
                taskSpeedTv.setVisibility(View.VISIBLE);
                percentTv.setVisibility(View.VISIBLE);
                taskSpeedTv.setText(speedStr);
                break;
            case IEntity.STATE_PRE:
                statusTv.setText("连接中...");
                // setImageViewById returns the image view, which is then hidden while the task is
                // connecting.
                TrStatic.setImageViewById(statusImg, R.drawable.pause_white).setVisibility(View.GONE);
                break;
            case IEntity.STATE_POST_PRE:
                statusTv.setText("连接中...");
                TrStatic.setImageViewById(statusImg, R.drawable.pause_white).setVisibility(View.GONE);
                break;
            case IEntity.STATE_CANCEL:
                statusTv.setText("已删除...");
                TrStatic.setImageViewById(statusImg, R.drawable.pause_white).setVisibility(View.GONE);
                break;
            default:
                statusTv.setText("");
                break;
        }
    }

    public List<DownFile> getDownFileList() {
        List<DownFile> beanList = new ArrayList<>();
        try {
            // Selects the current user's rows in cateGory "4", ordered by created_at with xUtils'
            // descending flag set.
            beanList = BaseApplication.dbDown.selector(DownFile.class).where("uuid", "=", TrStatic.getUuid()).and("cateGory", "=", "4").orderBy("created_at", true)
                    .findAll();
            // A null result becomes an empty list, and a DbException from the query returns the
            // empty list created at the start.
            if (beanList == null) {
                beanList = new ArrayList<>();
            }
            for (DownFile user : beanList) { //查询下载实体
                DownloadEntity entity = new DownloadEntity();
                // Task id 0 means the row has no Aria task, so its entity stays null.
                if (user.getTaskId() != 0)
                    user.setDownloadEntity(Aria.download(this).getDownloadEntity(user.getTaskId()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return beanList;
    }

    public void delDownFile(DownFile downMusic) {
        try {
            // The row leaves the list before the database delete. If that delete throws, the Aria
            // cancel is skipped, but the row stays hidden until the next load.
            collection.remove(downMusic);
            BaseApplication.dbDown.delete(downMusic);
            // Aria's cancel(true) also removes the downloaded file.
            Aria.download(thisActivity).load(downMusic.getTaskId()).cancel(true);
        } catch (DbException e) {
            e.printStackTrace();
        }
        postNotifyDataChanged();
    }

    @Override
    protected void onResume() {
        // Paging restarts at the first page each time the screen returns.
        page = 1;
        super.onResume();
    }

    @Override
    protected void onStart() {
        // A second load after 2 s replaces collection again, picking up rows and entities as they
        // stand by then.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                collection = getDownFileList();
                postNotifyDataChanged();
            }
        }, 2000);

        collection = getDownFileList();
        // The empty-list toast depends only on the first, immediate load.
        if (collection.size() == 0) {
            TrStatic.toasty("没有下载的音乐");
        }
        postNotifyDataChanged();

        super.onStart();
    }

    public void postNotifyDataChanged() {
        // Storage labels are recomputed on every list change, along with the rebind.
        sendMsg(COMPUTER);
        if (mAdapter != null) {
            // refresh runs on the UI thread because Aria callbacks and the delayed loads may call
            // this method from elsewhere. collection is read when the runnable runs, so the list
            // shown is whatever onStart last assigned.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null)
                        mAdapter.refresh(collection);
                }
            });
        }
    }

    private class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // path must be an Integer drawable resource id; any other type throws
            // ClassCastException.
            imageView.setImageResource((Integer) path);
        }
    }
}
