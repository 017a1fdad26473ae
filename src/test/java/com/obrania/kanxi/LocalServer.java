package com.obrania.kanxi;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the stand-in server on 127.0.0.1 at the port config.properties names (started once, in this JVM),
 * and waiting for the app's background work (a minute, for a loaded machine).
 */
public final class LocalServer {
    public static final int PORT = 8866;

    private LocalServer() {
    }

    /**
     * Starts this JVM's server once, from the class path's own copy of the server, which every Robolectric sandbox
     * shares. A server started by hand would hold the port with its own state, so the tests refuse it.
     */
    public static void ensureStarted() {
        try {
            server().getMethod("start", int.class).invoke(null, PORT);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof BindException) {
                throw new IllegalStateException("127.0.0.1:" + PORT + " is taken (a stand-in server started by hand?): stop it before running the tests", e);
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One table of the server's store, as JSON. */
    public static JsonArray table(String name) {
        Object store = ReflectionHelpers.getStaticField(server(), "store");
        return JsonParser.parseString(String.valueOf((Object) ReflectionHelpers.callInstanceMethod(store, "table",
                ReflectionHelpers.ClassParameter.from(String.class, name)))).getAsJsonArray();
    }

    private static Class<?> server() {
        return ReflectionHelpers.loadClass(ClassLoader.getSystemClassLoader(), "kanxiserver.KanxiServer");
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on it from xUtils' threads). */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
