/*
 * Runs TrStatic's request, reply-cache and login helpers against an in-process HTTP server. The
 * server answers getNewConfig with a per-hit counter, so each reply can be told apart. setUp
 * starts the server on a free port, then initialises xUtils, and then initialises TrStatic with
 * that server as every base URL. fetch issues one request and blocks until its onFinished fires.
 * The login test collects EventBus events through onEvent.
 */
package com.example.threelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.threelibrary.model.UserInfo;
import com.obrania.kanxi.LocalServer;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;
import org.xutils.x;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrStaticTest {
    private HttpServer server;
    /**
     * Query string of each request, in arrival order, so the first request's parameters can be
     * checked.
     */
    private final List<String> queries = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Application app;
    /**
     * Served-request counter embedded in each reply as n: the first reply carries 1, the second 2.
     */
    private int hits;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/appapi/getNewConfig", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"typeCode\":1,\"data\":{\"n\":" + (++hits) + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/appapi";
        app = RuntimeEnvironment.getApplication();
        // xUtils is initialised before TrStatic.init, because TrStatic's web calls report through
        // xUtils callback types.
        x.Ext.init(app);
        TrStatic.init(app, base + "/", base, "15", base + "/mp3List", "com.obrania.kanxi", "", "15", "");
    }

    @After
    public void tearDown() {
        server.stop(0);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventUtil eventUtil) {
        events.add(eventUtil.getMsg());
    }

    private List<String> fetch() {
        final List<String> got = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag that waitUntil polls.
        final boolean[] done = {false};
        TrStatic.getWebData(TrStatic.getParams("/getNewConfig"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                got.add(type + ":" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                got.add("error:" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                done[0] = true;
            }
        });
        // Blocks until onFinished, so got holds every delivery for this request.
        LocalServer.waitUntil(() -> done[0]);
        return got;
    }

    @Test
    public void getWebDataDeliversTheCachedReplyThenTheNetworkReply() throws Exception {
        List<String> first = fetch();
        assertEquals(1, first.size());
        // With nothing cached yet, the first fetch gets only the network reply, delivered with
        // type 2.
        assertEquals("2:{\"typeCode\":1,\"data\":{\"n\":1}}", first.get(0));

        List<String> second = fetch();
        // The second fetch gets two deliveries: first the cached first reply as type 1, then the
        // fresh network reply with n=2 as type 2.
        assertEquals(2, second.size());
        assertEquals("1:{\"typeCode\":1,\"data\":{\"n\":1}}", second.get(0));
        assertEquals("2:{\"typeCode\":1,\"data\":{\"n\":2}}", second.get(1));

        // Before login, the request carries uuid=-1 and the app id 15 that was passed to init.
        assertTrue(queries.get(0), queries.get(0).contains("uuid=-1") && queries.get(0).contains("app=15"));
    }

    @Test
    public void loginStateFollowsTheStoredUser() {
        EventBus.getDefault().register(this);
        assertEquals("-1", TrStatic.getUuid());
        assertFalse(TrStatic.iflogin(false));

        // as LoginActivity does with the /tellogin reply
        UserInfo user = ResultUtil.getData("{\"typeCode\":1,\"data\":{\"uuid\":\"u-42\"}}", UserInfo.class).getData();
        // Storing the bean under userinfo is enough: getUuid, iflogin and getParams all reflect it
        // right away.
        SharedPreferenceUtil.putBean(app, "userinfo", user);
        assertEquals("u-42", TrStatic.getUuid());
        assertTrue(TrStatic.iflogin(false));
        assertTrue(TrStatic.getParams("/x").toString().contains("uuid=u-42"));

        // loginOut restores the logged-out uuid -1 and posts an EventUtil whose msg is loginout.
        TrStatic.loginOut();
        assertEquals("-1", TrStatic.getUuid());
        assertFalse(TrStatic.iflogin(false));
        assertEquals("loginout", events.get(0));
    }
}
