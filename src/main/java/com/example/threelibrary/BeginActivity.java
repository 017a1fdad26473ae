/*
 * Launch screen that handles privacy consent, fetches the remote config and then opens either an
 * ad screen or the home activity. checkPrivacy shows the consent prompt when the cached entry is
 * empty and, after a short delay, calls getWebData. A success or an error from that request leads
 * to checkConfig; a cancellation does not. checkConfig ends in startAdActivity or
 * startNextActivity, and both of them finish this activity. The incoming intent extras are passed
 * on to the next screen, and a "from" value of "five" changes which screen that is.
 */
package com.example.threelibrary;

import android.content.Intent;
import android.os.Bundle;

import com.example.threelibrary.ad.baidu.SplashActivityBaidu;
import com.example.threelibrary.ad.baidu.SplashActivityBaiduCustom;
import com.example.threelibrary.ad.tengxun.SplashActivityTengxun;
import com.example.threelibrary.ad.tengxun.UnifiedInterstitialFullScreenADActivity;
import com.example.threelibrary.mymani.tt.SplashActivityTouTiao;
import com.example.threelibrary.ad.toutiao.other.FullScreenVideoActivity;
import com.example.threelibrary.model.Config;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.CommentMsgUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BeginActivity extends DActivity {


    public String from = null;
    public boolean hasCache=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFunActivity(this);
        setContentView(R.layout.activity_begin);
         if (paramBundle != null) {
            // Kept for startNextActivity, where "five" means finishing without opening the home
            // activity.
            from=paramBundle.getString("from");
        }

        if (TrStatic.API_URL.indexOf("192") > -1) {
            checkPrivacy();
        } else {
            checkPrivacy();
        }
    }

    public void getWebData() {
        RequestParams params = TrStatic.getParams(TrStatic.API +  "/getNewConfig");
        params.addQueryStringParameter("channel", TrStatic.getChannel());
        params.setConnectTimeout(5000);
        // With a 5-second connect timeout and no retries, a failed request reaches onError
        // quickly, and the flow then goes on with the config already held.
        params.setMaxRetryCount(0);

        Logger.d("访问网络开始");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<Config> configResultBean = ResultUtil.getData(result, Config.class);

                // If the result does not parse or has no data, BaseApplication.config stays as it
                // was, and the flow below still continues.
                if (configResultBean != null && configResultBean.getData() != null) {
                    BaseApplication.config = configResultBean.getData();
                }
                // Type 1 sets hasCache, so a type 2 result that arrives after it does not run
                // checkConfig again; a type 2 result that comes first still proceeds.
                if (type == 1) {
                    hasCache=true;
                    checkConfig();
                }
                if (type == 2 && !hasCache) {
                    checkConfig();
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                 Logger.d("访问网络结束");
                // An error still moves on, using whatever config BaseApplication already holds.
                checkConfig();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                 Logger.d("访问网络取消");
            }

            @Override
            public void onFinished() {
                 Logger.d("访问网络结束");
            }
        });
    }

    public void checkPrivacy(){
        //如果是第一次隐私同意
        if (StringUtils.isEmpty(BaseApplication.cacheController.getCache("friendsMessage"))){
            // Only a callback with type code 1 continues: it posts event 999991 and then schedules
            // the config fetch. Any other code schedules nothing.
            showPrivacy(new TrStatic.OnCommonListener() {
                @Override
                public void callback(CommentMsgUtil commentMsgUtil) {
                    if(commentMsgUtil.getTypeCode()==1){
                        TrStatic.sendEvent(999991);
                        // The 200 ms delay runs on the xUtils task handler, and the isRunning
                        // check skips the fetch if that flag was cleared in the meantime.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRunning) {
                                    getWebData();
                                }
                            }
                        }, 200);
                    }
                }
            });
        } else {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRunning) {
                        getWebData();
                    }
                }
            }, 200);
        }
    }


    public void checkConfig() {

        // A flag value of 1 selects the ad path; any other value goes straight to the home
        // activity.
        if (BaseApplication.config.getTxShouPingAD() == 1) {
            startAdActivity();
        } else {
            startNextActivity();
        }
    }
    public void startNextActivity(){
        Intent intent = TrIntent.formatIntent(new Intent(), TrIntent.HomeActivity);
        // 一定要获取传过来的intent数据，否则跳转无法获取参数
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            intent.putExtras(bundle);
        }

        // Coming from "five", this activity only finishes and does not start the home activity.
        if ("five".equals(from)) {
            finish();
        } else {
            startActivity(intent);
            finish();
        }

    }

    public void startAdActivity() {
        Intent intent = new Intent();
        // 一定要获取传过来的intent数据，否则跳转无法获取参数
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            intent.putExtras(bundle);
        }
        if (BaseApplication.debug) {
        }
        // This local reads the forwarded extras again and hides the field of the same name.
        String from = null;
        if (bundle != null) {
            from = bundle.getString("from");
        }

        // The checks run in order. "five", the listed channel, and APP values "2" or "16" all get
        // a plain splash from goNormalSplashActivity. Otherwise the configured ad type picks a
        // full-screen or custom splash activity, and an unmatched type falls back to
        // SplashActivityTengxun.
        if ("five".equals(from)) {
            goNormalSplashActivity(intent);
        } else if ("vivo".equals(TrStatic.getChannel(thisActivity))) {
            goNormalSplashActivity(intent);
        } else if (TrStatic.APP.equals("2") || TrStatic.APP.equals("16")) {

            goNormalSplashActivity(intent);
        } else if (("广点通").equals(BaseApplication.config.getAdType())) {
            intent.setClass(thisActivity, UnifiedInterstitialFullScreenADActivity.class);
        } else if (("今日头条").equals(BaseApplication.config.getAdType())) {
            intent.setClass(thisActivity, FullScreenVideoActivity.class);
        } else if (("百青藤").equals(BaseApplication.config.getAdType())) {
            intent.setClass(thisActivity, SplashActivityBaiduCustom.class);
        } else {

            intent.setClass(thisActivity, SplashActivityTengxun.class);
        }

        startActivity(intent);
        finish();
    }


    /**
     * This only sets the target class; the caller starts the intent. An ad type that matches none
     * of the three strings gets the same class as the first case.
     */
    public void goNormalSplashActivity(Intent intent) {
        if (("广点通").equals(BaseApplication.config.getAdType())) {
            intent.setClass(thisActivity, SplashActivityTengxun.class);
        } else if (("今日头条").equals(BaseApplication.config.getAdType())) {
            intent.setClass(thisActivity, SplashActivityTouTiao.class);
        } else if (("百青藤").equals(BaseApplication.config.getAdType())) {
            intent.setClass(thisActivity, SplashActivityBaidu.class);
        } else {
            intent.setClass(thisActivity, SplashActivityTengxun.class);
        }
    }

}
