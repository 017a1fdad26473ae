/*
 * Forwards each download-task event it receives, as a NormalTaskListener of DownloadTask, to the
 * method of the same name on an Mp3DownActivity. setListener must run first to store that
 * activity, because every callback dereferences target and would otherwise throw
 * NullPointerException. onTaskFail passes only the task along and drops its exception.
 */
package com.example.threelibrary.down;

import com.arialyy.aria.core.scheduler.NormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class Mp3DownActivity$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {
    private Mp3DownActivity target;

    @Override
    public void setListener(Object obj) {
        target = (Mp3DownActivity) obj;
    }

    @Override
    public void onTaskFail(final DownloadTask task, Exception e) {
        target.onTaskFail(task);
    }

    @Override
    public void onNoSupportBreakPoint(final DownloadTask task) {
        target.onNoSupportBreakPoint(task);
    }

    @Override
    public void onTaskStart(final DownloadTask task) {
        target.onTaskStart(task);
    }

    @Override
    public void onTaskStop(final DownloadTask task) {
        target.onTaskStop(task);
    }

    @Override
    public void onTaskCancel(final DownloadTask task) {
        target.onTaskCancel(task);
    }

    @Override
    public void onTaskRunning(final DownloadTask task) {
        target.onTaskRunning(task);
    }

    @Override
    public void onTaskComplete(final DownloadTask task) {
        target.onTaskComplete(task);
    }
}
