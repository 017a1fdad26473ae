/*
 * Covers the personal space screens, all opened through ForFrameActivity with a Frame_Key: 2011
 * for a space, 2013 for visitors, 2009 for the screen with the album tab, 2010 for one album. Each
 * test registers fresh users over HTTP and stores one as the logged-in user. It drives the screens
 * by finding visible TextViews by text and clicking them, and checks the outcome through the same
 * API. Screens started for a result (the album and photo loading screens) are built by the test,
 * and their result is fed back to the caller. find searches children last-first, and until idles
 * the main looper before each check, waiting through LocalServer.waitUntil.
 */
package com.obrania.kanxi.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.photo.AddAlbumActivity;
import com.example.threelibrary.photo.AddAlbumLoadingActivity;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.photo.addPhoto.AddPhotoLoadingActivity;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrania.kanxi.ForFrameActivity;
import com.obrania.kanxi.LocalServer;
import com.obrania.kanxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** J17–J19: my space, visitors and following, albums (create, the name and default checks, delete), adding and deleting photos. */
@RunWith(RobolectricTestRunner.class)
public class SpaceAlbumTest {
    /**
     * Base URL of the local server's app API; every helper request is built on it.
     */
    static final String API = "http://127.0.0.1:" + LocalServer.PORT + "/appapi";

    @Before
    public void setUp() {
        LocalServer.ensureStarted();
    }

    @Test
    public void mySpaceShowsMyPostsAndTakesALike() throws Exception {
        UserInfo me = login();
        get("/postSquare?summary=" + enc("第一次来看戏") + "&uuid=" + me.getUuid());
        // Opens the user's own space: isMine "yes" and queryUuid set to the same user.
        Activity space = frame(2011, "isMine", "yes", "queryUuid", me.getUuid());
        View post = row(space, "第一次来看戏");
        waitFor(space, me.getNickname());
        // The count sits in the value view beside the 动态 label, inside the same parent.
        TextView posts = ((View) waitFor(space, "动态").getParent()).findViewById(R.id.value);
        // The user is fresh with one post, so the count must settle at "1".
        until(() -> "1".contentEquals(posts.getText()));
        find(post, "点赞").performClick();
        // A fresh post starts at no likes, so one click must show "1" at once.
        assertEquals("1", ((TextView) post.findViewById(R.id.likes_total)).getText().toString());
        until(() -> get("/squareList?page=1&queryUuid=" + me.getUuid() + "&uuid=" + me.getUuid()).contains("\"islike\":1"));
    }

    @Test
    public void aVisitorIsListedAndCanBeFollowed() throws Exception {
        UserInfo owner = login();
        UserInfo guest = login();
        frame(2011, "isMine", "yes", "queryUuid", owner.getUuid());
        // login() stored the guest last, so this space is opened as the guest, and the owner's
        // visitor total must become "1".
        until(() -> get("/toMeListTotal?uuid=" + owner.getUuid()).contains("\"visitor_total\":\"1\""));

        // Switches the stored user back to the owner, so the visitors screen is seen from the
        // owner's side.
        store(owner);
        Activity visitors = frame(2013, "fun", 302, "queryUuid", owner.getUuid());
        View row = row(visitors, guest.getNickname());
        until(() -> "1".contentEquals(((TextView) visitors.findViewById(R.id.visitor_total)).getText()));
        // Following the visitor from the row must show up on the server as hasGuanzhu true.
        row.findViewById(R.id.guanzhu).performClick();
        until(() -> get("/toMeList?page=1&uuid=" + owner.getUuid()).contains("\"hasGuanzhu\":true"));
    }

    @Test
    public void anAlbumIsCreatedNamedAndDeleted() throws Exception {
        UserInfo me = login();
        Activity albums = frame(2009, "fun", 302, "queryUuid", me.getUuid());
        View tabs = albums.findViewById(R.id.fragment_tabmain_indicator);
        // The tab labels may appear only after loading, so the test waits before clicking 相册.
        until(() -> find(tabs, "相册") != null);
        find(tabs, "相册").performClick();
        waitFor(albums, "默认相册");
        waitFor(albums, "新建相册").performClick();
        // next(albums) takes the intent recorded on the activity, or else on the application.
        AddAlbumActivity add = (AddAlbumActivity) next(albums);
        // A new album has no delete option.
        assertNull(find(add.getWindow().getDecorView(), "删除相册"));
        // An empty name is rejected with a toast, and nothing is started.
        add.findViewById(R.id.submit_button).performClick();
        assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.publish_circle_edit)).setText("十六个字的相册名称十六个字的相册名");
        add.findViewById(R.id.submit_button).performClick();
        assertEquals("字数过长，请限制在15字以内", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.publish_circle_edit)).setText("春游");
        add.findViewById(R.id.submit_button).performClick();
        // Creation goes through a loading screen started for a result; it is built here and its
        // result is passed back.
        Intent publish = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity loading = Robolectric.buildActivity(AddAlbumLoadingActivity.class, publish).setup().get();
        until(loading::isFinishing);
        shadowOf(add).receiveResult(publish, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // The server gives the new album's mId, which is looked up by name because the screen does
        // not show it.
        String mId = albumMId(me, "春游");

        // The album screen's alter_album view opens AddAlbumActivity in edit mode for that mId.
        AddAlbumActivity edit = (AddAlbumActivity) next(frame(2010, "mId", mId, "fun", 302, "queryUuid", me.getUuid()), R.id.alter_album);
        // Edit mode fills the name field with the album's name once loaded, which is why the test
        // polls for it.
        until(() -> "春游".equals(((EditText) edit.findViewById(R.id.publish_circle_edit)).getText().toString()));
        waitFor(edit, "删除相册").performClick();
        // Deleting needs confirmation in a dialog, found as the latest dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        until(edit::isFinishing);
        // The deleted album must be gone from the server's list.
        assertFalse(get("/getAlbumLists?page=1&fun=302&uuid=" + me.getUuid()).contains("春游"));

        // The default album is opened the same way, to check that it cannot be deleted.
        AddAlbumActivity def = (AddAlbumActivity) next(frame(2010, "mId", albumMId(me, "默认相册"), "fun", 302, "queryUuid", me.getUuid()), R.id.alter_album);
        until(() -> "默认相册".equals(((EditText) def.findViewById(R.id.publish_circle_edit)).getText().toString()));
        waitFor(def, "删除相册").performClick();
        // Asking to delete the default album only shows a toast; no confirm dialog is involved in
        // this check.
        assertEquals("默认相册不能删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threePhotosAreAddedGroupedByDayAndOneIsDeleted() throws Exception {
        UserInfo me = login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The album is created over the API, and its mId is read from the reply's "data" object.
        String mId = JsonParser.parseString(get("/createAlbum?fun=302&name=" + enc("庙会") + "&uuid=" + me.getUuid()))
                .getAsJsonObject().getAsJsonObject("data").get("mId").getAsString();
        Activity album = frame(2010, "mId", mId, "fun", 302, "queryUuid", me.getUuid());
        // Waits for the album screen's title to show the album name, so its data has loaded.
        until(() -> "庙会".contentEquals(((TextView) album.findViewById(R.id.title_layout).findViewById(R.id.title)).getText()));
        AddPhotoActivity add = (AddPhotoActivity) next(album, R.id.write);
        ((GridView) add.findViewById(R.id.publish_circle_grid)).getAdapter().getView(0, null, null)
                .findViewById(R.id.notice_pic_grid_item_pic).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // Three PNG files made by picture() stand in as the picker's choice, each set as a
        // LocalMedia path.
        List<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LocalMedia media = new LocalMedia();
            media.setAndroidQToPath(picture(i));
            picked.add(media);
        }
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        // Returns RESULT_OK with the list packed as PictureSelector's result, as the picker would.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        add.findViewById(R.id.publish_tag_layout).performClick();
        // The tag row opens a search screen; picking 庙会 must finish it and set the tag title on
        // the add screen.
        Activity search = next(add);
        row(search, "庙会").performClick();
        assertTrue(search.isFinishing());
        assertEquals("庙会", ((TextView) add.findViewById(R.id.tag_type_title)).getText().toString());
        ((EditText) add.findViewById(R.id.publish_circle_edit)).setText("庙会真热闹");
        add.findViewById(R.id.submit).performClick();

        // Publishing goes through a loading screen started for a result, handled the same way as
        // for albums.
        Intent publish = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity loading = Robolectric.buildActivity(AddPhotoLoadingActivity.class, publish).setup().get();
        until(loading::isFinishing);
        shadowOf(add).receiveResult(publish, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        assertEquals("发布完毕", ShadowToast.getTextOfLatestToast());
        // All three photos are expected under today's date heading, since they were just added.
        until(() -> today(album).getChildCount() == 3);

        // Clicking the first photo brings up a 删除 option; the second wait clicks the next 删除 that
        // appears.
        today(album).getChildAt(0).findViewById(R.id.image).performClick();
        waitFor(album, "删除").performClick();
        waitFor(album, "删除").performClick();
        until(() -> today(album).getChildCount() == 2);
        // The server's first day group must now hold 2 photos.
        assertEquals(2, JsonParser.parseString(get("/getPhotoListByDay?page=1&albumMId=" + mId + "&uuid=" + me.getUuid()))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("photoList").size());
    }

    // ---- helpers ----

    /** Registers a fresh phone with a name on the server and keeps the reply as the login screen does. */
    static UserInfo login() throws Exception {
        // "137" plus nanoTime mod 10^8 gives up to 11 digits, e.g. 9876512345 → "13776512345";
        // smaller remainders give shorter numbers.
        String tel = "137" + (System.nanoTime() % 100000000L);
        String uuid = ResultUtil.getData(get("/userinfo?tel=" + tel + "&password=123456"), UserInfo.class).getData().getUuid();
        // The nickname is "戏迷" plus the digits from index 7, e.g. "13776512345" gives "2345"; it
        // is URL-encoded because of the Chinese text.
        UserInfo user = ResultUtil.getData(get("/userinfo?uuid=" + uuid + "&nickname=" + enc("戏迷" + tel.substring(7))), UserInfo.class).getData();
        store(user);
        return user;
    }

    /**
     * Replaces the logged-in user seen by the app, so whichever user was stored last is the
     * current one.
     */
    static void store(UserInfo user) {
        SharedPreferenceUtil.putBean(RuntimeEnvironment.getApplication(), "userinfo", user);
    }

    /** ForFrameActivity with the frame key and the extras (String or int) as TrIntent.toFrameActivity builds it. */
    static Activity frame(int key, Object... extras) {
        Bundle bundle = new Bundle();
        // Extras come as key-value pairs: Integer values go in with putInt, any other value is
        // cast to String; an odd count runs past the array's end.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            else bundle.putString((String) extras[i], (String) extras[i + 1]);
        }
        // Frame_Key is set last, so it overrides a "Frame_Key" passed in extras.
        bundle.putInt("Frame_Key", key);
        return Robolectric.buildActivity(ForFrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForFrameActivity.class).putExtras(bundle)).setup().get();
    }

    /** Clicks the view and starts the screen it opened. */
    static Activity next(Activity from, int id) throws Exception {
        View v = from.findViewById(id);
        // Waits until the view is shown, since some buttons appear only after data loads.
        until(() -> v.isShown());
        v.performClick();
        return next(from);
    }

    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        // Starts from the activity are checked first, then starts made through the application; if
        // there is neither, the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static String albumMId(UserInfo me, String name) throws Exception {
        // Only the first page of albums is searched; a name missing from it fails with "no album".
        for (var e : JsonParser.parseString(get("/getAlbumLists?page=1&fun=302&uuid=" + me.getUuid())).getAsJsonObject().getAsJsonArray("data")) {
            JsonObject a = e.getAsJsonObject();
            if (name.equals(a.get("name").getAsString())) return a.get("mId").getAsString();
        }
        throw new AssertionError("no album " + name);
    }

    static String picture(int i) throws Exception {
        // nanoTime in the file name keeps each call's file distinct.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + "_" + System.nanoTime() + ".png");
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Each picture gets its own gray level: i = 0, 1, 2 gives 0xFF000000, 0xFF404040,
        // 0xFF808080.
        bmp.eraseColor(0xFF000000 + i * 0x404040);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** The photo grid under today's date heading on the album screen. */
    static RecyclerView today(Activity album) {
        // Finds the heading that shows today's date as yyyy-MM-dd and returns the photo
        // RecyclerView inside the heading's parent.
        return ((View) waitFor(album, new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getParent()).findViewById(R.id.itemRecyclerView);
    }

    /**
     * Like BooleanSupplier but allowed to throw, so checks can make HTTP calls; until() turns
     * exceptions into AssertionError.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    static void until(Check done) {
        BooleanSupplier s = () -> {
            // The looper is idled before each check, so delayed tasks and delivered replies run
            // between polls.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                return done.ok();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        LocalServer.waitUntil(s);
    }

    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            // Children are searched last-first, so when several visible views share the text, the
            // one later in child order is returned.
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView waitFor(Activity activity, String text) {
        // The second find returns the view that satisfied the wait.
        until(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The list row (id "parent") that shows the text. */
    static View row(Activity activity, String text) {
        View v = waitFor(activity, text);
        while (v.getId() != R.id.parent) v = (View) v.getParent();
        return v;
    }

    static String enc(String s) throws Exception {
        // URL-encodes in UTF-8, turning Chinese text into percent escapes and spaces into "+".
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    static String get(String path) throws Exception {
        // Returns the raw reply body; callers match substrings or parse it as JSON.
        try (InputStream in = new URL(API + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
