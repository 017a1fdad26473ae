// Stand-in for versionchecklib's DownloadBuilder (com.allenliu.versionchecklib.v2.builder): GETs the version URL with the headers, hands the reply
// to the listener and shows the UIData it returns in a dialog whose button downloads the APK into the cache dir.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DownloadBuilder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private HttpHeaders headers;
    private String requestUrl;
    private RequestVersionListener listener;
    private ForceUpdateListener forceUpdateListener;
    private Integer newestVersionCode;

    public DownloadBuilder setHttpHeaders(HttpHeaders headers) {
        this.headers = headers;
        return this;
    }

    public DownloadBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    // names the downloaded APK, so a version already downloaded is not fetched again
    public DownloadBuilder setNewestVersionCode(Integer newestVersionCode) {
        this.newestVersionCode = newestVersionCode;
        return this;
    }

    public void executeMission(final Context context) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = open(requestUrl);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
                }
                int code = conn.getResponseCode();
                // Any non-2xx status reaches the listener's failure callback, with the message
                // `HTTP <code>`.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                String body;
                try (InputStream in = conn.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                main.post(() -> {
                    UIData ui = listener.onRequestVersionSuccess(this, body);
                    if (ui != null) showDialog(context, ui);
                });
            } catch (IOException e) {
                main.post(() -> listener.onRequestVersionFailure(e.getMessage()));
            }
        }).start();
    }

    private void showDialog(final Context context, final UIData ui) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(ui.title)
                .setMessage(ui.content)
                .setCancelable(forceUpdateListener == null)
                .setPositiveButton("立即下载", (d, which) -> download(context.getApplicationContext(), ui.downloadUrl))
                .setNegativeButton("取消", (d, which) -> {
                    if (forceUpdateListener != null) forceUpdateListener.onShouldForceUpdate();
                });
        dialog.show();
    }

    private void download(final Context context, final String url) {
        // The APK goes into the app cache dir. The library saves into its own download folder.
        final File apk = new File(context.getCacheDir(), (newestVersionCode == null ? "update" : "update_" + newestVersionCode) + ".apk");
        if (newestVersionCode != null && apk.length() > 0) {
            Toast.makeText(context, "已下载：" + apk.getPath(), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            String msg;
            try (InputStream in = open(url).getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                in.transferTo(out);
                // The finished APK is only reported in a toast. The library goes on to open the
                // installer, which this stub never does.
                msg = "下载完成：" + apk.getPath();
            } catch (IOException e) {
                apk.delete();
                msg = "下载失败";
            }
            final String text = msg;
            main.post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
        }).start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn;
    }
}
