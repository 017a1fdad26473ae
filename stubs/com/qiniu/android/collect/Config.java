// Stand-in for Qiniu's upload SDK (com.qiniu.android): global settings. preQueryHost answers for a
// Configuration that names no zone (the real SDK asks that host which region a bucket is in).
package com.qiniu.android.collect;

public final class Config {
    public static String preQueryHost = null;

    private Config() {
    }
}
