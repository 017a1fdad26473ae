/*
 * Application subclass that sets up the app's shared static state and defers most SDK setup (ads,
 * analytics, push, sharing, crash reporting) until a gate opens. onCreate passes endpoints and
 * identifiers to TrStatic and the base class. It then runs initApplicationSdkMethod at once if a
 * cached "friendsMessage" value is non-empty; otherwise it waits for an EventUtil event with code
 * 999991. initApplicationSdkMethod does the ad and background setup only in the main process, but
 * it runs the Umeng setup in every process. The Umeng setup assigns mPushAgent before initUpush
 * reads it.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.obrania.kanxi.service.PreLoadX5Service;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.ad.baidu.BDAdManagerHolder;
import com.example.threelibrary.ad.tengxun.TXAdManagerHolder;
import com.example.threelibrary.mymani.tt.TTAdManagerHolder;
import com.example.threelibrary.manager.QiniuManager.GlobalThreadManager;
import com.obrania.kanxi.receiver.UpushRecevier;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.Installation;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.mob.MobSDK;
import com.orhanobut.logger.Logger;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.Subscribe;

public class MyApplication extends BaseApplication {

    public static MyApplication app;
    public static String APPNAME;
    private PushAgent mPushAgent;

    /**
     * Second entry to the deferred SDK setup: an event with type code 999991 triggers it when
     * startup found no cached gate value.
     */
    @Subscribe
    public void onEvent(EventUtil event) {
        if (event.getTypeCode() == 999991) {
            initApplicationSdkMethod();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JustTelLogin = false;
        app = this;
        // app and APPNAME are set before TrStatic.init because the static init receives them and
        // later static accessors read them.
        APPNAME = Static.APP;
        TrStatic.init(app, Static.API_URL, Static.API, APPNAME, Static.BASE_MP3URL, Static.PACKAGENAME, Static.SOCKET_HOST,Static.APP,Static.BuglyID);

        initApplication(app);
        // A non-empty cached "friendsMessage" lets SDK setup run at startup; with an empty value,
        // setup waits for onEvent.
        if (!StringUtils.isEmpty(cacheController.getCache("friendsMessage"))) {
            initApplicationSdkMethod();
        }
    }

    public void initApplicationSdkMethod() {
        MobSDK.submitPolicyGrantResult(true,null);
        // The process name decides which part of the setup runs.
        String procesName = getProcessName(this);
        // Only the process named after the package, or one whose name comes back empty, gets ad,
        // thread and share setup. Other processes skip this block but still reach the Umeng and
        // push setup below.
        if (procesName.equals(Static.PACKAGENAME) || StringUtils.isEmpty(procesName)) {
            initApplicationDelay();
            // Ad keys are copied into txAdKey and ttAdKey here, before the three ad manager
            // holders are initialised.
            initAdKey();

            TTAdManagerHolder.init(this);
            TXAdManagerHolder.init(this);
            BDAdManagerHolder.init(this);
            initThisApp();
            GlobalThreadManager.init(app);
            // Thread-level init, the optional video or FFmpeg setup, the share SDK and Bugly run
            // off the main thread so they do not block startup. They may still be running when the
            // code after this block executes.
            new Thread() {
                @Override
                public void run() {
                    initApplicationThread(app);
                    if (Static.API.indexOf("laigebook") > 0) {
                        initYouku();
                    } else {
                        RxFFmpegInvoke.getInstance().setDebug(true);
                    }
                    initShareSdk();
                    TrStatic.initBugly();
                }
            }.start();
        }
        UMConfigure.setLogEnabled(true);
        // Logs the declared fields of UMConfigure
        try {
            Class<?> clz = Class.forName("com.umeng.commonsdk.UMConfigure");
            Field[] ff = clz.getDeclaredFields();
            for(Field f : ff){
                Logger.d("xxxxxx", "ff="+f.getName()+"   "+f.getType().getName());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The channel string reported to Umeng comes from Static.getChannel.
        String m = Static.getChannel(MyApplication.this);
        UMConfigure.init(MyApplication.this, Static.UmengKey, m, UMConfigure.DEVICE_TYPE_PHONE, Static.PushSecret);
        // mPushAgent stays null until this line, and initUpush below and getmPushAgent depend on
        // it being set.
        mPushAgent = PushAgent.getInstance(MyApplication.this);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        initUpush();
    }

    @Override
    public Intent getPreLoadX5Service() {
        // Supplies the base class with the intent that starts PreLoadX5Service.
        return new Intent(this, PreLoadX5Service.class);
    }


    /**
     * Copies the Tencent and Toutiao ad identifiers from Static into the inherited key holders.
     */
    public void initAdKey(){
        txAdKey.setTengxunAdAPPID(Static.TengxunAdAPPID);
        txAdKey.setTengxunSplashPosID(Static.TengxunSplashPosID);
        txAdKey.setTengxunVideoPosID(Static.TengxunVideoPosID);
        txAdKey.setTengxunVideoPosID_H(Static.TengxunVideoPosID_H);
        txAdKey.setTengxunChapingFull(Static.TengxunChapingFull);
        ttAdKey.setToutiaoappId(Static.ToutiaoappId);
        ttAdKey.setToutiaoContentappId(Static.ToutiaoContentappId);
        ttAdKey.setToutiaoSplash(Static.ToutiaoSplash);
        ttAdKey.setToutiaoBanner(Static.ToutiaoBanner);
        ttAdKey.setToutiaoChapingFull(Static.ToutiaoChapingFull);
        ttAdKey.setToutiaoHaokanRecomment(Static.ToutiaoHaokanRecomment);
    }

    public void initYouku(){
    }
 public void initThisApp(){
 }
    /**
     * Configures notification handling, registers the device with Umeng push, and sets the sharing
     * platform keys. It needs mPushAgent to be assigned first.
     */
    private void initUpush() {
        mPushAgent.setNotificationPlaySound(1);
            mPushAgent.setPushIntentServiceClass(null);

        // Caps how many of this app's notifications are kept on display at 10.
        mPushAgent.setDisplayNotificationNumber(10);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // If HomeActivity is already running, the custom payload goes straight to
                // UpushRecevier. Otherwise BeginActivity is launched with the payload in the
                // "cn.upush.android.EXTRA" extra.
                if (HomeActivity.running){
                    UpushRecevier.UpushNotificatuionOpen(context, msg.custom);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("cn.upush.android.EXTRA", msg.custom);
                    Intent intent = new Intent(context, BeginActivity.class);
                    intent.putExtras(bundle);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the click callback's context need
                    // not be an Activity. CLEAR_TOP drops activities above an existing
                    // BeginActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Custom (non-notification) messages bypass the notification bar and go to
                // UpushRecevier with their custom payload.
                UpushRecevier.processCustomMessage(context, msg.custom);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                Logger.d("推送过来了");
                super.dealWithNotificationMessage(context, msg);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.setMessageHandler(messageHandler);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Logger.d("addAlias" + deviceToken);
                // The registration token is stored in the inherited static deviceToken for use
                // elsewhere.
                MyApplication.deviceToken = deviceToken;
                // The installation id is registered as an alias of type "installId" so the server
                // can target this install.
                mPushAgent.addAlias(Installation.id(getApplicationContext()), "installId", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        Logger.d(b);
                        Logger.d("installId" + Installation.id(getApplicationContext()) + "成功" + s);
                    }
                });
                // A "uuid" alias is added only when Static.getUuid() returns something other than
                // "-1".
                if (!Static.getUuid().equals("-1")){
                    mPushAgent.addAlias(Static.getUuid(), "uuid", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            Logger.d(b);
                            Logger.d("uuid" + Static.getUuid() + "成功" + s);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.d("addAlias" + s + ", s1: " + s1);
            }
        });
        // Share platform keys are set here, so they only take effect after initUpush runs, that
        // is, after the SDK gate has opened.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.obrania.kanxi.fileProvider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.obrania.kanxi.fileProvider");
        Tencent.setIsPermissionGranted(true);
    }

    @Override
    public PushAgent getmPushAgent() {
        return mPushAgent;
    }


    public void initShareSdk() {
        MobSDK.init(this);
    }

    public static final String CLIENT_SECRET_WITH_AD = "YOUR_CLIENT_SECRET";
    public static final String CLIENT_ID_WITH_AD = "YOUR_CLIENT_ID";


    @Override
    public String getBuildConfigAbiFilters() {
        // The base class receives "arm64-v8a" as the ABI filter.
        return "arm64-v8a";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so classes in secondary dex files load before
        // onCreate runs.
        MultiDex.install(base);
    }

    static public boolean permissonState = true;

    static public int CateGoryPosition;

    static public int MusicPosition;

}
