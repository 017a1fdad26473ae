/*
 * Robolectric tests of the web pages shown inside the app: the local H5 article page in
 * SuperDetailActivity and the loading page in UniWebViewActivity. bridge fetches the object that
 * the web view registered as "APP", and call invokes its methods by name as the page's script
 * would. Each test drives the bridge this way and then checks what the screen, the web view's
 * shadow or the local server shows. The tests also cover the web view client's request
 * interception and link routing, the file chooser relay, and the location reply sent back into the
 * page.
 */
package com.example.threelibrary.detail;

import static com.example.threelibrary.video.VideoUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.example.UniWebViewActivity;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.detail.fun.WebFun;
import com.example.threelibrary.login.AccountJobsTest;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.TrIntent;
import com.obrania.kanxi.LocalServer;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** J27: the local H5 article page in the web view and its bridge calls; J33: the location result relayed to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest {
    /**
     * A hash route under the app's local page root; it serves both as the webUrl extra and as the
     * request handed to the interceptor.
     */
    static final String ARTICLE = BaseApplication.LocalUrl + "#/pages/editor/articleDetail?mId=news-1";

    @Before
    public void setUp() {
        // The article request, the folder calls and the target of getParamsUrl all need the local
        // server.
        LocalServer.ensureStarted();
    }

    /** The page's bridge object APP as the web view holds it. */
    static Object bridge(WebFun web) {
        // The wrapper's view is cast to the platform WebView so its shadow can return the object
        // registered as "APP".
        return shadowOf((android.webkit.WebView) web.dWebView.getView()).getJavascriptInterface("APP");
    }

    /**
     * Invokes the first declared method with the given name, whatever its parameters, so an
     * overloaded name reaches whichever one reflection lists first; setAccessible allows bridge
     * classes that are not public, and an unknown name fails with that name.
     */
    static Object call(Object bridge, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError(method);
    }

    /** The local article page, as QuanziPresent opens an article post of type 2. */
    static SuperDetailActivity openArticle() {
        Bundle bundle = new Bundle();
        // fun 3 with webUrl makes the screen load the local article route; mId news-1 is the
        // article whose text the server returns below.
        bundle.putInt("fun", 3);
        bundle.putString("mId", "news-1");
        bundle.putString("webUrl", ARTICLE);
        SuperDetailActivity detail = Robolectric.buildActivity(SuperDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuperDetailActivity.class).putExtras(bundle)).setup().get();
        return detail;
    }

    /** The local loading page in the web view screen, without its toolbar. */
    static UniWebViewActivity openLoadingPage() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", BaseApplication.LocalUrl + "#/pages/three/loading");
        bundle.putString("title", "0");
        TrIntent.toMUniWebViewActivity(bundle);
        return next();
    }

    @Test
    public void articlePageFromTheAppsAssetsSharesAndAddsToAFolder() throws Exception {
        // The folder of kind fun 3 created next is the one picked from the list later.
        UserInfo user = login();
        get("/createFolder?uuid=" + user.getUuid() + "&fun=3&name=" + java.net.URLEncoder.encode("戏曲文章", "UTF-8"));
        SuperDetailActivity detail = openArticle();
        WebFun web = detail.webFun;
        // Calling the interceptor directly shows the route is answered from the app's own assets,
        // because the body must contain the route's path.
        WebResourceResponse page = web.webViewClient.shouldInterceptRequest(web.dWebView, ARTICLE);
        assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).contains("/pages/editor/articleDetail"));

        Object app = bridge(web);
        // getParamsUrl adds the logged-in user's uuid to the path, and fetching the result returns
        // the article's text.
        String articleUrl = (String) call(app, "getParamsUrl", "/article/news-1");
        assertTrue(articleUrl.contains("uuid=" + user.getUuid()));
        assertTrue(get(articleUrl).contains("兰考县举办首届乡村戏曲大赛"));

        // The share request is sent only once shareInfo has been set.
        until(() -> detail.shareInfo != null);
        // A page message with this typeCode makes the screen open its share menu, which the test
        // finds by its option text.
        call(app, "sendMsgToAppObj", "{\"typeCode\":10032,\"data\":{\"mId\":\"news-1\"}}");
        until(() -> find(detail.getWindow().getDecorView(), "朋友圈") != null);

        // addSongSheet opens the folder list; the row for the folder made above is picked and
        // confirmed.
        call(app, "addSongSheet", "{\"typeCode\":1,\"data\":{\"mId\":\"news-1\",\"title\":\"兰考县举办首届乡村戏曲大赛\",\"fun\":3,\"detailType\":\"3\"}}");
        row(detail, "戏曲文章").performClick();
        find(detail.getWindow().getDecorView(), "确定").performClick();
        until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server now reports the article as checked in this user's folder list.
        assertTrue(get("/getFolderList?fun=3&mId=news-1&uuid=" + user.getUuid()).contains("\"checked\":1"));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndTheAppsOwnPagesStayWithTheBridge() {
        SuperDetailActivity detail = openArticle();
        WebFun web = detail.webFun;
        // Both the local hash route and the local server's article path return false, so they load
        // in the same web view with its bridge.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(web.dWebView, BaseApplication.LocalUrl + "#/pages/editor/articleDetail?mId=news-2"));
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(web.dWebView, "http://127.0.0.1:" + LocalServer.PORT + "/article/news-2"));
        // Any other host returns true, and the screen hands the address to the ACTION_VIEW intent
        // checked below.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web.dWebView, "https://elsewhere.example/page"));
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());
    }

    @Test
    public void aPagesFileInputGetsThePictureChosenInTheAlbumAndACancelledChoice() throws Exception {
        UniWebViewActivity page = openLoadingPage();
        WebFun web = (WebFun) org.robolectric.util.ReflectionHelpers.getField(page, "webFun");
        android.webkit.WebView view = (android.webkit.WebView) web.dWebView.getView();
        List<Uri[]> chosen = new ArrayList<>();
        // as the web view does when the page's <input type="file"> is tapped
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, chosen::add, null);
        // The chooser opens the album with ACTION_PICK, started for a result.
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Answers with a generated PNG; the page's callback then receives exactly one Uri, and its
        // file is not empty.
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(AccountJobsTest.picture()))));
        assertEquals(1, chosen.size());
        assertTrue(new File(chosen.get(0)[0].getPath()).length() > 0);

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, chosen::add, null);
        shadowOf(page).receiveResult(album, Activity.RESULT_CANCELED, null); // the same album intent, with its request code
        // A cancelled choice still answers the callback, with an empty array rather than nothing,
        // so the page gets a reply for each chooser.
        assertEquals(0, chosen.get(1).length);
    }

    @Test
    public void theLocationFixReachesThePageEvenWhenItFails() throws Exception {
        // Granted up front so the location request runs without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        UniWebViewActivity page = openLoadingPage();
        WebFun web = (WebFun) org.robolectric.util.ReflectionHelpers.getField(page, "webFun");
        call(bridge(web), "startLocation", "");
        // String.valueOf turns a null last URL into "null" until the web view loads the reply; the
        // wait ends once the loaded URL carries the result's typeCode.
        until(() -> String.valueOf(shadowOf((android.webkit.WebView) web.dWebView.getView()).getLastLoadedUrl()).contains("10027"));
        // The reply is delivered by loading a javascript: URL that calls doSendMsgToWeb on the
        // page.
        assertTrue(shadowOf((android.webkit.WebView) web.dWebView.getView()).getLastLoadedUrl().startsWith("javascript:getApp().doSendMsgToWeb('sendMsgToWeb',"));
    }
}
