package com.example.threelibrary.util;

import android.content.Intent;

/** The splash code's route to the next screen: the same as TrIntent.formatIntent(intent, TrIntent.HomeActivity). */
public final class y0_2 {
    public static String a = TrIntent.HomeActivity;

    public static Intent a(Intent intent, String action) {
        return TrIntent.formatIntent(intent, action);
    }
}
