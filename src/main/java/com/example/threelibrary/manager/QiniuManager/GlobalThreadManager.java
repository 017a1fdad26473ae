/*
 * Keeps one main-thread Handler, set by init or created on first use, and runs or posts runnables
 * through it.
 */
package com.example.threelibrary.manager.QiniuManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class GlobalThreadManager {
    private static Handler handler;

    public static void init(Context app) {
        handler = new Handler(app.getMainLooper());
    }

    private static Handler handler() {
        // Falls back to the main looper when init was never called, so callers do not depend on
        // init having run.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public static void runInUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; on any other
        // thread it is queued on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else handler().post(runnable);
    }

    public static void runInUiThreadDelayed(Runnable runnable, long delayMillis) {
        // This always posts, even from the main thread, so the runnable never runs before this
        // method returns.
        handler().postDelayed(runnable, delayMillis);
    }
}
