/*
 * Drives the app's cold start under Robolectric, from the launcher intent through BeginActivity's
 * privacy dialog. On accept, the test checks the consent side effects, advances the main looper so
 * BeginActivity's delayed work runs, and builds HomeActivity from the intent it asked for. It then
 * waits until texts read straight from the local server appear on screen, and until a new stats
 * row of kind "start" is recorded. The exit test checks that none of this happens. The helpers
 * gather on-screen strings and read the server's "data" arrays, so expectations come from the same
 * server the app talks to.
 */
package com.obrania.kanxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

/** J1/J2: the start from the launcher through the privacy dialog to HomeActivity's main tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application, fetched again before each test; the casts to MyApplication need
     * it to be the app's own application class.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the requests the screens make reach the server.
        LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    private BeginActivity launch() {
        // The launch intent comes from the package manager, so the assertion below checks the
        // manifest's launcher entry and not just the class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BeginActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the privacy dialog is already showing when
        // this returns.
        return Robolectric.buildActivity(BeginActivity.class, intent).setup().get();
    }

    @Test
    public void acceptedPrivacyLeadsToHomeShowingTheServersItems() throws Exception {
        // Rows already in the stats table are skipped by the final check; e.g. with 4 rows now,
        // only indexes 4 and up are searched.
        int starts = LocalServer.table("stats").size();
        BeginActivity begin = launch();
        // The most recent dialog is the privacy dialog opened during launch().
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Before consent the push agent must still be null; accepting is what creates it.
        assertNull(((MyApplication) app).getmPushAgent());
        dialog.findViewById(R.id.btn_enter).performClick();
        // Accepting stores "ok" under friendsMessage; the exit test checks that this key stays
        // empty.
        assertEquals("ok", BaseApplication.cacheController.getCache("friendsMessage"));
        // event 999991 ran MyApplication's deferred SDK setup
        assertNotNull(((MyApplication) app).getmPushAgent());

        // 200 ms later BeginActivity asks /getNewConfig, then opens the home screen's implicit action
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The reply arrives off the main thread, so the test polls until some activity start has
        // been recorded.
        LocalServer.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = shadowOf(app).getNextStartedActivity();
        // The home intent is implicit, so it is resolved through the package manager to check its
        // target.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        // BeginActivity must finish itself once it hands over to the home screen.
        assertTrue(begin.isFinishing());

        // Built from the intent BeginActivity sent, so any extras it carries reach HomeActivity.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // After the home screen starts, the "/app/method" route must resolve to a Method instance.
        assertTrue(ARouter.getInstance().build("/app/method").navigation() instanceof Method);
        // Expected texts are taken from the server: the first item's name in the top list and in
        // hot list page 1, and the first category's title.
        String top = first("/getKanxiTopList", "name"), hot = first("/getKanxiList?page=1", "name"), tile = first("/getCategory", "title");
        // The banner pager must end up with exactly as many pages as the server's lunbo list has
        // items.
        int banners = api("/lunboListWithAd").size();
        ViewPager banner = activity.findViewById(R.id.newfragment_main_pager);
        // Waits until all three texts are anywhere in the window and the pager adapter holds that
        // count; e.g. 3 banner items need getCount() == 3.
        LocalServer.waitUntil(() -> texts(activity.getWindow().getDecorView()).containsAll(List.of(top, hot, tile))
                && banner.getAdapter() != null && banner.getAdapter().getCount() == banners);
        // The bottom tab labels are read from the indicator view only, so matching texts elsewhere
        // in the window don't count.
        assertTrue(texts(activity.findViewById(R.id.tabmain_indicator)).containsAll(List.of("主页", "看戏圈", "消息", "我")));
        // the home screen reported the app's start to the server's stats
        LocalServer.waitUntil(() -> {
            JsonArray stats = LocalServer.table("stats");
            // Scans only rows added since the test began for one whose "kind" is "start".
            return IntStream.range(starts, stats.size()).anyMatch(i -> "start".equals(stats.get(i).getAsJsonObject().get("kind").getAsString()));
        });
    }

    @Test
    public void exitInPrivacyDialogFinishesWithoutHome() {
        BeginActivity begin = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // A full second is far past the 200 ms delay, so any pending navigation would already have
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(begin.isFinishing());
        // No screen may have been started after exiting.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(StringUtils.isEmpty(BaseApplication.cacheController.getCache("friendsMessage")));
        assertNull(((MyApplication) app).getmPushAgent());
    }

    /**
     * Depth-first walk that collects the text of every TextView subclass, including buttons and
     * hidden views, in child order; other leaves add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static JsonArray api(String path) throws Exception {
        // Requests the path under /appapi and returns the reply's "data" array; a reply that isn't
        // a JSON object fails the test with an exception.
        try (InputStream in = new URL("http://127.0.0.1:" + LocalServer.PORT + "/appapi" + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
        }
    }

    private static String first(String path, String field) throws Exception {
        // An empty "data" array makes get(0) throw, so a server with no items fails here rather
        // than in the screen check.
        return api(path).get(0).getAsJsonObject().get(field).getAsString();
    }
}
