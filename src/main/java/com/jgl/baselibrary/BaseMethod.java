/*
 * Contract the app module provides to the shared library as an ARouter IProvider: it gets the
 * music and download service intents, the bound music Service, SMS code send, submit and teardown,
 * and whether the home screen runs.
 */
package com.jgl.baselibrary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.android.arouter.facade.template.IProvider;

/** 由应用模块实现（ARouter 路径 "/app/method"），供公共库取服务和短信验证 */
public interface BaseMethod extends IProvider {
    Service getMusicService(IBinder service);

    Intent getMusicServiceIntent(Context context);

    Intent getDownAriaServiceIntent(Context context);

    void eat();

    void sendCode(String country, String phone);

    void SMSDestroy();

    void submitCode(String country, String phone, String code, Integer type);

    boolean isHomeActivityRunning();
}
