/*
 * Receives the progress callbacks of an xUtils file download and keeps the ShareMenuPopup it was
 * built for. Most callbacks only write a log line.
 */
package com.example.threelibrary.XPopup;

import android.util.Log;

import com.example.threelibrary.AppManager;
import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;

import java.io.File;

import org.xutils.common.Callback;

class ImageDownloadCallback implements Callback.ProgressCallback<File> {

    final ShareMenuPopup shareMenuPopup;

    ImageDownloadCallback(ShareMenuPopup shareMenuPopup) {
        this.shareMenuPopup = shareMenuPopup;
    }

    @Override
    public void onSuccess(File result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // On failure, passes the current activity, the launcher icon resource and the file name
        // "ic_launcher.png" to TrStatic.getDrawAblePath, and ignores its return value.
        TrStatic.getDrawAblePath(AppManager.getAppManager().currentActivity(), R.mipmap.ic_launcher, "ic_launcher.png");

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        Logger.d("onCancelled");
    }

    @Override
    public void onFinished() {
        Logger.d("onFinished");
    }

    @Override
    public void onWaiting() {
        Logger.d("onWaiting");
    }

    @Override
    public void onStarted() {
        Logger.d("onStarted");
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Called repeatedly while the download runs. Logs the bytes received so far against the
        // total size.
        Log.i("JAVA", "current：" + current + "，total：" + total);
    }

}
