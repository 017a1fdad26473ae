/*
 * Checks two local HTTP servers. The first test records every media source the shadow player gets,
 * binds MusicService in this process and taps a track row. Once HomeActivity's player plays, it
 * checks that the home screen's server answers, that a TTS playlist URL was played, that its
 * segment comes from the API as WAV, and that a history record was written. The second test starts
 * HttpService and expects a 404 until ceshi.m3u8 exists in the video download folder, then expects
 * that file served as an attachment.
 */
package com.obrania.kanxi;

import static com.example.threelibrary.video.VideoUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.TrStatic;
import com.obrania.kanxi.httpServer.HttpService;
import com.obrania.kanxi.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J28: a tapped row read aloud by the home screen (local playlist server + player); J30: the local video server. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    @Before
    public void setUp() {
        LocalServer.ensureStarted();
    }

    @Test
    public void readingATextServesItsPlaylistLocallyAndStartsThePlayer() throws Exception {
        List<String> played = new ArrayList<>();
        // Runs once for each data source the player is given. It reports 5000 ms of media and no
        // preparation delay, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Registers the binder that HomeActivity receives when it binds MusicService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(home, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        // a tapped track row reads its name (the singer) aloud (event 10015 to the home screen) and plays the track
        Activity list = Robolectric.buildActivity(Mp3XImaDetailActivity.class, new Intent().putExtra("title", "听戏")).setup().get();
        row(list, "穆桂英挂帅·辕门外三声炮").performClick();
        until(() -> home.mMediaPlayer != null && home.mMediaPlayer.isPlaying());

        String local = "http://127.0.0.1:" + home.port;
        assertEquals("ok", get(local + "/connectTest/test"));
        // Picks the first played source under the home screen's /getTtsM3U8/ path; Optional.get
        // fails the test if none was played.
        String source = played.stream().filter(url -> url.startsWith(local + "/getTtsM3U8/")).findFirst().get();
        String playlist = get(source);
        // The fifth line of the playlist, index 4, is taken as the segment URL and must point at
        // the API's /tts endpoint.
        String segment = playlist.split("\n")[4];
        assertTrue(segment, segment.startsWith(TrStatic.API + "/tts?text="));
        assertEquals("audio/wav", connect(segment).getContentType());
        // The history row is looked up by the MD5 of the read name and must carry the expected
        // category.
        History h = BaseApplication.dbHistory.findById(History.class, MD5Util.md5("马金凤"));
        assertEquals("langdu", h.getCateGory());
    }

    @Test
    public void theLocalVideoServerServesTheDownloadedPlaylist() throws Exception {
        // Creating the service sets BaseApplication.httpServer, whose port the URL below uses.
        Robolectric.buildService(HttpService.class).create();
        String local = "http://127.0.0.1:" + BaseApplication.httpServer.port + "/any";
        File m3u8 = new File(TrStatic.PATH_DOWN_VIDEO, "ceshi.m3u8");
        // Deleting the file first makes the 404 check hold whatever earlier runs left behind.
        m3u8.delete();
        try {
            get(local);
            throw new AssertionError("served a missing playlist");
        } catch (FileNotFoundException expected) {
            // 404 while nothing is downloaded
        }
        // The download folder may not exist yet on a fresh run.
        m3u8.getParentFile().mkdirs();
        Files.write(m3u8.toPath(), "#EXTM3U\n".getBytes());
        // The body must equal the file's bytes exactly, with nothing added.
        assertEquals("#EXTM3U\n", get(local));
        assertEquals("attachment; filename=ceshi.m3u8", connect(local).getHeaderField("Content-Disposition"));
    }
}
