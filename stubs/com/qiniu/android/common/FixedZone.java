// Stand-in for Qiniu's upload SDK (com.qiniu.android): a region with fixed upload hosts.
package com.qiniu.android.common;

public class FixedZone extends Zone {
    private final String[] upHosts;

    public FixedZone(String[] upHosts) {
        this.upHosts = upHosts;
    }

    @Override
    public String[] getUpHosts() {
        return upHosts;
    }
}
