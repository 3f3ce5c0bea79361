/*
 * Runs MainActivity once under Robolectric and prints the state a launch leaves behind. main
 * passes its arguments to the test start through a system property. start turns them into intent
 * extras and brackets the launch with Device.setUp and Device.tearDown. It waits for a possible
 * dialog before reading the page URL, the JavaScript bridge, the requested permissions, the dialog
 * and the toast.
 */
package com.brirovo.SesameStreet;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * The start (not a test): runs MainActivity under Robolectric with the portal stand-in, from
 * arguments such as category=diary child_nid=7 child_name=Asha myurl=?album=1 store_version=9.9,
 * and prints what a user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: the arguments reach it as a property
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Each failure's stack trace is printed first, and the exit status is 0 only when the test
        // passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Each argument splits at its first '=' only, so myurl=?album=1 gives the extra myurl with
        // the value ?album=1. An argument without '=' is skipped, as is the single empty string
        // that the default "" yields when no arguments are given.
        for (String arg : System.getProperty("start.args", "").split("\n")) {
            String[] pair = arg.split("=", 2);
            // store_version becomes the version the portal's store page reports instead of an
            // intent extra. It is set before the activity is launched.
            if (pair[0].equals("store_version")) {
                PortalServer.storeVersion = pair[1];
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Device.setUp();
        try {
            MainActivity activity = Device.launch(intent).get();
            long end = System.currentTimeMillis() + 3000;
            // Polls until an alert dialog exists or 3000 ms have passed, so a launch that shows no
            // dialog still ends after about three seconds.
            Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || System.currentTimeMillis() > end);
            System.out.println("page:       " + shadowOf(activity.wv).getLastLoadedUrl());
            System.out.println("bridge:     " + (shadowOf(activity.wv).getJavascriptInterface("activity") != null ? "activity" : "none"));
            System.out.println("permission: " + String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog:     " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : "none"));
            System.out.println("toast:      " + ShadowToast.getTextOfLatestToast());
        } finally {
            Device.tearDown();
        }
    }
}
