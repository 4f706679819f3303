package com.belrevel.malasong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import stubserver.StubServer;

/** Shared by the tests: the stub server on the port the app's base_url names, and waiting for Volley's answers. */
public class AppTestSupport {
    public static final int PORT = 8090;

    /**
     * Starts the server once per JVM, and forgets the ORMLite helper that an earlier test's activities left open:
     * Robolectric gives each test a new application and database, ORMLite keeps its helper in a static field.
     */
    public static void startServer() {
        StubServer.ensureStarted(PORT);
        OpenHelperManager.setHelper(null);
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
