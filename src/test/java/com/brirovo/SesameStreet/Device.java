package com.brirovo.SesameStreet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;

/**
 * Does the device's part for the tests and the start: the app's data folder that a device has,
 * the portal stand-in, the web view's page-loaded report, and running the main thread while the
 * app's background work finishes. setUp and tearDown go around each test, inside Robolectric's
 * set-up of it.
 */
public final class Device {

    public static final File APP_DIR = new File("/data/data/com.brirovo.SesameStreet");
    public static PortalServer portal;
    private static final List<MainActivity> launched = new ArrayList<>();

    public static void setUp() throws Exception {
        APP_DIR.mkdirs();
        portal = PortalServer.start();
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(controller.get());
        return controller;
    }

    public static void tearDown() {
        // A device's web view reports its page loaded; that ends Cordova's 20 s load timeout,
        // which would otherwise show its error dialog during a later test. A web view that loaded
        // no page has no timeout to end.
        for (MainActivity activity : launched) {
            if (activity.wv.getUrl() == null) {
                continue;
            }
            WebViewClient client = shadowOf(activity.wv).getWebViewClient();
            client.onPageStarted(activity.wv, activity.wv.getUrl(), null);
            client.onPageFinished(activity.wv, activity.wv.getUrl());
        }
        launched.clear();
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
