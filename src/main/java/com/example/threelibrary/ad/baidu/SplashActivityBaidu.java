/*
 * onCreate registers this screen through initFunActivity, logs a failure message built from adName
 * and calls startNextActivity. startNextActivity copies the launch extras forward, opens the next
 * screen if needed and finishes.
 */
package com.example.threelibrary.ad.baidu;

import android.content.Intent;
import android.os.Bundle;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;

/**
 * 百青藤开屏广告: 没有接入该广告 SDK，按加载失败处理，直接进入下一个界面。
 * 其他没有接入 SDK 的广告界面继承它，只换广告名。
 */
public class SplashActivityBaidu extends DActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFunActivity(this);
        TrStatic.e(adName() + "加载失败：没有广告");
        startNextActivity();
    }

    protected String adName() {
        return "百青藤开屏广告";
    }

    public void startNextActivity() {
        Intent intent = new Intent();
        Bundle bundle = getIntent().getExtras();
        String from = null;
        if (bundle != null) {
            intent.putExtras(bundle);
            from = bundle.getString("from");
        }
        // When the extras hold from = "five", no home screen is started and the activity just
        // finishes. A missing bundle or any other value opens HomeActivity with the same extras.
        if (!"five".equals(from)) {
            startActivity(TrIntent.formatIntent(intent, TrIntent.HomeActivity));
        }
        finish();
    }
}
