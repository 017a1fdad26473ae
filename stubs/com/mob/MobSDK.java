// Stand-in for MobSDK (hosted Mob services, which serve SMSSDK): accepts init and the privacy grant.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
