/*
 * Robolectric tests that drive SuperDetailActivity against the local test server and check both
 * the screen and what the server stored. setUp registers a fresh user and stores it the way the
 * login screen does. Each test then creates its own post through the server API with newPost and
 * opens the detail screen with openPost, which passes the extras the post list uses. Background
 * replies are awaited by polling with LocalServer.waitUntil. Once setUp has the uuid, every
 * request made through get carries it, so posts, comments and collections belong to that user.
 */
package com.example.threelibrary.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrania.kanxi.LocalServer;
import com.obrania.kanxi.util.Static;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** 详情页：打开动态、评论、空评论、收藏/取消、分享、首页跑马灯打开文章。 */
@RunWith(RobolectricTestRunner.class)
public class SuperDetailActivityTest {
    /**
     * Base of every API request made through get; the port comes from LocalServer, so the tests
     * and the app reach the same server.
     */
    private static final String API = "http://127.0.0.1:" + LocalServer.PORT + "/appapi";
    private Application app;
    /**
     * get appends this to every request once setUp has set it, so each test acts as its own newly
     * registered user.
     */
    private String uuid;

    @Before
    public void setUp() throws Exception {
        // Must come first, because the registration request below needs the server running.
        LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // a new user (register through /userinfo); like LoginActivity, the UserInfo is kept as "userinfo"
        ResultBean<UserInfo> login = ResultUtil.getData(get("/userinfo?tel=135" + (System.nanoTime() % 100000000L) + "&password=123456"), UserInfo.class);
        SharedPreferenceUtil.putBean(app, "userinfo", login.getData());
        // The registration in setUp runs while uuid is still null, so it goes out without one;
        // from here on newPost and the status checks run as this user.
        uuid = login.getData().getUuid();
    }

    @Test
    public void postDetailShowsThePostAndListsTheCommentsAdded() throws Exception {
        // The nanoTime suffix makes the summary unique, so the wait below can only match this
        // post's header.
        JsonObject post = newPost("今晚张庄村唱《花木兰》" + System.nanoTime());
        SuperDetailActivity a = openPost(post);
        // text returns null while circleFun.header is not yet built, so the equality stays false
        // and the wait keeps polling until the header shows this post's summary.
        LocalServer.waitUntil(() -> post.get("summary").getAsString().equals(text(a.circleFun.header, R.id.content)));
        // the comment list's first page (under 20: no more to load) has arrived, as a person waits for it
        Object list = ReflectionHelpers.getField(a.commentPresent, "refreshLayout");
        LocalServer.waitUntil(() -> ReflectionHelpers.<Boolean>getField(list, "mFooterNoMoreData"));

        comment(a, "唱得真好");
        comment(a, "明天还来");
        // comment waits for each addition, and the newest comment sits at index 0, so after two
        // comments the second one comes first.
        assertEquals("明天还来", a.commentPresent.collection.get(0).getSummary());
        assertEquals("评论 2", a.commentPresent.comment_sum.getText().toString());

        // A second screen built from the same extras reloads the list from the server, which
        // proves both comments were stored; the older comment is at index 1.
        SuperDetailActivity again = openPost(post);
        LocalServer.waitUntil(() -> again.commentPresent.mAdapter.getItemCount() == 2);
        assertEquals("唱得真好", again.commentPresent.collection.get(1).getSummary());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        JsonObject post = newPost("空评论" + System.nanoTime());
        SuperDetailActivity a = openPost(post);
        // Three spaces count as empty, so the content is checked with blanks trimmed.
        a.commentPresent.msg_edit_text.setText("   ");
        a.findViewById(R.id.submit).performClick();
        // Runs the posted toast before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // The server still answers typeCode -1 for this post's comment list, showing that no
        // comment reached it.
        assertEquals(-1, parse(get("/commentList?mId=" + post.get("mId").getAsString())).get("typeCode").getAsInt());
    }

    @Test
    public void collectThenUncollect() throws Exception {
        JsonObject post = newPost("收藏" + System.nanoTime());
        // Built once and polled by collected after each click.
        String status = "/collectStatus?collectId=" + post.get("mId").getAsString();
        SuperDetailActivity a = openPost(post);
        assertEquals(View.VISIBLE, a.commentPresent.collect_wrap.getVisibility());
        a.commentPresent.ic_comment_collect.performClick();
        // The icon is checked only after the server reports the collect, so the screen and the
        // stored state agree.
        LocalServer.waitUntil(() -> collected(status) == 1);
        assertEquals(View.VISIBLE, a.commentPresent.ic_comment_collected.getVisibility());

        // A fresh screen reads the collect state from the server, so the collected icon appears
        // without any click.
        SuperDetailActivity again = openPost(post);
        LocalServer.waitUntil(() -> again.commentPresent.ic_comment_collected.getVisibility() == View.VISIBLE);
        again.commentPresent.ic_comment_collected.performClick();
        // Clicking the collected icon reverses the collect: the server value drops back to 0 and
        // the plain icon returns.
        LocalServer.waitUntil(() -> collected(status) == 0);
        assertEquals(View.VISIBLE, again.commentPresent.ic_comment_collect.getVisibility());
    }

    @Test
    public void shareOpensTheMenuAndSharesThePostLink() throws Exception {
        JsonObject post = newPost("分享" + System.nanoTime());
        SuperDetailActivity a = openPost(post);
        a.commentPresent.lo_share.performClick();
        // The share menu is built after the click, so the share target is polled for rather than
        // looked up at once.
        LocalServer.waitUntil(() -> a.findViewById(R.id.ic_weixin) != null);
        a.findViewById(R.id.ic_weixin).performClick();
        ShadowLooper.idleMainLooper();
        // The first log entry under this tag is the only share this test makes.
        String shared = ShadowLog.getLogsForTag("UMShare").get(0).msg;
        // The logged text is the assertion message, so a failure shows what was shared.
        assertTrue(shared, shared.startsWith("share to WEIXIN"));
        assertTrue(shared, shared.contains("/article/" + post.get("mId").getAsString()));
    }

    @Test
    public void tickerArticleLoadsInTheWebViewWithTheBridge() throws Exception {
        // MainFragment.initPaoMaDeng 的第一条
        Bundle bundle = new Bundle();
        // fun 3 with a webUrl makes the screen load that address in its web view, instead of
        // showing a post header as it does with openPost's fun 2.
        bundle.putInt("fun", 3);
        bundle.putString("webTitle", "戏聚北京”大赛落幕");
        bundle.putString("title", "戏聚北京”大赛落幕");
        bundle.putString("mId", "658faee1e84853e6");
        bundle.putString("webUrl", Static.WEB_URL + "/article/658faee1e84853e6");
        SuperDetailActivity a = Robolectric.buildActivity(SuperDetailActivity.class,
                new Intent(app, SuperDetailActivity.class).putExtras(bundle)).setup().get();

        // dWebView may wrap the platform view, so the search finds the real WebView, whose shadow
        // records loads and bridges.
        android.webkit.WebView web = systemWebView(a.webFun.dWebView);
        // The web view loads the webUrl extra as given.
        assertEquals("http://127.0.0.1:8866/article/658faee1e84853e6", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("APP"));
        assertNotNull(shadowOf(web).getJavascriptInterface("APPTrStatic"));
        // Fetches the same page directly to show the server serves this article.
        assertTrue(getRaw(Static.WEB_URL + "/article/658faee1e84853e6").contains("戏聚北京"));
        // Lets delayed main-thread work from the page load run before the comment count is
        // checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        LocalServer.waitUntil(() -> a.commentPresent.comment_sum.getText().toString().equals("评论 0"));
    }

    /**
     * setup takes the screen through create, start and resume and returns the running activity.
     */
    private SuperDetailActivity openPost(JsonObject post) {
        // QuanziPresent 的动态行点开详情时带的参数
        Bundle bundle = new Bundle();
        // id is read as an int and mId as a string from the post object that /postSquare returned.
        bundle.putInt("id", post.get("id").getAsInt());
        bundle.putString("mId", post.get("mId").getAsString());
        bundle.putInt("fun", 2);
        return Robolectric.buildActivity(SuperDetailActivity.class,
                new Intent(app, SuperDetailActivity.class).putExtras(bundle)).setup().get();
    }

    /**
     * Records the list size first and waits for exactly one more entry, so the call returns only
     * after the reply has been added to the list.
     */
    private void comment(SuperDetailActivity a, String text) {
        int before = a.commentPresent.collection.size();
        a.commentPresent.msg_edit_text.setText(text);
        a.findViewById(R.id.submit).performClick();
        LocalServer.waitUntil(() -> a.commentPresent.collection.size() == before + 1);
    }

    private JsonObject newPost(String summary) throws Exception {
        // The summary is URL-encoded as UTF-8 because it holds Chinese text; the returned data
        // object carries the id, mId and summary the tests use.
        return parse(get("/postSquare?summary=" + URLEncoder.encode(summary, "UTF-8"))).getAsJsonObject("data");
    }

    /**
     * Turns any request or parse failure into an AssertionError, so it can be called inside the
     * wait lambdas without a throws clause.
     */
    private int collected(String status) {
        try {
            return parse(get(status)).getAsJsonObject("data").get("collected").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns null for a missing parent instead of failing; a missing child id or a view that is
     * not a TextView would still throw.
     */
    private static String text(View parent, int id) {
        return parent == null ? null : ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    private static android.webkit.WebView systemWebView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private String get(String path) throws Exception {
        // Chooses how the uuid is joined: "/collectStatus?collectId=7" gets "&uuid=…", while a
        // path with no query gets "?uuid=…".
        String sep = path.contains("?") ? "&" : "?";
        // Before uuid is set, the path is sent as it is.
        return getRaw(API + path + (uuid == null ? "" : sep + "uuid=" + uuid));
    }

    private static String getRaw(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for an error status, so a failed request fails the test; the whole
        // body is decoded as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
