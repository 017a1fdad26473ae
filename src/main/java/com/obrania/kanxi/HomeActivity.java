/*
 * Hosts the app's main screen: a four-page view pager that cannot be swiped and is driven by a
 * fixed tab indicator, plus a centre publish button that opens the circle-posting screen for
 * logged-in users. onCreate starts the HTTP service and posts a start message. The weak-referenced
 * UiHandler uses that message to open any push payload carried by the launch intent. onCreate also
 * starts statistics and Bugly's Beta module, and fetches the village list when the user is logged
 * in. That list is fetched again on some bus events; a successful fetch stores it in shared
 * preferences and sends event 10010. Back presses either show an exit dialog while music plays or
 * end the screen.
 */
package com.obrania.kanxi;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obrania.kanxi.cun.ProvinceActivity;
import com.obrania.kanxi.httpServer.HttpService;
import com.obrania.kanxi.receiver.UpushRecevier;
import com.obrania.kanxi.service.MusicService;
import com.obrania.kanxi.tabmain.FirstLayerFragment;
import com.obrania.kanxi.tabmain.GuanzhuFragment;
import com.obrania.kanxi.tabmain.MainFragment;
import com.obrania.kanxi.tabmain.MessageFragment;
import com.obrania.kanxi.tabmain.MySquareFragment;
import com.obrania.kanxi.tabmain.UserFragment;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.NetworkUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.tencent.bugly.beta.Beta;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

public class HomeActivity extends MActivity {

    /**
     * Extra key put as true on intents started with a shared-element transition on Lollipop and
     * later.
     */
    public static final String start_share_ele = "start_with_share_ele";
    private View centerView;

    public static final int REQUEST_CODE_PUBLISH = 3302;
    private final int REQUEST_CODE_CIRCLE_MSG = 3301;
    /**
     * Index of the selected page, kept up to date by the page change listener and read in
     * onBackPressed.
     */
    private int nowPosition = 0;

    /**
     * Message code that makes UiHandler show header when playStatus is true and hide it otherwise.
     */
    public static final int CHANGEHEADER = 1;
    private ObjectAnimator mCircleAnimator;
    public ImageView header;

    private FixedIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;

    private MainFragment mainFragment;
    private MySquareFragment squareFragment;
    private GuanzhuFragment guanzhuFragment;
    private MessageFragment messageFragment;

    /**
     * While true, a back press shows the exit dialog instead of finishing, and CHANGEHEADER shows
     * header.
     */
    public boolean playStatus = false;
    public ServiceConnection mServiceConnection;

    /**
     * Intent naming MusicService, built in onCreate; the exit dialog's negative button passes it
     * to stopService.
     */
    Intent stopIntent;
    public XimaMp3 ximaMp3;
    public long duration = 0, position = 0;
    /**
     * Message code sent once from onCreate; its handling opens the push payload from the launch
     * intent, if there is one.
     */
    private static final int HANDLER_CODE_DELAY_START = 5402;
    /**
     * Static flag that is true from onCreate until onDestroy, so other classes can check whether
     * this screen exists.
     */
    public static boolean running = false;

    /**
     * Created when the field is initialised, so onCreate can post the start message to it.
     */
    private UiHandler handler = new UiHandler(this);

    /**
     * 发布入口点击
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posting needs a login as reported by TrStatic.iflogin; otherwise nothing is
            // launched.
            if (v == centerView && TrStatic.iflogin(true)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // When the user is in a village, the publish screen gets that village's id and, as
                // its title, the name of the first stored village.
                if (TrStatic.ifInCun(false)) {
                    bundle.putString("fromCunId", "" + TrStatic.getNowCunMId());
                    bundle.putString("title", TrStatic.getCunList().get(0).getName());
                }
                // needSelectTag is set to true on every publish launch, whether or not a village
                // is passed.
                bundle.putBoolean("needSelectTag", true);
                intent.putExtras(bundle);
                intent.setClass(thisActivity, PublichCunCircleActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * 分享元素跳转
     */
    @Override
    public void startActivityByAnim(Intent intent, int enter_anim, int exit_anim) {
        startActivity(intent);
        // overridePendingTransition must come right after startActivity to replace the transition
        // of that launch.
        overridePendingTransition(enter_anim, exit_anim);
    }

    @Override
    public void startActivityByAnim(Intent intent, View target, String share_ele, int enter_anim, int exit_anim) {
        // 如果低于5.0版本就只进行普通的动画跳转
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra(start_share_ele, true);
            // makeSceneTransitionAnimation pairs target with the transition name share_ele, so the
            // element animates only if the started screen has a view with the same name.
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, target, share_ele).toBundle());
        } else {
            startActivityByAnim(intent, enter_anim, exit_anim);
        }
    }

    @Override
    public void doEvent(EventUtil event) {
        // Event 10014 opens ProvinceActivity.
        if (event.getTypeCode() == 10014) {
            startActivity(new Intent().setClass(thisActivity, ProvinceActivity.class));
        }
        // Joining a village (10009) or logging in (10004) refreshes the stored village list.
        if (event.getTypeCode() == 10009 || event.getTypeCode() == 10004) {
            getCunList();
        }

        // Handled codes still reach the base class handling afterwards.
        super.doEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, because a window rejects
        // feature requests once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        running = true;

        hasEvenBus = true;
        Minit(HomeActivity.this, true);
        // The message is handled only after onCreate returns and the looper runs, so the push
        // handling sees a fully built activity.
        handler.sendEmptyMessage(HANDLER_CODE_DELAY_START);

        String va = Static.getAbisStr();
        int i = va.indexOf("x86");

        Intent SocketService = new Intent(this, HttpService.class);
        // Started on every creation; calling startService on a service that is already running
        // only delivers another start command.
        startService(SocketService);

        // 本地测试地址时播放提示音
        if (Static.API_URL.indexOf("192") > -1) {
            MediaPlayer dogPlayer = MediaPlayer.create(this, R.raw.dog);
            dogPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player releases itself when playback completes, so no reference to it
                    // has to be kept.
                    mp.release();
                }
            });
            dogPlayer.start();
        }

        //初始化bugly,
        TrStatic.appEndtTongjiAgin();
        TrStatic.appStartTongji();
        // Logged-in users fetch their villages at startup; others get them through the login event
        // handled in doEvent.
        if (TrStatic.iflogin(false)) {
            getCunList();
        }
        try {

            // If Beta.init throws, TrStatic.initBugly runs and Beta.init is tried again; a second
            // failure propagates out of onCreate.
            Beta.init(getApplicationContext(), false);
        } catch (Exception e) {
            TrStatic.initBugly();

            Beta.init(getApplicationContext(), false);
        }
        stopIntent = new Intent(this, MusicService.class);

        // With no connection, NetworkUtil.setNetworkMethod is given this activity before the tabs
        // are built.
        if (!NetworkUtil.isConnected()) {
            NetworkUtil.setNetworkMethod(this);
        }

        // The fragments for tabs 0 to 2 are created once here and returned by MyAdapter; the user
        // tab gets a new fragment on each request.
        mainFragment = new MainFragment();
        squareFragment = new MySquareFragment();
        guanzhuFragment = new GuanzhuFragment();
        messageFragment = new MessageFragment();
        SViewPager viewPager = (SViewPager) findViewById(R.id.tabmain_viewPager);
        indicator = (FixedIndicatorView) findViewById(R.id.tabmain_indicator);
        (centerView = findViewById(R.id.publish_center)).setOnClickListener(onClickListener);
        // The selected tab text uses the main colour and the others use gray.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(getResources().getColor(R.color.main), Color.GRAY));
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

        viewPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) return;
            }
        });


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                nowPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Swiping is turned off, so pages change only through the indicator; an offscreen limit of
        // 4 keeps every one of the four pages alive once created.
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(4);

        // The privacy prompt shows on each creation while the friendsMessage cache entry is empty.
        if (StringUtils.isEmpty(MyApplication.cacheController.getCache("friendsMessage"))) showPrivacy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    @Subscribe
    public void onBackPressed() {

        // While music plays, back only opens the exit dialog and the activity stays open.
        if (playStatus)
            this.setNetworkMethod(this);
        else {
            // For installType 1, session statistics end and the process is killed 200 ms later,
            // after the normal back handling below has run.
            if (MyApplication.installType == 1) {
                TrStatic.appEndtTongji();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 200);

            }


            if (nowPosition == 2)
                super.onBackPressed();
            else
                super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        running = false;
        // Install type 1 sends its end statistics in onBackPressed, so only other types send them
        // here.
        if (MyApplication.installType != 1) {
            Static.appEndtTongji();
        }
        super.onDestroy();
    }

    /**
     * Supplies the tabs. tabNames and tabIcons are parallel arrays indexed by tab position, so
     * their orders must match, and getCount follows tabNames.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabNames = {"主页", "看戏圈", "消息", "我"};
        private int[] tabIcons = {R.drawable.maintab_1_selector, R.drawable.maintab_3_selector, R.drawable.maintab_2_selector, R.drawable.maintab_4_selector};
        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Uses the application context, so tab views are inflated without this activity's
            // theme.
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            TextView textView;
            // A recycled tab view is reused; only its text and icon are reset.
            if (convertView == null) {
                textView = (TextView) inflater.inflate(R.layout.tab_main, container, false);
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(tabNames[position]);

            Drawable drawable = getResources().getDrawable(tabIcons[position]);
            //需要处理下，不然显示不出来的
            drawable.setBounds(0, 0, 50, 50);
            // setCompoundDrawables draws the icon with the bounds set above, so every tab icon is
            // 50 by 50 pixels above the text.
            textView.setCompoundDrawables(null, drawable, null, null);

            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Every page gets its index and showFrameTitle set to "true"; page 0 clears that flag
            // and page 1 adds a title. Positions 0 to 2 return the shared instances created in
            // onCreate, so each request calls setArguments on the same object again. Position 3
            // builds a new UserFragment.
            Bundle bundle = new Bundle();

            bundle.putInt("position", position);
            bundle.putString("showFrameTitle", "true");
            if (position == 0) {
                bundle.putString("showFrameTitle", null);
                squareFragment.setArguments(bundle);
                mainFragment.setArguments(bundle);
                return mainFragment;
            } else if (position == 1) {
                bundle.putString("title", "看戏圈");
                squareFragment.setArguments(bundle);
                return squareFragment;
            } else if (position == 2) {
                messageFragment.setArguments(bundle);
                return messageFragment;
            } else if (position == 3) {
                UserFragment userFragment = new UserFragment();
                userFragment.setArguments(bundle);
                return userFragment;
            } else {
                FirstLayerFragment firstLayerFragment = new FirstLayerFragment();
                bundle.putString("intent_String_tabname", tabNames[position]);
                bundle.putInt("intent_int_index", position);
                firstLayerFragment.setArguments(bundle);
                return firstLayerFragment;
            }
        }
    }


    /**
     * 自定义 Handler,防内存泄露
     */
    @SuppressLint("HandlerLeak")
    private class UiHandler extends Handler {
        /**
         * The weak reference keeps a queued message from holding a finished activity in memory.
         */
        private WeakReference<HomeActivity> mOuter;

        public UiHandler(HomeActivity activity) {
            mOuter = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity outer = mOuter.get();
            // Messages that arrive after the activity is collected are dropped.
            if (outer != null) {
                switch (msg.what) {

                    case CHANGEHEADER:
                        if (playStatus) {
                            header.setVisibility(View.VISIBLE);
                        } else
                            header.setVisibility(View.INVISIBLE);
                        break;
                    case HANDLER_CODE_DELAY_START:
                        Bundle extras = outer.getIntent().getExtras();

                        // Launches without extras, or without the push extra, skip notification
                        // handling.
                        if (extras == null) //extras为空
                            return;

                        String extra = extras.getString("cn.upush.android.EXTRA");

                        if (extra == null) //extra为空
                            return;

                        // The push payload is passed to UpushRecevier with the activity as
                        // context.
                        UpushRecevier.UpushNotificatuionOpen(outer, extra);


                        break;
                }
            }
        }
    }

    /**
     * Requests /myCunList. When typeCode is 1, the parsed result is stored under cunList in shared
     * preferences and event 10010 is sent. Other codes, errors and cancellation leave the stored
     * list as it was.
     */
    public void getCunList() {
        TrStatic.getWebData(TrStatic.getParams("/myCunList"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean = ResultUtil.getDataList(result, SuperBean.class);
                if (resultBean.getTypeCode() == 1) {
                    SharedPreferenceUtil.putBean(thisActivity, "cunList", resultBean);
                    sendEvent(10010);
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    AlertDialog.Builder builder = null;

    /**
     * Shows the dialog used when back is pressed during playback. The positive button sends the
     * user to the home screen and leaves the app running. The negative one stops MusicService when
     * musicService is set, then finishes this activity. Each call replaces the builder field with
     * a new builder.
     */
    public void setNetworkMethod(final Context context) {
        if (builder != null) {
            builder.setCancelable(true);
        }
        builder = new AlertDialog.Builder(context);
        //           设置对话框标题
        builder.setTitle("提示").setMessage("音乐播放中，确定退出俺们村？").setPositiveButton("回到桌面", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                if (musicService != null)
                    stopService(stopIntent);
                finish();
            }

        }).show();
    }
}
