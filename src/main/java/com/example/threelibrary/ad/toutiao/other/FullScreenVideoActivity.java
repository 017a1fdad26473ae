/*
 * Extends SplashActivityBaidu and changes only the name returned by adName; the screen's flow is
 * inherited.
 */
package com.example.threelibrary.ad.toutiao.other;

import com.example.threelibrary.ad.baidu.SplashActivityBaidu;

/**
 * 穿山甲全屏视频广告: 没有接入该广告 SDK，按加载失败处理，直接进入下一个界面。
 */
public class FullScreenVideoActivity extends SplashActivityBaidu {

    @Override
    protected String adName() {
        return "穿山甲全屏视频广告";
    }
}
