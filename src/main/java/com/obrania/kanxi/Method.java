/*
 * Implements BaseMethod for this app and registers it with ARouter under /app/method, so library
 * code can reach the app's services. It maps binders and intents to MusicService and
 * DownloadAriaService. It also wraps SMSSDK verification: sendCode and submitCode each register a
 * one-shot event handler and then start the request. After its first event, each handler removes
 * every registered handler. isHomeActivityRunning reports HomeActivity's static flag.
 */
package com.obrania.kanxi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.obrania.kanxi.service.DownloadAriaService;
import com.obrania.kanxi.service.MusicService;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.TrStatic;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jgl.baselibrary.BaseMethod;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

@Route(path = "/app/method")
public class Method implements BaseMethod {
    @Override
    public Service getMusicService(IBinder service) {
        // The binder must be a BaseMusicService.MyBinder, or the cast throws.
        BaseMusicService.MyBinder binder = (BaseMusicService.MyBinder) service;
        return binder.getService();
    }

    @Override
    public Intent getMusicServiceIntent(Context context) {
        return new Intent(context, MusicService.class);
    }

    @Override
    public void eat() {
        Logger.d("大王叫我来巡山!");
    }

    @Override
    public Intent getDownAriaServiceIntent(Context context) {
        return new Intent(context, DownloadAriaService.class);
    }

    @Override
    public void init(Context applicationContext) {

    }

    @Override
    public void sendCode(String country, String phone) {
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.toasty("短信发送成功");
                        }
                    });
                } else {
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            TrStatic.toasty("获得验证码失败");
                        }
                    });
                }
                // This removes all handlers, not only this one, so it also clears a handler still
                // waiting from another sendCode or submitCode call.
                SMSSDK.unregisterAllEventHandler();
            }
        });
        SMSSDK.getVerificationCode(country, phone); //国家代码，手机号
    }

    @Override
    public void SMSDestroy() {
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void submitCode(String country, final String phone, String code, final Integer type) {
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // Success is announced through EventBus with the caller's type code and the
                    // phone number, so the screen that asked can tell which flow finished.
                    EventBus.getDefault().post(new EventUtil().setTypeCode(type).setData(phone));
                } else {
                    TrStatic.toasty("验证码不正确");
                }
                SMSSDK.unregisterAllEventHandler();
            }
        });
        SMSSDK.submitVerificationCode(country, phone, code);
    }

    @Override
    public boolean isHomeActivityRunning() {
        return HomeActivity.running;
    }
}
