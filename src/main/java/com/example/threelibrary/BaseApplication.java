/*
 * A shared Application base that keeps app-wide state in static fields. When a subclass calls
 * initApplication, it sets up logging, xUtils, four local databases, activity tracking, ARouter
 * and EventBus. The AMap privacy flags are reported only in initApplicationDelay. X5 preloading
 * runs from initApplicationThread with the service intent that a subclass supplies through
 * getPreLoadX5Service. The hook methods near the end return empty defaults.
 */
package com.example.threelibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocationClient;
import com.example.threelibrary.model.Config;
import com.example.threelibrary.mysql.CacheManagerController;
import com.example.threelibrary.util.nanohttpd.NanoHTTPD;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.Stack;

/**
 * 公共 Application：子类在 onCreate 中调用 initApplication；
 * 隐私同意后调用 initApplicationDelay，后台线程调用 initApplicationThread。
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate and again in initApplication, so static users can read it once onCreate has
     * run.
     */
    public static BaseApplication app;
    public static Config config = new Config();
    public static CacheManagerController cacheController;
    /**
     * Each of these is null if opening its database threw; see openDb.
     */
    public static DbManager dbBook, dbDown, dbHistory;
    public static boolean debug = false;
    public static boolean JustTelLogin = true;
    public static boolean PermissionDialog = true;
    /** 内置 H5 的地址，WebView 拦截后从 assets/h5 读取 */
    public static String LocalUrl = "http://127.0.0.2/";
    /**
     * Filled by the lifecycle callbacks registered in initApplication and kept apart from
     * AppManager's stack. It holds each activity created after that call until the activity is
     * destroyed.
     */
    public static Stack<Activity> activityStack = new Stack<>();
    public static NanoHTTPD httpServer;
    public static int installType;
    public static String deviceToken;

    /**
     * Both holders are created once and never replaced; their ids are filled in through the
     * setters.
     */
    public static final TxAdKey txAdKey = new TxAdKey();
    public static final TtAdKey ttAdKey = new TtAdKey();
    /** 设备 oaid（穿山甲 getDevOaid） */
    public static String B;

    @Override
    public void onCreate() {
        super.onCreate();
        // None of the heavier setup starts here; it runs only when a subclass calls
        // initApplication.
        app = this;
    }

    public void initApplication(Application application) {
        app = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        // x.Ext.init comes before the openDb calls because x.getDb relies on the xUtils setup that
        // this call makes.
        x.Ext.init(application);
        x.Ext.setDebug(debug);
        dbBook = openDb("book.db");
        dbDown = openDb("down.db");
        dbHistory = openDb("history.db");
        // The cache database goes to CacheManagerController; if opening it failed, the controller
        // receives null.
        cacheController = new CacheManagerController(openDb("cache.db"));
        // Only creation and destruction are tracked; the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // ARouter loads its route tables here, so route navigation works only after
        // initApplication has run.
        ARouter.init(application);
        // EventBus rejects a subscriber class that has no @Subscribe methods, so the runtime class
        // of this Application must declare at least one.
        EventBus.getDefault().register(this);
    }

    /**
     * Opens or creates the named database at schema version 1. On a DbException it logs the error
     * and returns null, so every caller must allow for a null manager.
     */
    private DbManager openDb(String name) {
        try {
            return x.getDb(new DbManager.DaoConfig().setDbName(name).setDbVersion(1));
        } catch (DbException e) {
            Logger.e(e.toString());
            return null;
        }
    }

    /** 用户同意隐私政策之后 */
    public void initApplicationDelay() {
        // AMap's location SDK needs the privacy-shown and privacy-agreed flags before a location
        // client is created, so this must run once consent has been given.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
    }

    /** 在后台线程：预加载 X5 内核 */
    public void initApplicationThread(Application application) {
        // The default getPreLoadX5Service returns null, so no service starts unless a subclass
        // overrides it.
        Intent intent = getPreLoadX5Service();
        if (intent != null) application.startService(intent);
    }

    /** 当前进程名，取不到时为 "" */
    public static String getProcessName(Context context) {
        // On API 28 and later the static Application.getProcessName answers directly. Before that,
        // or when it returns null, the code searches the running-process list for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Application.getProcessName() != null) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so it is checked before the loop.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) return info.processName;
            }
        }
        return "";
    }

    /**
     * Defaults for subclasses to override: no ABI filter text, no X5 preload service and no push
     * agent.
     */
    public String getBuildConfigAbiFilters() {
        return "";
    }

    public Intent getPreLoadX5Service() {
        return null;
    }

    public PushAgent getmPushAgent() {
        return null;
    }

    /** 穿山甲（头条）广告位 */
    public static class TtAdKey {
        /**
         * The ids are set through the setters; of these fields, only toutiaoappId and
         * toutiaoSplash can be read back.
         */
        private String toutiaoappId, toutiaoContentappId, toutiaoSplash, toutiaoBanner, toutiaoChapingFull,
                toutiaoHaokanRecomment;

        public String getToutiaoappId() {
            return toutiaoappId;
        }

        public void setToutiaoappId(String toutiaoappId) {
            this.toutiaoappId = toutiaoappId;
        }

        public void setToutiaoContentappId(String toutiaoContentappId) {
            this.toutiaoContentappId = toutiaoContentappId;
        }

        public String getToutiaoSplash() {
            return toutiaoSplash;
        }

        public void setToutiaoSplash(String toutiaoSplash) {
            this.toutiaoSplash = toutiaoSplash;
        }

        public void setToutiaoBanner(String toutiaoBanner) {
            this.toutiaoBanner = toutiaoBanner;
        }

        public void setToutiaoChapingFull(String toutiaoChapingFull) {
            this.toutiaoChapingFull = toutiaoChapingFull;
        }

        public void setToutiaoHaokanRecomment(String toutiaoHaokanRecomment) {
            this.toutiaoHaokanRecomment = toutiaoHaokanRecomment;
        }
    }

    /** 广点通（腾讯）广告位 */
    public static class TxAdKey {
        /**
         * These are filled through the setters on the shared BaseApplication.txAdKey instance.
         */
        private String tengxunAdAPPID, tengxunSplashPosID, tengxunVideoPosID, tengxunVideoPosID_H, tengxunChapingFull;

        public void setTengxunAdAPPID(String tengxunAdAPPID) {
            this.tengxunAdAPPID = tengxunAdAPPID;
        }

        public void setTengxunSplashPosID(String tengxunSplashPosID) {
            this.tengxunSplashPosID = tengxunSplashPosID;
        }

        public void setTengxunVideoPosID(String tengxunVideoPosID) {
            this.tengxunVideoPosID = tengxunVideoPosID;
        }

        public void setTengxunVideoPosID_H(String tengxunVideoPosID_H) {
            this.tengxunVideoPosID_H = tengxunVideoPosID_H;
        }

        public void setTengxunChapingFull(String tengxunChapingFull) {
            this.tengxunChapingFull = tengxunChapingFull;
        }
    }
}
