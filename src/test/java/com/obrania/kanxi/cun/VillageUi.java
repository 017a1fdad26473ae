package com.obrania.kanxi.cun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.obrania.kanxi.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper for the village screens: start screens, find and tap views by text, wait for replies. */
final class VillageUi {
    static final String API = "http://127.0.0.1:" + LocalServer.PORT + "/appapi";

    private VillageUi() {
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the app asked for, leaving out the HomeActivity restarts of DActivity.checkHomeActivity. */
    static Intent nextIntent() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.intent.action.d.HomeActivity".equals(intent.getAction()));
        return intent;
    }

    /** Starts the screen the app asked for next (an explicit intent). */
    @SuppressWarnings("unchecked")
    static Activity next() throws Exception {
        Intent intent = nextIntent();
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Lets replies and delayed tasks run (clock advanced) until the condition holds; a slow machine gets a minute. */
    static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView waitFor(Activity activity, String text) {
        until(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The list row (id "parent") that shows the text. */
    static View row(Activity activity, String text) {
        View v = waitFor(activity, text);
        while (v.getId() != com.obrania.kanxi.R.id.parent) v = (View) v.getParent();
        return v;
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL(API + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a fresh phone on the server and keeps the reply as the login screen does. */
    static UserInfo login() throws Exception {
        String tel = "139" + (System.nanoTime() % 100000000L);
        UserInfo user = ResultUtil.getData(get("/userinfo?tel=" + tel + "&password=123456"), UserInfo.class).getData();
        user = ResultUtil.getData(get("/userinfo?nickname=u" + tel + "&uuid=" + user.getUuid()), UserInfo.class).getData();
        SharedPreferenceUtil.putBean(RuntimeEnvironment.getApplication(), "userinfo", user);
        return user;
    }
}
