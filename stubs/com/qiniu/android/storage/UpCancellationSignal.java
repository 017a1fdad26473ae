// Stand-in for Qiniu's upload SDK (com.qiniu.android): asked while sending whether to stop.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
