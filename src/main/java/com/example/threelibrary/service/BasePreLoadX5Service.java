package com.example.threelibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.QbSdk;

/** Loads the installed X5 web core ahead of the first web page, then stops (it never downloads a core). */
public class BasePreLoadX5Service extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.preInit(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Logger.d("X5内核加载" + (isX5 ? "成功" : "未成功，使用系统内核"));
                stopSelf();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
