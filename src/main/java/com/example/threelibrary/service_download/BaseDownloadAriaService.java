/*
 * Turns a start command into an Aria download. onStartCommand reads the DownFile and url, and
 * download either resumes an existing task for that url or creates a new one and stores the
 * filled-in DownFile in BaseApplication.dbDown. The file name is the MD5 of the url plus the
 * extension of its path, so the same url always maps to the same file.
 */
package com.example.threelibrary.service_download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * Starts an Aria download for the "downFile" extra (url "downUrl") into TrStatic.PATH_DOWN_MP3 and
 * records it, with its Aria task id, in the download table that the download list reads. A failed or stopped
 * task for the url is resumed.
 */
public class BaseDownloadAriaService extends Service {
    /**
     * A local binder that hands the service itself to a component bound in the same process.
     */
    public class MyBinder extends Binder {
        public BaseDownloadAriaService getService() {
            return BaseDownloadAriaService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        DownFile downFile = extras == null ? null : (DownFile) extras.getSerializable("downFile");
        String url = extras == null ? null : extras.getString("downUrl");
        // Nothing happens unless both the record and a non-empty url arrived.
        if (downFile != null && StringUtils.isNotEmpty(url)) {
            download(downFile, url);
        }
        return START_NOT_STICKY;
    }

    private void download(DownFile downFile, String url) {
        // A url that already has a task never gets a second one; a task in any state other than
        // failed or stopped only shows a toast.
        if (Aria.download(this).taskExists(url)) {
            DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
            // a failed or stopped task (the download list's retry) goes on where it stopped
            if (entity.getState() == IEntity.STATE_FAIL || entity.getState() == IEntity.STATE_STOP) {
                Aria.download(this).load(entity.getId()).resume();
                return;
            }
            TrStatic.Dtoast("已在下载列表中");
            return;
        }
        // The extension comes from the path without its query: "…/b.m4a?x=1" gives ".m4a", while
        // "…/a.b/play" has its dot before the last slash and gets ".mp3".
        String name = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        int dot = name.lastIndexOf('.');
        String ext = dot > name.lastIndexOf('/') ? name.substring(dot) : ".mp3";
        File dir = new File(TrStatic.PATH_DOWN_MP3);
        dir.mkdirs();
        String path = new File(dir, MD5Util.md5(url) + ext).getPath();
        long taskId = Aria.download(this).load(url).setFilePath(path).create();
        // A negative id means Aria created no task, so no record is written.
        if (taskId < 0) {
            TrStatic.Dtoast("下载失败");
            return;
        }
        downFile.setUrl(url);
        downFile.setPath(path);
        downFile.setTaskId(taskId);
        downFile.setUuid(TrStatic.getUuid());
        // An empty category falls back to the text of fun.
        if (StringUtils.isEmpty(downFile.getCateGory())) downFile.setCateGory(downFile.getFun() + "");
        try {
            // A failed write is only logged; the Aria task still runs.
            BaseApplication.dbDown.replace(downFile);
            TrStatic.Dtoast("已加入下载");
        } catch (Exception e) {
            Logger.e("下载记录保存失败 " + e);
        }
    }
}
