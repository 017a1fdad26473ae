/*
 * Robolectric tests that drive the track list, music service, player screen, collections, song
 * sheets, downloads and history against a local HTTP server, checking what each flow ends up
 * playing. setUp starts the server, creates MusicService and DownloadAriaService by hand,
 * registers the music binder for binding and records every ShadowMediaPlayer so playing can
 * inspect the newest one. Started services run only when a test calls runStartedServices, and
 * until advances the main looper in 100 ms steps while polling, so server replies and posted steps
 * get their turn.
 */
package com.example.threelibrary.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.add.AddFolderActivity;
import com.example.threelibrary.add.AddFolderLoadingActivity;
import com.example.threelibrary.collect.folder.CollectMp3Activity;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.down.Mp3DownActivity;
import com.example.threelibrary.history.Mp3HistoryActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.songSheet.SongSheetActivity;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.view.lyric.LyricView;
import com.obrania.kanxi.LocalServer;
import com.obrania.kanxi.Mp3XImaDetailActivity;
import com.obrania.kanxi.TopCategoryListActivity;
import com.obrania.kanxi.service.DownloadAriaService;
import com.obrania.kanxi.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** J20–J23: track list → music service → player (lyrics, prev/next, collect, sheets, download), history. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Base URLs on the test server; AUDIO plus a file name is the exact data source playing
     * compares against, e.g. AUDIO + "mp3-mulan.wav".
     */
    static final String API = "http://127.0.0.1:" + LocalServer.PORT + "/appapi", AUDIO = "http://127.0.0.1:" + LocalServer.PORT + "/audio/";
    /**
     * Titles of the seeded track list: MULAN sits at index 0 and MUGUIYING at index 1, which the
     * index assertions rely on.
     */
    static final String MULAN = "花木兰·刘大哥讲话理太偏", MUGUIYING = "穆桂英挂帅·辕门外三声炮";

    private Application app;
    private ServiceController<MusicService> music;
    private ServiceController<DownloadAriaService> down;
    /**
     * Every media player created in a test, in creation order; the checks look only at the last.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not run started services: the test runs them and hands their binder to bindService.
        music = Robolectric.buildService(MusicService.class).create();
        down = Robolectric.buildService(DownloadAriaService.class).create();
        // onBind(null) returns the real binder, so screens that bind MusicService reach the very
        // instance music.get() returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.get().onBind(null));
        // Every source reports a 5000 ms duration and no preparation delay, so playback starts at
        // once and spans five one-second lyric lines.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void aRowOfTheTrackListPlaysThroughTheService() throws Exception {
        // The row click only queues a start of MusicService; it runs once runStartedServices
        // delivers the command.
        Activity list = Robolectric.buildActivity(Mp3XImaDetailActivity.class, new Intent().putExtra("title", "听戏")).setup().get();
        row(list, MUGUIYING).performClick();
        runStartedServices();
        until(() -> playing(AUDIO + "mp3-muguiying.wav"));
        assertEquals(1, music.get().getIndex());
        // The same click queued the player screen on the application's started-activity queue.
        assertEquals(Mp3Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTrackEndsAndTheNextPlaysWhileTheArticleListIsOpen() throws Exception {
        Activity list = Robolectric.buildActivity(Mp3XImaDetailActivity.class, new Intent().putExtra("title", "听戏")).setup().get();
        row(list, MULAN).performClick();
        runStartedServices();
        until(() -> playing(AUDIO + "mp3-mulan.wav"));
        TopCategoryListActivity articles = Robolectric.buildActivity(TopCategoryListActivity.class, new Intent().putExtra("title", "文章")).setup().get();
        // Wait until the article screen has bound the service, so the track ends while that screen
        // is attached.
        until(() -> articles.musicService != null);
        // Firing completion on the newest player should make the service move from index 0 to
        // index 1.
        players.get(players.size() - 1).invokeCompletionListener();
        until(() -> playing(AUDIO + "mp3-muguiying.wav"));
        assertEquals(1, music.get().getIndex());
    }

    @Test
    public void thePlayerShowsTheLyricLineOfThePlayTime() throws Exception {
        Mp3Activity player = openPlayer(MULAN);
        assertEquals("常香玉", ((TextView) player.findViewById(R.id.xiqu_name)).getText().toString());
        // The geci tap brings up the lyric view the test reads.
        player.findViewById(R.id.geci).performClick();
        LyricView lyric = player.findViewById(R.id.lyricShow);
        // the seeded lyric has one line a second
        String[] lines = {MULAN, "刘大哥讲话理太偏", "谁说女子享清闲", "男子打仗到边关", "女子纺织在家园"};
        until(() -> lyric.getContentDescription() != null);
        String first = lyric.getContentDescription().toString();
        // Picks the line for the play time, e.g. position 2300 gives index 2, line 谁说女子享清闲.
        assertEquals(lines[(int) (player.position / 1000)], first);
        // Waiting for the description to change shows the line follows playback; the new line must
        // again match position / 1000.
        until(() -> !first.contentEquals(lyric.getContentDescription()));
        assertEquals(lines[(int) (player.position / 1000)], lyric.getContentDescription().toString());
    }

    @Test
    public void previousOnTheFirstTrackToastsAndNextMovesOn() throws Exception {
        Mp3Activity player = openPlayer(MULAN);
        // At index 0, previous only toasts and leaves the index unchanged.
        player.findViewById(R.id.pr_btn).performClick();
        until(() -> ShadowToast.showedToast("前面没有更多视频了"));
        assertEquals(0, music.get().getIndex());
        player.findViewById(R.id.next_btn).performClick();
        // The expected URL comes from the service's own list, so it is the track at index 1
        // whatever its file.
        until(() -> playing(music.get().getPlayCollection().get(1).getPlayUrl64()));
        assertEquals("马金凤", ((TextView) player.findViewById(R.id.xiqu_name)).getText().toString());
        // Checked at once, with no wait, so the index must move back to 0 synchronously.
        player.findViewById(R.id.pr_btn).performClick();
        assertEquals(0, music.get().getIndex());
    }

    @Test
    public void collectFromThePlayerAndPlayFromTheCollectionList() throws Exception {
        // Collecting needs a logged-in user, so a fresh account is registered first.
        login();
        Mp3Activity player = openPlayer(MULAN);
        until(() -> player.mp3Info.getCanCollect() == 1);
        player.findViewById(R.id.collectIv).performClick();
        // The tap toasts 已收藏 at once; 收藏成功 follows only after the server replies.
        assertTrue(ShadowToast.showedToast("已收藏"));
        until(() -> ShadowToast.showedToast("收藏成功"));

        Activity collect = Robolectric.buildActivity(CollectMp3Activity.class, new Intent().putExtra("title", "音乐收藏")).setup().get();
        row(collect, MULAN).performClick();
        runStartedServices();
        until(() -> playing(AUDIO + "mp3-mulan.wav"));
    }

    @Test
    public void aNewSongSheetGetsTheTrackAndListsIt() throws Exception {
        login();
        Mp3Activity player = openPlayer(MULAN);
        player.findViewById(R.id.songMore).performClick();
        find(player, "添加到歌单").performClick();
        waitFor(player, "+ 新建歌单").performClick();

        Activity add = next(player);
        assertTrue(add instanceof AddFolderActivity);
        // The clock suffix, below 10000, makes a clash with a sheet already on the server
        // unlikely.
        String name = "豫剧" + (System.nanoTime() % 10000);
        ((EditText) add.findViewById(R.id.publish_circle_edit)).setText(name);
        add.findViewById(R.id.submit).performClick();
        // Submit starts the loading screen for a result; the test runs it, waits for it to finish
        // and feeds its result code and intent back to the add screen by hand.
        Intent publish = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity loading = Robolectric.buildActivity(AddFolderLoadingActivity.class, publish).setup().get();
        until(loading::isFinishing);
        shadowOf(add).receiveResult(publish, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        until(() -> ShadowToast.showedToast("创建成功"));

        player.findViewById(R.id.songMore).performClick();
        find(player, "添加到歌单").performClick();
        // The new sheet now appears in the dialog's list; choosing it and confirming adds the
        // track.
        row(player, name).performClick();
        find(player, "确定").performClick();
        until(() -> ShadowToast.showedToast("添加成功"));

        Activity sheets = Robolectric.buildActivity(SongSheetActivity.class, new Intent().putExtra("fun", 4)).setup().get();
        row(sheets, name).performClick();
        // The sheet's own page, opened from its row, must list the track.
        assertNotNull(waitFor(next(sheets), MULAN));
    }

    @Test
    public void downloadThenPlayTheFileFromMyDownloads() throws Exception {
        UserInfo user = login();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This track's info reports canDown 2, so the download tap must be refused with a toast.
        Mp3Activity blocked = openPlayer("三娘教子·小奴才");
        until(() -> blocked.mp3Info.getCanDown() == 2);
        blocked.downloadIv.performClick();
        until(() -> ShadowToast.showedToast("该曲目暂不支持下载"));

        Mp3Activity player = openPlayer(MULAN);
        until(() -> player.mp3Info.getCanDown() == 1);
        ShadowStatFs.registerStats("/", 100000, 0, 0); // a full disk
        player.downloadIv.performClick();
        // Services are run on every poll, since the download service may only be started after the
        // click's request returns.
        until(() -> {
            runStartedServices();
            return ShadowToast.showedToast("已加入下载");
        });
        // the record the download list reads: this user's, filed under music
        DownFile record = BaseApplication.dbDown.selector(DownFile.class).where("uuid", "=", user.getUuid())
                .and("cateGory", "=", "4").findFirst();
        assertEquals("mp3-mulan", record.getmId());

        // no free space (which Aria checks): the task fails; with room again, tapping its row starts it again
        Activity downloads = Robolectric.buildActivity(Mp3DownActivity.class).setup().get();
        // Looked up afresh on each read, as the row can be rebound while the task's state changes.
        Supplier<CharSequence> status = () -> ((TextView) row(downloads, MULAN).findViewById(R.id.task_status_tv)).getText();
        until(() -> "下载出错".contentEquals(status.get()));
        // 60000 free blocks of 100000 let the space check pass, and tapping the failed row
        // restarts the task.
        ShadowStatFs.registerStats("/", 100000, 60000, 60000);
        row(downloads, MULAN).performClick();
        runStartedServices();
        until(() -> "已完成".contentEquals(status.get()));

        // Tapping a finished row plays the saved file at the record's path, not the remote URL.
        row(downloads, MULAN).performClick();
        runStartedServices();
        until(() -> playing(record.getPath()));
    }

    @Test
    public void aPlayedTrackIsInTheMusicHistory() throws Exception {
        // Playing the track once is enough for it to show in the history list.
        openPlayer(MUGUIYING);
        Activity history = Robolectric.buildActivity(Mp3HistoryActivity.class).setup().get();
        row(history, MUGUIYING).performClick();
        runStartedServices();
        until(() -> playing(AUDIO + "mp3-muguiying.wav"));
    }

    // ---- helpers ----

    /** Plays the track from the track list and opens the player screen the list asks for. */
    private Mp3Activity openPlayer(String title) throws Exception {
        Activity list = Robolectric.buildActivity(Mp3XImaDetailActivity.class, new Intent().putExtra("title", "听戏")).setup().get();
        row(list, title).performClick();
        runStartedServices();
        Mp3Activity player = (Mp3Activity) next(list);
        // Ready means the player screen has bound the service and the service's current track has
        // this title and plays its own URL.
        until(() -> player.musicService != null && title.equals(music.get().getMp3Detail().getTitle())
                && playing(music.get().getMp3Detail().getPlayUrl64()));
        return player;
    }

    /**
     * Drains the application's started-service queue, handing each intent to the matching
     * controller; intents for any other service are consumed and dropped.
     */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            if (cls.equals(MusicService.class.getName())) {
                music.withIntent(intent).startCommand(0, 1);
                // now running, as a screen that binds on start asks the ActivityManager
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = intent.getComponent();
                // Each call replaces the running list with this single entry.
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
            }
            if (cls.equals(DownloadAriaService.class.getName())) down.withIntent(intent).startCommand(0, 1);
        }
    }

    private boolean playing(String url) {
        // True only when the newest player is STARTED with a data source equal to the URL's
        // DataSource; an older player still playing does not count.
        ShadowMediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
        return last != null && last.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(last.getDataSource());
    }

    private Activity next(Activity from) throws Exception {
        // Takes the screen's own queue first, then the application's; with both empty the null
        // intent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void until(BooleanSupplier done) {
        // Each poll first runs main-looper work due within 100 ms; how long polling lasts is up to
        // LocalServer.waitUntil.
        LocalServer.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    private static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View root, String text) {
        // Matches only a shown TextView with exactly this text; the depth-first walk returns the
        // first match in view order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView waitFor(Activity activity, String text) {
        until(() -> find(activity, text) != null);
        // Searched again after the wait, so a view replaced meanwhile is found fresh.
        return find(activity, text);
    }

    /** The list row (id "parent") that shows the text. */
    private static View row(Activity activity, String text) {
        View v = waitFor(activity, text);
        while (v.getId() != R.id.parent) v = (View) v.getParent();
        return v;
    }

    /** Registers a fresh phone on the server and keeps the reply as the login screen does. */
    private UserInfo login() throws Exception {
        // 137 plus up to eight clock digits gives a new phone number on each call, e.g.
        // 13712345678.
        String tel = "137" + (System.nanoTime() % 100000000L);
        try (InputStream in = new URL(API + "/userinfo?tel=" + tel + "&password=123456").openStream()) {
            UserInfo user = ResultUtil.getData(new String(in.readAllBytes(), StandardCharsets.UTF_8), UserInfo.class).getData();
            // Stored under the key userinfo the screens read for the current user; the returned
            // user supplies the uuid the download test filters on.
            SharedPreferenceUtil.putBean(app, "userinfo", user);
            return user;
        }
    }
}
