/*
 * Shows a screen that loads a rewarded video ad through the ad SDK, in horizontal or vertical
 * orientation, and plays it when asked. onCreate gets the ad manager from TTAdManagerHolder,
 * requests permissions and creates the TTAdNative loader, then wires the three buttons. Each load
 * button calls loadAd with its code ID and orientation. When a load succeeds, the ad is stored in
 * mttRewardVideoAd with interaction and download listeners attached. The show button plays the
 * stored ad once and clears the field, so every showing needs a fresh load; most callbacks only
 * show a toast.
 */
package com.example.threelibrary.ad.toutiao.other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.mymani.tt.TTAdManagerHolder;
import com.example.threelibrary.util.TrStatic;

public class RewardVideoActivity extends DActivity {

    /**
     * Read back from the saved instance state under the key "from"; stays null on a fresh start or
     * when the bundle lacks that key.
     */
    public String from = null;
    /**
     * Keeps the "downloading" toast to one per active download, because onDownloadActive fires
     * repeatedly while bytes arrive; onIdle clears it for the next download.
     */
    private boolean mHasShowDownloadActive = false;
    private String mHorizontalCodeId;
    private String mVerticalCodeId;
    private Button mLoadAd;
    private Button mLoadAdVertical;
    private Button mShowAd;
    /**
     * Created once in onCreate from the application context; loadAd dereferences it, so it must
     * exist before any load button can be pressed.
     */
    private TTAdNative mTTAdNative;
    /**
     * The last ad that finished loading and has not yet been shown; null means nothing is ready,
     * which the show button checks before playing.
     */
    private TTRewardVideoAd mttRewardVideoAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        initFunActivity(this);

        // Code IDs passed to AdSlot.setCodeId: the vertical button loads with the first, the
        // horizontal button with the second.
        mVerticalCodeId = "945043370";
        mHorizontalCodeId = "945043372";


        mLoadAd = findViewById(R.id.btn_reward_load);
        mLoadAdVertical = findViewById(R.id.btn_reward_load_vertical);
        mShowAd = findViewById(R.id.btn_reward_show);


        TTAdManager ttAdManager = TTAdManagerHolder.get();
        // 必须调用的获取权限的方法，会在合适的时机请求必要的权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

        //step2:创建TTAdNative对象
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());

        // Listeners are attached only after mTTAdNative and both code IDs are set, so a click can
        // never reach loadAd with them still null.
        initClickEvent();
        if (savedInstanceState != null) {
            from = savedInstanceState.getString("from");
        }
    }

    private void initClickEvent() {
        //加载横版广告
        mLoadAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAd(mHorizontalCodeId, TTAdConstant.HORIZONTAL);
            }
        });

        mLoadAdVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载竖版广告
                loadAd(mVerticalCodeId, TTAdConstant.VERTICAL);
            }
        });

        mShowAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mttRewardVideoAd != null) {
                    //step6:在获取到广告后展示
                    mttRewardVideoAd.showRewardVideoAd(RewardVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    // Dropping the reference right after showing makes a second press show the
                    // "load first" toast instead of showing the same ad object again.
                    mttRewardVideoAd = null ;
                } else {
                    TrStatic.Dtoast("请先加载广告");
                }

            }
        });
    }

    /**
     * Builds an AdSlot for the given code ID and orientation with fixed reward name, amount, user
     * ID and extra, then starts an asynchronous load whose outcome arrives through the listener
     * below. If load is pressed twice, whichever load completes last overwrites mttRewardVideoAd.
     */
    private void loadAd(String codeId, int orientation) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On failure only the SDK's message is toasted; mttRewardVideoAd is left as it
                // was, so an ad loaded earlier can still be shown.
                TrStatic.Dtoast(RewardVideoActivity.this, message);
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                TrStatic.Dtoast(RewardVideoActivity.this, "rewardVideoAd video cached");
            }

            //视频广告素材加载到，如title,视频url等，此时还不能播放
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                TrStatic.Dtoast(RewardVideoActivity.this, "rewardVideoAd loaded");
                // The ad becomes visible to the show button from this assignment on, before the
                // video is cached; the listeners below are attached to this same object, so they
                // stay with it when it is shown.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        TrStatic.Dtoast(RewardVideoActivity.this, "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        TrStatic.Dtoast(RewardVideoActivity.this, "rewardVideoAd bar click");

                    }

                    @Override
                    public void onAdClose() {
                        TrStatic.Dtoast(RewardVideoActivity.this, "rewardVideoAd close");

                    }


                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        TrStatic.Dtoast(RewardVideoActivity.this, "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        TrStatic.Dtoast(RewardVideoActivity.this, "rewardVideoAd error");
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int serverCode, String s1) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        TrStatic.Dtoast(RewardVideoActivity.this, "rewardVideoAd has onSkippedVideo");
                    }
                });
                //设置下载监听
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Example: three progress callbacks for one download give one toast, the
                        // first setting the flag and the next two passing by it until onIdle
                        // resets it.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            TrStatic.Dtoast(RewardVideoActivity.this, "下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        TrStatic.Dtoast(RewardVideoActivity.this, "下载暂停，点击下载区域继续");

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        TrStatic.Dtoast(RewardVideoActivity.this, "下载失败，点击下载区域重新下载");

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        TrStatic.Dtoast(RewardVideoActivity.this, "下载完成，点击下载区域重新下载");

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        TrStatic.Dtoast(RewardVideoActivity.this, "安装完成，点击下载区域打开");

                    }
                });
            }

        });
    }
}
