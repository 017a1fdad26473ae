/*
 * Subclasses SplashActivityBaidu and overrides only adName, so this screen takes its whole flow
 * from the parent.
 */
package com.example.threelibrary.ad.tengxun;

import com.example.threelibrary.ad.baidu.SplashActivityBaidu;

/**
 * 广点通插屏全屏广告: 没有接入该广告 SDK，按加载失败处理，直接进入下一个界面。
 */
public class UnifiedInterstitialFullScreenADActivity extends SplashActivityBaidu {

    @Override
    protected String adName() {
        return "广点通插屏全屏广告";
    }
}
