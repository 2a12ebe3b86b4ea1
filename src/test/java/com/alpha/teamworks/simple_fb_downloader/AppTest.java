/*
 * Base for the app's Robolectric tests. It starts MainActivity with storage already granted and
 * serves a fixed body from a loopback HTTP server created on first use. It also supplies helpers
 * that pump the main looper until a condition holds and that drain the record of started
 * activities. Each test gets its own server, stopped after the test, and the activity field holds
 * the activity from the latest start.
 */
package com.alpha.teamworks.simple_fb_downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Starts MainActivity as the host does and plays the network's part: a server on 127.0.0.1
 * answers every path with BODY, and paths under /nolength/ without a content-length.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * 1536 bytes, which a size display renders as 1.5 KiB (1536 / 1024).
     */
    static final byte[] BODY = new byte[1536];
    MainActivity activity;
    private HttpServer server;

    static {
        Arrays.fill(BODY, (byte) 'v');
    }

    MainActivity start() {
        // Granting before setup lets onCreate find storage already allowed; NavigationTest builds
        // the activity without this step to exercise the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Creates the server lazily, so tests that never call url open no socket, and reuses it for
     * every path in the same test.
     */
    String url(String path) throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port; the actual port is read back from the
            // server's address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // With this server a response length of 0 means chunked encoding with no
                // Content-Length header, so clients see -1 as the length; other paths declare
                // exactly BODY.length.
                exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().startsWith("/nolength/") ? 0 : BODY.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(BODY);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges, so one test's server never
        // lingers into the next.
        if (server != null) server.stop(0);
    }

    /** Runs the main looper until the condition holds, for about ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked once before any sleep, so an already true condition costs no
        // delay.
        boolean done = condition.call();
        // 500 rounds of 20 ms, plus the time spent idling, bounds the wait at about ten seconds;
        // if the condition still fails, the assert fails the test.
        for (int i = 0; i < 500 && !done; i++) {
            Thread.sleep(20);
            // Background threads post their UI updates to the main looper, and Robolectric runs
            // them only when it is idled, so each round idles before checking again.
            idle();
            done = condition.call();
        }
        assertTrue(done);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the activity was started since the last call; other started intents are passed over. */
    static boolean started(Class<?> activityClass) {
        boolean found = false;
        Intent intent;
        // The whole queue is drained even after a match, so the next call only sees starts that
        // happen after this one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            found |= intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName());
        }
        return found;
    }
}
