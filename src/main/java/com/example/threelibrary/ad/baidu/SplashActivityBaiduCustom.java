/*
 * Supplies only the ad name; everything else on this screen comes from SplashActivityBaidu.
 */
package com.example.threelibrary.ad.baidu;

/**
 * 百青藤自渲染开屏广告: 没有接入该广告 SDK，按加载失败处理，直接进入下一个界面。
 */
public class SplashActivityBaiduCustom extends SplashActivityBaidu {

    @Override
    protected String adName() {
        return "百青藤自渲染开屏广告";
    }
}
