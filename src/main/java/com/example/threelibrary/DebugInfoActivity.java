/*
 * Builds a debug screen listing the addresses of the app-wide HTTP server, whose port comes from
 * BaseApplication, as key/value entries in a layout container.
 */
package com.example.threelibrary;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.example.threelibrary.util.TrStatic;

public class DebugInfoActivity extends BaseActivity {
    public String debugInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_debug_info);
        super.onCreate(savedInstanceState);
        Minit(this);
        // Container passed to each addKeyValue call below.
        LinearLayout key_value_parent = (LinearLayout)findViewById(R.id.key_value_parent);
        // Local HTTP server address, first via loopback, then via the device's network address
        TrStatic.addKeyValue(key_value_parent, "httpServer", "http://127.0.0.1:" + BaseApplication.httpServer.port);
        // Reuses the "httpServer" key, so the two entries differ only in host; this one uses the
        // address from TrStatic.getLocalIpAddress.
        TrStatic.addKeyValue(key_value_parent, "httpServer", "http://" + TrStatic.getLocalIpAddress(thisActivity) + ":" + BaseApplication.httpServer.port);
    }
}
