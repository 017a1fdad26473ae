/*
 * Holds app-wide constants on top of TrStatic. The five server fields are read through
 * getProperties with whatever BaseApplication.app holds when this class is first initialised, so
 * that field must be set before any use of Static. Every field here is a plain static, not final,
 * so code elsewhere can reassign it. The remaining values are fixed strings, and getAbisStr
 * reports the device's supported ABIs.
 */
package com.obrania.kanxi.util;

import android.os.Build;
import android.text.TextUtils;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.util.TrStatic;

/** 看戏 App 的常量；服务器地址取自 assets/config.properties */
public class Static extends TrStatic {

    public static String API = getProperties(BaseApplication.app, "API");
    public static String API_URL = getProperties(BaseApplication.app, "API_URL");
    public static String WEB_URL = getProperties(BaseApplication.app, "WEB_URL");
    public static String BASE_MP3URL = getProperties(BaseApplication.app, "BASE_MP3URL");
    public static String SOCKET_HOST = getProperties(BaseApplication.app, "SOCKET_HOST");

    public static String APP = "15";
    public static String PACKAGENAME = "com.obrania.kanxi";

    public static String BuglyID = "YOUR_BUGLY_ID";
    public static String UmengKey = "YOUR_UMENG_KEY";
    public static String PushSecret = "YOUR_UMENG_PUSH_SECRET";

    public static String TengxunAdAPPID = "YOUR_TENGXUN_APP_ID";
    public static String TengxunSplashPosID = "YOUR_TENGXUN_SPLASH_POS_ID";
    public static String TengxunVideoPosID = "YOUR_TENGXUN_VIDEO_POS_ID";
    public static String TengxunVideoPosID_H = "YOUR_TENGXUN_VIDEO_POS_ID_H";
    public static String TengxunChapingFull = "YOUR_TENGXUN_CHAPING_FULL";

    public static String ToutiaoappId = "YOUR_TOUTIAO_APP_ID";
    public static String ToutiaoContentappId = "YOUR_TOUTIAO_CONTENT_APP_ID";
    public static String ToutiaoSplash = "YOUR_TOUTIAO_SPLASH";
    public static String ToutiaoBanner = "YOUR_TOUTIAO_BANNER";
    public static String ToutiaoChapingFull = "YOUR_TOUTIAO_CHAPING_FULL";
    public static String ToutiaoHaokanRecomment = "YOUR_TOUTIAO_HAOKAN_RECOMMENT";

    /** 设备支持的 ABI，逗号分隔 */
    public static String getAbisStr() {
        // Keeps Build.SUPPORTED_ABIS order, most preferred first, e.g. arm64-v8a and armeabi-v7a
        // give "arm64-v8a,armeabi-v7a".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }
}
