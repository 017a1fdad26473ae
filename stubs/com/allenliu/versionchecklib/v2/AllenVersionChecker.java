// Stand-in for versionchecklib's AllenVersionChecker (com.allenliu.versionchecklib.v2): starts a version request.
package com.allenliu.versionchecklib.v2;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;

/**
 * Returns a DownloadBuilder directly; the library returns a RequestVersionBuilder.
 */
public class AllenVersionChecker {
    private static final AllenVersionChecker instance = new AllenVersionChecker();

    public static AllenVersionChecker getInstance() {
        return instance;
    }

    public DownloadBuilder requestVersion() {
        return new DownloadBuilder();
    }
}
