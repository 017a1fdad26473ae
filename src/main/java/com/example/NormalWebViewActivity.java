/*
 * Shows one URL in an X5 WebView under a toolbar. onCreate reads the extras, sets the title and
 * loads the page, and onDestroy releases the WebView.
 */
package com.example;

import android.os.Bundle;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;
import com.tencent.smtt.sdk.WebView;

/** 打开一个网页（用户协议、隐私政策等）：extras "webUrl"、"title" */
public class NormalWebViewActivity extends DActivity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_webview);
        Minit(this);
        // A launch with no extras gets an empty Bundle, so the title falls back to "" and the
        // webUrl lookup returns null instead of throwing.
        Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // "title" is used first, then "webTitle", then an empty string.
        String title = bundle.getString("title", bundle.getString("webTitle", ""));
        TrStatic.initToolbar(this, R.id.toolbar, true, title);
        webView = findViewById(R.id.wv_webview_02);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        TrStatic.loadUrl(webView, bundle.getString("webUrl"));
    }

    @Override
    protected void onDestroy() {
        // webView is still null if onCreate stopped before findViewById.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
