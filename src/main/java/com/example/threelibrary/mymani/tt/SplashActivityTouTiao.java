/*
 * Shows a full-screen splash ad from the openadsdk SDK, then moves on to the home screen or just
 * closes. onCreate waits up to one second for TTAdManagerHolder to report the SDK ready, and doAd
 * then arms a fallback message and requests the ad. Load failures, render failures, the fallback,
 * the skip button and the end of the countdown all funnel into next(). next() and the lifecycle
 * callbacks share the canJump flag, so the screen leaves only from the foreground. Each step also
 * writes an event name into adEventJson.
 */
package com.example.threelibrary.mymani.tt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.example.AActivity;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.DisplayUtil;
import com.example.threelibrary.util.TrIntent;

import org.xutils.x;

public class SplashActivityTouTiao extends AActivity  implements WeakHandler.IHandler{

    private static final String TAG = "SplashActivityTouTiao";
    /**
     * Format for the skip label; onTick fills %d with a seconds count.
     */
    private static final String SKIP_TEXT = "跳过 %d";
    /**
     * One value in milliseconds, used as the SDK load timeout, the fallback message delay and the
     * countdown length.
     */
    private static final int AD_TIME_OUT = 6000;
    private static final int MSG_GO_MAIN = 1;
    public String from = null;
    /**
     * Two-step gate read by next(): a call while it is false only sets it, and a call while it is
     * true leaves the screen. onResume sets it true and onPause sets it false.
     */
    public boolean canJump = false;
    private final WeakHandler mHandler = new WeakHandler(this);
    private FrameLayout mSplashContainer;

    private TTAdNative mTTAdNative;

    /**
     * Set by the load-fail, render-fail and render-success callbacks; handleMsg skips its fallback
     * once this is true.
     */
    private boolean mHasLoaded;

    public TTAdManager ttAdManager ;

    private TextView skipView;

    private MyCountDownTimer mCountDownTimer;
    /*- * 展示广告*/
    private void loadSplashAd() {

        // Express size is given in dp and image size in px, both 70 dp shorter than the screen.
        // Example for a 1080x2340 screen at density 3: the express size is 360 x 710 dp and the
        // image size is 1080 x 2130 px.
        float expressViewWidth = DisplayUtil.px2dip(this, DisplayUtil.getScreenWidth(this));

        float expressViewHeight = DisplayUtil.px2dip(this, DisplayUtil.getScreenHeight(this)) - 70;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(BaseApplication.ttAdKey.getToutiaoSplash())
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this) - DisplayUtil.dip2px(this, 70f))
                .build();
        // The same AD_TIME_OUT is passed as the SDK's load timeout, so the SDK and the fallback
        // message give up after the same span.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                TrStatic.R1(adEventJson,"msg",error.toString());
                TrStatic.R1(adEventJson,"event","onSplashLoadFail");
                // Marking the ad as loaded keeps the fallback in handleMsg from also calling
                // next().
                mHasLoaded = true;
                error.getMsg();
                error.toString();
                TrStatic.e(error.toString());
                if(error.getCode() == 23){
                    //超时引起的问题
                    TrStatic.e("超时引起的问题");
                }
                TrStatic.e("广告物料或素材加载失败或超时回调");
                next();
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // Loading alone shows nothing; the ad view is added only in onSplashRenderSuccess.
                TrStatic.R1(adEventJson,"event","onSplashLoadSuccess");
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad,CSJAdError error) {
                TrStatic.R1(adEventJson,"event","onSplashRenderFail");
                mHasLoaded = true;
                if(error.getCode() == 23){
                    //超时引起的问题
                    TrStatic.e("超时引起的问题");
                }
                TrStatic.e(error.toString());
                TrStatic.e("广告渲染失败或超时回调");
                next();

            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.d(TAG,"开屏广告请求成功");
                TrStatic.R1(adEventJson,"event","onSplashRenderSuccess");
                // The countdown starts before the null check, so even with no ad onFinish still
                // calls next() once the time runs out.
                mCountDownTimer = new MyCountDownTimer(AD_TIME_OUT , 1000);
                mCountDownTimer.start();
                skipView.setVisibility(View.VISIBLE);
                mHasLoaded = true;
                // Removes the pending MSG_GO_MAIN; from here only the countdown or the skip view
                // leaves the screen.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // Clears any earlier child so that only this ad view sits in the container.
                mSplashContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                mSplashContainer.addView(view);
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        TrStatic.R1(adEventJson,"event","onSplashAdShow");
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        TrStatic.R1(adEventJson,"event","onSplashAdClick");
                        Log.d(TAG, "onAdClicked");

                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        TrStatic.R1(adEventJson,"event","onSplashAdClose");
                        Log.d(TAG, "onSplashAdClose");
                    }
                });
                // The SDK's own skip button is hidden because skipView, with its countdown text,
                // takes that role.
                ad.hideSkipButton();
            }
        }, AD_TIME_OUT);
    }

    /**
     * Example: after onResume canJump is true, so one call starts the next screen. While the
     * screen is paused, onPause has set the flag false, so a call only sets it, and onResume then
     * calls next() again after 200 ms.
     */
    private void next(){
        if(canJump){
            startNextActivity();
        }else{
            canJump = true;
        }
    }

    private void showToast(String msg) {
        TrStatic.c(msg);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_toutiao);
        initFunActivity(this);
        // Records the ad slot id in adEventJson before any event is logged.
        TrStatic.H1(adEventJson,"ad_id", BaseApplication.ttAdKey.getToutiaoSplash());
        skipView = (TextView) findViewById(R.id.skip_view);
        mSplashContainer = (FrameLayout) findViewById(R.id.splash_container);


        //step1:获取已初始化的sdk
        ttAdManager = TTAdManagerHolder.get();
        // The SDK starts asynchronously, so get() may still return null here. A single retry after
        // 1000 ms decides between showing the ad and going straight on.
        if(ttAdManager==null){
            //1秒后再次检测是否初始化成功，仍未成功则直接进入下一个界面
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ttAdManager = TTAdManagerHolder.get();
                    if(ttAdManager==null){
                        //初始化没有成功
                        TrStatic.e("穿山甲1秒后初始化失败");
                        TrStatic.R1(adEventJson,"event","穿山甲1秒后初始化失败");
                        startNextActivity();
                    }else{
                        //初始化成功，继续进行自己的逻辑
                        doAd();
                    }

                }
            }, 1000);
        } else {
            doAd();
        }

    }

    public void doAd() {
//        step2:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // The fallback is posted before the request, so a request that never calls back still ends
        // in next() after 6 seconds. This happens unless a load or render callback sets mHasLoaded
        // first.
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
        loadSplashAd();
        // The skip view is wired only once an ad is requested, and it is made visible in
        // onSplashRenderSuccess.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.R1(adEventJson,"event","skipView");
                next();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home presses, so the splash cannot be left that way
        // before next() runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            //不能返回
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        TrStatic.R1(adEventJson,"event","onPause");
        super.onPause();
        // Cleared so that a next() arriving while the screen is hidden only arms the gate instead
        // of starting an activity from the background.
        canJump =  false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is true only if next() ran while the screen was paused. The delayed next() runs
        // after canJump has been set true below, so it starts the next screen.
        if(canJump){
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TrStatic.R1(adEventJson,"event","onResume");
                    next();
                }
            }, 200);
        }
        //foreground
        canJump = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after render success, hence the null check. Cancelling it stops
        // onFinish from calling next() on a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Arrives AD_TIME_OUT ms after doAd unless onSplashRenderSuccess removed it.
        if (msg.what == MSG_GO_MAIN) {
            if (!mHasLoaded) {
                this.next();
            }
        }
    }

    /**
     * 下一个界面
     */
    public void startNextActivity() {
        Intent intent = new Intent();
        // Incoming extras are passed on to the next screen. When from equals "five", no new screen
        // is started and this one only finishes.
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            intent.putExtras(bundle);
            from = bundle.getString("from");
        }
        if("five".equals(from)){
            finish();
        }else{
            startActivity(TrIntent.formatIntent(intent, TrIntent.HomeActivity));
            finish();
        }

    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            TrStatic.R1(adEventJson,"event","MyCountDownTimer-onFinish");
            next();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining time minus one second, rounded. Example: 5999 ms left gives
            // round(4.999) = 5, and 1200 ms left gives round(0.2) = 0.
            skipView.setText(String.format(SKIP_TEXT, Math.round((millisUntilFinished - 1000) / 1000f)));
        }
    }

}
