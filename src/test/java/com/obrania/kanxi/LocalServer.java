package com.obrania.kanxi;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import kanxiserver.KanxiServer;

/**
 * Test helper: the stand-in server on 127.0.0.1 at the port config.properties names (started once,
 * in this JVM, unless one already answers there), and waiting for the app's background work.
 */
public final class LocalServer {
    public static final int PORT = 8866;

    private LocalServer() {
    }

    public static void ensureStarted() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return;
        } catch (IOException notRunning) {
            // start it below
        }
        try {
            KanxiServer.start(PORT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on it from xUtils' threads). */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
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
