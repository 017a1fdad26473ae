/*
 * Shows the current user's video downloads. Rows come from the DownFile table, filtered by uuid
 * and cateGory "1", and each row is paired with its Aria download entity to show status and
 * progress. onStart reloads the list each time the screen comes to the front, so the progress
 * shown is the snapshot taken then. A tap on a finished row builds a RemenBean and opens the video
 * page. The delete button removes the database row, cancels the Aria task and refreshes the
 * adapter.
 */
package com.example.threelibrary.down;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.util.MemoryStatus;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的视频下载：下载表里本用户 cateGory "1"（视频）的记录，用 Mp3DownActivity 的布局。
 * 下载完成的点开离线播放，"删除"同时删掉下载任务和文件。
 */
public class VideoDownActivity extends DActivity {
    private BaseRecyclerAdapter<DownFile> mAdapter;
    /**
     * onStart replaces this list; delDownFile removes from whichever list is current and hands it
     * back to the adapter.
     */
    List<DownFile> collection = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_video);
        Minit(this);
        TrStatic.initToolbar(thisActivity, R.id.toolbar, true, "我的视频下载");
        // The used-space label is hidden; only free internal storage is shown, and it is read once
        // here.
        findViewById(R.id.used_memory).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.remind)).setText("下载的视频保存在本机，可离线观看");
        ((TextView) findViewById(R.id.leave_memory)).setText("剩余空间：" + TrStatic.toKB(MemoryStatus.getAvailableInternalMemorySize()));
        // Pull-to-refresh is turned off; fresh data arrives from onStart instead.
        TrStatic.noRefresh((SmartRefreshLayout) findViewById(R.id.refreshLayout));
        WrapRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<DownFile>(collection) {
            @Override
            protected int getMyItemViewType(DownFile model) {
                return R.layout.item_tasks_manager;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final DownFile model, int position, int viewType) {
                DownloadEntity entity = model.getDownloadEntity();
                // A row counts as done only when its entity exists and is in STATE_COMPLETE. The
                // percent is then forced to 100; it is 0 when there is no entity and Aria's own
                // figure otherwise.
                final boolean done = entity != null && entity.getState() == IEntity.STATE_COMPLETE;
                int percent = entity == null ? 0 : done ? 100 : entity.getPercent();
                holder.text(R.id.task_name_tv, model.getTitle());
                holder.setNormalImg(R.id.coverImg, model.getCoverImg(), thisActivity);
                // A missing entity, e.g. a record with taskId 0, is shown as an error, the same as
                // STATE_FAIL; every other state reads as downloading.
                holder.text(R.id.task_status_tv, entity == null || entity.getState() == IEntity.STATE_FAIL ? "下载出错" : done ? "已下载" : "下载中");
                holder.text(R.id.percent_num, percent + "%");
                ((ProgressBar) holder.viewGroup(R.id.task_pb)).setProgress(percent);
                // An empty fileSize shows "--"; otherwise the string is parsed to a long and
                // formatted by TrStatic.toKB.
                holder.text(R.id.totalKb, StringUtils.isEmpty(model.getFileSize()) ? "--" : TrStatic.toKB(Long.parseLong(model.getFileSize())));
                // The row's download controls are hidden; this screen only plays or deletes.
                holder.viewGroup(R.id.down_controler).setVisibility(View.GONE);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // done is captured when the row is bound. A download that finishes while
                        // the list is shown therefore stays unplayable until the next onStart
                        // rebinds it.
                        if (!done) {
                            TrStatic.Dtoast("下载中暂时不能播放");
                            return;
                        }
                        RemenBean bean = new RemenBean();
                        bean.setmId(model.getmId());
                        bean.setName(model.getTitle());
                        bean.setTitle(model.getTitle());
                        bean.setParentMId(model.getParentMId());
                        bean.setCoverImg(model.getCoverImg());
                        bean.setDetailType(model.getDetailType());
                        // The bean copies the record's ids, title, cover and detail type, and its
                        // status is set to 离线.
                        bean.setStatus("离线");
                        TrIntent.toVideo(bean);
                    }
                });
                holder.viewGroup(R.id.task_action_btn_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delDownFile(model);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is reloaded on every onStart, so coming back from the player or another screen
        // shows current progress. An empty result shows the toast each time.
        collection = getDownFileList();
        if (collection.size() == 0) TrStatic.toasty("没有下载的视频");
        mAdapter.refresh(collection);
    }

    /**
     * Returns a fresh list on every call and never null; a database error is logged and treated as
     * no rows. The true flag asks xUtils for descending created_at, so the newest downloads come
     * first.
     */
    public List<DownFile> getDownFileList() {
        List<DownFile> list = null;
        try {
            list = BaseApplication.dbDown.selector(DownFile.class).where("uuid", "=", TrStatic.getUuid())
                    .and("cateGory", "=", "1").orderBy("created_at", true).findAll();
        } catch (DbException e) {
            Logger.e(e.toString());
        }
        if (list == null) return new ArrayList<>();
        for (DownFile downFile : list) {
            // taskId 0 means the record has no Aria task, so it keeps a null entity and is later
            // shown as 下载出错.
            if (downFile.getTaskId() != 0) downFile.setDownloadEntity(Aria.download(this).getDownloadEntity(downFile.getTaskId()));
        }
        return list;
    }

    public void delDownFile(DownFile downFile) {
        // The row leaves the in-memory list first, so the screen updates even when the database
        // delete fails and is only logged.
        collection.remove(downFile);
        try {
            BaseApplication.dbDown.delete(downFile);
        } catch (DbException e) {
            Logger.e(e.toString());
        }
        // Records with taskId 0 have no Aria task, so nothing is cancelled for them.
        if (downFile.getTaskId() != 0) Aria.download(this).load(downFile.getTaskId()).cancel(true);
        mAdapter.refresh(collection);
    }
}
