/*
 * Service whose creation starts one shared local HTTP server and publishes it through a static
 * field; it offers no binding, so it is only started.
 */
package com.obrania.kanxi.httpServer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.threelibrary.BaseApplication;
import com.orhanobut.logger.Logger;

import java.io.IOException;

/**
 * 本地 http 服务：启动 HttpServer（端口 8081），地址存到 BaseApplication.httpServer。
 */
public class HttpService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // With a server already published, a later onCreate does nothing, so the port is not bound
        // twice.
        if (BaseApplication.httpServer != null) return;
        HttpServer httpServer = new HttpServer(8081);
        try {
            httpServer.start();
            // Published only after start succeeds, so a failed start leaves the field null and the
            // next onCreate tries again.
            BaseApplication.httpServer = httpServer;
            Logger.d("本地服务启动，端口 " + httpServer.port);
        } catch (IOException e) {
            Logger.e("本地服务启动失败 " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
