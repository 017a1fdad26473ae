package com.obrania.kanxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.arialyy.aria.core.AriaManager;
import com.bumptech.glide.Glide;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Host (robolectric.properties): MyApplication as Robolectric runs it, one test after another in one JVM where a
 * device runs one process. Each test ends as a process does: its screens and windows close and the replies still on
 * their way land, so nothing of one test reaches the next one's start. Aria, set up once per JVM, watches every
 * test's screens, so it lets go of a destroyed screen as it does on a device.
 */
public class HostApplication extends MyApplication implements TestLifecycleApplication {
    /** This test's screens not yet destroyed (HomeActivity empties the app's own activityStack soon after it starts). */
    private final List<Activity> open = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                open.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                open.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        Object aria = ReflectionHelpers.getStaticField(AriaManager.class, "INSTANCE");
        if (aria != null) {
            ReflectionHelpers.callInstanceMethod(aria, "regAppLifeCallback", ClassParameter.from(Context.class, this));
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // open screens are destroyed as ActivityController.destroy() does it: the window goes, then onDestroy
        for (Activity activity : new ArrayList<>(open)) {
            shadowOf(Looper.getMainLooper()).runPaused(() -> {
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) activity.getWindowManager().removeViewImmediate(decor);
                if (!activity.isDestroyed()) ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
            });
        }
        // windows their screens left open (dialogs, popups)
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManagerGlobal.getInstance().removeView(window, true);
        }
        Glide.tearDown();
        // HTTP requests and xUtils tasks still running finish, and their replies run on the main thread now
        long end = System.currentTimeMillis() + 60000;
        while (busy("org.xutils.http.HttpTask", "HTTP_EXECUTOR") || busy("org.xutils.http.HttpTask", "CACHE_EXECUTOR")
                || busy("org.xutils.common.task.TaskProxy", "sDefaultExecutor")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("background work still running after " + method);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy(String className, String field) {
        Object executor = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(HostApplication.class.getClassLoader(), className), field);
        ThreadPoolExecutor pool = ReflectionHelpers.callInstanceMethod(executor, "getThreadPoolExecutor");
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }
}
