// Stand-in for Bugly's Beta (hosted app upgrade): init does nothing and a check finds no upgrade.
package com.tencent.bugly.beta;

import android.content.Context;
import android.util.Log;

public class Beta {
    public static void init(Context context, boolean debug) {
    }

    public static void checkUpgrade() {
        Log.i("Beta", "no upgrade available");
    }
}
