/*
 * Checks for a connected active network through the application context, and separately shows a
 * dialog leading to the system wireless settings.
 */
package com.example.threelibrary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.example.threelibrary.BaseApplication;

public final class NetworkUtil {
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Tells that there is no network and offers the system network settings. */
    public static void setNetworkMethod(final Activity activity) {
        // Needs an Activity rather than the application context, because a dialog needs a window.
        new AlertDialog.Builder(activity).setTitle("网络设置提示").setMessage("网络连接不可用，是否进行设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog reports nothing back, so connectivity must be checked again
                        // after the user returns.
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
