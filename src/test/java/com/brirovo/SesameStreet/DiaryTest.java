package com.brirovo.SesameStreet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Robolectric.setupContentProvider(PickedFile.class, "media");
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    /** The diary screen as the diary page opens it through the bridge. */
    private static WriteDiaryActivity writeDiary() {
        MainActivity main = Device.launch(MainActivityTest.intent()).get();
        MainActivityTest.bridge(main).diaryNative("parent", "pw", "42", "7", "Asha", "");
        // The screen is built from the intent that the bridge call started, so it carries the
        // extras the bridge put in, such as child_nid "7".
        return Robolectric.buildActivity(WriteDiaryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static PostCommentActivity comment() {
        MainActivity main = Device.launch(MainActivityTest.intent()).get();
        MainActivityTest.bridge(main).diaryCommentNative("parent", "pw#1", "42", "7", "99");
        return Robolectric.buildActivity(PostCommentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The user taps Attachment, picks an option and then the file (size as the media store tells it);
     * with no file the user backs out of the picker.
     */
    private static void attach(Activity screen, int option, File file, long size) {
        // Option 0 picks an image and option 1 picks a file. The size is set separately so that a
        // small file can be reported as large.
        PickedFile.file = file;
        PickedFile.size = size;
        screen.findViewById(R.id.bt_attachment).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The data Uri is sent even when the picker is cancelled.
        shadowOf(screen).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/file/1")));
    }

    private static void post(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.discription)).setText(text);
        screen.findViewById(R.id.diary_post).performClick();
    }

    /** Once the portal has answered: back on the diary page. */
    private static void assertBackOnDiaryPage(Activity screen, String toast) throws Exception {
        // waitFor keeps running the main looper, because the portal's answer arrives from the
        // background and only then ends the screen.
        Device.waitFor(screen::isFinishing);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Both extras are joined into one string so that a single assertion checks them.
        assertEquals("diary 7", back.getStringExtra("category") + " " + back.getStringExtra("child_nid"));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static File file(String name, byte[] content) throws Exception {
        File file = new File(Device.APP_DIR, name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static File image() throws Exception {
        File image = new File(Device.APP_DIR, "photo.png");
        // A real 8×8 PNG, so the upload is a real image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(image));
        return image;
    }

    @Test
    public void diaryEntryWithTextImageOrFileReachesThePortal() throws Exception {
        WriteDiaryActivity screen = writeDiary();
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(1);
        // Backing out of the picker leaves the attachment empty, hence the trailing "|" with
        // nothing after it.
        attach(screen, 0, null, 0);
        post(screen, "Swimming on Friday");
        assertBackOnDiaryPage(screen, "Diary has been Posted!");
        Device.waitFor(() -> Device.portal.diaries.size() == 1);
        JSONObject entry = Device.portal.diaries.get(0);
        assertEquals("Swimming on Friday|Transport|", entry.getString("diary_post") + "|"
                + entry.getString("diary_classification") + "|" + entry.getString("attachment"));

        screen = writeDiary();
        File image = image();
        attach(screen, 0, image, image.length());
        assertEquals("photo.png", ((TextView) screen.findViewById(R.id.text_file)).getText().toString());
        post(screen, "Our drawing");
        assertBackOnDiaryPage(screen, "Diary has been Posted!");
        Device.waitFor(() -> Device.portal.diaries.size() == 2);
        entry = Device.portal.diaries.get(1);
        assertEquals("Our drawing|Academics", entry.getString("diary_post") + "|" + entry.getString("diary_classification"));
        // The image's stored name is not fixed, so the test looks up the file by whatever name the
        // entry reports and only requires that it is non-empty.
        assertTrue(Device.portal.files.get(entry.getString("attachment")).length > 0);

        screen = writeDiary();
        byte[] pdf = "%PDF-1.4 leave letter".getBytes("UTF-8");
        attach(screen, 1, file("leave.pdf", pdf), pdf.length);
        assertEquals("leave.pdf", ((TextView) screen.findViewById(R.id.text_file)).getText().toString());
        post(screen, "Leave on Monday");
        Device.waitFor(() -> Device.portal.diaries.size() == 3);
        assertEquals("leave.pdf", Device.portal.diaries.get(2).getString("attachment"));
        // A picked file keeps its own name and its exact bytes at the portal.
        assertArrayEquals(pdf, Device.portal.files.get("leave.pdf"));
        assertBackOnDiaryPage(screen, "Diary has been Posted!");
    }

    @Test
    public void commentWithTextImageOrFileReachesThePortal() throws Exception {
        PostCommentActivity screen = comment();
        attach(screen, 0, null, 0);
        post(screen, "Thank you");
        assertBackOnDiaryPage(screen, "Comment has been Posted!");
        Device.waitFor(() -> Device.portal.comments.size() == 1);
        JSONObject comment = Device.portal.comments.get(0);
        // The nid "99" comes from the fifth argument of diaryCommentNative.
        assertEquals("99|Thank you|", comment.getString("nid") + "|" + comment.getString("comment_body") + "|"
                + comment.getString("attachment"));

        screen = comment();
        byte[] note = "signed note".getBytes("UTF-8");
        attach(screen, 1, file("note.txt", note), note.length);
        post(screen, "Signed");
        Device.waitFor(() -> Device.portal.comments.size() == 2);
        assertEquals("99|note.txt", Device.portal.comments.get(1).getString("nid") + "|"
                + Device.portal.comments.get(1).getString("attachment"));
        assertArrayEquals(note, Device.portal.files.get("note.txt"));
        assertBackOnDiaryPage(screen, "Comment has been Posted!");

        screen = comment();
        File image = image();
        attach(screen, 0, image, image.length());
        post(screen, "Our drawing");
        assertBackOnDiaryPage(screen, "Comment has been Posted!");
        assertTrue(Device.portal.files.get(Device.portal.comments.get(2).getString("attachment")).length > 0);
    }

    @Test
    public void postsThePortalDoesNotTakeAreReportedAndTheScreenStays() throws Exception {
        File image = image();
        // The portal is stopped before the screens open, so every post in this test fails.
        Device.portal.stop();
        for (Activity screen : new Activity[]{writeDiary(), comment()}) {
            String toast = (screen instanceof WriteDiaryActivity ? "Diary" : "Comment") + " could not be posted!";
            // Option -1 skips the attachment, giving a text-only post.
            for (int option = -1; option < 2; option++) { // text alone, with an image, with a file
                if (option >= 0) {
                    // The same image is also picked through option 1, so the file path is tried
                    // with image bytes.
                    attach(screen, option, image, image.length());
                }
                post(screen, "Sports day");
                Device.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
                // Resetting matters because the next post shows the same toast text; without the
                // reset, waitFor would pass at once on the old toast.
                ShadowToast.reset();
                // A failed post leaves the screen open so the user can try again.
                assertFalse(screen.isFinishing());
            }
        }
        // A new portal is started so that Device.portal again refers to a running server when
        // tearDown stops it.
        Device.portal = PortalServer.start();
    }

    @Test
    public void emptyTextOfflineAndLargeFilesAreRefused() throws Exception {
        WriteDiaryActivity screen = writeDiary();
        // Empty text is refused right away, before any network check.
        post(screen, "");
        assertEquals("Please Write in Diary", ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        post(screen, "Sports day");
        assertEquals("You are not connected to Internet", ShadowToast.getTextOfLatestToast());

        // The file holds 16 bytes but the media store reports 6 × 1024 × 1024 = 6291456 bytes. The
        // check therefore goes by the reported size, which is above the 5MB the message names.
        attach(screen, 1, file("video.mp4", new byte[16]), 6L * 1024 * 1024);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File size is too large.Please select up to 5MB file", shadowOf(alert).getMessage());
        assertEquals(screen.getString(R.string.filesize), ShadowToast.getTextOfLatestToast());
        assertEquals("File size is too large.Please select up to 5MB file",
                ((TextView) screen.findViewById(R.id.text_file)).getText().toString());
        // The pause gives any stray upload time to reach the portal before the test asserts that
        // none arrived.
        Thread.sleep(300);
        assertEquals(0, Device.portal.diaries.size());
    }
}
