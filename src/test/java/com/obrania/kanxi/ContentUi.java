/*
 * Drives Robolectric screens for tests against the local server at API. next() takes the latest
 * started intent, skipping HomeActivity restarts, finds its class from the explicit component or
 * through the package manager, and builds it with start(). until() and waitFor() move the main
 * looper forward in 100 ms steps inside LocalServer.waitUntil, so replies and delayed tasks run
 * while a condition is polled. find() and row() then locate views by the text they show. get() and
 * login() call the server directly, and login() stores the user it gets back under the "userinfo"
 * preference.
 */
package com.obrania.kanxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper for the content, book and push screens: start what the app asked for, find views by text, wait for replies. */
public final class ContentUi {
    /**
     * Base of every get() call; the path is appended as it stands, so it must begin with "/".
     */
    public static final String API = "http://127.0.0.1:" + LocalServer.PORT + "/appapi";

    private ContentUi() {
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity already
     * shows its layout.
     */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the app asked for (explicit or one of its implicit actions), leaving out HomeActivity restarts. */
    public static Intent nextIntent() {
        Intent intent;
        // getNextStartedActivity removes what it returns, so the loop drops HomeActivity-action
        // intents and returns null once none are left.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.intent.action.d.HomeActivity".equals(intent.getAction()));
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static Activity next() throws Exception {
        Intent intent = nextIntent();
        // An implicit intent has no component, so the manifest's intent filters pick the activity
        // through resolveActivity.
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            cls = info.activityInfo.name;
        }
        // The same intent is passed on, so its extras and action reach the new screen.
        return start((Class<Activity>) Class.forName(cls), intent);
    }

    public static void until(BooleanSupplier done) {
        LocalServer.waitUntil(() -> {
            // Each poll advances the looper clock by 100 ms, so a task posted with a 300 ms delay
            // becomes due after three polls.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    public static TextView find(View root, String text) {
        // Only an exact, shown match counts. A hidden view, or one whose text merely contains the
        // target, is skipped, and the first match in depth-first child order wins.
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

    public static TextView waitFor(Activity activity, String text) {
        // until only reports a boolean, so the view is looked up again afterwards; a timeout fails
        // the test instead of returning null.
        until(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The list row (id "parent", else the list's item view) that shows the text. */
    public static View row(Activity activity, String text) {
        // Climbs from the text view to the first view with id parent or whose parent is a
        // RecyclerView; the text view itself is returned when it already qualifies.
        View v = waitFor(activity, text);
        while (v.getId() != R.id.parent && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    public static String get(String path) {
        try (InputStream in = new URL(API + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any I/O error, including an HTTP error status raised by openStream, fails the
            // calling test.
            throw new AssertionError(e);
        }
    }

    /** Logs in as the login screen does: /tellogin (tel null registers a fresh phone), reply kept as "userinfo". */
    public static UserInfo login(String tel) {
        // With a phone number this logs in through /tellogin. With null it asks /userinfo for
        // "137" followed by nanoTime mod 100000000, with no zero padding: nanoTime 5123456789
        // gives 13723456789.
        String reply = tel != null ? get("/tellogin?tel=" + tel + "&password=123456")
                : get("/userinfo?tel=137" + (System.nanoTime() % 100000000L) + "&password=123456");
        // The data part of the reply, read as a UserInfo, is both stored and returned.
        UserInfo user = ResultUtil.getData(reply, UserInfo.class).getData();
        SharedPreferenceUtil.putBean(RuntimeEnvironment.getApplication(), "userinfo", user);
        return user;
    }
}
