package com.belrevel.malasong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared by the tests: the stub server on the port the app's base_url names, and waiting for Volley's answers. */
public class AppTestSupport {
    public static final int PORT = 8090;

    public static void startServer() {
        StubServer.ensureStarted(PORT);
    }

    /** Idles the main looper, where Volley delivers its answers, until the condition holds (10 s at most). */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
