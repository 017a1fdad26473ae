// Stand-in for Umeng push's UmengMessageHandler: the base handling of an arriving message only logs it.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.i("PushAgent", "custom message " + msg.custom);
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Log.i("PushAgent", "notification " + msg.custom);
    }
}
