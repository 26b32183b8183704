/*
 * Static helpers shared by the screen tests. openFromMain presses the real launcher button to get
 * a screen's Intent. proxyTo and proxyToClosedPort steer java.net HTTP traffic through the system
 * proxy properties. idleUntil polls a condition while draining the main looper, so results posted
 * from worker threads get applied.
 */
package com.cn.zh.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Test helpers: the app's own start, the proxy setting that reaches the stand-in, waiting for worker threads. */
public final class TestScreens {

    /**
     * Only static members, so no instances.
     */
    private TestScreens() {
    }

    /** Starts the app, clicks the button with the given id and returns the screen it asks for. */
    public static Intent openFromMain(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        // Returns null when the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Sends the app's http:// requests to 127.0.0.1:port; 0 clears the setting. */
    public static void proxyTo(int port) {
        // Port 0 removes both properties, so later connections go direct; tests call this in
        // tearDown.
        if (port == 0) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    /** Sends the app's http:// requests to a port of this machine where nothing listens. */
    public static void proxyToClosedPort() throws IOException {
        // Binding to port 0 lets the system pick a free port, and closing it at once leaves a port
        // where connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxyTo(closed.getLocalPort());
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms gives the ten-second bound. On timeout it returns without
        // failing, so callers assert the condition themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
