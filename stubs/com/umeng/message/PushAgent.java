// Stand-in for Umeng's PushAgent (hosted push): register answers with a device token made once for this install (random UUID kept in SharedPreferences); it keeps the handlers the app sets. deliver(Context, String) is the stand-in's delivery entry: it hands a payload to them as an arriving and tapped notification would.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengNotificationClickHandler clickHandler;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /**
     * Unlike the real PushAgent, which registers with the push service and can fail, this always
     * answers onSuccess with a random token kept per install.
     */
    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    /**
     * The alias reaches no server; the callback gets success at once, on the calling thread.
     */
    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        Log.i("PushAgent", "alias " + type + "=" + alias);
        callback.onMessage(true, alias);
    }

    public void deliver(Context context, String custom) {
        UMessage msg = new UMessage();
        msg.custom = custom;
        if (messageHandler != null) {
            messageHandler.dealWithNotificationMessage(context, msg);
        }
        if (clickHandler != null) {
            clickHandler.dealWithCustomAction(context, msg);
        }
    }
}
