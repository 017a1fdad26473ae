/*
 * Checks whether a service with exactly the given class name is among up to 200 running services.
 * A null ActivityManager, list or class name gives false, and from Android 8 the system reports
 * only the caller's own services.
 */
package com.example.threelibrary.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ServiceUtils {
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am == null ? null : am.getRunningServices(200);
        if (list == null || className == null) return false;
        for (ActivityManager.RunningServiceInfo info : list) {
            if (className.equals(info.service.getClassName())) return true;
        }
        return false;
    }
}
