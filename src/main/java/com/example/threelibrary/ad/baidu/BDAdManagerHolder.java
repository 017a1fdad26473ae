/*
 * init accepts a Context but does no setup, so calling it any number of times has no effect beyond
 * one log line per call.
 */
package com.example.threelibrary.ad.baidu;

import android.content.Context;

import com.orhanobut.logger.Logger;

/** 百青藤广告 SDK 的初始化入口：没有接入该 SDK，只记录日志，开屏页按没有广告处理。 */
public class BDAdManagerHolder {
    public static void init(Context context) {
        Logger.d("百青藤广告 SDK 未接入");
    }
}
