/*
 * Provides a base activity that subclasses set up by calling one of the Minit methods once their
 * layout is in place: initFunActivity reads dark mode, intent extras and title settings and
 * registers the activity with EventBus and AppManager, then initFunView applies the status bar.
 * Screens that pass musicActivity as true also get a spinning cover view and a ServiceConnection;
 * startService binds the music service, and its progress callbacks reach the UI through myhandler
 * messages and EventBus events. Permission checks go through EasyPermissions, whose result hooks
 * are overridable no-op or debug-toast methods. A read-aloud path runs play, then playBaidu, a
 * local HttpTtsServer and a BDCloudMediaPlayer. onDestroy releases the bindings, listeners,
 * animator, location client, server and player created along these paths.
 */
package com.example.threelibrary;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allen.library.SuperTextView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.arialyy.aria.core.Aria;
import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.baidu.cloud.media.player.IMediaPlayer;
import com.example.NormalWebViewActivity;
import com.example.threelibrary.XPopup.FolderPopup;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.dialog.PrivacyDialog;
import com.example.threelibrary.eventBus.FinishActivityEvent;
import com.example.threelibrary.fragment.BookSheetFragment;
import com.example.threelibrary.fragment.UserSettingFragment;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.model.CommonResult;
import com.example.threelibrary.model.Config;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.mysql.CacheManagerModel;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.service_download.BaseDownloadAriaService;
import com.example.threelibrary.util.AlertUtils;
import com.example.threelibrary.util.Base64Utils;
import com.example.threelibrary.util.CommentMsgUtil;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.HtmlUtil;
import com.example.threelibrary.util.Installation;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.NetworkUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.ServiceUtils;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.roundImage.RoundedImageView;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.flyco.roundview.RoundLinearLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jgl.baselibrary.BaseMethod;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Most fields (context, thisActivity, dActivity, paramBundle, sharedPreferences, loading) stay
 * null until Minit runs, so methods that use them must not be called earlier. The many empty or
 * toast-only methods are hooks meant to be overridden by concrete screens.
 */
public class DActivity extends AppCompatActivity implements
        SwipeBackActivityBase, EasyPermissions.PermissionCallbacks {

    /**
     * Message code that myhandler reads to show or hide the cover according to playStatus; code 2
     * in sendMsg(2) is the other header code and only reloads the cover image.
     */
    public static final int CHANGEHEADER = 1;

    /**
     * Message code used by sendMsg(String); the base doHandler turns such a message into a toast
     * of msg.obj.
     */
    public final int TOAST = 10002;

    public FolderPopup folderPopup;
    /**
     * Set from System.currentTimeMillis() in initFunActivity, so it holds wall-clock milliseconds
     * at setup, not time since boot.
     */
    public long startTime; //起始时间
    public Context Mcontext;
    /**
     * Backed by the "MEIWEI" preferences file and only read for the dark_mode flag during
     * initFunActivity.
     */
    private SharedPreferences prefs;
    protected SharedPreferences.Editor editor;
    /**
     * Backed by the "user" preferences file; the getTel, getAvatar and similar getters read it and
     * fail if called before initFunActivity assigns it.
     */
    protected SharedPreferences sharedPreferences;
    public CommonResult myCommonResult;
    private boolean hasBindService = false;
    public LoadingPopupView loading;
    /**
     * Replaced by each getFolderList response; addSongSheet hands its current value to a new
     * popup, and successList compares the user's result against it to decide whether a request is
     * needed.
     */
    public List<SuperBean> folderList = new ArrayList<>();
    //---------------------------------------------------
    //bdtts
    public Integer port;
    public BDCloudMediaPlayer mMediaPlayer; //百度云的media Player
    /**
     * Local HTTP server the read-aloud player fetches its playlist from; startServer stops the
     * previous instance before replacing it, and onDestroy stops the last one.
     */
    HttpTtsServer httpTtsServer;
    //---------------------------------------------------

    public BaseDownloadAriaService baseDownloadAriaService;
    /**
     * Holds the popup shown by addSongSheet.
     */
    public BasePopupView xPopup;
    public ShareInfo shareInfo = null;

    //--------------------------------------------------------------------

    //用于传递数据
    public Bundle paramBundle = null;
    /**
     * Both are filled in initFunActivity from the Intent handed to Minit; paramBundle stays null
     * when that Intent has no extras, and getParamString and getParamInt fall back to defaults in
     * that case.
     */
    public Intent paramIntent = null;

    /**
     * Bound to the main looper explicitly, so runnables posted to it run on the UI thread whatever
     * thread posts them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from initFunActivity until onDestroy; myhandler checks it so queued header updates do
     * not touch views of a destroyed screen.
     */
    public boolean isRunning;

    /**
     * Set by casting the context passed to Minit, so Minit must receive a DActivity subclass or
     * the cast throws ClassCastException.
     */
    public DActivity dActivity;
    /**
     * Empty hook; nothing in this class calls it.
     */
    public void steepStatusBar() {
    }

    //--------------------------------------------------------------------

    /*
     * 碎片
     */

    public DLazyFragment getForFragment(int frameInt) {
        // Maps an integer code to a freshly created fragment, so each call returns a new instance;
        // 2029 and 2032 are the only codes handled and any other code yields null, which callers
        // must check before adding it.
        if (frameInt == 2029) {
            return new UserSettingFragment();
        }
        if (frameInt == 2032) {
            return new BookSheetFragment();
        }
        return null;

    }

    /**
     * A static initializer copies BaseApplication.dbBook once, when this class is first
     * initialized; a later reassignment of BaseApplication.dbBook is not seen through this field.
     */
    static public DbManager dbBook = BaseApplication.dbBook;

    /**
     * Unchecked generic cast: the type is taken from the caller's assignment, so a mismatch only
     * throws ClassCastException at the call site, and a missing id returns null.
     */
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T getView(View view, int id) {
        return (T) view.findViewById(id);
    }

    //--------------------------------------------------------------------
    public void showToastLong(String msg) {
        // Toast helpers simply forward to AlertUtils so subclasses need no direct dependency on
        // it.
        AlertUtils.showToastLong(msg);
    }

    public void showToastShort(String msg) {
        AlertUtils.showToastShort(msg);
    }

    public void showToastShort(int msgId) {
        AlertUtils.showToastShort(msgId);
    }
    //--------------------------------------------------------------------

    /**
     * Toolbar 的 Title
     */
    public TextView title;
    /**
     * Looked up by id in initFunView; null when the layout has no R.id.title_text.
     */
    public TextView title_text;

    public BaseMusicService musicService;
    public CommonTitleBar commonTitleBar;
    /**
     * Created with the no-argument Handler constructor during activity construction, which happens
     * on the main thread, so it processes messages on the main looper.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(final Message msg) {
            // Header updates are skipped once isRunning is false, but doHandler below still
            // receives every message. CHANGEHEADER shows or hides the cover according to
            // playStatus; what 2 reloads the cover.
            if (isRunning) {
                if (msg.what == CHANGEHEADER) {
                    if (DActivity.this.playStatus) {
                        String activityName = context.toString();
                        if (DActivity.this.header != null) {
                            DActivity.this.header.setVisibility(View.VISIBLE);
                            giveHeaderImg();
                        }
                    } else {
                        if (DActivity.this.header != null) {
                            DActivity.this.header.setVisibility(View.GONE);
                        }
                    }
                }
                if (msg.what == 2) {
                    giveHeaderImg();
                }
            }
            doHandler(msg);
        }
    };


    /**
     * Skips reloading when the formatted cover URL equals the tag stored on the header view under
     * R.id.imageloader_uri, so repeated status messages do not reload the same picture; a null
     * formatted URL always triggers a load. The raw getCoverLarge value, not the formatted one, is
     * passed to the loader.
     */
    public void giveHeaderImg() {
        if (ximaMp3 != null && header != null) {
            String nweImgUrl = TrStatic.formatImg( ximaMp3.getCoverLarge());
            String oldTag = (String) header.getTag(R.id.imageloader_uri);
            if (nweImgUrl == null || !nweImgUrl.equals(oldTag)) {
                TrStatic.setNormalImg(header, DActivity.this.ximaMp3.getCoverLarge(), R.mipmap.ic_launcher);
            }
        }
    }

    /**
     * Messages are queued, so handleMessage runs later on myhandler's looper rather than inside
     * this call; callers on background threads can use this to reach the UI.
     */
    public void sendMsg(int m) {
        Message ma = new Message();
        ma.what = m;
        myhandler.sendMessage(ma);
    }

    /**
     * Routes a text through the TOAST code so the toast is shown from the handler thread rather
     * than the caller's thread.
     */
    public void sendMsg(String s) {
        Message ma = new Message();
        ma.obj = s;
        ma.what = TOAST;
        myhandler.sendMessage(ma);
    }

    /**
     * Used for subclass-defined codes; the payload arrives in doHandler as msg.obj.
     */
    public void sendMsg(int m, Object s) {
        Message ma = new Message();
        ma.what = m;
        ma.obj = s;
        myhandler.sendMessage(ma);
    }

    /**
     * 处理handle事件,请在子类中重写这个方法
     *
     * @param msg
     */

    public void doHandler(Message msg) {
        // Base handling covers only TOAST; a subclass override that does not call super loses
        // these toasts. Concatenating with an empty string turns a null obj into the text "null"
        // instead of throwing.
        if (msg.what == TOAST) {
            TrStatic.Dtoast(msg.obj + "");
        }
    }

    /**
     * 处理事件,请在子类中重写这个方法
     *
     * @param trEvent
     */
    public void doEvent(EventUtil trEvent) {
        // Derives the simple class name from the default Object.toString form, for example
        // "com.example.app.HomeActivity@1a2b3c" becomes "HomeActivity"; the code relies on that
        // form containing an "@". Only a HomeActivity instance reacts to event 10015, so the
        // request to read text aloud is handled once even though every registered screen receives
        // it.
        String activityName = context.toString();
        activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));
        if (trEvent.getTypeCode() == 10015 && "HomeActivity".equals(activityName)) {
            CommonBean commonBean = (CommonBean) trEvent.getData();
            // Handing play to xUtils' task controller keeps the history write and playlist
            // building out of the EventBus delivery call.
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    play(commonBean);
                }
            });
        }
    }

    /**
     * Unlike the two-argument form this overload never calls initMusic, so mServiceConnection
     * stays null and startService starts the music service without binding it.
     */
    public void Minit(AppCompatActivity context) {
        musicActivity = musicActivity;

        this.Mcontext = context;

        initFunActivity(context);
        initFunView();
    }

    /**
     * 初始化方法,一定要写
     *
     * @param context
     */
    public void Minit(AppCompatActivity context, boolean musicActivity) {
        // The flag is stored before anything else because onStart reads it later to decide whether
        // to rebind to a running music service. initFunActivity must run before initFunView, and
        // initMusic runs last because it looks up the cover view and creates the connection that
        // startService binds with.
        this.musicActivity = musicActivity;

        this.Mcontext = context;

        initFunActivity(context);

        initFunView();

        if (musicActivity) {
            initMusic();
        }
    }

    /**
     * Fetches the server configuration with a 5 s connect timeout and no retries; only a
     * successful parse replaces BaseApplication.config, while errors and cancellations are ignored
     * and the previous config stays in use. The request is asynchronous, so code right after the
     * call in initFunActivity still reads the old config.
     */
    public void refreshConfig() {
        RequestParams requestParams = TrStatic.getParams(TrStatic.API + "/refreshConfig");
        requestParams.addQueryStringParameter("channel", TrStatic.getChannel());
        requestParams.addQueryStringParameter("justRefresh", "true");
        requestParams.setConnectTimeout(5000);
        requestParams.setMaxRetryCount(0);
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String s, int code) {
                ResultBean result = ResultUtil.getData(s, Config.class);
                if (result != null && result.getData() != null) {
                    BaseApplication.config = (Config) result.getData();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 第一步 初始化内容 比如动态传入的参数
     */

    public void initFunActivity(AppCompatActivity context) {
        // Marks the screen live for myhandler before any message can be processed.
        isRunning = true;
        prefs = getSharedPreferences("MEIWEI", Activity.MODE_PRIVATE);
        // Read here so setTitle, called later in this method, can pick light or dark toolbar
        // colors.
        darkMode = prefs.getBoolean("dark_mode", false);

        this.startTime = System.currentTimeMillis();

        // context.toString() has the form "package.ClassName@hash"; the substring taken below
        // keeps only "ClassName", which checkHomeActivity and the HomeActivity branch compare
        // against literal names.
        String activityName = context.toString();

        commonTitleBar = findViewById(R.id.commonTitleBar);
        // Wires the title bar's back button to goback, which subclasses can override to change
        // what back does.
        if (commonTitleBar != null) {
            if (commonTitleBar.getLeftImageButton() != null) {
                commonTitleBar.getLeftImageButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goback(view);
                    }
                });
            }
        }

        //--------------------------------------------------------------------------------------------

        /**
         *
         *  获取当前的activity 名称 方便父类定制不同的方法
         */
        activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));
        this.activityName = activityName;
        if ("HomeActivity".equals(activityName)) {
            // The "/app/method" route resolves a BaseMethod implementation through ARouter, giving
            // this library access to app-level checks such as whether HomeActivity is running.
            BaseMethod baseMethod = (BaseMethod) ARouter.getInstance().build("/app/method").navigation();
            Boolean isStart = baseMethod.isHomeActivityRunning();
            if (!isStart) {
                TrStatic.toasty("HomeActivity 需要激活runnig");
            }
            // Download limits come from whatever BaseApplication.config holds at this moment,
            // before refreshConfig below has returned.
            int maxTaskNum = BaseApplication.config.getMaxTaskNum();
            int maxSpeed = BaseApplication.config.getMaxSpeed();
            Aria.get(this).getDownloadConfig().setMaxTaskNum(maxTaskNum).setMaxSpeed(maxSpeed);
            // nextInt(3) yields 0, 1 or 2, so the delayed cleanup below runs after 1000, 1500 or
            // 2000 ms.
            int n = new Random().nextInt(3);


            // Copies the shared stack so the delayed task iterates a fixed list even if activities
            // are added to or removed from BaseApplication.activityStack before it runs.
            Stack<Activity> activityStackTemp;
            activityStackTemp = new Stack<>();
            for (int i = 0; i < BaseApplication.activityStack.size(); i++) {
                activityStackTemp.add(BaseApplication.activityStack.get(i));
            }

            // 延迟关闭除首页以外的所有activity
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Finishes every snapshot entry whose simple class name is not HomeActivity;
                    // each entry is wrapped in its own try so one failing activity does not stop
                    // the rest.
                    for (int i = 0; i < activityStackTemp.size(); i++) {
                        try {
                            Activity thisActivity = activityStackTemp.get(i);
                            String activityName = thisActivity.toString();
                            activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));
                            if ("HomeActivity".equals(activityName)) {

                            } else {
                                thisActivity.finish();
                            }
                        } catch (Exception exception) {

                        }


                    }
                    // Clears the shared stack after the loop, which also drops entries pushed
                    // after the snapshot was taken even though those were not finished.
                    BaseApplication.activityStack.clear();

                }
            }, (n + 2) * 500);

            refreshConfig();
            // The upgrade check waits 5 s; a NullPointerException from an uninitialized upgrade
            // component is caught and only logged.
            if (BaseApplication.config.buglyUpdate == 1) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Beta.checkUpgrade();
                        } catch (NullPointerException exception) {
                            Logger.d("homeactivity 时还没有初始化bugly");
                        }

                    }
                }, 5000);
            }
            // Android 4 devices get checkUpdate2 with the activity, others checkUpdate;
            // thisActivity is assigned further down this method, but the runnable reads it only 5
            // s later. The analytics profile sign-in below also sits inside this selfUpdate
            // branch, using the user id when logged in and the installation id otherwise.
            if (BaseApplication.config.selfUpdate == 1) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TrStatic.isAndroid4()) {
                            TrStatic.checkUpdate2(false, thisActivity);
                        } else {
                            TrStatic.checkUpdate(false);
                        }
                    }
                }, 5000);
                if (TrStatic.iflogin(false)) {
                    MobclickAgent.onProfileSignIn(TrStatic.getUuid());
                } else {
                    MobclickAgent.onProfileSignIn("nologin",
                            Installation.id(context));
                }
            }
        }

        //--------------------------------------------------------------------------------------------
        AppManager.getAppManager().addActivity(this); //将创建的所有的activity 放入到栈
        // Subclasses that set hasEvenBus to false must do so before Minit; onDestroy reads the
        // same flag to decide whether to unregister, so changing it in between makes register and
        // unregister calls mismatch.
        if (hasEvenBus) { //注册事件
            EventBus.getDefault().register(this);
        }

        //各种参数
        paramIntent = context.getIntent();
        // Extras are read only when present; mId, queryCunMId and queryUuid become null, and fun
        // 0, for keys that are missing.
        paramBundle = paramIntent.getExtras();
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            id = paramBundle.getInt("id");
            // detailType keeps its previous value unless the extra is a non-empty string.
            if (!StringUtils.isEmpty(paramBundle.getString("detailType"))) {
                detailType = paramBundle.getString("detailType");
            }
            queryCunMId = paramBundle.getString("queryCunMId");
            queryUuid = paramBundle.getString("queryUuid");
            fun = paramBundle.getInt("fun");
        }
        // Assigned only here, after the HomeActivity branch and EventBus registration; anything
        // that runs earlier in this method and reads these fields sees null.
        this.context = context;
        this.thisActivity = context;
        this.dActivity = (DActivity) context;

        // xUtils view injection binds the subclass's annotated fields and handlers to views of the
        // current layout, so Minit must come after setContentView.
        x.view().inject(thisActivity);

        setTitle();

        // Forces portrait orientation for every screen built on this base.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //固定竖屏

        // The assignment inside the log call stores the fully qualified class name, which
        // buglyError later attaches to crash reports.
        Log.w("activity", this.className = this.getClass().getName());
        // Hides the support action bar because title display is handled by the toolbar and
        // CommonTitleBar in setTitle.
        if (this.getSupportActionBar() != null) this.getSupportActionBar().hide(); //可能会多次隐藏

        //一些特定拥有滑动回退的activity 就 实现了 这个接口
        if (this instanceof SwipeBackImpl) {
            // mHelper exists only for SwipeBackImpl screens; onPostCreate checks the same
            // condition, and getSwipeBackLayout and the methods built on it are meaningful only on
            // such screens.
            mHelper = new SwipeBackActivityHelper(this);
            mHelper.onActivityCreate();
        }

        // This replaces the value read from paramBundle above. When no "id" extra is present, id
        // ends as -1 rather than Bundle.getInt's default of 0.
        id = getIntent().getIntExtra("id", -1);

        // Opens the "user" preferences used by the profile getters; the loading popup built next
        // is created hidden and cannot be closed by touching outside it, and dismissLoadingDialog
        // closes it.
        sharedPreferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        //--------------------------------------------------------------------------------------------
        loading = new XPopup.Builder(thisActivity)
                .dismissOnTouchOutside(false)
                .asLoading();
    }

    public String mId = null,
            className = "", activityName = "";  //记录当前的activity 名称

    /**
     * Flag for subclasses, typically set from an event handler once a page has loaded.
     */
    public boolean webLoaded = false; //一般配合event  作为标记 位

    public int fun = 0; //显示框架用的参数

    /**
     * Defaults to -1, which initFunActivity restores when the Intent has no "id" extra.
     */
    public int id = -1;


    public String detailType = null;

    /**
     * 第二步，初始化界面内容
     */

    public void initFunView() {
        // The status bar is applied after initFunActivity, so bar settings changed by a subclass
        // before Minit take effect here.
        initStatusBar();
        title_text = (TextView) findViewById(R.id.title_text);
    }



    /**
     * Default back action for the title bar button; subclasses override it to intercept
     * navigation.
     */
    public void goback(View view) {
        finish();
    }

    /**
     * 跳转到指定的 activity
     *
     * @param activityClass
     */
    public void intentActivity(Class<?> activityClass) {
        // Goes through startActivityForResult like every startActivity call, so the 500 ms
        // duplicate-launch check applies.
        Intent intent = new Intent();
        intent.setClass(thisActivity, activityClass);
        startActivity(intent);
    }

    //--------------------------------------------------------------------

    public ImageView header;
    /**
     * Header is the rotating cover view found in initMusic; play, ttsLoading and tvOpenMainPause
     * are filled by createAppFloat and stay null until the floating window is created.
     */
    public RoundedImageView play;
    public RoundLinearLayout ttsLoading;
    public RoundedImageView tvOpenMainPause;
    private ObjectAnimator mCircleAnimator;
    /**
     * Updated from the music service's onStatus callback; myhandler reads it to show or hide the
     * cover.
     */
    public boolean playStatus; //播放状态
    public boolean musicActivity = false;

    public XimaMp3 ximaMp3;


    /**
     * Subclasses change these before Minit: barFit and barColor feed ImmersionBar in
     * initStatusBar, and barInit false skips that setup entirely.
     */
    public boolean barFit = true;
    public int barColor = R.color.main;
    public boolean barInit = true;
    public boolean seekbarState = true;

    public void initStatusBar() {
        if (barInit) {
            // App code "21" replaces any subclass barColor with darkMain.
            if (TrStatic.APP.equals("21")) {
                barColor = R.color.darkMain;
            }
            ImmersionBar.with(this).
                    fitsSystemWindows(barFit).
                    keyboardEnable(true).
                    statusBarColor(barColor).init();

        }

    }


    public void initMusic() {
        // Only screens whose layout contains R.id.mp3_cirle get the spinning cover; others skip
        // the animation but still get a service connection.
        header = (ImageView) findViewById(R.id.mp3_cirle);
        if (header != null) {
            header.setContentDescription("播放中，点击进入");

            // One full turn takes 30 s at constant speed and repeats without end; onDestroy
            // cancels the animator so it does not keep running.
            mCircleAnimator = ObjectAnimator.ofFloat(header, "rotation", 0, 360);
            mCircleAnimator.setDuration(30 * 1000);
            mCircleAnimator.setInterpolator(new LinearInterpolator());
            mCircleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mCircleAnimator.setRepeatMode(ValueAnimator.RESTART);
            mCircleAnimator.start();
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrIntent.toMp3Activity();
                }
            });
        }


        // Creates the connection but binds nothing; startService performs the bind, and
        // onServiceConnected attaches the listener that keeps ximaMp3, playStatus and the cover in
        // sync.
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // If the app module returns no service for this binder, a debug toast is shown and
                // no listener is attached.
                musicService = getMusicService(service);
                if (musicService == null) {
                    TrStatic.Dtoast("需要在子类中传递MusicService");
                    return;
                }
                musicService.setOnProgressListener(new BaseMusicService.OnProgressListener() {
                    @Override
                    public void onStatus(boolean status) {
                        // Fills ximaMp3 only if the screen has no track yet and the service has a
                        // non-empty playlist, then queues a cover reload; CHANGEHEADER and event
                        // 1002 follow with the new status for this screen and for other
                        // subscribers.
                        if (ximaMp3 == null && musicService.playCollection.size() > 0) {
                            ximaMp3 = musicService.getMp3Detail();
                            sendMsg(2);
                        }
                        playStatus = status;
                        Message msg = new Message();
                        msg.what = CHANGEHEADER;
                        myhandler.sendMessage(msg);
                        sendEvent(1002, playStatus);
                    }

                    @Override
                    public void onDuration(long duration, long position) {
                        // Stored for subclasses; nothing else in this class reads them.
                        DActivity.this.duration = duration;
                        DActivity.this.position = position;
                    }

                    @Override
                    public void onPlayNext() {
                        // When a track ends and the next begins, the cover is refreshed and the
                        // dobusiness hook receives the service's new index.
                        DActivity.this.ximaMp3 = musicService.getMp3Detail();
                        sendMsg(2);
                        dobusiness(context, musicService.getIndex());
                    }

                    @Override
                    public void begin() {
                        // Only refreshes the track when a cover view exists and the playlist is
                        // non-empty.
                        if (musicService != null) {
                            if (header != null) {
                                if (musicService.playCollection.size() > 0) {
                                    ximaMp3 = musicService.getMp3Detail();
                                    sendMsg(2);
                                }
                            }
                        }
                    }

                    @Override
                    public void onProgress(int value) {
                    }

                    @Override
                    public void onStartCommand() {
                        // Forwards the service's start notification to the overridable
                        // onStartCommand hook.
                        DActivity.this.onStartCommand();
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    /**
     * The cast relies on the app module returning a BaseMusicService from the binder.
     */
    public BaseMusicService getMusicService(IBinder iBinder) {
        BaseMethod baseMethod = (BaseMethod) ARouter.getInstance().build("/app/method").navigation();
        return (BaseMusicService) baseMethod.getMusicService(iBinder);
    }

    /**
     * Hook called after each track change with the new playlist index.
     */
    public void dobusiness(Context context, int index) {
        //结束了一首歌曲，下一首，你能干什么

    }


    /**
     * Marker interface: implementing it is what makes initFunActivity and onPostCreate set up
     * swipe-to-go-back.
     */
    public interface SwipeBackImpl { //实现此接口的activity支持滑动返回

    }

    public void dismissLoadingDialog() {
        // loading is created in initFunActivity, so this must not be called before Minit.
        loading.dismiss();
    }

    /**
     * The item addSongSheet was opened for; getFolderList and the insert request read its fun, mId
     * and detail type.
     */
    public SuperBean folderSuperBean;

    public void getFolderList() {
        // Needs folderSuperBean and folderPopup already set, which addSongSheet does before
        // scheduling this call.
        RequestParams requestParams = TrStatic.getParams(TrStatic.API + "/getFolderList");
        requestParams.addQueryStringParameter("fun", folderSuperBean.getFun() + "");
        requestParams.addQueryStringParameter("queryUuid", TrStatic.getUuid());
        requestParams.addQueryStringParameter("mId", folderSuperBean.getmId());
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String s, int code) {
                ResultBean<SuperBean> result = ResultUtil.getDataList(s, SuperBean.class);
                folderList = result.getDataList();
                // Every returned folder gets the same outline icon and grey tint, and its cover
                // image is cleared so the popup shows the icon instead.
                for (int i = 0; i < folderList.size(); i++) {
                    folderList.get(i).setCoverImgId(R.drawable.mdi_text_box_outline);
                    folderList.get(i).setCoverImgColor(R.color.darkgrey);
                    folderList.get(i).setCoverImg(null);
                }

                // The popup receives the fresh list after it is already visible, replacing the
                // list shown when it opened.
                folderPopup.setSuperBeanList(folderList);
                BasePopupView userLoginPopup = folderPopup;
                if (userLoginPopup != null) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 0);

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    public void addSongSheet(SuperBean superBean) {
        // The popup opens right away with the folderList left from the previous call, then
        // getFolderList is posted with zero delay to refresh it.
        folderSuperBean = superBean;

        folderPopup = new FolderPopup(thisActivity, folderSuperBean);
        folderPopup.setCommonListener(new FolderPopup.CommonListener() {
            @Override
            public void clickItem(SuperBean superBean, int position) {
                String title = superBean.getName();
                if (title.equals("人工客服")) {
                } else if (title.equals("加入QQ群")) {
                }
            }

            @Override
            public void successList(List<SuperBean> superBeans) {
                // If the user's result equals the loaded list by TrStatic.ObjectEqualsString,
                // nothing changed and the popup just closes without a request.
                if (TrStatic.ObjectEqualsString(superBeans, folderList)) {
                    folderPopup.dismiss();
                } else {
                    String mIdListStr = "";
                    // Joins the mIds of items whose checked value is 1 with a trailing comma, for
                    // example checked items "a" and "b" give "a,b,", and an empty string when none
                    // is checked.
                    for (int i = 0; i < superBeans.size(); i++) {
                        SuperBean superBean = superBeans.get(i);
                        if (superBean.getChecked() == 1) {
                            mIdListStr = mIdListStr + superBean.getmId() + ",";
                        }

                    }
                    RequestParams requestParams = TrStatic.getParams(TrStatic.API + "/insertFolderRelation");
                    requestParams.addQueryStringParameter("mIdListStr", mIdListStr);
                    requestParams.addQueryStringParameter("song_mId", folderSuperBean.getmId());
                    requestParams.addQueryStringParameter("fun", folderSuperBean.getFun() + "");
                    requestParams.addQueryStringParameter("detailType", folderSuperBean.getDetailType() + "");
                    TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
                        @Override
                        public void onSuccess(String s, int code) {
                            ResultBean<SuperBean> result = ResultUtil.getDataList(s, SuperBean.class);
                            // The popup closes only on success; on error it stays open and a
                            // failure toast is shown.
                            folderPopup.dismiss();
                            TrStatic.toasty("添加成功");
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            TrStatic.toasty("添加失败");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }

            }
        });
        folderPopup.setSuperBeanList(folderList);
        folderPopup.setTitle(folderSuperBean.getTitle());
        xPopup = new XPopup.Builder(thisActivity)
                .asCustom(folderPopup)
                .show();

        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                getFolderList();
            }
        }, 0);
    }

    //--------------------------------------------------------------------

    public void canUploadCallBack() {
        // Hook run once storage permission for upload is available; the base version only reminds
        // developers in debug builds.
        if (BaseApplication.debug) {
            TrStatic.Dtoast("请在子Activity实现这个方法");
        }
    }

    // permisson
    public void canCameraCallBack() {
        if (BaseApplication.debug) {
            TrStatic.Dtoast("请在子Activity实现这个方法");
        }
    }

    /**
     * Posts event 10023 before the debug reminder, so subscribers hear about storage access even
     * when no subclass overrides this.
     */
    public void canDownLoadCallBack() {
        TrStatic.sendEvent(10023);
        if (BaseApplication.debug) {
            TrStatic.Dtoast("请在子Activity实现这个方法");
        }
    }

    public void canLocationCallBack() {
        // Posts event 100231, then builds a fresh location client and starts it; the fix arrives
        // later as event 10027. Any exception from client creation is caught and printed.
        TrStatic.sendEvent(100231);
        if (BaseApplication.debug) {
            TrStatic.Dtoast("盛情成功了");
        }
        try {
            getLocationOptions();
            mLocationClient.startLocation();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void canBackgroundLocationCallBack() {
        // Posts event 1002311 so subscribers learn that background location is granted.
        TrStatic.sendEvent(1002311);
        if (BaseApplication.debug) {
            TrStatic.Dtoast("请在子Activity实现这个方法canBackgroundLocationCallBack");
        }
    }

    public void checkCanLocationResult(Boolean result) {
        // Relays the caller's check result to subscribers as event 100232.
        TrStatic.sendEvent(100232, result);
        if (BaseApplication.debug) {
        }
    }

    public void canAdCallBack() {
        if (BaseApplication.debug) {
            TrStatic.Dtoast("请在子Activity实现这个方法");
        }
    }

    //---------------------------------------------------------------------------
    @AfterPermissionGranted(1003)
    public boolean canUpload() {
        // EasyPermissions calls a method annotated with the request code again after that request
        // is fully granted, so the callback also runs after the user accepts; the return value is
        // only seen by direct callers.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            canUploadCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要读写本地权限", 1003, perms);
            return false;
        }
    }

    //---------------------------------------------------------------------------
    @AfterPermissionGranted(1003)
    public boolean canDownLoad() {
        // Uses the same request code 1003 as canUpload, so a grant for that code cannot tell the
        // two requests apart.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,};
        if (EasyPermissions.hasPermissions(this, perms)) {
            canDownLoadCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "下载需要读写本地权限", 1003, perms);
            return false;
        }
    }

    /**
     * Needs phone state plus fine and coarse location; on success the location lookup starts in
     * canLocationCallBack.
     */
    @AfterPermissionGranted(1006)
    public boolean canLocation() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (EasyPermissions.hasPermissions(this, perms)) {
            canLocationCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要获得定位信息", 1006, perms);
            return false;
        }
    }

    /**
     * 后台定位权限
     *
     * @return
     */
    @AfterPermissionGranted(1007)
    public boolean canBackgroundLocation() {
        // Requested separately with its own code 1007, after foreground location.
        String[] perms = {Manifest.permission.ACCESS_BACKGROUND_LOCATION
        };
        if (EasyPermissions.hasPermissions(this, perms)) {
            canBackgroundLocationCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要获得后台定位信息", 1007, perms);
            return false;
        }
    }

    /**
     * 判断拍摄权限是否存在
     *
     * @return
     */
    @AfterPermissionGranted(1005)
    public boolean canCamera() {
        // The cached "Cache1001" string is read before the check and sent as event 10021 once all
        // four permissions are held; canCameraCallBack is not called from here.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        };
        String json = TrStatic.getCacheStr("Cache1001");
        if (EasyPermissions.hasPermissions(this, perms)) {
            sendEvent(10021, json);
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "拍照需要必要的权限", 1005, perms);
            return false;
        }
    }


    /**
     * On success this calls canDownLoadCallBack, so it posts event 10023 like canDownLoad. Its
     * code 1004 is excluded from EasyPermissions forwarding in onRequestPermissionsResult, so the
     * annotation does not re-run it after a grant.
     */
    @AfterPermissionGranted(1004)
    public boolean canAd() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,};
        if (EasyPermissions.hasPermissions(this, perms)) {
            canDownLoadCallBack();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "运行需要的权限哦", 1004, perms);
            return false;
        }
    }
    //---------------------------------------------------------------------------

    //---------------------------------------------------------------------------

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granted results need no work here because annotated methods are re-run by
        // EasyPermissions; only a debug hint is shown.
        if (BaseApplication.debug) {
            TrStatic.Dtoast("---如果checkPerm方法，没有注解AfterPermissionGranted，也可以在这里调用该方法");
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The denial hook runs first for every denial; the settings dialog appears only for
        // permanent denials, not for code 1004, and only when BaseApplication.PermissionDialog is
        // enabled, with a storage-specific tip for request code 2.
        easyPermissionDeniedCallBack();
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) { //权限被永久拒绝时，弹出设置对话框
            String tip = "没有该权限，此应用程序可能无法正常工作。打开应用设置屏幕以修改应用权限";
            if (requestCode == 2) {
                tip = "选择图片和视频需要打开读取本地存储的权限，否则无法读取";
            }
            if (requestCode == 1004) {

            } else {
                if (BaseApplication.PermissionDialog) {
                    new AppSettingsDialog.Builder(this)
                            .setRationale(tip)
                            .setTitle("必需权限").
                                    build().show();
                }
            }

        }
    }


    /**
     * Hook for subclasses run on every EasyPermissions denial.
     */
    public void easyPermissionDeniedCallBack() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1004 results are kept from EasyPermissions, so neither the granted/denied callbacks
        // nor annotated re-runs happen for it; easyPermissionAllCallBack still runs for every
        // code.
        if (requestCode != 1004) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
        easyPermissionAllCallBack();
    }

    /**
     * Hook run after every permission result, including code 1004.
     */
    public void easyPermissionAllCallBack() {

    }


    /**
     * Attaches the caller's message and the class name recorded in initFunActivity as custom data,
     * then reports the caught throwable.
     */
    public void buglyError(String myMessage, Throwable threadable) {
        CrashReport.putUserData(thisActivity, "mymsg", myMessage); //添加自定义的信息 一致显示在平台上。
        CrashReport.putUserData(thisActivity, "className", className); //添加自定义的信息 一致显示在平台上。
        CrashReport.postCatchedException(threadable);
    }


    public String queryUuid, queryCunMId;

    /**
     * 返回默认的RequestParams
     */
    public RequestParams getDParams(String path) {
        // Adds the shared fun, queryCunMId and queryUuid values from the launch extras; string
        // concatenation sends a missing id as the literal "null".
        RequestParams requestParams = TrStatic.getParams(path);
        requestParams.addQueryStringParameter("fun", fun + "");
        requestParams.addQueryStringParameter("queryCunMId", queryCunMId + "");
        requestParams.addQueryStringParameter("queryUuid", queryUuid + "");
        return requestParams;
    }

    public String apiResult = "";

    /**
     * 读取保存的用户信息
     */

    public String getTel() {
        // Each profile getter returns an empty string when its key is absent from the "user"
        // preferences.
        return (sharedPreferences.getString("tel", ""));
    }

    public String getAvatar() {
        return (sharedPreferences.getString("avatar", ""));
    }

    public String getSex() {
        return (sharedPreferences.getString("sex", ""));
    }

    public String getBirthday() {
        return (sharedPreferences.getString("birthday", ""));
    }

    public String getNickname() {
        return (sharedPreferences.getString("nickname", ""));
    }

    public String getPassword() {
        return (sharedPreferences.getString("password", ""));
    }


    /**
     * Fallback toolbar title, used unless the launch extras contain "titleBar".
     */
    public String titleBar = "详情";

    /**
     * Called from initFunActivity after paramBundle is filled, so an extra named "titleBar"
     * replaces the default before it is shown.
     */
    public void setTitle() {
        if (paramBundle != null) {
            if (paramBundle.getString("titleBar") != null) {
                titleBar = paramBundle.getString("titleBar");
            }

        }

        //------------------------------------
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A local variable shadows the field of the same name; both come from the same view id.
        CommonTitleBar commonTitleBar = findViewById(R.id.commonTitleBar);
        if (toolbar != null) {
            toolbar.setTitle(titleBar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    active_back(view);
                }
            });

        }
        if (commonTitleBar != null) {
            // The center title is set only for a non-empty title, in white, and the left button
            // always gets a white back arrow.
            if (StringUtils.isNotEmpty(titleBar) && commonTitleBar.getCenterTextView() != null) {
                commonTitleBar.getCenterTextView().setText(titleBar);
                commonTitleBar.getCenterTextView().setTextColor(BaseApplication.app.getResources().getColor(R.color.white));
            }
            if (commonTitleBar.getLeftImageButton() != null) {
                commonTitleBar.getLeftImageButton().setImageResource(R.drawable.mdi_arrow_left);
                commonTitleBar.getLeftImageButton().setImageTintList(ColorStateList.valueOf(BaseApplication.app.getResources().getColor(R.color.white)));
            }
        }

        // App code "23" restyles the toolbar by darkMode except on HomeActivity. initStatusBar
        // runs afterwards in initFunView, so when barInit is true its status bar settings are
        // applied after these.
        if (TrStatic.APP.equals("23")) {
            if ("HomeActivity".equals(TrStatic.getNowActivityName(thisActivity))) {
                return;
            }
            if (toolbar != null) {
                if (darkMode) {
                    toolbar.setNavigationIcon(R.drawable.back_white);
                    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark_dark));
                } else {
                    toolbar.setNavigationIcon(R.drawable.icon_black_left_back);
                    toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark_dark));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                }


                if (darkMode) {
                    ImmersionBar.with(this).fitsSystemWindows(true).
                            statusBarColor(R.color.colorPrimaryDark_dark).
                            init();
                } else {
                    ImmersionBar.with(this).fitsSystemWindows(true).
                            statusBarColor(R.color.colorPrimaryDark).
                            init();
                }
            }
        }
    }


    //----------------------------
    private SwipeBackActivityHelper mHelper;  //在处理滑动返回的时候一定要把这个写上去

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Guarded like the creation of mHelper, since mHelper is null for screens that are not
        // SwipeBackImpl.
        if (this instanceof SwipeBackImpl) mHelper.onPostCreate();
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // Making the window translucent first lets the screen underneath show while this one
        // slides away.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this overload, so every launch from this screen is
        // filtered by startActivitySelfCheck; a blocked launch is dropped without any notice.
        if (startActivitySelfCheck(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Target tag and uptime of the last allowed launch, used to spot double taps.
     */
    private String mActivityJumpTag;
    private long mActivityJumpTime;

    /**
     * Activity 自身跳转检查
     *
     * @param intent
     * @return true 不重复启动
     */
    protected boolean startActivitySelfCheck(Intent intent) {
        // 检查当前跳转的Activity 是否存在,如果存在,则不允许启动
        // 检查方式:启动时变量变成 Tag 一样,并且时间差比较短
        String tag = null;
        // The explicit component's class name is preferred as the tag, the action is the fallback,
        // and an Intent with neither is allowed through without updating the stored tag.
        if (intent.getComponent() != null) {
            // 优先取 需要启动的Activity
            tag = intent.getComponent().getClassName();
        } else if (intent.getAction() != null) {
            // 取不到 设置的action
            tag = intent.getAction();
        } else {
            // 交给他去吧
            return true;
        }
        // Example: a launch of the same target at uptime 1000 ms stores it; a second at 1300 ms is
        // blocked because 1000 >= 1300 - 500, while one at 1600 ms passes because 1000 < 1100.
        // Uptime is used so wall-clock changes cannot affect the window.
        if (tag.equals(mActivityJumpTag) && mActivityJumpTime >= SystemClock.uptimeMillis() - 500) {
            // 在0.5s 内不允许启动同一个Activity
            return false;
        }

        // 内部跳转处理
        mActivityJumpTag = tag;
        mActivityJumpTime = SystemClock.uptimeMillis();
        return true;
    }


    /**
     * Resolves the download service Intent through the app module's BaseMethod, as with the music
     * service.
     */
    public Intent getDownAriaServiceIntent() {
        BaseMethod baseMethod = (BaseMethod) ARouter.getInstance().build("/app/method").navigation();
        return baseMethod.getDownAriaServiceIntent(thisActivity);
    }

    /**
     * Default returns null; subclasses that bind a download service override these two.
     */
    public BaseDownloadAriaService getDownloadAriaService(IBinder iBinder) {
        return null;
    }

    public Intent getDownloadAriaServiceIntent() {
        return null;
    }

    public Intent getMusicServiceIntent() {
        BaseMethod baseMethod = (BaseMethod) ARouter.getInstance().build("/app/method").navigation();
        return baseMethod.getMusicServiceIntent(thisActivity);
    }

    /**
     * Hook run when the music service reports onStartCommand through the progress listener.
     */
    public void onStartCommand() {

    }

    public void sendMsgToApp(ResultBean<SuperBean> resultBean) {

    }

    /**
     * serviceIntent is set by startService and is null until then, which stopMusicService relies
     * on; donwServiceIntent is set by startDownService.
     */
    public Intent serviceIntent = null, donwServiceIntent = null;

    public void stopMusicService() {
        // Uses the Intent from the last startService call.
        stopService(serviceIntent);
    }

    public void startDownService(DownFile downFile) {
        // The download service is started with the URL, current mId and the serializable DownFile
        // as extras; it is not bound.
        donwServiceIntent = getDownAriaServiceIntent();
        Bundle mBundle = new Bundle();
        mBundle.putString("downUrl", downFile.getUrl());
        mBundle.putString("mId", mId);
        mBundle.putSerializable("downFile", downFile);
        donwServiceIntent.putExtras(mBundle);
        TrStatic.startService(donwServiceIntent);
        hasBindService = true;
    }

    public void startService() {
        // Unbinds an existing connection first so the same connection is not bound twice, then
        // starts and binds again; onServiceConnected reattaches the listener.
        if (musicService != null) unbindService(mServiceConnection);
        serviceIntent = getMusicServiceIntent();
        Bundle mBundle = new Bundle();
        serviceIntent.putExtras(mBundle);
        TrStatic.startServiceAll(serviceIntent);
        if (mServiceConnection != null) {
            bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            hasBindService = true;
        }
    }

    /**
     * Same sequence as startService() but passes the playlist id, page, name, list URL and
     * selected index as extras; selectIndex is unboxed by putInt, so it must not be null.
     */
    public void startService(String listId, int currentPage, String playType,  //请求数据的id
                             String name, String listUrl, Integer selectIndex       /*是点击的内容在列表的第几个位置*/) {
        if (musicService != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered; in that case the service is stopped and a toast is shown before
                // restarting it below.
                unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                stopMusicService();
                TrStatic.Dtoast("后台播放错误");
            }
        }
        serviceIntent = getMusicServiceIntent();
        Bundle mBundle = new Bundle();
        mBundle.putString("albumId", listId);
        mBundle.putInt("page", currentPage);
        mBundle.putString("name", name);
        mBundle.putString("listUrl", listUrl);
        mBundle.putInt("index", selectIndex);
        serviceIntent.putExtras(mBundle);
        TrStatic.startServiceAll(serviceIntent);
        if (mServiceConnection != null) {
            bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            hasBindService = true;
        }
    }

    public ServiceConnection mServiceConnection;

    @Override
    protected void onStart() {
        // A music screen coming to the front rebinds when the playback service is already running
        // in the background, so its cover and status follow the current playback.
        if (musicActivity) {
            if (ServiceUtils.isServiceRunning(this, TrStatic.MusicServiceProgressName)) {  //如果后台正在播放，直接启动服务
                startService();
            }
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Refreshes the track and cover on resume when the bound service has a non-empty playlist.
        if (musicService != null) {
            if (musicService.playCollection != null) {
                if (musicService.playCollection.size() > 0) {
                    ximaMp3 = musicService.getMp3Detail();
                    sendMsg(2);
                }
            }
        }
        checkHomeActivity();
        super.onResume();
    }

    /**
     * Entry and web pages in this list are exempt; any other screen that finds HomeActivity not
     * running sends the user back to it. activityName is "" when Minit was not called, so such a
     * screen is never exempt.
     */
    public void checkHomeActivity() {
        List<String> actitvyList = new ArrayList<>();
        actitvyList.add("HomeActivity");
        actitvyList.add("BeginActivity");
        actitvyList.add("SplashActivityBaidu");
        actitvyList.add("SplashActivityTengxun");
        actitvyList.add("SplashActivityTouTiao");
        actitvyList.add("JustWebViewActivity");
        actitvyList.add("NormalWebViewActivity");
        boolean isOk = false;
        for (int i = 0; i < actitvyList.size(); i++) {
            String activity_name = actitvyList.get(i);
            if (activity_name.equals(activityName)) {
                isOk = true;
            }
        }
        if (!isOk) {
            BaseMethod baseMethod = (BaseMethod) ARouter.getInstance().build("/app/method").navigation();
            Boolean isStart = baseMethod.isHomeActivityRunning();
            if (!isStart) {
                TrStatic.DtoastDebug("重启了");
                TrIntent.goHomeActivity(null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so messages still in the queue are dropped and cannot touch views after
        // destruction.
        isRunning = false;
        myhandler.removeCallbacksAndMessages(null);
        // Unbinds only when a service actually connected; the connection alone does not prove a
        // bind happened.
        if (musicService != null && mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        if (hasEvenBus) {
            EventBus.getDefault().unregister(this);
        }
        if (AppManager.getAppManager() != null) {
            AppManager.getAppManager().JustRemoveActivity(DActivity.this);
        }
        if (mCircleAnimator != null) {
            mCircleAnimator.cancel();
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        if (httpTtsServer != null) {
            httpTtsServer.stop();
        }
        if (mMediaPlayer != null) {
            // The phone listener is registered only together with the media player in initReadMp3,
            // so it is removed here under the same condition before the player is released.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Filled from the music service's onDuration callback for subclass use.
     */
    public long duration = 0, position = 0;

    /**
     * Recreated by getLocationOptions on each location request and destroyed in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;

    public void getLocationOptions() throws Exception {
        // Destroys the previous client first so repeated requests do not leave several clients
        // running.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mLocationClient = new AMapLocationClient(thisActivity);
        // Stops the client on its first fix, which makes each request a single lookup, and posts
        // the coordinates as strings in a SuperBean with event 10027. The options below ask for
        // high accuracy with a 10 s interval; a failure in this method propagates to
        // canLocationCallBack, which catches it.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                mLocationClient.stopLocation();
                double lat = aMapLocation.getLatitude();//纬度
                double lng = aMapLocation.getLongitude();//经度

                SuperBean superBean = new SuperBean();
                superBean.setLat(lat + "");
                superBean.setLng(lng + "");
                sendEvent(10027, superBean);
            }
        });
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(10000);
        mLocationOption.isOnceLocation();
        //设置参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    @Subscribe()
    public void onEvent(EventUtil trEvent) {
        // The default @Subscribe delivers on the posting thread, so doEvent may run off the main
        // thread when an event is posted from a background thread.
        doEvent(trEvent);
    }

    /**
     * The activity passed to Minit, assigned in initFunActivity; doEvent reads its class name.
     */
    public Context context;

    /**
     * Loaded from preferences in initFunActivity and read by setTitle.
     */
    public boolean darkMode;

    /**
     * Each overload wraps a type code and optional payload in EventUtil and posts it to the
     * default EventBus, which delivers it to every registered screen including this one.
     */
    public void sendEvent(int typeCode) {
        EventUtil trEvent = new EventUtil();
        trEvent.setTypeCode(typeCode);
        EventBus.getDefault().post(trEvent);
    }

    public void sendEvent(int typeCode, Object o) {
        EventUtil trEvent = new EventUtil();
        trEvent.setTypeCode(typeCode).setData(o);
        EventBus.getDefault().post(trEvent);
    }

    /**
     * Chosen over the Object overload only when the argument's static type is List<Object>.
     */
    public void sendEvent(int typeCode, List<Object> o) {
        EventUtil trEvent = new EventUtil();
        trEvent.setTypeCode(typeCode).setData(o);
        EventBus.getDefault().post(trEvent);
    }

    /**
     * Defaults to true, so every screen registers unless a subclass clears it before Minit.
     */
    public boolean hasEvenBus = true;

    /**
     * 关闭当前页面的事件
     *
     * @param e 结束当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeVoteEvent(FinishActivityEvent e) {
        // Delivered on the main thread; a screen already finishing ignores it, and the event's own
        // flag must be true to close the page.
        if (!isFinishing() && e.isFinishActivity()) {
            finish();
        }
    }


    /**
     * Same activity as context, used where an AppCompatActivity or launching context is needed.
     */
    public AppCompatActivity thisActivity;


    public void checkAndRequestPermission() {    // 检查并请求相关权限
        // Collects only permissions not yet granted and asks for them in one system request with
        // code 1004; nothing is requested when the list is empty. Results for 1004 bypass
        // EasyPermissions in onRequestPermissionsResult.
        List<String> permissions = new ArrayList<>();
        if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() != 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    1004);
        }
    }


    public void showPrivacy() {
        // Shows the privacy dialog with no listener, so only the built-in button actions run.
        showPrivacy(null);
    }

    public void showPrivacy(TrStatic.OnCommonListener onCommonListener) {

        //隐私版本同意
        final PrivacyDialog dialog = new PrivacyDialog(thisActivity);
        // The dialog is shown before its text is built; the text, links and width are applied to
        // the visible dialog.
        TextView tipsView = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = dialog.findViewById(R.id.btn_enter);
        dialog.show();

        // Each bracketed document title in the text is 6 characters including its brackets, so
        // every span covers indexOf(title) up to that index plus 6.
        String tipsContent = "欢迎使用" + getResources().getString(R.string.app_name) + "！为了保护您的隐私和使用安全，" +
                "请您务必仔细阅读我们的  《用户协议》  " + "和  《隐私政策》  。" + "在确认充分理解并同意后再开始使用此应用。感谢！";
        int btnXuanxiang = tipsContent.indexOf("《用户协议》");
        int btnYeqing = tipsContent.indexOf("《隐私政策》");

        SpannableString sbContent = new SpannableString(tipsContent);
        // Blue color and an 18 dp size highlight the two titles; the clickable spans added below
        // make them open their pages.
        sbContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), btnXuanxiang, btnXuanxiang + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sbContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), btnYeqing, btnYeqing + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sbContent.setSpan(new AbsoluteSizeSpan(18, true), btnXuanxiang, btnXuanxiang + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sbContent.setSpan(new AbsoluteSizeSpan(18, true), btnYeqing, btnYeqing + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpanXieyi = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the user agreement page in NormalWebViewActivity with the URL and title as
                // extras.
                Intent intent = new Intent(thisActivity, NormalWebViewActivity.class);
                Bundle bundle = new Bundle();

                String urlAppend = "";

                // && binds tighter than ||, so the suffix applies for app codes 1, 3 or 7 on the
                // first channel literal, or on the second channel literal with any app code; the
                // second channel gets a different suffix from the first.
                if ((TrStatic.APP.equals("1")
                        || TrStatic.APP.equals("3")
                        || TrStatic.APP.equals("7")) && "xiaomi".equals(TrStatic.getChannel())
                        || "vivo".equals(TrStatic.getChannel())) {
                    if ("vivo".equals(TrStatic.getChannel())) {
                        urlAppend = "/jgqq_v";
                    } else {
                        urlAppend = "/jgqq";
                    }
                }

                // The URL is the API base, "/per/", the encoded app code, the optional suffix and
                // the channel as query parameter "c".
                bundle.putString("webUrl", TrStatic.API + "/per/" + Base64Utils.encodeDouble(TrStatic.APPCODE) + urlAppend + "?c=" + TrStatic.getChannel());

                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Removes the default underline so the titles show only the blue styling.
                ds.setUnderlineText(false);
            }
        };
        sbContent.setSpan(clickableSpanXieyi, btnXuanxiang, btnXuanxiang + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpanYinSi = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Same URL scheme as the agreement link but with "/pri/" and the privacy policy
                // title.
                Intent intent = new Intent(thisActivity, NormalWebViewActivity.class);
                Bundle bundle = new Bundle();

                String urlAppend = "";

                if ((TrStatic.APP.equals("1")
                        || TrStatic.APP.equals("3")
                        || TrStatic.APP.equals("7")) && "xiaomi".equals(TrStatic.getChannel())
                        || "vivo".equals(TrStatic.getChannel())) {
                    if ("vivo".equals(TrStatic.getChannel())) {
                        urlAppend = "/jgqq_v";
                    } else {
                        urlAppend = "/jgqq";
                    }
                }

                bundle.putString("webUrl", TrStatic.API + "/pri/" + Base64Utils.encodeDouble(TrStatic.APPCODE) + urlAppend + "?c=" + TrStatic.getChannel());
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        sbContent.setSpan(clickableSpanYinSi, btnYeqing, btnYeqing + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tipsView.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
        // LinkMovementMethod is what lets the TextView pass taps on to its ClickableSpans; the
        // transparent highlight hides the tap background.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setText(sbContent);


        // Sets the dialog width to 80 percent of the display width, for example 864 px on a 1080
        // px wide screen.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow()
                .getAttributes();
        attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
        dialog.getWindow().setAttributes(attributes);

        //退出应用
        btnExit.setOnClickListener(new View.OnClickListener() {
            // Exit closes the dialog, reports type code -1 to the listener and finishes this
            // activity.
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onCommonListener != null) {
                    CommentMsgUtil cm = new CommentMsgUtil();
                    cm.setTypeCode(-1);
                    onCommonListener.callback(cm);
                }
                finish();
            }
        });
        //关闭对话框
        btnEnter.setOnClickListener(new View.OnClickListener() {
            // Accept reports type code 1, closes the dialog and writes the key "friendsMessage"
            // with value "ok" to the cache controller.
            @Override
            public void onClick(View v) {
                if (onCommonListener != null) {
                    CommentMsgUtil cm = new CommentMsgUtil();
                    cm.setTypeCode(1);
                    onCommonListener.callback(cm);
                }
                dialog.dismiss();
                BaseApplication.cacheController.relace(new CacheManagerModel("friendsMessage", "ok"));
            }
        });
    }

    /**
     * Launches the given class with an empty extras bundle; this also passes the duplicate-launch
     * check.
     */
    public void startActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        Bundle mBundle = new Bundle();
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Short alias for findViewById with the same unchecked cast as getView.
     */
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    public SuperTextView findSuperTextView(int id) {
        return (SuperTextView) findViewById(id);
    }

    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    /**
     * Sets the text only when oldText is non-null and throws if the id is not in the layout.
     */
    public TextView findTextView(int id, String oldText) {
        TextView tv = (TextView) findViewById(id);
        if (oldText != null) tv.setText(oldText);
        return tv;
    }

    public ImageView findImageView(int id) {
        return (ImageView) findViewById(id);
    }

    public TextView getTextView(int id) {
        return (TextView) super.findViewById(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return (LinearLayout) super.findViewById(id);
    }

    /**
     * The transition must be overridden right after startActivity for the in and exit animations
     * to apply to this launch.
     */
    public void startActivityByAnim(Intent intent, int in,
                                    int exit) {
        startActivity(intent);
        overridePendingTransition(in, exit);
    }

    /**
     * From Lollipop on, a shared-element transition is used and the extra start_share_ele tells
     * the target it was opened this way; in and exit animations are only used on older versions.
     */
    public void startActivityByAnim(Intent intent, View view, String value, int in,
                                    int exit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            intent.putExtra(start_share_ele, true);

            ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(
                    this,
                    view,
                    value
            );
            startActivity(intent, transitionActivityOptions.toBundle());
        } else {
            startActivityByAnim(intent, in, exit);
        }
    }

    /**
     * Extra key set to true when a screen is opened with a shared-element transition.
     */
    public static final String start_share_ele = "start_with_share_ele";

    public TextView setTextViewWithClick(TextView textView, String htmlStr, TrStatic.OnCommonListener onCommonListener) {
        // The auto-link mask is set before setText because it takes effect when the text is set;
        // the movement method makes both the links and the HTML spans clickable.
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setText(TrStatic.getClickableHtml(htmlStr, onCommonListener));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }


    public TextView setTextViewWithClick(TextView textView, String htmlStr, int color, TrStatic.OnCommonListener onCommonListener) {
        // Unlike the other overload, this does not enable automatic linking of plain URLs, numbers
        // or addresses.
        textView.setText(TrStatic.getClickableHtml(htmlStr, color, onCommonListener));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    public static void restartActivity(Activity activity) {
        // recreate keeps the activity instance flow on Honeycomb and later; older versions finish
        // and relaunch with the same Intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
        } else {
            activity.finish();
            Intent intent = activity.getIntent();
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to UMShareAPI first so share and login flows of that library receive
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    List<XimaMp3> collection = new ArrayList<>();


    /**
     * Navigation handler for the toolbar in setTitle; subclasses override it to change back
     * behavior.
     */
    public void active_back(View view) {
        finish();
    }

    /**
     * Set only when a ringing call paused active read-aloud playback, so the idle state knows
     * whether to resume.
     */
    private boolean jiedianhuale = false;//是否因来电暂停了播放，挂断后用来恢复播放

    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Answering a call pauses the player but does not set the flag; only a
                // paused-while-ringing session resumes later.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.pause();
                        } catch (Exception e) {
                        }

                    }
                    Logger.d("接电话");
                    break;
                // Pauses only when the ring volume is above 0 and audio is playing. Example: a
                // call rings during reading, playback pauses and the flag is set; the user answers
                // and hangs up, the state returns to idle and reading resumes. With ring volume 0
                // the flag stays false and playback stays paused after the call.
                case TelephonyManager.CALL_STATE_RINGING:
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);//获取当前设备的通话铃声音量
                    if (volume > 0) {//当且仅当通话铃声音量不为0时，电话的铃声会响
                        Logger.d("当电话打进来时");
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                jiedianhuale = true;
                                mMediaPlayer.pause();
                            }
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resumes only if the flag was set and the player is not already playing, then
                    // clears the flag so later idle events do nothing.
                    if (mMediaPlayer != null) {
                        if (jiedianhuale) {
                            if (!mMediaPlayer.isPlaying()) {
                                mMediaPlayer.start();
                                jiedianhuale = false;
                            }
                        }

                    }
                    Logger.d("闲置状态");
                    break;
            }
        }
    };


    /**
     * Returns null when the launch had no extras, otherwise Bundle.getString for that key.
     */
    public String getParamString(String key) {
        if (paramBundle == null) {
            return null;
        } else {
            return paramBundle.getString(key);
        }
    }

    /**
     * Returns 0 when there are no extras or the key is missing.
     */
    public int getParamInt(String key) {
        if (paramBundle == null) {
            return 0;
        } else {
            return paramBundle.getInt(key);
        }
    }


    public void closeAppFloat() {
        // The "testFloat" tag must match the tag given in createAppFloat for show and hide to find
        // the window.
        EasyFloat.hideAppFloat("testFloat");
    }

    public void showAppFloat() {
        EasyFloat.showAppFloat("testFloat");
    }

    public void createAppFloat() {
        // Builds the read-aloud floating window that stays visible across the app, can be dragged,
        // snaps to the nearer horizontal side and starts at the right edge, vertically centered.
        EasyFloat.with(thisActivity)
                .setLayout(R.layout.float_read, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        // Starts in the play state; tapping play switches to the loading
                        // indicator, and tapping the loading indicator returns to the play state.
                        play = (RoundedImageView) view.findViewById(R.id.tvOpenMain);
                        tvOpenMainPause = (RoundedImageView) view.findViewById(R.id.tvOpenMainPause);
                        ttsLoading = (RoundLinearLayout) view.findViewById(R.id.ttsLoading);
                        play.setVisibility(View.VISIBLE);
                        tvOpenMainPause.setVisibility(View.GONE);
                        ttsLoading.setVisibility(View.GONE);
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                play.setVisibility(View.GONE);
                                tvOpenMainPause.setVisibility(View.GONE);
                                ttsLoading.setVisibility(View.VISIBLE);
                            }
                        });
                        tvOpenMainPause.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Needs a bound music service; musicService is null until
                                // onServiceConnected has run.
                                musicService.pause();
                            }
                        });

                        ttsLoading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (play != null) {
                                    if (tvOpenMainPause != null) {
                                        play.setVisibility(View.VISIBLE);
                                        tvOpenMainPause.setVisibility(View.GONE);
                                        ttsLoading.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                })
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag("testFloat")
                .setDragEnable(true)
                .hasEditText(false)
                .setGravity(Gravity.END | Gravity.CENTER_VERTICAL, 0, 0)
                .setMatchParent(false, false)
                .setAnimator(null)
                .setAppFloatAnimator(null)
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean b, String s, View view) {

                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void dragEnd(View view) {

                    }
                })
                .show();
    }

    public void play(CommonBean commonBean) {
        // HTML tags are stripped first so both history and speech use plain text.
        String html = HtmlUtil.delHTMLTag(commonBean.getSummary());
        History h = new History();
        h.setHistoryTime("0");
        h.setUuid(Installation.id(TrStatic.sApp));
        h.setCateGory("langdu");
        // The record id is the MD5 of the text, so reading the same text again deletes the earlier
        // record and saves a fresh one instead of adding a duplicate.
        h.setmId(MD5Util.md5(html));
        h.setSummary(html);
        h.sethType(1);
        h.setUpdated_at(TrStatic.getNowTimestamp());
        h.setStatus(1);

        try {
            BaseApplication.dbHistory.deleteById(History.class, h.getmId());
            BaseApplication.dbHistory.save(h);
        } catch (DbException dbException) {
            dbException.printStackTrace();
        }


        // The playlist text is cached under a fresh UUID key, and that key is the path segment the
        // local server receives from the player.
        String m3u8Text = TrStatic.createM3U8FileText(html);
        String id = TrStatic.getUuidString();
        TrStatic.putCacheStr(id, m3u8Text);
        playBaidu(id);
    }

    public void playBaidu(String id) {
        // Starts the server on first use; the URL points at the loopback address with the current
        // port and the cache key.
        if (port == null) startServer();
        String[] arrayUrls = new String[]{
                "http://127.0.0.1:" + port + "/getTtsM3U8/" + id
        };
        // The connection test runs in parallel with playback: on failure it restarts the server
        // and resets the floating buttons to play, while playReadMp3 below is called at once
        // without waiting for the result.
        RequestParams entity = TrStatic.getParams("http://127.0.0.1:" + port + "/connectTest/test");
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String key) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.d("错误了");
                Logger.d(throwable);
                startServer();
                if (play != null) {
                    if (tvOpenMainPause != null) {
                        if (ttsLoading != null) {
                            play.setVisibility(View.VISIBLE);
                            tvOpenMainPause.setVisibility(View.GONE);
                            ttsLoading.setVisibility(View.GONE);
                        }
                    }

                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
        Logger.d("播放地址为：" + arrayUrls[0]);
        playReadMp3(arrayUrls[0]);

    }

    public void startServer() {
        Logger.d("新的服务启动了一次服务");
        // Any previous instance is stopped first so only one server remains.
        if (httpTtsServer != null) httpTtsServer.stop();
        // Port 9220 is tried first; if starting throws IOException, a server on port 0 lets the
        // system pick a free port, read back with getListeningPort. If that fails too, port keeps
        // its earlier value.
        httpTtsServer = new HttpTtsServer(9220);
        try {
            httpTtsServer.start();
            port = 9220;
            Logger.d("新的服务地址是旧的---" + port);
        } catch (IOException ioe) {
            httpTtsServer = new HttpTtsServer(0);
            try {
                httpTtsServer.start();
                port = httpTtsServer.getListeningPort();
                Logger.d("新的服务地址是---" + port);
            } catch (IOException e) {
                Logger.d("新的服务启动失败" + port);
                e.printStackTrace();
            }
            ioe.printStackTrace();
        }
        Logger.d("新的服务地址是11---" + httpTtsServer.getListeningPort());
    }

    public void initReadMp3() {
        Logger.d("初始化了initReadMp3");
        // The application context keeps the player from holding a reference to this activity.
        mMediaPlayer = new BDCloudMediaPlayer(getApplicationContext());

        mMediaPlayer.setWakeMode(getApplicationContext(), 1);
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {

                // Playback starts only once asynchronous preparation finishes, which is what
                // prepareAsync in playReadMp3 relies on.
                mMediaPlayer.start();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 1000);

            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Logger.d("播放完成");
                // A completed reading with no network only logs and returns.
                if (!NetworkUtil.isConnected()) {
                    Logger.d("网络异常");
                    return;
                }
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
            }
        });

        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                Logger.d("播放失败了");
                // Returning false tells the player the error was not handled here.
                return false;
            }
        });

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Registered together with the player so onDestroy can remove it under the same
        // mMediaPlayer check.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void playReadMp3(String url) {
        // Creates the player lazily on first use.
        if (mMediaPlayer == null) {
            initReadMp3();
        }
        // Stopping and resetting returns the player to its idle state, which setDataSource needs
        // before a new URL. An IOException from setDataSource is only printed, and prepareAsync is
        // still called.
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.prepareAsync();
    }

}
