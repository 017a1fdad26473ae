// Shim for Aria 3.8.16 (com.arialyy.aria.core.scheduler): the listener base that the committed Mp3DownActivity$$DownloadListenerProxy extends; 3.8.16 calls it AptNormalTaskListener.
package com.arialyy.aria.core.scheduler;

import com.arialyy.aria.core.task.ITask;

public class NormalTaskListener<TASK extends ITask> extends AptNormalTaskListener<TASK> {
}
