/*
 * Tracks whether the openadsdk SDK is ready for the rest of the app. init(context) builds the
 * config and starts the SDK, and only the SDK's success callback sets sInit to true. Until then
 * get() logs an error and returns null, which is why SplashActivityTouTiao retries once after a
 * second. A failed start leaves sInit false, so callers keep getting null.
 */
package com.example.threelibrary.mymani.tt;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.util.TrStatic;

import com.orhanobut.logger.Logger;

public class TTAdManagerHolder {

    /**
     * Written by the start callbacks and read by get() and doInit.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        if(!sInit){
            TrStatic.e("穿山甲初始化失败");
            return null;
        }else{
            return TTAdSdk.getAdManager();
        }

    }

    private static TTAdConfig buildConfig(Context context) {
        // Direct downloads are limited to Wi-Fi and 3G network states, and the SDK runs in a
        // single process; the debug flag follows BaseApplication.debug.
        return new TTAdConfig.Builder()
                .appId(BaseApplication.ttAdKey.getToutiaoappId())
                .allowShowNotify(true)
                .appName(TrStatic.APPNAME)
                .customController(getTTCustomController())
                .allowShowNotify(true)
                .debug(BaseApplication.debug)
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G)
                .supportMultiProcess(false)
                .build();
    }

    private static void doInit(Context context) {
        Log.d("--->","开始调用穿山甲1");
        // Only a start that has already succeeded blocks another init, so a failed or
        // still-pending start lets a later call initialise again.
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.d("--->","开始调用穿山甲成功");
                    sInit = true;
                }

                @Override
                public void fail(int code, String msg) {
                    Logger.d("穿山甲启动失败");
                    Log.d("--->","开始调用穿山甲失败");
                    sInit = false;
                }
            });
        }
    }

    /**
     * Every permission and identifier query keeps the SDK's default answer except getDevOaid,
     * which returns BaseApplication.B.
     */
    private static TTCustomController getTTCustomController() {
        return new TTCustomController() {

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public String getDevOaid() {
                return BaseApplication.B;
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }
        };
    }

    /**
     * The SDK is usable only after the asynchronous success callback fires, not as soon as this
     * returns.
     */
    public static void init(Context context) {
        doInit(context);
    }
}
