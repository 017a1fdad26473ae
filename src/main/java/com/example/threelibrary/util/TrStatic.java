/*
 * Shared static helpers that all read one set of state filled by init: the Application, server and
 * app codes, download paths, and a lazily read properties cache. Requests are built with
 * getParams, which sends the uuid, app, channel and version from getHeaders both as headers and as
 * query parameters. getWebData first hands back a cached copy of a response and then the live one.
 * Login and village state is read again on each call from the "bean" preferences, and gates such
 * as iflogin and ifInCun redirect to login or join pages by implicit action. Toasts go through the
 * xUtils task controller, so they can be called from any thread.
 */
package com.example.threelibrary.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.threelibrary.AppManager;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.QiniuBean;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.ShareMenuPopup;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.model.UpdateBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.mysql.CacheManagerModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jgl.baselibrary.BaseMethod;
import com.jgl.baselibrary.model.ShareInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.orhanobut.logger.Logger;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * 公共静态方法。init 由 Application 调用一次；服务器地址来自 assets/config.properties。
 * 也作为 JS 桥对象注册（WebFun: APPTrStatic）。
 */
public class TrStatic {

    /**
     * Opened from the app's assets by getProperties, not from the file system.
     */
    public static final String PROPERTIES_FILE = "config.properties";

    /**
     * Set only by init; most methods here dereference it, so they need init to have run first.
     */
    public static Application sApp;
    /**
     * Filled by init from its arguments; APP and APPCODE get the same code, and getApp parses APP
     * as an int.
     */
    public static String API_URL, API, APP, APPCODE, APPNAME, BASE_MP3URL, PACKAGENAME, SOCKET_HOST, BuglyID;
    /**
     * INTENTCATEGORY is the package name and is added to every implicit intent that startAction
     * sends; NPI and QiniuImgUrl come from config.properties.
     */
    public static String NPI, QiniuImgUrl, INTENTCATEGORY, MusicServiceProgressName;
    /**
     * Download roots under the external files directory, or under internal files when that is
     * unavailable; only the mp3 path ends with a slash.
     */
    public static String PATH_DOWN_MP3, PATH_DOWN_VIDEO, PATH_DOWN_VIDEO_CIRCLE_Cache;

    /**
     * Loaded on the first getProperties call and kept for the whole process, even when that read
     * failed and the set is empty.
     */
    private static Properties properties;
    /**
     * Built lazily by getUploadManager while holding the class lock.
     */
    private static UploadManager uploadManager;
    /**
     * Playlist shared between screens; putMusicList stores the caller's own list object, so later
     * changes to that list show up here.
     */
    private static List<XimaMp3> musicList = new ArrayList<>();
    /**
     * Index into musicList; it is never checked against the list's size.
     */
    private static int musicPosition;

    public TrStatic() {
    }

    /**
     * Result callback for getWebData: type 1 is a cached copy of an earlier response, type 2 is
     * the live network response.
     */
    public interface XCallBack {
        void onSuccess(String result, int type);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(Callback.CancelledException cex);

        void onFinished();
    }

    /**
     * Called by doReading after the text has been sent for reading.
     */
    public interface OnReadClick {
        void onClick(View v);
    }

    /**
     * Receives a CommentMsgUtil whose typeCode holds the 1-based index of the clicked link, as
     * built by getClickableHtml.
     */
    public interface OnCommonListener {
        void callback(CommentMsgUtil commentMsgUtil);
    }

    //------------------------------------------------------------------ 初始化、配置

    public static void init(Application app, String apiUrl, String api, String appName, String baseMp3Url,
                            String packageName, String socketHost, String appCode, String buglyId) {
        sApp = app;
        API_URL = apiUrl;
        API = api;
        APPNAME = appName;
        BASE_MP3URL = baseMp3Url;
        PACKAGENAME = packageName;
        SOCKET_HOST = socketHost;
        APP = appCode;
        // Both fields hold the same code; getHeaders sends APP.
        APPCODE = appCode;
        BuglyID = buglyId;
        INTENTCATEGORY = packageName;
        // Example: package "com.x.y" gives "com.x.y.service.MusicService".
        MusicServiceProgressName = packageName + ".service.MusicService";
        // The first of these reads loads config.properties with app as context and caches it for
        // every later lookup.
        NPI = getProperties(app, "NPI");
        QiniuImgUrl = getProperties(app, "QiniuImgUrl");
        // Sets the Qiniu SDK's pre-query host globally to the same QINIU_UPLOAD_HOST value that
        // getUploadManager uses.
        com.qiniu.android.collect.Config.preQueryHost = getProperties(app, "QINIU_UPLOAD_HOST");
        File root = app.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so downloads then
        // go to internal storage.
        if (root == null) root = app.getFilesDir();
        // The trailing slash lets file names be appended to the mp3 path directly; the two video
        // paths have no trailing slash.
        PATH_DOWN_MP3 = root.getAbsolutePath() + "/mp3/";
        PATH_DOWN_VIDEO = root.getAbsolutePath() + "/video";
        PATH_DOWN_VIDEO_CIRCLE_Cache = app.getCacheDir().getAbsolutePath() + "/circleVideo";
    }

    public static String getProperties(Context context, String key) {
        // The file is loaded only once. The context argument matters only on that first call and
        // falls back to sApp, then to BaseApplication.app.
        if (properties == null) {
            Context ctx = context != null ? context : sApp != null ? sApp : BaseApplication.app;
            Properties p = new Properties();
            try (Reader reader = new InputStreamReader(ctx.getAssets().open(PROPERTIES_FILE), StandardCharsets.UTF_8)) {
                p.load(reader);
            } catch (Exception e) {
                Logger.e("读取配置失败 " + e);
            }
            properties = p;
        }
        // Null for any key that is not in the file.
        return properties.getProperty(key);
    }

    public static void initBugly() {
        // Uses BuglyID from init and BaseApplication.debug, so it must be called after init.
        CrashReport.initCrashReport(sApp, BuglyID, BaseApplication.debug);
    }

    public static int getApp() {
        // Example: "12" gives 12; a non-numeric APP throws NumberFormatException.
        return Integer.parseInt(APP);
    }

    public static String getChannel() {
        return getChannel(sApp);
    }

    public static String getChannel(Context context) {
        // Reads the UMENG_CHANNEL manifest meta-data. String.valueOf also accepts non-string
        // values such as numbers. A missing meta-data block, a missing key or an unknown package
        // all give "official".
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
        }
        return "official";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An empty string when the package info can't be read.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Null when the package manager cannot find this app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAndroid4() {
        // True below API 21 (Lollipop).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroidBigThanP() {
        // True from API 29 upward, since P is API 28.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for the QQ or TIM package name and returns true on the
        // first match.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if ("com.tencent.mobileqq".equals(info.packageName) || "com.tencent.tim".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static BaseMethod getBaseMethod() {
        // ARouter returns the object registered under "/app/method", and the cast needs it to
        // implement BaseMethod.
        return (BaseMethod) ARouter.getInstance().build("/app/method").navigation();
    }

    /** 统计：记录启动时间并上报 */
    public static void appStartTongji() {
        // The start time is stored so that appEndtTongji can compute the session length; the start
        // report itself sends duration 0.
        tongjiPrefs().edit().putLong("startTime", System.currentTimeMillis()).apply();
        sendTongji("/appStartTongji", 0);
    }

    /** 统计：上报本次使用时长，成功前先存为待发送 */
    public static void appEndtTongji() {
        // Duration in milliseconds since the stored start: a start at 1,000 and now at 61,000 give
        // 60,000. With no stored start, the default is read after now, so the result is zero or a
        // few milliseconds below it.
        long duration = System.currentTimeMillis() - tongjiPrefs().getLong("startTime", System.currentTimeMillis());
        // Stored before sending so that appEndtTongjiAgin can resend it if the report fails; only
        // a typeCode 1 reply removes it.
        tongjiPrefs().edit().putLong("pendingEnd", duration).apply();
        sendTongji("/appEndTongji", duration);
    }

    /** 统计：上次未送达的结束记录再发一次 */
    public static void appEndtTongjiAgin() {
        // -1 means nothing is pending. A stored value stays until a send succeeds, so the same
        // duration may be sent more than once.
        long pending = tongjiPrefs().getLong("pendingEnd", -1);
        if (pending >= 0) sendTongji("/appEndTongji", pending);
    }

    private static SharedPreferences tongjiPrefs() {
        return sApp.getSharedPreferences("tongji", Context.MODE_PRIVATE);
    }

    private static void sendTongji(final String path, long duration) {
        // GET to API + path with the common values and a duration parameter. Only the end report
        // clears pendingEnd on success; errors are just logged and leave pendingEnd for a later
        // retry.
        RequestParams params = getParams(path);
        params.addQueryStringParameter("duration", duration + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if ("/appEndTongji".equals(path) && ResultUtil.getData(result, Object.class).getTypeCode() == 1) {
                    tongjiPrefs().edit().remove("pendingEnd").apply();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.d("统计失败 " + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 统计事件（分析服务的替身不收 onEvent，先记日志） */
    public static void addUmengEventSimple(String eventId, String value) {
        // Only logs the event id and value; nothing is sent anywhere.
        Logger.d("event " + eventId + "=" + value);
    }

    public static void checkUpdate(boolean showNoUpdate) {
        // Uses the activity AppManager tracks as current, which may be null.
        checkUpdate2(showNoUpdate, AppManager.getAppManager().currentActivity());
    }

    /**
     * Asks AllenVersionChecker to GET API + "/appUpdate" with the common values as query string
     * and headers, then builds the dialog data from the UpdateBean in the reply. showNoUpdate
     * decides whether the up-to-date and failure cases show a toast. executeMission uses the
     * application context when no activity is given.
     */
    public static void checkUpdate2(final boolean showNoUpdate, Activity activity) {
        String url = getParams(API + "/appUpdate").toString();
        AllenVersionChecker.getInstance()
                .requestVersion()
                .setHttpHeaders(getAppUploadHeaders())
                .setRequestUrl(url)
                .request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                        // A null bean and canUpdate false both count as up to date; returning null
                        // gives the checker no dialog data.
                        UpdateBean updateBean = ResultUtil.getData(result, UpdateBean.class).getData();
                        if (updateBean == null || !updateBean.isCanUpdate()) {
                            if (showNoUpdate) Dtoast("已经是最新版本");
                            return null;
                        }
                        if (updateBean.isForce()) {
                            // Only registering the listener matters; its body does nothing.
                            downloadBuilder.setForceUpdateListener(() -> {
                            });
                        }
                        // 0 means no version code was sent, so the checker's newest version code
                        // stays unset.
                        if (updateBean.getVersion() != 0) {
                            downloadBuilder.setNewestVersionCode(updateBean.getVersion());
                        }
                        // With no download URL, no dialog data is built and no up-to-date toast is
                        // shown either.
                        if (updateBean.getAppUrl() == null) return null;
                        return UIData.create()
                                .setDownloadUrl(updateBean.getAppUrl())
                                .setContent(updateBean.getContent())
                                .setTitle(updateBean.getTitle());
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        if (showNoUpdate) Dtoast("检查更新失败");
                    }
                })
                .executeMission(activity != null ? activity : sApp);
    }

    public static HttpHeaders getAppUploadHeaders() {
        // Copies getHeaders into the version checker's own header type in the same order.
        HttpHeaders headers = new HttpHeaders();
        for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
            headers.put(entry.getKey(), entry.getValue());
        }
        return headers;
    }

    //------------------------------------------------------------------ 网络

    /** 公共请求数据：同时作为请求头和查询参数发送 */
    public static Map<String, String> getHeaders() {
        // LinkedHashMap keeps the order uuid, app, channel, version for both the headers and the
        // query string.
        Map<String, String> map = new LinkedHashMap<>();
        // Read from the stored user info on each call, so the value follows login and logout; "-1"
        // when logged out.
        map.put("uuid", getUuid());
        map.put("app", APP);
        map.put("channel", getChannel());
        PackageInfo info = getPackageInfo(sApp);
        // This package's versionCode, or "0" when it can't be read.
        map.put("version", info == null ? "0" : String.valueOf(info.versionCode));
        return map;
    }

    /** "/path" 前加 API；完整地址原样使用 */
    public static RequestParams getParams(String pathOrUrl) {
        // Example: "/insertReport" becomes API + "/insertReport". A string that does not start
        // with "/", such as the API + "/appUpdate" passed by checkUpdate2, is used unchanged.
        String url = pathOrUrl.startsWith("/") ? API + pathOrUrl : pathOrUrl;
        RequestParams params = new RequestParams(url);
        // Each common value is sent twice, once as a header and once as a query parameter.
        for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
            params.addHeader(entry.getKey(), entry.getValue());
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }

    private static SharedPreferences webCache() {
        // Holds raw response bodies for getWebData, keyed by the text form of each request.
        return sApp.getSharedPreferences("webCache", Context.MODE_PRIVATE);
    }

    /** 先回调该地址上次的缓存（type 1），再回调网络结果（type 2，同时存为新缓存） */
    public static void getWebData(RequestParams params, final XCallBack callBack) {
        // The text form of params is the cache key, so requests whose text differs get separate
        // entries.
        final String key = params.toString();
        final String cached = webCache().getString(key, null);
        // A cached body is posted to run later instead of being called here, so callBack sees type
        // 1 after this method returns. The network request starts either way.
        if (cached != null) {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(cached, 1);
                }
            });
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Each successful body replaces the cached one before the caller gets it as type
                // 2; errors leave the cache unchanged.
                webCache().edit().putString(key, result).apply();
                callBack.onSuccess(result, 2);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors, cancellation and finish pass straight through, possibly after a cached
                // type 1 result has already been delivered.
                callBack.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callBack.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                callBack.onFinished();
            }
        });
    }

    /** 服务器返回即为明文 JSON */
    public static String formatResult(String result) {
        return result;
    }

    public static void loadUrl(WebView webView, String url) {
        // Loads the page with the common values sent as extra HTTP headers.
        webView.loadUrl(url, getHeaders());
    }

    /** 只关心网络结果的简单回调 */
    private abstract static class NetCallBack implements XCallBack {
        /**
         * Errors only go to the log. Subclasses supply onSuccess and decide whether to act on the
         * cached type 1 result.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Logger.d(ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    //------------------------------------------------------------------ 缓存、本地数据

    public static String getCacheStr(String key) {
        // Read through BaseApplication.cacheController, which is a separate store from the
        // webCache preferences that getWebData uses.
        return BaseApplication.cacheController.getCache(key);
    }

    public static void putCacheStr(String key, String value) {
        BaseApplication.cacheController.relace(new CacheManagerModel(key, value));
    }

    public static void delCache(String key) {
        // Writes an empty value instead of removing the key; getCacheDataList treats that the same
        // as a missing key.
        BaseApplication.cacheController.relace(new CacheManagerModel(key, ""));
    }

    public static <T> List<T> getCacheDataList(String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        String json = getCacheStr(key);
        // Never returns null: an empty or absent cache gives an empty list.
        if (StringUtils.isEmpty(json)) return list;
        Gson gson = new Gson();
        // Parses into plain objects first, then converts each element to clazz through a JSON
        // tree, because a generic List<T> type can't be named at run time.
        List<Object> raw = gson.fromJson(json, new TypeToken<List<Object>>() {
        }.getType());
        for (Object o : raw) {
            list.add(gson.fromJson(gson.toJsonTree(o), clazz));
        }
        return list;
    }

    /** 未发布成功的圈子内容的缓存键，按用户区分 */
    public static String getCircleKey() {
        // All logged-out users share the key "circleCache_-1".
        return "circleCache_" + getUuid();
    }

    public static boolean ObjectEqualsString(Object a, Object b) {
        Gson gson = new Gson();
        // Compares the two Gson JSON texts, so field order and values must match; two nulls both
        // serialise to "null" and count as equal.
        return gson.toJson(a).equals(gson.toJson(b));
    }

    public static <T> T beanToBean(Object src, Class<T> clazz) {
        Gson gson = new Gson();
        // Copies by serialising src and parsing the JSON into clazz, so fields match by JSON name
        // and fields missing from clazz are dropped.
        return gson.fromJson(gson.toJson(src), clazz);
    }

    /** 把文字按句切成片段，每段一个朗读地址 */
    public static String createM3U8FileText(String text) {
        // Every segment is declared as 30 seconds, matching TARGETDURATION, whatever its real
        // length.
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:30\n");
        // The lookbehind splits just after each of 。！？；!?; or a newline and keeps the mark with
        // its sentence; an ASCII full stop does not split. Example: "Hi. Go!Ok" gives "Hi. Go!"
        // and "Ok", so two entries.
        for (String piece : text.split("(?<=[。！？；!?;\\n])")) {
            piece = piece.trim();
            // Blank pieces, such as whitespace after the last mark, are skipped.
            if (piece.isEmpty()) continue;
            try {
                // Each piece becomes one entry that points to API + "/tts?text=" with the piece
                // URL-encoded in UTF-8, where spaces become "+".
                sb.append("#EXTINF:30,\n").append(API).append("/tts?text=")
                        .append(URLEncoder.encode(piece, "UTF-8")).append("\n");
            } catch (java.io.UnsupportedEncodingException e) {
                Logger.e(e.toString());
            }
        }
        // When there are no non-blank pieces, the playlist holds only the header lines and the end
        // tag.
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    public static String getUuidString() {
        return UUID.randomUUID().toString();
    }

    public static long getNowTimestamp() {
        return System.currentTimeMillis();
    }

    public static long getFileSize(File file) {
        // 0 for a file that does not exist.
        return file.exists() ? file.length() : 0;
    }

    public static long getFolderSize(File dir) {
        long size = 0;
        // listFiles gives null for a non-directory or an unreadable path, which counts as 0;
        // subfolders are summed recursively.
        File[] files = dir.listFiles();
        if (files == null) return 0;
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    public static String toKB(long bytes) {
        // The unit depends on the range: whole bytes below 1024, then KB and MB with one decimal,
        // then GB with two. Example: 1536 gives "1.5KB" and 5,242,880 gives "5.0MB". The default
        // locale decides the decimal mark.
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format("%.1fKB", bytes / 1024f);
        if (bytes < 1024L * 1024 * 1024) return String.format("%.1fMB", bytes / 1024f / 1024f);
        return String.format("%.2fGB", bytes / 1024f / 1024f / 1024f);
    }

    public static void putMusicList(List<XimaMp3> list) {
        // Keeps the caller's list object itself, not a copy; null is stored as given.
        musicList = list;
    }

    public static List<XimaMp3> getMusicList() {
        return musicList;
    }

    public static void putMusicPosition(int position) {
        // Not checked against musicList's size.
        musicPosition = position;
    }

    public static int getMusicPosition() {
        return musicPosition;
    }

    //------------------------------------------------------------------ 用户、村子

    private static UserInfo getUserInfo() {
        // Parses the stored "userinfo" JSON on every call; null when it is absent or unreadable.
        return SharedPreferenceUtil.getBean(sApp, "userinfo", UserInfo.class);
    }

    /** 登录用户的 uuid；未登录为 "-1" */
    public static String getUuid() {
        UserInfo userInfo = getUserInfo();
        // An empty uuid also counts as logged out.
        if (userInfo == null || StringUtils.isEmpty(userInfo.getUuid())) return "-1";
        return userInfo.getUuid();
    }

    public static boolean iflogin(boolean goLogin) {
        // Login is judged only by the uuid differing from "-1".
        if (!"-1".equals(getUuid())) return true;
        // With goLogin, a toast is shown and the login screen opens by implicit action, but the
        // caller still gets false.
        if (goLogin) {
            toasty("请先登录");
            startAction("android.intent.action.d.ChooseLoginActivity", null);
        }
        return false;
    }

    public static void loginOut() {
        // Writing null removes each key, because SharedPreferences treats a null string as a
        // removal. The whole "user" file is then cleared, and subscribers get a "loginout" event.
        SharedPreferenceUtil.putBean(sApp, "userinfo", null);
        SharedPreferenceUtil.putBean(sApp, "cunList", null);
        sApp.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
        EventBus.getDefault().post(new EventUtil("loginout"));
    }

    /** 超级管理员：uuid 在配置项 SUPER_ADMIN（逗号分隔）中 */
    public static boolean isSuperAdmin() {
        String admins = getProperties(sApp, "SUPER_ADMIN");
        // False when logged out or when the entry is empty. Example: "a1, b2" matches a logged-in
        // uuid "b2", because each entry is trimmed.
        if (!iflogin(false) || StringUtils.isEmpty(admins)) return false;
        for (String uuid : admins.split(",")) {
            if (uuid.trim().equals(getUuid())) return true;
        }
        return false;
    }

    public static boolean isAdmin(String uid) {
        // True when uid is the current user's own uuid or the user is a super admin; a logged-out
        // user is never an admin.
        return iflogin(false) && (getUuid().equals(uid) || isSuperAdmin());
    }

    /** 用户加入的村子（HomeActivity 存的 "cunList"），没有则为 null */
    public static List<SuperBean> getCunList() {
        ResultBean resultBean = SharedPreferenceUtil.getBean(sApp, "cunList", ResultBean.class);
        // Null only when nothing is stored; stored data that is not a list gives an empty list.
        if (resultBean == null) return null;
        // dataList is used first, with data as the fallback, since the stored ResultBean may carry
        // the list in either field.
        Object raw = resultBean.getDataList() != null ? resultBean.getDataList() : resultBean.getData();
        List<SuperBean> list = new ArrayList<>();
        if (raw instanceof List) {
            Gson gson = new Gson();
            for (Object o : (List<?>) raw) {
                // Each raw element is converted to SuperBean through a JSON tree.
                list.add(gson.fromJson(gson.toJsonTree(o), SuperBean.class));
            }
        }
        return list;
    }

    public static boolean ifInCun(boolean goJoin) {
        List<SuperBean> list = getCunList();
        // Any non-empty village list counts as joined.
        if (list != null && list.size() > 0) return true;
        // iflogin(true) runs first, so a logged-out user is sent to login instead of the join
        // screen.
        if (goJoin && iflogin(true)) {
            toasty("请先加入村子");
            startAction("android.intent.action.d.ProvinceActivity", new Bundle());
        }
        return false;
    }

    public static String getNowCunMId() {
        List<SuperBean> list = getCunList();
        // The first stored village counts as the current one; "" when there is none.
        return list == null || list.isEmpty() ? "" : list.get(0).getmId();
    }

    public static void insertReport(Activity activity, String mId, int fun, int type, String uid) {
        // A logged-out user is sent to login and nothing is reported.
        if (!iflogin(true)) return;
        RequestParams params = getParams("/insertReport");
        params.addQueryStringParameter("mId", mId);
        params.addQueryStringParameter("fun", fun + "");
        params.addQueryStringParameter("type", type + "");
        params.addQueryStringParameter("uid", uid);
        getWebData(params, new NetCallBack() {
            @Override
            public void onSuccess(String result, int t) {
                // Cached replies are ignored, so the toast reflects only this request's live
                // response.
                if (t != 2) return;
                ResultBean resultBean = ResultUtil.getData(result, Object.class);
                if (resultBean.getTypeCode() == 1) {
                    toasty("举报成功，我们会尽快处理");
                } else {
                    Dtoast(activity, resultBean.getMsg());
                }
            }
        });
    }

    //------------------------------------------------------------------ 提示、日志、弹窗

    public static void Dtoast(String msg) {
        Dtoast(sApp, msg);
    }

    public static void Dtoast(final Context context, final String msg) {
        // autoPost runs the toast on the main thread, directly when already on it, so callers may
        // be on any thread; a null context falls back to the application.
        x.task().autoPost(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context != null ? context : sApp, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void DtoastDebug(String msg) {
        // Shows the toast only when BaseApplication.debug is true.
        if (BaseApplication.debug) Dtoast(msg);
    }

    public static void toasty(final String msg) {
        // A short toast centred on the screen, always using the application context.
        x.task().autoPost(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(sApp, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void toastyError(final String msg) {
        // Same as toasty but with the long duration.
        x.task().autoPost(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(sApp, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void toastyBugly(String msg) {
        toasty(msg);
        // Also reports the message to Bugly as a caught exception wrapped in a new Exception.
        CrashReport.postCatchedException(new Exception(msg));
    }

    public static void Log(String msg) {
        Logger.d(msg);
    }

    public static void DLog(String msg) {
        // Logs only when BaseApplication.debug is true.
        if (BaseApplication.debug) Logger.d(msg);
    }

    public static void e(String msg) {
        Logger.e(msg);
    }

    public static void c(String msg) {
        // Same as Dtoast(msg).
        Dtoast(msg);
    }

    public static void showSimpleDialog(String msg) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // Without a tracked activity there is nothing to attach the dialog to, so the message is
        // shown as a toast instead.
        if (activity == null) {
            Dtoast(msg);
            return;
        }
        // Both listeners are null and the final true hides the cancel button, so the single
        // confirm button just closes the dialog.
        new XPopup.Builder(activity).asConfirm("提示", msg, "取消", "确定", null, null, true).show();
    }

    public static LoadingPopupView getLoading(Context context) {
        // Returned without being shown; touching outside does not dismiss it, so the caller has to
        // dismiss it.
        return new XPopup.Builder(context).dismissOnTouchOutside(false).asLoading();
    }

    //------------------------------------------------------------------ 图片、界面

    public static void setImageViewByUrl(ImageView imageView, String url) {
        // Uses the ImageView's own context for Glide.
        setImageViewByUrl(imageView, url, imageView.getContext());
    }

    public static void setImageViewByUrl(ImageView imageView, String url, Context context) {
        // The url goes through formatImg first, so a bare Qiniu key becomes a full image address.
        Glide.with(context).load(formatImg(url)).into(imageView);
    }

    public static void setNormalImg(ImageView imageView, String url) {
        setNormalImg(imageView, url, R.mipmap.ic_launcher);
    }

    public static void setNormalImg(ImageView imageView, String url, int placeholder) {
        String newUrl = formatImg(url);
        // Records the formatted url on the view under R.id.imageloader_uri before loading.
        imageView.setTag(R.id.imageloader_uri, newUrl);
        // The same resource is shown while loading and on failure.
        Glide.with(imageView.getContext()).load(newUrl)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    public static ImageView setImageViewById(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
        return imageView;
    }

    /** 七牛的 key 补全为图片地址；完整地址原样返回 */
    public static String addQiniu(String keyOrUrl) {
        // Null, empty, "http…" (so https too), "file…" and absolute paths come back unchanged;
        // anything else is treated as a key. Example: "a/b.jpg" becomes QiniuImgUrl + "a/b.jpg".
        if (StringUtils.isEmpty(keyOrUrl) || keyOrUrl.startsWith("http") || keyOrUrl.startsWith("file")
                || keyOrUrl.startsWith("/")) {
            return keyOrUrl;
        }
        return QiniuImgUrl + keyOrUrl;
    }

    public static String formatImg(String url) {
        return addQiniu(url);
    }

    /** 七牛图片加缩略参数 */
    public static String formatImg(String url, int w, int h) {
        String newUrl = addQiniu(url);
        // Only addresses under QiniuImgUrl that have no query get thumbnail parameters. Example: w
        // 200 and h 100 append "?imageView2/1/w/200/h/100"; a url that already holds "?" is left
        // unchanged.
        if (newUrl != null && QiniuImgUrl != null && newUrl.startsWith(QiniuImgUrl) && !newUrl.contains("?")) {
            newUrl += "?imageView2/1/w/" + w + "/h/" + h;
        }
        return newUrl;
    }

    public static void showBigImg(List<Photo> photos, int position, ImageView srcView, final RecyclerView recyclerView) {
        List<Object> urls = new ArrayList<>();
        // Every photo url is formatted the same way as single images before the viewer gets it.
        for (Photo photo : photos) urls.add(formatImg(photo.getImgUrl()));
        ImageViewerPopupView popup = new ImageViewerPopupView(srcView.getContext());
        popup.setImageUrls(urls);
        // srcView and position tell the viewer which view and index it opens from.
        popup.setSrcView(srcView, position);
        popup.setXPopupImageLoader(new BigImageLoader());
        popup.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
            @Override
            public void onSrcViewUpdate(ImageViewerPopupView popupView, int pos) {
                // getChildAt takes an index among the RecyclerView's current child views. When
                // there is no RecyclerView, or that child is not an ImageView, null is passed as
                // the source view.
                View child = recyclerView == null ? null : recyclerView.getChildAt(pos);
                popupView.updateSrcView(child instanceof ImageView ? (ImageView) child : null);
            }
        });
        new XPopup.Builder(srcView.getContext()).asCustom(popup).show();
    }

    public static void showOneImg(Photo photo, ImageView srcView) {
        // A one-photo list at position 0 with no RecyclerView.
        showBigImg(Collections.singletonList(photo), 0, srcView, null);
    }

    public static void setText(TextView textView, String text) {
        // Leaves the view's current text when either argument is null.
        if (textView != null && text != null) textView.setText(text);
    }

    public static CharSequence getClickableHtml(String html, OnCommonListener listener) {
        // A color of 0 keeps the default link colour.
        return getClickableHtml(html, 0, listener);
    }

    /** html 中的每个链接变为可点击，点击时回调链接序号（从 1 开始） */
    public static CharSequence getClickableHtml(String html, final int color, final OnCommonListener listener) {
        // Null html is treated as empty text.
        Spanned spanned = Html.fromHtml(html == null ? "" : html);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // Example: html with two links gives two spans, and a click on the second sends typeCode
        // 2; the link target itself is not passed on.
        URLSpan[] urls = builder.getSpans(0, spanned.length(), URLSpan.class);
        for (int i = 0; i < urls.length; i++) {
            final int index = i + 1;
            int start = builder.getSpanStart(urls[i]);
            int end = builder.getSpanEnd(urls[i]);
            // The URLSpan is removed so a click no longer opens its target, and the new span takes
            // over its exact range.
            builder.removeSpan(urls[i]);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    CommentMsgUtil msg = new CommentMsgUtil();
                    msg.setTypeCode(index);
                    if (listener != null) listener.callback(msg);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // super applies the default link colour and underline; a non-zero color then
                    // replaces only the colour.
                    super.updateDrawState(ds);
                    if (color != 0) ds.setColor(color);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The TextView needs a movement method such as LinkMovementMethod for these spans to
        // receive clicks.
        return builder;
    }

    public static TextView getEmptyTextView(Context context, String msg) {
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        // 40dp of padding, converted by dip2px, which needs sApp from init.
        int padding = dip2px(40);
        textView.setPadding(padding, padding, padding, padding);
        // RecyclerView layout params let the view be added directly as a full-width RecyclerView
        // child.
        textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public static float getTextWidth(TextView textView) {
        // Width in pixels of the current text, measured with the view's own paint; padding and
        // line wrapping are not included.
        return textView.getPaint().measureText(textView.getText().toString());
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (int) (dp * sApp.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        // Read from the application resources' display metrics, in pixels.
        DisplayMetrics dm = sApp.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = sApp.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static Toolbar initToolbar(final Activity activity, int toolbarId, boolean showBack, String title) {
        // The toolbar id must exist in the activity's current layout.
        Toolbar toolbar = activity.findViewById(toolbarId);
        toolbar.setTitle(title == null ? "" : title);
        // Only an AppCompatActivity gets the toolbar installed as its action bar; other activities
        // get only the title and back handling on the toolbar.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
            }
        }
        // The finish listener is set after the action bar setup, which would otherwise override
        // it.
        if (showBack) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        return toolbar;
    }

    public static void noRefresh(SmartRefreshLayout refreshLayout) {
        // Turns off both pull-to-refresh and load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
    }

    /** 朗读：点击时先把文字读出来（事件 10015，由首页播放），再照常处理点击 */
    public static void doReading(View view, final String text, final OnReadClick onReadClick) {
        // The text also becomes the content description for accessibility services.
        view.setContentDescription(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBean commonBean = new CommonBean();
                commonBean.setSummary(text);
                // Event 10015 carries the text as a CommonBean summary. onReadClick must be
                // non-null, because every click calls it.
                sendEvent(10015, commonBean);
                onReadClick.onClick(v);
            }
        });
    }

    public static void doReading(TextView textView) {
        // Only sets the description from the current text; no click handling is added.
        textView.setContentDescription(textView.getText());
    }

    public static void addKeyValue(LinearLayout parent, String key, String value) {
        TextView textView = new TextView(parent.getContext());
        // Key and value separated by a full-width colon, and the text is selectable so it can be
        // copied.
        textView.setText(key + "：" + value);
        textView.setTextIsSelectable(true);
        int padding = dip2px(8);
        textView.setPadding(padding, padding, padding, padding);
        parent.addView(textView);
    }

    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return "127.0.0.1";
    }

    public static String getDrawAblePath(Context context, int resId, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // decodeResource gives null for resources that are not bitmaps, such as vector drawables,
        // and then null is returned.
        if (bitmap == null) return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a PNG under fileName in the cache directory and replaces any file with that
            // name; PNG ignores the quality 100. Null when writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String getNowActivityName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    /** 选择头像（单张，正方形裁剪），结果回到 onActivityResult 188，裁剪后的文件在 getCutPath */
    public static void selectPicture(Activity activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /** 选择最多 max 张图片，结果回到 onActivityResult 3；Android Q 起的副本在 getAndroidQToPath（调用方读的就是它） */
    public static void selectPictureForQuanzi(Activity activity, int max) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(max)
                .isCamera(true)
                .isAndroidQTransform(true)
                .isWeChatStyle(true)
                .forResult(3);
    }

    public static List<String> getSelectPicturePath(Intent data) {
        List<String> paths = new ArrayList<>();
        // One path per selected item, in order: the compressed file when compression ran,
        // otherwise the Android Q copy on API 29+ when it exists, otherwise the original path.
        for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
            if (media.isCompressed()) {
                paths.add(media.getCompressPath());
            } else if (isAndroidBigThanP() && StringUtils.isNotEmpty(media.getAndroidQToPath())) {
                paths.add(media.getAndroidQToPath());
            } else {
                paths.add(media.getPath());
            }
        }
        return paths;
    }

    //------------------------------------------------------------------ 跳转、分享

    /** 以本应用的隐式 action 启动（同 TrIntent.formatIntent） */
    private static void startAction(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        // The category limits matching to activities that declare the app's package name as a
        // category.
        intent.addCategory(INTENTCATEGORY);
        // NEW_TASK is needed because the start comes from the Application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) intent.putExtras(bundle);
        sApp.startActivity(intent);
    }

    public static void MixFun(SmartViewHolder holder, LunBoItemBean bean) {
        // Same as MixFunWithBundle with an empty extra bundle.
        MixFunWithBundle(holder, bean, new Bundle());
    }

    public static void MixFunWithBundle(final SmartViewHolder holder, final LunBoItemBean bean, final Bundle extra) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click gets its own copy of extra, so values added by MixMethodWithBundle do
                // not pile up across clicks.
                MixMethodWithBundle(holder, bean, new Bundle(extra));
            }
        });
    }

    /**
     * 按服务器给的 bundleExtra（{"data":{"activity":类名,"bundle":{..}}}）打开页面；
     * 键名含 "_int" 的值按 int 放入（去掉 "_int"）
     */
    public static void MixMethodWithBundle(SmartViewHolder holder, LunBoItemBean bean, Bundle bundle) {
        // Each gate redirects when it is not met (login first, then joining a village) and stops
        // the navigation.
        if (bean.isNeedLogin() && !iflogin(true)) return;
        if (bean.isNeedCun() && !ifInCun(true)) return;
        Activity current = AppManager.getAppManager().currentActivity();
        // The context is chosen in this order: the item view's context, then the current activity,
        // then the application.
        Context context = holder != null ? holder.itemView.getContext() : current != null ? current : sApp;
        try {
            // Any failure from here on lands in the catch below and shows the missing-page toast.
            // That includes unparsable bundleExtra, a null message, an unknown activity class and
            // a bad int value.
            UmengMsg msg = ResultUtil.getData(bean.getBundleExtra(), UmengMsg.class).getData();
            Intent intent = new Intent(context, Class.forName(msg.getActivity()));
            if (msg.getBundle() != null) {
                for (Map.Entry<String, String> entry : msg.getBundle().entrySet()) {
                    // Any key containing "_int" is stored as an int with every "_int" removed:
                    // {"page_int":"3","id":"7"} gives int page=3 and string id="7". A non-numeric
                    // value throws.
                    if (entry.getKey().contains("_int")) {
                        bundle.putInt(entry.getKey().replace("_int", ""), Integer.parseInt(entry.getValue()));
                    } else {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                }
            }
            intent.putExtras(bundle);
            // Starting from a context that is not an activity requires NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.d(e);
            toasty("缺少页面，请联系管理员");
            return;
        }
        // The activity that was current before the start is finished only after a successful
        // start, and only when the bean asks for it.
        if (bean.isFinish() && current != null) current.finish();
    }

    public static void goUniWebView(Bundle bundle) {
        Intent intent = new Intent();
        // An explicit component named by class within this app's package, with NEW_TASK because it
        // starts from the application context.
        intent.setClassName(sApp, "com.example.UniWebViewActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        sApp.startActivity(intent);
    }

    /** 看戏圈：ForFrameActivity 200502 */
    public static void gotoKanxiSquare(SuperBean superBean) {
        Bundle bundle = new Bundle();
        bundle.putString("mId", superBean.getmId());
        // title is set only when the name is non-null.
        if (superBean.getName() != null) bundle.putString("title", superBean.getName());
        bundle.putInt("Frame_Key", 200502);
        startAction("android.intent.action.d.ForFrameActivity", bundle);
    }

    public static void toTownDetail(SuperBean superBean) {
        Bundle bundle = new Bundle();
        bundle.putString("mId", superBean.getmId());
        // id is sent as a string built by concatenation; title is put even when the name is null.
        bundle.putString("id", "" + superBean.getId());
        bundle.putString("title", superBean.getName());
        startAction("android.intent.action.d.TownDetailActivity", bundle);
    }

    public static void share(ShareInfo shareInfo) {
        // The menu is shown over the activity AppManager tracks as current.
        Activity activity = AppManager.getAppManager().currentActivity();
        new XPopup.Builder(activity).asCustom(new ShareMenuPopup(activity, shareInfo)).show();
    }

    /** 向服务器取分享内容存入 dActivity.shareInfo；ifShare 时弹出分享 */
    public static void getShareInfo(final Boolean ifShare, ShareInfo shareInfo, final DActivity dActivity) {
        RequestParams params = getParams("/shareInfo");
        params.addQueryStringParameter("mId", shareInfo.getmId());
        params.addQueryStringParameter("fun", shareInfo.getFun() + "");
        params.addQueryStringParameter("detailType", shareInfo.getDetailType());
        getWebData(params, new NetCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Cached and live replies both fill dActivity.shareInfo, so it can be ready before
                // the network answers. Only the live reply opens the share menu or shows the
                // error, and only when ifShare is true.
                ResultBean<ShareInfo> resultBean = ResultUtil.getData(result, ShareInfo.class);
                if (resultBean.getTypeCode() != 1 || resultBean.getData() == null) {
                    if (type == 2 && ifShare) Dtoast(resultBean.getMsg());
                    return;
                }
                dActivity.shareInfo = resultBean.getData();
                if (type == 2 && ifShare) share(dActivity.shareInfo);
            }
        });
    }

    public static void collect(CollectBean collectBean) {
        // Needs login. Only the live reply is used, and its message is shown as a toast when the
        // message is non-empty.
        if (!iflogin(true)) return;
        RequestParams params = getParams("/newcollect");
        params.addQueryStringParameter("collectType", collectBean.getCollectType() + "");
        params.addQueryStringParameter("collectId", collectBean.getCollectId());
        params.addQueryStringParameter("coverImg", collectBean.getCoverImg());
        params.addQueryStringParameter("summary", collectBean.getSummary());
        params.addQueryStringParameter("status", collectBean.getStatus() + "");
        params.addQueryStringParameter("detailType", collectBean.getDetailType());
        params.addQueryStringParameter("title", collectBean.getTitle());
        getWebData(params, new NetCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                if (type != 2) return;
                ResultBean resultBean = ResultUtil.getData(result, Object.class);
                if (StringUtils.isNotEmpty(resultBean.getMsg())) toasty(resultBean.getMsg());
            }
        });
    }

    /** 取下载地址后交给下载服务 */
    public static void getDownInfo(final DownFile downFile, final DActivity dActivity) {
        RequestParams params = getParams("/downFile");
        params.addQueryStringParameter("mId", downFile.getmId());
        params.addQueryStringParameter("fun", downFile.getFun() + "");
        params.addQueryStringParameter("detailType", downFile.getDetailType());
        getWebData(params, new NetCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                if (type != 2) return;
                // Only the live reply counts; the DownFile given to startDownService is the one
                // the server returned, not the one passed in.
                ResultBean<DownFile> resultBean = ResultUtil.getData(result, DownFile.class);
                DownFile data = resultBean.getData();
                // A failure code, missing data or an empty url each end with the server message,
                // or with a default text when the message is empty.
                if (resultBean.getTypeCode() != 1 || data == null || StringUtils.isEmpty(data.getUrl())) {
                    Dtoast(StringUtils.isEmpty(resultBean.getMsg()) ? "获取下载地址失败" : resultBean.getMsg());
                    return;
                }
                dActivity.startDownService(data);
            }
        });
    }

    public static void uploadSize(DownFile downFile) {
        RequestParams params = getParams("/uploadSize");
        params.addQueryStringParameter("mId", downFile.getmId());
        params.addQueryStringParameter("fun", downFile.getFun() + "");
        params.addQueryStringParameter("fileSize", downFile.getFileSize());
        // The reply is ignored, though getWebData still stores it in the webCache preferences.
        getWebData(params, new NetCallBack() {
            @Override
            public void onSuccess(String result, int type) {
            }
        });
    }

    public static void sendEvent(int code) {
        // Posted on the default EventBus; subscribers tell events apart by typeCode.
        EventBus.getDefault().post(new EventUtil().setTypeCode(code));
    }

    public static void sendEvent(int code, Object data) {
        // data travels with the code; for example, doReading sends 10015 with a CommonBean.
        EventBus.getDefault().post(new EventUtil().setTypeCode(code).setData(data));
    }

    public static void startService(Intent intent) {
        sApp.startService(intent);
    }

    public static void startServiceAll(Intent intent) {
        // From API 26 on, startForegroundService is used, and the started service then has to call
        // startForeground soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sApp.startForegroundService(intent);
        } else {
            sApp.startService(intent);
        }
    }

    //------------------------------------------------------------------ 七牛上传

    /** 同步取上传凭证（在后台线程调用），失败返回 null */
    public static String getQiniuToken() {
        RequestParams params = getParams("/qiniuToken");
        params.addQueryStringParameter("asyn", "1");
        try {
            // Blocks until the reply arrives. Any failure, including network errors or a reply
            // without data, returns null instead of throwing.
            String result = x.http().getSync(params, String.class);
            QiniuBean qiniuBean = ResultUtil.getData(result, QiniuBean.class).getData();
            return qiniuBean == null ? null : formatResult(qiniuBean.getToken());
        } catch (Throwable throwable) {
            Logger.d(throwable);
            return null;
        }
    }

    public static String getQiniuFolder(String sub) {
        // Example: APP "12", sub "img" and uuid "u1" give "12/img/u1"; logged-out users get "-1"
        // as the last part.
        return APP + "/" + sub + "/" + getUuid();
    }

    public static String getFolder(String app, String userId) {
        // The millisecond timestamp makes the folder differ between calls made at different times
        // by the same user.
        return app + "/avatar/" + userId + "/" + getUuid() + "_" + System.currentTimeMillis();
    }

    /** 上传地址取配置项 QINIU_UPLOAD_HOST（本地替身服务器） */
    public static synchronized UploadManager getUploadManager() {
        // synchronized so that concurrent first callers build only one manager; the host is read
        // once, and later calls reuse that configuration.
        if (uploadManager == null) {
            String host = getProperties(sApp, "QINIU_UPLOAD_HOST");
            // A FixedZone with the single QINIU_UPLOAD_HOST host and HTTPS turned off.
            Configuration configuration = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{host}))
                    .useHttps(false)
                    .build();
            uploadManager = new UploadManager(configuration);
        }
        return uploadManager;
    }

    //------------------------------------------------------------------ 广告事件记录

    public static void R1(JSONObject jsonObject, String key, String value) {
        // Puts the key and value into the JSON object and logs a failed put instead of throwing.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
    }

    public static void H1(JSONObject jsonObject, String key, String value) {
        // Same as R1.
        R1(jsonObject, key, value);
    }
}
