package com.brirovo.SesameStreet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Does the device's part for the tests and the start: the app's data folder that a device has,
 * the portal stand-in, and running the main thread while the app's background work finishes.
 */
public final class Device {

    public static final File APP_DIR = new File("/data/data/com.brirovo.SesameStreet");
    public static PortalServer portal;

    public static void setUp() throws Exception {
        APP_DIR.mkdirs();
        portal = PortalServer.start();
    }

    public static void tearDown() {
        portal.stop();
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
