/*
 * A lazily created, process-wide singleton that holds activities in the order they were added, so
 * the last one added counts as the current one.
 */
package com.example.threelibrary;

import android.app.Activity;

import java.util.Stack;

/** 页面栈：DActivity 创建时加入，销毁时移出 */
public final class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 栈顶页面；栈空时为 null */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Returns the live stack, not a copy, so any change a caller makes alters the manager's state.
     */
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /** 只移出栈，不 finish */
    public void JustRemoveActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
