/*
 * Checks the dashboard activity that hosts the bundled web pages: what it loads at start and on
 * each new intent, how the back key and the store version check behave, and what its JavaScript
 * bridge starts. The bridge is fetched from the WebView shadow under the name the pages use. Pages
 * are compared through the last URL loaded. Device provides launching, a portal server and a wait
 * for conditions. PortalServer.storeVersion is static state that a test sets and teardown clears.
 */
package com.brirovo.SesameStreet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.brirovo.SesameStreet.atomfeepayment.FeePaymentActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Base of the bundled HTML pages; every expected URL is built on it.
     */
    private static final String PAGES = "file:///android_asset/www/";

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        // Cleared so that a version set by an update test cannot make the update dialog appear in
        // the tests that follow.
        PortalServer.storeVersion = null;
        Device.tearDown();
    }

    /**
     * Extras come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
     * missing value, and no arguments gives an intent with no extras.
     */
    static Intent intent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    static String page(MainActivity activity) {
        return shadowOf(activity.wv).getLastLoadedUrl();
    }

    static MainActivity.MyJavaScriptInterface bridge(MainActivity activity) {
        // The pages reach the bridge under the name activity; the cast fails if some other object
        // is registered under that name.
        return (MainActivity.MyJavaScriptInterface) shadowOf(activity.wv).getJavascriptInterface("activity");
    }

    @Test
    public void startLoadsLaunchPageAddsBridgeMakesTableAndAsksStorage() {
        MainActivity activity = Device.launch(intent()).get();

        assertEquals(PAGES + "index.html", page(activity));
        assertTrue(bridge(activity) != null);
        // Opened read-only so the check cannot create the database itself; the query then looks
        // the notification table up by name in sqlite_master.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Device.APP_DIR + "/app_database/NotificationDB.db", null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"notification"});
        assertEquals(1, cursor.getCount());
        db.close();
        // The app must ask for external storage write access at start.
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void categoryOpensItsPageOnCreateAndOnNewIntentWithResume() {
        ActivityController<MainActivity> controller = Device.launch(
                intent("category", "diary", "child_nid", "7", "child_name", "Asha"));
        // A category extra picks the page. The child nid and name go into its query, and
        // diary-style pages also get a tab name.
        assertEquals(PAGES + "diary.html?child_nid=7&child_name=Asha&diary_tab_name=Diary", page(controller.get()));

        String[][] routes = {
                {"notice", "notice.html?child_nid=7&child_name=Asha&diary_tab_name=Notice"},
                {"daily_report_sheet", "drs.html?child_nid=7&child_name=Asha&diary_tab_name=Daily Report"},
                {"magical_moments", "mmalbums.html?child_nid=7&child_name=Asha&diary_tab_name=Magical Moment"},
                {"field_institute_event", "calendar.html?child_nid=7&child_name=Asha&diary_tab_name=Calender Event"},
                {"curriculum", "learningplan.html?child_nid=7&child_name=Asha&diary_tab_name=Learning Plan"},
                {"class_work", "classwork.html?child_nid=7&child_name=Asha&diary_tab_name=Class Work"},
                {"dashboard", "studentdashboard.html?child_nid=7&child_name=Asha"},
                {"stdashboard", "index.html"}};
        // Each route is sent as a new intent followed by pause and resume. The dashboard route
        // keeps the child parameters, while stdashboard goes back to the bare launch page.
        for (String[] route : routes) {
            controller.newIntent(intent("category", route[0], "child_nid", "7", "child_name", "Asha", "studentName", "Asha"))
                    .pause().resume();
            assertEquals(route[0], PAGES + route[1], page(controller.get()));
        }
        // The myurl extra is appended to the album page as its query string.
        controller.newIntent(intent("myurl", "?album=3")).pause().resume();
        assertEquals(PAGES + "mmalbums.html?album=3", page(controller.get()));
        // no category: the launch page
        controller.newIntent(intent("child_nid", "7")).pause().resume();
        assertEquals(PAGES + "index.html", page(controller.get()));
        // coming back to the app keeps the page the user went on to
        controller.get().wv.loadUrl(PAGES + "notice.html");
        // Without a new intent, resuming does not reload the routed page, so the page the user
        // navigated to stays.
        controller.pause().resume();
        assertEquals(PAGES + "notice.html", page(controller.get()));
    }

    @Test
    public void onlyBackGoesBackAPageAndKeepsTheApp() {
        MainActivity activity = Device.launch(intent()).get();
        // Tells the WebView shadow there is history, so only the key handling decides whether
        // goBack is called.
        shadowOf(activity.wv).setCanGoBack(true);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        activity.onKeyDown(volume.getKeyCode(), volume);
        assertEquals(0, shadowOf(activity.wv).getGoBackInvocations());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is sent as a full down then up pair; it must call goBack once and leave the
        // activity running.
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
        assertEquals(1, shadowOf(activity.wv).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    /** Starts the app with the store showing another version; returns it with the update dialog shown. */
    private static MainActivity startWithUpdate() throws Exception {
        // 9.9 is served as the store version, which the test expects to be treated as an update.
        PortalServer.storeVersion = "9.9";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity activity = Device.launch(intent()).get();
        // The dialog comes only after the version check answers, so the test waits for it rather
        // than checking right after launch.
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your App is new Update Please Update", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        return activity;
    }

    @Test
    public void newerStoreVersionAsksForUpdate() throws Exception {
        MainActivity activity = startWithUpdate();
        // Accepting opens the app's store page with a view intent and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brirovo.SesameStreet", store.getDataString());
        assertTrue(activity.isFinishing());

        // Cleared so the wait in startWithUpdate sees the new run's dialog instead of returning at
        // once on the earlier one.
        ShadowAlertDialog.reset();
        activity = startWithUpdate();
        // Declining starts nothing but still finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameStoreVersionShowsNoDialog() throws Exception {
        PortalServer.storeVersion = null;
        Device.launch(intent());
        // The no-dialog check waits for the startVersion log to report STOP, so it is not made
        // straight after launch.
        Device.waitFor(() -> ShadowLog.getLogsForTag("startVersion").stream().anyMatch(log -> log.msg.contains("STOP")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bridgeOpensNativeScreensWithTheirExtras() {
        MainActivity activity = Device.launch(intent()).get();
        MainActivity.MyJavaScriptInterface bridge = bridge(activity);

        // The sixth argument is not among the extras checked here; the first five must reach the
        // diary screen in order.
        bridge.diaryNative("parent", "pw", "42", "7", "Asha", "99");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteDiaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("parent pw 42 7 Asha", String.join(" ", next.getStringExtra("username"),
                next.getStringExtra("userpwd"), next.getStringExtra("uid"), next.getStringExtra("student_nid"),
                next.getStringExtra("student_name")));

        // The comment screen receives the diary nid and the student nid given to the bridge.
        bridge.diaryCommentNative("parent", "pw", "42", "7", "99");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("99", next.getStringExtra("diary_nid"));
        assertEquals("7", next.getStringExtra("student_nid"));

        bridge.VideoPlayerNative("http://app.portal.example/mobileapp/files/clip.mp4");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.portal.example/mobileapp/files/clip.mp4", next.getStringExtra("url"));

        bridge.nativeFeePayment("parent", "pw", "42", "7", "Asha");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeePaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Asha", next.getStringExtra("student_name"));
        assertEquals("42", next.getStringExtra("uid"));
    }

    @Test
    public void videoFromBridgePlaysInVideoViewAndWebView() {
        MainActivity main = Device.launch(intent()).get();
        bridge(main).VideoPlayerNative("http://app.portal.example/mobileapp/files/clip.mp4");

        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        VideoPlayerActivity player = controller.get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The same URL feeds both the VideoView, already started, and the WebView on the player
        // screen.
        assertEquals("http://app.portal.example/mobileapp/files/clip.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("http://app.portal.example/mobileapp/files/clip.mp4",
                shadowOf((WebView) player.findViewById(R.id.myWebView)).getLastLoadedUrl());

        // turning the device goes on where the video was
        ((VideoView) player.findViewById(R.id.videoView)).seekTo(42000);
        controller.recreate();
        VideoView turned = controller.get().findViewById(R.id.videoView);
        // After recreate, the new VideoView goes on from 42000 ms and is started again.
        assertEquals(42000, turned.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(turned).getCurrentVideoState());
    }

    @Test
    public void attachmentIsDownloadedOnceThenShown() throws Exception {
        byte[] pdf = "%PDF-1.4 report".getBytes("UTF-8");
        Device.portal.files.put("report.pdf", pdf);
        // Deleted first so the first call has to download the file rather than finding a copy left
        // by an earlier run.
        File saved = new File(Device.APP_DIR, "report.pdf");
        saved.delete();
        MainActivity activity = Device.launch(intent()).get();

        bridge(activity).TestMethod("http://app.portal.example/mobileapp/files/report.pdf", ".pdf");
        // A progress dialog covers the download. Once the PDF page loads, the saved bytes must
        // match what the portal served and the dialog must be gone.
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        Device.waitFor(() -> (PAGES + "showPdf.html?report.pdf").equals(page(activity)));
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        assertTrue(!download.isShowing());

        activity.wv.loadUrl(PAGES + "index.html");
        // With the file already saved, the PDF page loads at once without any wait, and a new
        // loading dialog is shown instead of the download one.
        bridge(activity).TestMethod("http://app.portal.example/mobileapp/files/report.pdf", ".pdf");
        assertEquals(PAGES + "showPdf.html?report.pdf", page(activity));
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading != download && loading.isShowing());
        Device.waitFor(() -> !loading.isShowing()); // closed after 4 s
    }

    @Test
    public void registerSendsTokenAndUnregisterRemovesIt() throws Exception {
        MainActivity activity = Device.launch(intent()).get();
        String token = FirebaseInstanceId.getInstance().getToken();

        bridge(activity).Register("42");
        // The token must be kept in the app's shared preferences under fcmid.
        assertEquals(token, activity.getSharedPreferences("CoolgSharedPreferences", Context.MODE_PRIVATE)
                .getString("fcmid", null));
        // The portal records the token under the uid given to Register; UnRegister must remove
        // that entry.
        Device.waitFor(() -> token.equals(Device.portal.devices.get("42")));

        bridge(activity).UnRegister();
        Device.waitFor(() -> !Device.portal.devices.containsKey("42"));
    }
}
