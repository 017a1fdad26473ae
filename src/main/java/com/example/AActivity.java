/*
 * Keeps the AppManager page stack in step with ad screens: subclasses add themselves through
 * initFunActivity, and onDestroy removes this instance after logging adEventJson.
 */
package com.example;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.example.threelibrary.AppManager;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

/** 开屏广告页的基类：记录广告事件 adEventJson，退出时写入日志 */
public class AActivity extends AppCompatActivity {
    public JSONObject adEventJson = new JSONObject();

    public void initFunActivity(Activity activity) {
        AppManager.getAppManager().addActivity(activity);
    }

    @Override
    protected void onDestroy() {
        Logger.d("adEvent " + adEventJson);
        // This only drops the entry from the stack; the activity is already being destroyed.
        AppManager.getAppManager().JustRemoveActivity(this);
        super.onDestroy();
    }
}
