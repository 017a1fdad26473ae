// Stand-in for Qiniu's upload SDK (com.qiniu.android): upload settings (region and scheme).
package com.qiniu.android.storage;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.Zone;

public final class Configuration {
    final Zone zone;
    final boolean useHttps;

    private Configuration(Builder builder) {
        zone = builder.zone;
        useHttps = builder.useHttps;
    }

    String upHost() {
        if (zone == null || zone.getUpHosts().length == 0) {
            return "http://" + Config.preQueryHost; // no zone named: the local stand-in host, plain HTTP
        }
        return (useHttps ? "https://" : "http://") + zone.getUpHosts()[0];
    }

    public static class Builder {
        private Zone zone;
        private boolean useHttps = true;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
