package com.example.threelibrary.ad.tengxun;

import android.content.Intent;
import android.os.Bundle;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;

/**
 * 广点通插屏全屏广告: 没有接入该广告 SDK，按加载失败处理，直接进入下一个界面。
 */
public class UnifiedInterstitialFullScreenADActivity extends DActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFunActivity(this);
        TrStatic.e("广点通插屏全屏广告加载失败：没有广告");
        startNextActivity();
    }

    public void startNextActivity() {
        Intent intent = new Intent();
        Bundle bundle = getIntent().getExtras();
        String from = null;
        if (bundle != null) {
            intent.putExtras(bundle);
            from = bundle.getString("from");
        }
        if (!"five".equals(from)) {
            startActivity(TrIntent.formatIntent(intent, TrIntent.HomeActivity));
        }
        finish();
    }
}
