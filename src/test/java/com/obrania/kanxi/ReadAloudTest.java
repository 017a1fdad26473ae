package com.obrania.kanxi;

import static com.example.threelibrary.video.VideoUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.CommonBean;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.obrania.kanxi.httpServer.HttpService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J28: read a text aloud from the home screen (local playlist server + player); J30: the local video server. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    @Before
    public void setUp() {
        LocalServer.ensureStarted();
    }

    @Test
    public void readingATextServesItsPlaylistLocallyAndStartsThePlayer() throws Exception {
        List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CommonBean text = new Gson().fromJson("{\"summary\":\"<p>花木兰替父从军。木兰是女英雄！</p>\"}", CommonBean.class);
        TrStatic.sendEvent(10015, text);
        until(() -> home.mMediaPlayer != null && home.mMediaPlayer.isPlaying());

        String local = "http://127.0.0.1:" + home.port;
        assertEquals("ok", get(local + "/connectTest/test"));
        String source = played.stream().filter(url -> url.startsWith(local + "/getTtsM3U8/")).findFirst().get();
        String playlist = get(source);
        String segment = playlist.split("\n")[4];
        assertTrue(segment, segment.startsWith(TrStatic.API + "/tts?text="));
        assertEquals("audio/wav", connect(segment).getContentType());
        History h = BaseApplication.dbHistory.findById(History.class, MD5Util.md5("花木兰替父从军。木兰是女英雄！"));
        assertEquals("langdu", h.getCateGory());
    }

    @Test
    public void theLocalVideoServerServesTheDownloadedPlaylist() throws Exception {
        Robolectric.buildService(HttpService.class).create();
        String local = "http://127.0.0.1:" + BaseApplication.httpServer.port + "/any";
        File m3u8 = new File(TrStatic.PATH_DOWN_VIDEO, "ceshi.m3u8");
        m3u8.delete();
        try {
            get(local);
            throw new AssertionError("served a missing playlist");
        } catch (FileNotFoundException expected) {
            // 404 while nothing is downloaded
        }
        m3u8.getParentFile().mkdirs();
        Files.write(m3u8.toPath(), "#EXTM3U\n".getBytes());
        assertEquals("#EXTM3U\n", get(local));
        assertEquals("attachment; filename=ceshi.m3u8", connect(local).getHeaderField("Content-Disposition"));
    }
}
