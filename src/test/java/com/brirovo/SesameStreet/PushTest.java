/*
 * Tests the push side of the app. Each message handed to the Firebase messaging service must post
 * a notification under the id it carries, and tapping that notification must open the matching
 * dashboard page. It also checks the token refresh log. The SQLite notification store is checked
 * too; its rows are found, updated and deleted by category together with child nid.
 */
package com.brirovo.SesameStreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brirovo.SesameStreet.util.DatabaseUtils;
import com.brirovo.SesameStreet.util.Information;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    /**
     * Initialized after context, which is declared earlier. Field initializers run in textual
     * order, so context is already set here.
     */
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push; returns the notification posted under its id. */
    private Notification deliver(int id, String... data) {
        // Extras come in key, value pairs. The service is created and started once with this
        // intent.
        Intent push = new Intent(FirebaseMessagingService.ACTION);
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyAndroidFirebaseMsgService.class, push).create().startCommand(0, 1);
        return shadowOf(manager).getNotification(id);
    }

    private static String pageOpenedBy(Notification notification) {
        // The saved intent behind the notification's PendingIntent is launched into a real
        // activity, so the page it routes to can be read.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        return shadowOf(Device.launch(open).get().wv).getLastLoadedUrl();
    }

    @Test
    public void eachPushPostsItsOwnNotificationThatOpensItsPage() {
        Notification notice = deliver(5, "title", "School closed", "message", "Rain day tomorrow",
                "category", "notice", "child_nid", "7", "child_name", "Asha", "id", "5");
        Notification diary = deliver(6, "title", "Diary", "message", "New entry",
                "category", "diary", "child_nid", "8", "child_name", "Ravi", "id", "6");
        // Two different ids give two notifications rather than one replacing the other.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertEquals("School closed", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rain day tomorrow", notice.extras.getString(Notification.EXTRA_TEXT));

        assertEquals("file:///android_asset/www/notice.html?child_nid=7&child_name=Asha&diary_tab_name=Notice",
                pageOpenedBy(notice));
        assertEquals("file:///android_asset/www/diary.html?child_nid=8&child_name=Ravi&diary_tab_name=Diary",
                pageOpenedBy(diary));
    }

    @Test
    public void pushWithoutIdPostsToo() {
        // With no id extra, the notification is expected under id 0.
        Notification notification = deliver(0, "title", "Diary", "message", "New entry", "category", "diary");
        assertEquals("Diary", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tokenRefreshLogsCurrentToken() {
        Robolectric.buildService(MyAndroidFirebaseInstanceIdService.class,
                new Intent(FirebaseInstanceIdService.ACTION)).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The service must log the same token that the instance id reports.
        assertTrue(ShadowLog.getLogsForTag("MyAndroidFCMIIDService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: " + token)));
    }

    /**
     * Title, message and child name are derived from category and nid, so the assertions can tell
     * rows apart.
     */
    private static Information row(String notId, String category, String childNid, int count) {
        Information info = new Information();
        info.setNot_id(notId);
        info.setCategory(category);
        info.setTitle(category + " title");
        info.setMessage(category + " message");
        info.setChild_nid(childNid);
        info.setChild_name("child " + childNid);
        info.setMessageCount(count);
        return info;
    }

    /** The notification store on first launch: no database file yet. */
    private DatabaseUtils freshStore() {
        // Deleting the file first means DatabaseUtils starts from a newly created database with no
        // rows left by earlier tests.
        new File(Device.APP_DIR, "app_database/NotificationDB.db").delete();
        return new DatabaseUtils(context);
    }

    @Test
    public void storeAddsListsFindsUpdatesAndDeletes() {
        DatabaseUtils store = freshStore();
        store.addnotification(row("11", "diary", "7", 1));
        store.addnotification(row("12", "notice", "7", 2));

        List<Information> all = store.getAllNotificationsFromDB();
        assertEquals(2, all.size());
        // Rows come back in insertion order; the first is the diary row with not_id 11 and count
        // 1.
        assertEquals("diary title|diary message|child 7|11|1", String.join("|", all.get(0).getTitle(),
                all.get(0).getMessage(), all.get(0).getChild_name(), all.get(0).getNot_id(),
                "" + all.get(0).getMessageCount()));

        assertEquals("notice message", store.getInformationObjectForCategoryAndChildnid("notice", "7").getMessage());
        // The update sets count 3 and not_id 13, which read back as 13/3.
        store.updateInformationObjectForCategoryAndChildnid("notice", "7", 3, 13);
        Information updated = store.getInformationObjectForCategoryAndChildnid("notice", "7");
        assertEquals("13/3", updated.getNot_id() + "/" + updated.getMessageCount());

        // Deleting child 7's diary row leaves only the notice row.
        store.deleteInformationObjectForCategoryAndChildnid("diary", "7");
        all = store.getAllNotificationsFromDB();
        assertEquals(1, all.size());
        assertEquals("notice", all.get(0).getCategory());
    }

    @Test
    public void lookupAndUpdateKeepToTheirOwnChild() {
        DatabaseUtils store = freshStore();
        store.addnotification(row("21", "diary", "7", 1));
        store.addnotification(row("22", "diary", "8", 1));

        // Lookups match on both category and child nid. Child 8's diary row is found, and a
        // category with no row gives null.
        assertEquals("child 8", store.getInformationObjectForCategoryAndChildnid("diary", "8").getChild_name());
        assertNull(store.getInformationObjectForCategoryAndChildnid("notice", "8"));
        // Updating child 7's diary row must leave child 8's count at 1.
        store.updateInformationObjectForCategoryAndChildnid("diary", "7", 4, 23);
        assertEquals(4, store.getInformationObjectForCategoryAndChildnid("diary", "7").getMessageCount());
        assertEquals(1, store.getInformationObjectForCategoryAndChildnid("diary", "8").getMessageCount());
    }
}
