/*
 * Tests three flows. First, the game box downloads its game and opens it in the game web screen,
 * or closes with an error toast when its CDN refuses the download. Second, a push payload opens
 * the screen its JSON names and passes the bundle as extras, both from a cold start through
 * BeginActivity and HomeActivity and while HomeActivity already runs. Third, the debug screen
 * shows the HTTP service's port. Each test starts the shared server and clears AppManager's
 * activity stack, so screens left by an earlier test in the same JVM are not counted.
 */
package com.obrania.kanxi;

import static com.obrania.kanxi.ContentUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.dalraria.gamelibrary.GameBoxImpl;
import com.dalraria.gamelibrary.activity.MyGameWebViewActivity;
import com.example.threelibrary.AppManager;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.DebugInfoActivity;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.obrania.kanxi.httpServer.HttpService;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** J31 game box, J29 push messages, the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class GamePushDebugTest {
    private Application app;

    @Before
    public void setUp() {
        LocalServer.ensureStarted();
        AppManager.getAppManager().getActivityStack().clear();
        // Fetched again for each test, after the runner has set up that test's application.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void gameBoxStartShowsTheDownloadedGamePage() throws Exception {
        // Must come before GameBoxImpl.start, so the download client finds a binder when it binds
        // the service.
        bindTheDownloader();
        GameBoxImpl.init(app, 888, "key", 1);
        GameBoxImpl.setCDN(app.getString(com.dalraria.gamelibrary.R.string.xwz_cdn));
        GameBoxImpl.start(app, true);
        // next() builds whichever screen start() asked for, from its own intent.
        Activity game = next();
        assertTrue(game instanceof MyGameWebViewActivity);
        WebView web = game.findViewById(R.id.my_web_view);
        // Polls until the web view has loaded a URL ending in /index.html, the game's page.
        until(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().endsWith("/index.html"));
        String page = shadowOf(web).getLastLoadedUrl().substring("file://".length());
        assertTrue(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(page)), "UTF-8").contains("<html"));
    }

    @Test
    public void gameBoxStartWithTheCdnUnreachableShowsTheLoadingErrorAndCloses() throws Exception {
        bindTheDownloader();
        GameBoxImpl.init(app, 888, "key", 1);
        GameBoxImpl.setCDN("http://127.0.0.1:1/"); // nothing listens there: the zip download is refused
        GameBoxImpl.start(app, true);
        Activity game = next();
        // The screen finishes itself after the failed download, and the toast checked is the
        // latest one shown.
        until(game::isFinishing);
        assertEquals(app.getString(com.dalraria.gamelibrary.R.string.xwz_loading_error_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushPayloadOpensTheNamedScreenWithItsExtras() throws Exception {
        HomeActivity.running = false; // a HomeActivity of an earlier test in this JVM
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launches BeginActivity with the launcher intent, as a tap on the app icon would.
        Robolectric.buildActivity(BeginActivity.class, launch).setup();
        if (ShadowDialog.getLatestDialog() != null) { // privacy not yet accepted by an earlier test in this JVM
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        }
        // Advances the clock so BeginActivity's delayed step is due. The peek in until then waits
        // for a started intent without removing it, and the loop below drains everything started
        // so far.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        while (nextIntentRaw() != null) ;

        // the app is not running: the tap starts BeginActivity, which hands the payload to HomeActivity
        PushAgent.getInstance(app).deliver(app, "{\"data\":{\"activity\":\"com.obrania.kanxi.ForFrameActivity\",\"bundle\":{\"Frame_Key_int\":\"2020\",\"title\":\"文章\"}}}");
        // Read raw rather than with nextIntent, which would hide the HomeActivity-action intent
        // that comes next.
        Intent begin = nextIntentRaw();
        assertEquals(BeginActivity.class.getName(), begin.getComponent().getClassName());
        // BeginActivity is built with the push intent itself, so it carries the payload on.
        Robolectric.buildActivity(BeginActivity.class, begin).setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = nextIntentRaw();
        assertEquals("android.intent.action.d.HomeActivity", home.getAction());
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Lets HomeActivity's posted work run. nextIntent then skips any further HomeActivity
        // starts and returns the opened screen.
        ShadowLooper.idleMainLooper();
        Intent opened = nextIntent();
        assertEquals(ForFrameActivity.class.getName(), opened.getComponent().getClassName());
        // The bundle's "Frame_Key_int" entry holds the string "2020", yet the screen must receive
        // an int extra "Frame_Key" equal to 2020.
        assertEquals(2020, opened.getIntExtra("Frame_Key", 0));
        assertEquals("文章", opened.getStringExtra("title"));

        // HomeActivity runs: the payload opens the screen at once
        while (nextIntentRaw() != null) ;
        // HomeActivity from the previous step is still running, so this delivery must start the
        // named screen without going through BeginActivity.
        PushAgent.getInstance(app).deliver(app, "{\"data\":{\"activity\":\"com.obrania.kanxi.KanxiNewsListActivity\",\"bundle\":{\"mId\":\"n1\",\"title\":\"戏曲新闻\"}}}");
        Activity news = next();
        assertTrue(news instanceof KanxiNewsListActivity);
        assertEquals("n1", news.getIntent().getStringExtra("mId"));
    }

    /** The host binds the downloader's declared service (Robolectric hands out a service's binder only when told). */
    private void bindTheDownloader() {
        // The service is created in this process, and its binder is registered as the answer to a
        // bindService for its component.
        FileDownloadService.SeparateProcessService downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), downloads.onBind(bind));
        // a device runs the service in its own process; here a new service takes over the one message flow, which the client's gate reads
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * Removes the next started intent without skipping HomeActivity-action ones.
     */
    private Intent nextIntentRaw() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void debugScreenListsTheLocalServerAddresses() throws Exception {
        Robolectric.buildService(HttpService.class).create(); // as HomeActivity starts it
        Activity debug = start(DebugInfoActivity.class, new Intent(app, DebugInfoActivity.class));
        // waitFor passes only on the exact label, with its full-width colon and the port taken
        // from BaseApplication.httpServer.
        waitFor(debug, "httpServer：http://127.0.0.1:" + com.example.threelibrary.BaseApplication.httpServer.port);
    }
}
