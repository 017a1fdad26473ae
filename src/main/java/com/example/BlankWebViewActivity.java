/*
 * Shows one web page in a plain activity. onCreate inflates the layout, sets the toolbar title and
 * configures the WebView's settings, then loads the URL taken from the launching intent's "webUrl"
 * extra. The lifecycle overrides only delegate to the superclass, and active_back closes the
 * activity.
 */
package com.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class BlankWebViewActivity extends Activity   {

    /**
     * The webUrl default is always replaced in onCreate by the intent extra, so only webTitle's
     * value ("详情", meaning details) reaches the screen.
     */
    private String webUrl="http://www.site.example?id=1",webTitle="详情";
    public WebSettings settings;
    private ValueCallback<Uri> mUploadMessage;//1. 上传消息
    private ValueCallback<Uri[]> mUploadCallbackAboveL;//2.上传消息

    String compressPath = "";
    private final int RESULT_CODE_PICK_FROM_ALBUM_BELLOW_LOLLILOP = 1;//第一种响应
    private final int RESULT_CODE_PICK_FROM_ALBUM_ABOVE_LOLLILOP = 2;//第二种响应

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_webview);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(webTitle);

        WebView dWebView=findViewById(R.id.wv_webview_02);
        dWebView.setDrawingCacheEnabled(true);

        settings = dWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Plain file access stays on, while the next two settings stop pages loaded from file URLs
        // from reading other files or other origins.
        settings.setAllowFileAccess(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowFileAccessFromFileURLs(false);

        settings.setAllowUniversalAccessFromFileURLs(false);


        dWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override

            public boolean onLongClick(View v) {

                // Returning false leaves the long press unconsumed, so the WebView's own
                // long-press handling still runs.
                return false;

            }

        });

        Bundle bundle=getIntent().getExtras();

        webUrl=bundle.getString("webUrl");
        dWebView.loadUrl(webUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a click handler, and ends the activity with finish().
     */
    public void active_back(View v){
        finish();
    }

}
