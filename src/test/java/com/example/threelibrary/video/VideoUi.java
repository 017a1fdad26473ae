package com.example.threelibrary.video;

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
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper for the video and web screens: next screen, find views by text, wait, log in. */
public final class VideoUi {
    public static final String BASE = "http://127.0.0.1:" + LocalServer.PORT;

    private VideoUi() {
    }

    /** Starts the screen the app asked for next (an implicit action resolved as the manifest says), skipping DActivity's HomeActivity restarts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.intent.action.d.HomeActivity".equals(intent.getAction()));
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
    }

    public static void until(BooleanSupplier done) {
        LocalServer.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (id "parent") that shows the text, once it shows. */
    public static View row(Activity activity, String text) {
        until(() -> find(activity.getWindow().getDecorView(), text) != null);
        View v = find(activity.getWindow().getDecorView(), text);
        while (v.getId() != com.example.threelibrary.R.id.parent) v = (View) v.getParent();
        return v;
    }

    /** Body of a URL (a path is taken under the server's /appapi) as text. */
    public static String get(String url) throws Exception {
        try (InputStream in = connect(url).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static URLConnection connect(String url) throws Exception {
        return new URL(url.startsWith("/") ? BASE + "/appapi" + url : url).openConnection();
    }

    /** Registers a fresh phone and keeps the reply as the login screen does. */
    public static UserInfo login() throws Exception {
        String json = get("/userinfo?tel=137" + (System.nanoTime() % 100000000L) + "&password=123456");
        UserInfo user = ResultUtil.getData(json, UserInfo.class).getData();
        SharedPreferenceUtil.putBean(RuntimeEnvironment.getApplication(), "userinfo", user);
        return user;
    }
}
