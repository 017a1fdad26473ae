/*
 * Provides a static init entry point whose only effect is writing one debug line through Logger.
 */
package com.example.threelibrary.ad.tengxun;

import android.content.Context;

import com.orhanobut.logger.Logger;

/** 广点通广告 SDK 的初始化入口：没有接入该 SDK，只记录日志，开屏页按没有广告处理。 */
public class TXAdManagerHolder {
    public static void init(Context context) {
        Logger.d("广点通广告 SDK 未接入");
    }
}
