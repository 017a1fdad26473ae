// Stand-in for versionchecklib (com.allenliu.versionchecklib.v2.callback): set for a forced update; called when the user declines it.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
