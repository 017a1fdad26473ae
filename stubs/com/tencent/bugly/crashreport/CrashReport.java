// Stand-in for Bugly's CrashReport (hosted crash reporting): caught exceptions are written to the log with the user data set before; nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {
    private static final Map<String, String> userData = new LinkedHashMap<>();

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void postCatchedException(Throwable t) {
        Log.e("CrashReport", "caught exception " + userData, t);
    }
}
