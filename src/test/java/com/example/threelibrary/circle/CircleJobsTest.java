/*
 * Exercises the circle features end to end through the real fragments and activities under
 * Robolectric, checking the results both on screen and through direct HTTP calls to LocalServer.
 * Each test registers a fresh user and stores it as the "userinfo" preference, so the screens act
 * as that user. The tests seed posts through the API, open a feed via ForFrameActivity, find rows
 * by their summary text and tap them. They then poll the server until it agrees. Publishing chains
 * the publish screen, a picker result and the loading screen by hand, because Robolectric builds
 * each activity separately. waitFor advances the main looper on every poll, so delayed UI steps
 * run while requests are in flight.
 */
package com.example.threelibrary.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.PickerUi;
import com.example.threelibrary.R;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.present.QuanziPresent;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrania.kanxi.ForFrameActivity;
import com.obrania.kanxi.HomeActivity;
import com.obrania.kanxi.LocalServer;
import com.obrania.kanxi.PublichCunCircleActivity;
import com.obrania.kanxi.cun.NearByCunActivity;
import com.obrania.kanxi.tabmain.MySquareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The circle jobs through the screens against the stand-in server: feeds, like, delete, report, follow, publish. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
    /**
     * Base URL for direct server calls, which share LocalServer's port with the app.
     */
    private static final String API = "http://127.0.0.1:" + LocalServer.PORT + "/appapi";
    private Application app;
    /**
     * The user registered in setUp, whose uuid is appended to post summaries so that rows are
     * unique to this run.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The last eight digits of nanoTime, zero-padded, give each run a new number; for example
        // 1234567890123 % 100000000 = 67890123 gives 13767890123.
        String tel = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        // uuid=-1 registers a new account, and the reply's data holds the UserInfo.
        JsonObject reply = api("/userinfo?uuid=-1&password=123456&tel=" + tel);
        me = new Gson().fromJson(reply.get("data"), UserInfo.class);
        SharedPreferenceUtil.putBean(app, "userinfo", me);
    }

    @Test
    public void circleFeedPagesByLastCreateTimeAndSaysWhenEmpty() throws Exception {
        String circle = "c-qinqiang";
        // 25 posts make more than one page, and the 3 ms sleep keeps their create times distinct
        // so the newest-first order is strict.
        for (int i = 0; i < 25; i++) {
            post("秦腔" + i + " " + me.getUuid(), "&secondCategoryMId=" + circle);
            Thread.sleep(3);
        }
        // Frame key 2005 opens the circle feed for the given circle mId.
        QuanziPresent feed = ((QuanziFragment) openFrame(2005, circle)).quanziPresent;
        // The first page holds at least 20 posts, and the last one posted heads it.
        waitFor(() -> feed.collection.size() >= 20);
        assertEquals("秦腔24 " + me.getUuid(), feed.collection.get(0).getSummary());

        pullUp(feed);
        waitFor(() -> feed.noMore);
        Set<String> seen = new HashSet<>();
        for (SquareBean b : feed.collection) {
            // Set.add returns false on a repeat, so any post served on both pages fails the test.
            assertTrue(seen.add(b.getmId()));
            assertEquals(circle, b.getSecondCategoryMId());
        }
        assertTrue(seen.size() >= 25);
        // Rows 19 and 20 straddle the page boundary; a strictly lower create time on row 20 shows
        // the second page continued from the first page's last create time.
        assertTrue(feed.collection.get(19).getCreateTime() > feed.collection.get(20).getCreateTime());

        SuperBean show = new SuperBean();
        show.setmId("show-sanniang");
        // A show with no posts opens KanxiQuanziFragment and reports the empty feed with a toast.
        assertTrue(frame(startedBy(() -> TrStatic.gotoKanxiSquare(show))) instanceof KanxiQuanziFragment);
        waitFor(() -> ShadowToast.showedToast("还没有任何动态"));
    }

    @Test
    public void likeThenUnlikeAPost() throws Exception {
        String mId = post("点赞 " + me.getUuid(), "");
        View row = row(openSquare(), "点赞 " + me.getUuid());
        // The count changes to "1" at once, before the server confirms, and the test then polls
        // the server for the like.
        tap(row.findViewById(R.id.unLike));
        assertEquals("1", ((TextView) row.findViewById(R.id.likes_total)).getText().toString());
        waitFor(() -> detail(mId).get("islike").getAsInt() == 1);
        tap(row.findViewById(R.id.liked));
        waitFor(() -> detail(mId).get("islike").getAsInt() == 0);
        assertEquals(0, detail(mId).get("likes_total").getAsInt());
    }

    @Test
    public void unlikeThenLikeAgainAPostLikedBefore() throws Exception {
        String mId = post("再点赞 " + me.getUuid(), "");
        // Liking through the API first makes the row open in its liked state with a count of 1.
        api("/squarePostLike?mId=" + mId + "&setlike=1&uuid=" + me.getUuid());
        View row = row(openSquare(), "再点赞 " + me.getUuid());
        TextView total = row.findViewById(R.id.likes_total);
        assertEquals("1", total.getText().toString());
        tap(row.findViewById(R.id.liked));
        assertEquals("0", total.getText().toString());
        waitFor(() -> detail(mId).get("islike").getAsInt() == 0); // the two requests run in parallel: one at a time
        tap(row.findViewById(R.id.unLike));
        assertEquals("1", total.getText().toString());
        waitFor(() -> detail(mId).get("islike").getAsInt() == 1);
    }

    @Test
    public void deleteOwnPostAfterConfirming() throws Exception {
        String mId = post("删掉我 " + me.getUuid(), "");
        SquareFragment square = openSquare();
        // scrolled through a short list, a row recycled from the user's own post shows no 更多 on others' posts
        RecyclerView list = square.recyclerView;
        // With no view cache, every row that scrolls out is rebound when it comes back, which
        // exercises recycled rows.
        list.setItemViewCacheSize(0); // rows that scroll off are bound again at once, as in a long feed
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Laying out a 600 px window at each position binds only the rows near it. Any row
            // whose text lacks this user's uuid belongs to someone else and must hide more_fun.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 600);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView content = list.getChildAt(c).findViewById(R.id.content);
                View more = list.getChildAt(c).findViewById(R.id.more_fun);
                if (content != null && !content.getText().toString().contains(me.getUuid())) assertFalse(more.isShown());
            }
        }
        View row = row(square, "删掉我 " + me.getUuid());
        tap(row.findViewById(R.id.more_fun));
        // The first 删除 is the menu entry and the second is the confirm dialog's button; hit
        // prefers the last match, which is the popup.
        clickText(square.getActivity().getWindow().getDecorView(), "删除");
        clickText(square.getActivity().getWindow().getDecorView(), "删除");
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        for (SquareBean b : square.quanziPresent.collection) {
            assertTrue(!mId.equals(b.getmId()));
        }
        // A typeCode of 0 from squareDetail is what a deleted post returns.
        assertEquals(0, api("/squareDetail?mId=" + mId).get("typeCode").getAsInt());
    }

    @Test
    public void superAdminChangesTheAuthorsAvatarAndDeletesThePost() throws Exception {
        String author = me.getUuid();
        String mId = post("超管来删 " + author, "");
        // Logs in as the super admin account and makes it the current user, so the admin controls
        // appear on another user's post.
        JsonObject admin = api("/tellogin?tel=13800000000&password=kanxi2024");
        SharedPreferenceUtil.putBean(app, "userinfo", new Gson().fromJson(admin.get("data"), UserInfo.class));
        SquareFragment square = openSquare();
        View row = row(square, "超管来删 " + author);
        View root = square.getActivity().getWindow().getDecorView();
        // The avatar choice list loads from the server, so the test waits for 花旦 before picking
        // it; the author's record then shows seed/avatar2.png.
        tap(row.findViewById(R.id.changeUser));
        waitFor(() -> hit(root, "花旦") != null);
        clickText(root, "花旦");
        waitFor(() -> api("/queryUserinfo?queryUuid=" + author).toString().contains("seed/avatar2.png"));
        tap(row.findViewById(R.id.delSquare));
        clickText(root, "确定");
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        assertEquals(0, api("/squareDetail?mId=" + mId).get("typeCode").getAsInt());
    }

    @Test
    public void reportAPost() throws Exception {
        post("举报我 " + me.getUuid(), "");
        tap(row(openSquare(), "举报我 " + me.getUuid()).findViewById(R.id.report));
        waitFor(() -> ShadowToast.showedToast("举报成功，我们会尽快处理"));
    }

    @Test
    public void followThenUnfollowACircle() throws Exception {
        // The circle tile is taken from the same list the 戏曲圈 screen uses, so it carries the
        // fields MixMethodWithBundle expects.
        LunBoItemBean tile = null; // as 圈子 → 戏曲圈 lists it
        for (LunBoItemBean t : ResultUtil.getDataList(api("/getSecontCategoryList?page=1&mId=g-xiqu").toString(), LunBoItemBean.class).getDataList()) {
            if ("蒲剧圈".equals(t.getTitle())) tile = t;
        }
        // tile is reassigned inside the loop and so cannot be captured by the lambda; the final
        // copy can.
        LunBoItemBean puju = tile;
        QuanziFragment circle = (QuanziFragment) frame(startedBy(() -> TrStatic.MixMethodWithBundle(null, puju, new Bundle())));
        waitFor(() -> "蒲剧圈".equals(((TextView) circle.headerView.findViewById(R.id.item_title)).getText().toString()));
        View follow = circle.headerView.findViewById(R.id.guanzhu); // the header keeps it GONE (first commit)
        // Called directly rather than through tap, because tap asserts the view is shown.
        follow.performClick();
        waitFor(() -> ShadowToast.showedToast("关注成功"));
        assertTrue(api("/getJoin?uuid=" + me.getUuid()).toString().contains("c-puju"));
        waitFor(() -> "已关注".contentEquals(((TextView) follow).getText()));
        follow.performClick();
        waitFor(() -> ShadowToast.showedToast("已取消关注"));
        assertTrue(!api("/getJoin?uuid=" + me.getUuid()).toString().contains("c-puju"));
        tap(circle.write);
        // After unfollowing, the header's write button still opens the publish screen for this
        // circle's mId.
        assertEquals("c-puju", shadowOf(circle.getActivity()).getNextStartedActivityForResult().intent.getStringExtra("mId"));
    }

    @Test
    public void publishTextWithTwoImagesHeadsTheCircleTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen's first requests finish within these three seconds of looper time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ((ViewGroup) home.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        idle();
        SquareFragment square = null;
        // The circle tab is found by its MySquareFragment type and used as a SquareFragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MySquareFragment) square = (SquareFragment) f;
        }
        // The final copy lets the lambda below read the fragment.
        SquareFragment tab = square;
        waitFor(() -> tab.quanziPresent != null && !tab.quanziPresent.collection.isEmpty());
        tap(square.write);
        ShadowActivity.IntentForResult toPublish = shadowOf(square.getActivity()).getNextStartedActivityForResult();
        assertEquals(HomeActivity.REQUEST_CODE_PUBLISH, toPublish.requestCode);
        PublichCircleActivity publish = Robolectric.buildActivity(PublichCircleActivity.class, toPublish.intent).setup().get();
        EditText edit = publish.findViewById(R.id.publish_circle_edit);
        // Submitting empty text is rejected with a toast before anything starts.
        publish.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // A new char[1201] holds NUL characters, and replacing them gives 1201 copies of 戏, one
        // over the 1200 limit.
        edit.setText(new String(new char[1201]).replace('\0', '戏'));
        publish.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("字数过长，请限制在1200字以内", ShadowToast.getTextOfLatestToast());

        // Two byte arrays of different length and content (65 and 66 bytes) show that each upload
        // kept its own file.
        byte[][] bytes = {png(1), png(2)};
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = addMedia(publish, "从相册选择");
        // After request code 3 returns two files, the grid has three entries: the two images and
        // the add tile.
        PickerUi.pick(publish, 3, "image/png", 0, files(".png", bytes));
        assertEquals(3, grid.getAdapter().getCount());
        String text = "两张图 " + me.getUuid();
        edit.setText(text);
        publish.findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult toLoading = shadowOf(publish).getNextStartedActivityForResult();
        // Request code 2003 starts the upload screen.
        assertEquals(2003, toLoading.requestCode);
        PublichLoadingActivity loading = Robolectric.buildActivity(PublichLoadingActivity.class, toLoading.intent).setup().get();
        // The loading screen finishes by itself once the upload is done, and its result intent
        // carries result=true.
        waitFor(loading::isFinishing);
        Intent result = shadowOf(loading).getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));

        // The feed already shows the new post at the top, before the publish screen receives its
        // result.
        SquareBean top = square.quanziPresent.collection.get(0);
        assertEquals(text, top.getSummary());
        assertEquals(2, top.getSImages().size());
        for (int i = 0; i < 2; i++) {
            // Each stored image URL serves back exactly the bytes that were picked.
            assertArrayEquals(bytes[i], fetch(top.getSImages().get(i)));
        }
        // The result is delivered by hand because the loading screen was built separately, not
        // started by the publish screen.
        publish.onActivityResult(2003, 2003, result);
        idle();
        assertEquals("发布完毕", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void cancelTheAlbumThenPublishJustTheText() throws Exception {
        SquareFragment square = openSquare();
        PublichCircleActivity publish = publishFrom(square);
        addMedia(publish, "从相册选择");
        // Request code 3 is the album picker and 4, below, is the video picker; cancelling returns
        // no data.
        cancelPicker(publish, 3);
        String text = "不发图了 " + me.getUuid();
        submit(publish, text, "");
        assertEquals(text, square.quanziPresent.collection.get(0).getSummary());
    }

    @Test
    public void cancelTheVideoPickerThenChooseTheAlbum() throws Exception {
        PublichCircleActivity publish = publishFrom(openSquare());
        addMedia(publish, "拍摄视频");
        cancelPicker(publish, 4);
        Thread.sleep(800); // the picker ignores an opening within 0.8 s (wall clock) of the last one
        addMedia(publish, "从相册选择"); // the add tile offers the choice again
        // The album choice after a cancelled video pick opens the picker with request code 3.
        assertEquals(3, shadowOf(publish).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void villagePostFromTheHomePublishButtonKeepsItsVillage() throws Exception {
        // Joins village 504, and caching the user's village list lets the home publish button know
        // the village.
        api("/inCun?cunId=504&relationType=1&uuid=" + me.getUuid());
        ResultBean cunList = ResultUtil.getDataList(api("/myCunList?uuid=" + me.getUuid()).toString(), SuperBean.class);
        SharedPreferenceUtil.putBean(app, "cunList", cunList);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The home publish button passes the user's village as fromCunId.
        Bundle extras = startedBy(() -> home.findViewById(R.id.publish_center).performClick());
        assertEquals("cun-dongzhang", extras.getString("fromCunId"));
        Intent toPublish = new Intent(app, PublichCunCircleActivity.class).putExtras(extras);
        Activity publish = Robolectric.buildActivity(PublichCunCircleActivity.class, toPublish).setup().get();
        // submit returns the newest post in that village's feed, and its cunMsg names the village.
        assertEquals("东张村", submit(publish, "村里的事 " + me.getUuid(), "cun-dongzhang").get("cunMsg").getAsString());
    }

    @Test
    public void withoutAVillageAPostGoesToANearbyOneWithPicturesOrAVideo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        PublichCunCircleActivity publish = publishInNearbyVillage(home, "王楼村");
        byte[][] bytes = {png(3), png(4)};
        addMedia(publish, "从相册选择");
        PickerUi.pick(publish, 3, "image/png", 0, files(".png", bytes));
        JsonObject post = submit(publish, "王楼村的两张图 " + me.getUuid(), "cun-wanglou");
        assertEquals("王楼村", post.get("cunMsg").getAsString());
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(bytes[i], fetch(post.getAsJsonArray("sImages").get(i).getAsString()));
        }

        PublichCunCircleActivity videoPublish = publishInNearbyVillage(home, "王楼村");
        byte[] video = new byte[300000]; // over 105 bytes a millisecond for 2 s: converted first
        video[0] = 7;
        GridView grid = addMedia(videoPublish, "拍摄视频");
        // Registers decodable metadata for every file name the conversion might write during the
        // next ten seconds.
        decodableConversions(2000);
        PickerUi.pick(videoPublish, 4, "video/mp4", 2000, files(".mp4", video));
        // The popup stays up while the conversion runs.
        assertTrue(videoPublish.popupView.isShow()); // 视频转换中...
        // The conversion is done once the popup is gone and the first grid slot shows a delete
        // control for the video.
        waitFor(() -> !videoPublish.popupView.isShow() && grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.notice_pic_grid_item_del).getVisibility() == View.VISIBLE);
        post = submit(videoPublish, "王楼村的视频 " + me.getUuid(), "cun-wanglou");
        // The stored video matches the picked bytes, and a cover image was produced and uploaded.
        assertArrayEquals(video, fetch(post.get("videoUrl").getAsString()));
        assertTrue(fetch(post.get("cover").getAsString()).length > 0);
    }

    // ---- helpers ----

    /** 发布 on the home screen; 完成 with no village says so and opens the nearby villages, where a row picks one. */
    private PublichCunCircleActivity publishInNearbyVillage(HomeActivity home, String village) {
        // the nearby list answers the publish screen alone: the home grid has no tile for it
        assertFalse(api("/getCategory").toString().contains(NearByCunActivity.class.getName()));
        // The extras come from the intent captured from the home button and are replayed into a
        // freshly built publish activity.
        Bundle extras = startedBy(() -> home.findViewById(R.id.publish_center).performClick());
        Intent toPublish = new Intent(app, PublichCunCircleActivity.class).putExtras(extras);
        PublichCunCircleActivity publish = Robolectric.buildActivity(PublichCunCircleActivity.class, toPublish).setup().get();
        // Submitting with no village toasts a prompt and starts the nearby-villages screen.
        publish.findViewById(R.id.submit).performClick();
        assertEquals("请选择要发布在哪个村庄", ShadowToast.getTextOfLatestToast());
        Intent toNearby = shadowOf(publish).getNextStartedActivity();
        assertEquals(NearByCunActivity.class.getName(), toNearby.getComponent().getClassName());
        Activity nearby = Robolectric.buildActivity(NearByCunActivity.class, toNearby).setup().get();
        waitFor(() -> hit(nearby.getWindow().getDecorView(), village) != null);
        clickText(nearby.getWindow().getDecorView(), village);
        // Picking a row closes the nearby screen, and the publish screen's tag title then shows
        // the village.
        assertTrue(nearby.isFinishing());
        assertEquals(village, ((TextView) publish.findViewById(R.id.tag_type_title)).getText().toString());
        return publish;
    }

    /** 发布 on the circle feed opens the publish screen, with leave to read the pictures. */
    private PublichCircleActivity publishFrom(SquareFragment square) {
        tap(square.write);
        Intent toPublish = shadowOf(square.getActivity()).getNextStartedActivityForResult().intent;
        // The permission is granted only after the publish intent is captured, before the publish
        // screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(PublichCircleActivity.class, toPublish).setup().get();
    }

    /** Taps the grid's add tile and the sheet's choice; returns the grid. */
    private GridView addMedia(Activity publish, String choice) {
        GridView grid = publish.findViewById(R.id.publish_circle_grid);
        // Position 0 of the grid is the add tile while nothing has been picked.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.notice_pic_grid_item_pic).performClick();
        idle();
        // The choice sheet is a dialog, so the choice is searched in that dialog's window, not in
        // the activity.
        assertTrue("the sheet shows", ShadowDialog.getLatestDialog().isShowing());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
        return grid;
    }

    /** Backs out of the picker the screen opened (no result). */
    private static void cancelPicker(Activity screen, int requestCode) {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        // A RESULT_CANCELED with no data is what the picker sends when the user backs out.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * The host has no video decoder; like a device's it gives a frame of the file the conversion writes, which is named
     * by the clock when the video is picked (so each name of the next 10 s). ThumbnailUtils asks for the middle frame.
     */
    private static void decodableConversions(long duration) {
        // A 64×48 frame matches the width and height registered for each file.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        long now = System.currentTimeMillis();
        // One entry per millisecond for 10,000 ms covers every file name the clock can give during
        // the next ten seconds.
        for (long t = now; t < now + 10000; t++) {
            String converted = new File(TrStatic.PATH_DOWN_VIDEO_CIRCLE_Cache, t + ".mp4").getPath();
            ShadowMediaMetadataRetriever.addMetadata(converted, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(converted, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            ShadowMediaMetadataRetriever.addMetadata(converted, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
            // The frame time is in microseconds, so duration × 500 is the midpoint; for example
            // 2000 ms gives 1,000,000 µs, one second into a two-second video.
            ShadowMediaMetadataRetriever.addFrame(converted, duration * 500, frame);
        }
    }

    /** Types the text, taps 完成, runs the upload screen and hands its result back (发布完毕); the village feed's newest. */
    private JsonObject submit(Activity publish, String text, String cunMId) {
        ((EditText) publish.findViewById(R.id.publish_circle_edit)).setText(text);
        publish.findViewById(R.id.submit).performClick();
        // The submit intent is captured and replayed into a loading screen built by Robolectric.
        Intent toLoading = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity loading = Robolectric.buildActivity(PublichLoadingActivity.class, toLoading).setup().get();
        waitFor(loading::isFinishing);
        // The loading screen's own result code and data are handed back, as the system would do.
        shadowOf(publish).receiveResult(toLoading, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        assertEquals("发布完毕", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
        // The first item of page 1 of the village feed must be the post just sent.
        JsonObject newest = api("/squareList?page=1&queryCunId=" + cunMId).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(text, newest.get("summary").getAsString());
        return newest;
    }

    private static File[] files(String suffix, byte[]... contents) throws IOException {
        File[] files = new File[contents.length];
        for (int i = 0; i < contents.length; i++) {
            // Each picked file is a new temporary file holding one byte array, in argument order.
            files[i] = File.createTempFile("picked", suffix);
            Files.write(files[i].toPath(), contents[i]);
        }
        return files;
    }

    /**
     * The mId is set only when given; the frame key alone chooses the fragment.
     */
    private Fragment openFrame(int frameKey, String mId) {
        Bundle bundle = new Bundle();
        if (mId != null) bundle.putString("mId", mId);
        // TrIntent starts ForFrameActivity, and frame rebuilds it from the captured extras so the
        // fragment can be inspected.
        return frame(startedBy(() -> TrIntent.toFrameActivity(frameKey, bundle)));
    }

    private Fragment frame(Bundle extras) {
        Intent intent = new Intent(app, ForFrameActivity.class).putExtras(extras);
        ForFrameActivity frame = Robolectric.buildActivity(ForFrameActivity.class, intent).setup().get();
        idle();
        // The fragment of interest is the one in the frame's fragment_container.
        return frame.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private SquareFragment openSquare() {
        // Frame key 2004 opens the square feed, and the test waits until its first page has
        // arrived.
        SquareFragment square = (SquareFragment) openFrame(2004, null);
        waitFor(() -> square.quanziPresent != null && !square.quanziPresent.collection.isEmpty());
        return square;
    }

    /** Scrolls the feed to its end and drags it up, as a finger does to load more. */
    private void pullUp(QuanziPresent feed) {
        // The list must sit at its last item before the drag counts as pulling for more.
        feed.recyclerView.scrollToPosition(feed.recyclerView.getAdapter().getItemCount() - 1);
        idle();
        View layout = feed.refreshLayout.getLayout();
        long t = SystemClock.uptimeMillis();
        // The drag goes down at y=400, moves up in 10 px steps 16 ms apart (30 moves) and lifts at
        // y=100, 300 px in all.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 390; y >= 100; y -= 10) {
            // t += 16 advances the event time for each move.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Runs the action, lets the looper settle and returns the extras of the activity it started.
     * The test fails if no activity was started.
     */
    private Bundle startedBy(Runnable action) {
        action.run();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started.getExtras();
    }

    /**
     * Lays the list out 20000 px tall so every row binds at once, retrying until the row whose
     * content equals the summary appears. If several match, the last one is returned.
     */
    private View row(SquareFragment square, String summary) {
        RecyclerView list = square.recyclerView;
        View[] found = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView content = list.getChildAt(i).findViewById(R.id.content);
                if (content != null && summary.contentEquals(content.getText())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void tap(View v) {
        // performClick alone would also fire on hidden views, so the visibility check keeps the
        // test honest.
        assertTrue(v.isShown());
        v.performClick();
    }

    private void clickText(View root, String text) {
        // Idling before the search lets pending popups appear, and idling after lets the click's
        // results run.
        idle();
        View hit = hit(root, text);
        assertNotNull(text, hit);
        hit.performClick();
        idle();
    }

    /** The last clickable view showing the text (popups come last), or null. */
    private static View hit(View v, String text) {
        View found = null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) {
                    found = p;
                    break;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View h = hit(((ViewGroup) v).getChildAt(i), text);
                if (h != null) found = h;
            }
        }
        return found;
    }

    private String post(String summary, String extra) throws Exception {
        // The summary is URL-encoded; fun=2 and the extra parameters (a circle, or nothing) decide
        // where the post goes.
        JsonObject reply = api("/postSquare?fun=2&uuid=" + me.getUuid() + "&summary=" + URLEncoder.encode(summary, "UTF-8") + extra);
        return reply.getAsJsonObject("data").get("mId").getAsString();
    }

    /**
     * Passing uuid makes islike report this user's state.
     */
    private JsonObject detail(String mId) {
        return api("/squareDetail?mId=" + mId + "&uuid=" + me.getUuid()).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /**
     * Failures become AssertionError because waitFor lambdas cannot throw checked exceptions.
     */
    private static JsonObject api(String pathAndQuery) {
        try {
            return JsonParser.parseString(new String(fetch(API + pathAndQuery), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Each request asks for its own connection, with no reuse between calls.
        c.setRequestProperty("Connection", "close");
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] png(int seed) {
        // The length is 64 + seed and byte i is i × seed; for example seed 2 gives 66 bytes 0, 2,
        // 4, and so on.
        byte[] b = new byte[64 + seed];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * seed);
        return b;
    }

    private static void idle() {
        // Advancing 300 ms of looper time runs the short postDelayed steps after a click.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Waits for the reply, moving the clock so the code's postDelayed steps run. */
    private static void waitFor(BooleanSupplier done) {
        // Every poll advances the main looper 100 ms before testing the condition, so UI callbacks
        // that wait on server replies can run.
        LocalServer.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }
}
