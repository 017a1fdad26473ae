/*
 * Drives two video flows under Robolectric against the shared LocalServer. The first plays the
 * home banner's video, then a short video from the player's list, and reopens it from the watch
 * history. The second downloads a video, sees the task fail on a full disk, resumes it once space
 * returns and plays the finished file offline. Navigation goes through VideoUi.next, which builds
 * the activity the app last asked to start. Waits go through until, which idles the main looper
 * between polls.
 */
package com.example.threelibrary.video;

import static com.example.threelibrary.video.VideoUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.inf.IEntity;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.down.VideoDownActivity;
import com.example.threelibrary.history.VideoHistoryActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.view.CustomViewPager;
import com.obrania.kanxi.HomeActivity;
import com.obrania.kanxi.LocalServer;
import com.obrania.kanxi.service.DownloadAriaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** J24: play a video from the home banner and a short video from the list below it, the history, a download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VideoJobsTest {
    @Before
    public void setUp() {
        // Makes sure the local server the app talks to is running before any screen loads.
        LocalServer.ensureStarted();
    }

    /** The home banner's video, as MainFragment hands it to TrIntent.toVideo. */
    static RemenBean homeBannerVideo(String title) throws Exception {
        // Fetches the banner list, finds the banner by title, and parses its embedded result JSON
        // into the RemenBean the player takes.
        String json = get("/lunboListWithAd");
        for (LunBoItemBean b : ResultUtil.getDataList(json, LunBoItemBean.class).getDataList()) {
            if (title.equals(b.getTitle())) return ResultUtil.getData(b.getResultJson(), RemenBean.class).getData();
        }
        throw new AssertionError("no banner " + title);
    }

    /** The banner page the pager shows for a position. */
    static View page(CustomViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager children are not kept in page order, so the page is matched by the
            // position field read reflectively from its layout params.
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) return child;
        }
        return null;
    }

    @Test
    public void playFromTheHomeBannerThenAShortVideoFromTheListAndReopenFromTheHistory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CustomViewPager banners = home.findViewById(R.id.newfragment_main_pager);
        // Waits for the banner adapter to hold more than two pages, so that position 2 exists.
        until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 2);
        banners.setCurrentItem(2, false); // the seed's third home banner: 豫剧《花木兰》全场, a video
        // The page view for position 2 exists only after the pager has populated, so the test
        // waits for it.
        until(() -> page(banners, 2) != null);
        page(banners, 2).findViewById(R.id.item_find_top_image).performClick();
        VideoYouKuActivity player = next();
        until(() -> shadowOf(player.videoView).getVideoURIString() != null);
        String url = shadowOf(player.videoView).getVideoURIString();
        assertEquals(BASE + "/img/seed/mulan.mp4", url);
        // The server must actually serve the URL as mp4, not merely have it set on the view.
        assertEquals("video/mp4", connect(url).getContentType());

        // Tapping the short video's row in the player's list opens the other player activity with
        // that video.
        row(player, "蒲剧《窦娥冤》法场").performClick();
        VideoHaokanActivity shortVideo = next();
        assertEquals(BASE + "/img/seed/douer.mp4", shadowOf(shortVideo.videoView).getVideoURIString());

        VideoHistoryActivity history = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        // The history must list both played videos; this lookup only checks that the banner video
        // is present.
        row(history, "豫剧《花木兰》全场");
        row(history, "蒲剧《窦娥冤》法场").performClick();
        VideoHaokanActivity again = next();
        assertEquals(BASE + "/img/seed/douer.mp4", shadowOf(again.videoView).getVideoURIString());
    }

    @Test
    public void downloadAVideoAndFindItInMyVideoDownloads() throws Exception {
        // Downloads need network and storage permissions, so they are granted on the shadow
        // application first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        login();
        TrIntent.toVideo(homeBannerVideo("豫剧《花木兰》全场"));
        VideoYouKuActivity player = next();
        // Registers the root filesystem with zero free and zero available blocks, so the download
        // has no space.
        ShadowStatFs.registerStats("/", 100000, 0, 0); // a full disk
        download(player);
        until(() -> "已加入下载".equals(ShadowToast.getTextOfLatestToast()));
        // The tap stores a DownFile keyed by the video's id, with category 1, the source URL and a
        // positive Aria task id.
        DownFile record = BaseApplication.dbDown.findById(DownFile.class, "v-mulan");
        assertEquals("1", record.getCateGory());
        assertEquals(BASE + "/img/seed/mulan.mp4", record.getUrl());
        assertTrue(record.getTaskId() > 0);

        // no free space (which Aria checks): the task fails and shows so; with room again, 下载 goes on with it
        until(() -> Aria.download(RuntimeEnvironment.getApplication()).getDownloadEntity(record.getTaskId()).getState() == IEntity.STATE_FAIL);
        View failed = row(Robolectric.buildActivity(VideoDownActivity.class).setup().get(), "豫剧《花木兰》全场");
        assertEquals("下载出错", ((TextView) failed.findViewById(R.id.task_status_tv)).getText().toString());
        // Gives the root 60000 free and 60000 available blocks, so the retried download has room
        // to finish.
        ShadowStatFs.registerStats("/", 100000, 60000, 60000);
        download(player);
        // The same stored task id must reach the complete state after the second tap.
        until(() -> Aria.download(RuntimeEnvironment.getApplication()).getDownloadEntity(record.getTaskId()).getState() == IEntity.STATE_COMPLETE);
        VideoDownActivity downs = Robolectric.buildActivity(VideoDownActivity.class).setup().get();
        View done = row(downs, "豫剧《花木兰》全场");
        assertEquals("已下载", ((TextView) done.findViewById(R.id.task_status_tv)).getText().toString());
        // Tapping a finished row plays the local file: the player gets the file URI of the
        // record's path.
        done.performClick();
        VideoYouKuActivity offline = next();
        assertEquals(Uri.fromFile(new File(record.getPath())).toString(), shadowOf(offline.videoView).getVideoURIString());
    }

    /** Taps the player's 下载 and runs the download service it starts (Robolectric doesn't). */
    private static void download(VideoYouKuActivity player) {
        player.findViewById(R.id.video_down).performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand with flags 0 and start id 1 makes the service handle the intent captured
        // above.
        Robolectric.buildService(DownloadAriaService.class, service).create().startCommand(0, 1);
    }
}
