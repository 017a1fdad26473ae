/*
 * Turns a push message string into an activity launch. ResultUtil parses it into a UmengMsg, whose
 * activity name is loaded by reflection and whose bundle map becomes the intent's extras.
 */
package com.obrania.kanxi.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.util.ResultUtil;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.Set;

public class UpushRecevier {
    /**
     * 打开了Notification：根据类名打开对应的Activity
     *
     * @param context
     * @param msg
     */
    public static void UpushNotificatuionOpen(Context context, String msg) {

        // Any failure, such as an unknown class name, a non-String value or a null bundle, is only
        // logged, and no activity opens.
        try {
            ResultBean data = ResultUtil.getData(msg, UmengMsg.class);
            Intent bernintent = new Intent(context, Class.forName(((UmengMsg) data.getData()).getActivity()));
            Bundle bundle = new Bundle();
            for (Map.Entry param : ((UmengMsg) data.getData()).getBundle().entrySet()) {
                // Any key containing "_int" is stored as an int under the key with "_int" removed.
                // For example, "page_int" with value "3" gives extra page=3, and a non-numeric
                // value aborts the launch.
                if (String.valueOf(param.getKey()).indexOf("_int") > -1) {
                    bundle.putInt(String.valueOf(param.getKey()).replace("_int", ""), Integer.parseInt((String) param.getValue()));
                } else {
                    bundle.putString(String.valueOf(param.getKey()), (String) param.getValue());
                }
            }
            bernintent.putExtras(bundle);
            // Needed because the caller's context may not be an Activity.
            bernintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(bernintent);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 自定义消息
     *
     * @param context
     * @param msg
     */
    public static void processCustomMessage(Context context, String msg) {
    }
}
