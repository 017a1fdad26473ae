// Stand-in for Qiniu's upload SDK (com.qiniu.android): an upload region, i.e. the hosts uploads go to.
package com.qiniu.android.common;

public abstract class Zone {
    public abstract String[] getUpHosts();
}
