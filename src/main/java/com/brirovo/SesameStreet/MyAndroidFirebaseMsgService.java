/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification
 * whose tap opens MainActivity with the message's fields as extras. onMessageReceived copies the
 * title, message, category and child fields out of the data map into instance fields, then calls
 * createNotification, which reads those fields back, so the fields must be filled before the
 * notification is built. On Android O and later the notification is posted on a high-importance
 * channel that is registered on each message. On older versions it is built without a channel and
 * gets the default notification sound.
 */
package com.brirovo.SesameStreet;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Data-only messages are handled entirely here; nothing is shown unless createNotification posts
 * it.
 */
public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "MyAndroidFCMService";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    /**
     * Id of a second channel that is registered only if it does not exist yet; the notification
     * itself is posted on CHANNEL_ID.
     */
    public static final String ANDROID_CHANNEL_ID = "com.brirovo.coolgurukul";
    /**
     * Channel that the Android O+ notification is actually posted to.
     */
    public static final String CHANNEL_ID = "raabta_chat";
    public static final int NOTIFICATION_ID = 10001;
    /**
     * Written by onMessageReceived and read by createNotification, so each message overwrites the
     * previous message's values.
     */
    String title,text;
    String category="";
    String child_name="";
    String child_nid="";
    Notification notification;
    Context context;
    private NotificationManager mManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "RemoteMessage" + remoteMessage.getData().toString());

        // A key missing from the payload yields null, which then travels into the notification
        // text and the intent extras.
        title=remoteMessage.getData().get("title");
        text=remoteMessage.getData().get("message");
        category=remoteMessage.getData().get("category");
        child_nid=remoteMessage.getData().get("child_nid");
        child_name=remoteMessage.getData().get("child_name");
        Log.e("NotificationData","message"+text);
        Log.e("NotificationData","child_nid"+child_nid);
        Log.e("NotificationData","title"+title);
        Log.e("NotificationData","category"+category);
        // The optional "id" key becomes both the notification id and the PendingIntent request
        // code, for example "42" becomes 42. Without it every message uses 0 and replaces the
        // previous notification. A non-numeric value throws NumberFormatException.
        String idString = remoteMessage.getData().get("id");
        int notificationId= 0;
        if (idString != null) {
            notificationId= Integer.valueOf(idString);
        }
        // The data map's string form is passed only so it can be logged; the content comes from
        // the fields set above.
        createNotification(remoteMessage.getData().toString(), notificationId, this);
    }

    @SuppressLint({"WrongConstant", "NewApi"})
    private void createNotification(final String msg, final int notificationId, Context context) {
        this.context = context;
        Log.d(TAG, "Notification: createNotification" + msg);

        // MainActivity receives the payload under these extra keys; the title travels under "New
        // Task".
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.putExtra("TEXT", text);
        mIntent.putExtra("New Task", title);
        mIntent.putExtra("category", category);
        mIntent.putExtra("child_nid", child_nid);
        mIntent.putExtra("child_name", child_name);
        // If MainActivity is already in the task, the activities above it are cleared and that
        // instance receives the intent.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_UPDATE_CURRENT, a later message with the same id replaces the extras of the
        // pending intent. FLAG_ONE_SHOT lets it fire only once, and FLAG_IMMUTABLE is required for
        // pending intents on Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, mIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The code below assumes mManager is non-null, so a null result leads to one more lookup
        // on the same context.
        if (mManager == null) {
            Log.d(TAG, "Notification if: " + msg);
            getApplicationContext();
            mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Used only by the pre-O builder; from O onward sound comes from the channel.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mNotificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            mNotificationChannel.enableLights(true);
            mNotificationChannel.enableVibration(true);
            mNotificationChannel.setLightColor(Color.GREEN);
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            Log.d(TAG, "Notification SDK_INT: " + msg);
            // Android keeps a channel's importance and vibration once it is created, so this block
            // configures ANDROID_CHANNEL_ID only on its first creation.
            if (mManager.getNotificationChannel(ANDROID_CHANNEL_ID) == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mNotificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance);
                mNotificationChannel.enableVibration(true);
                // Durations in milliseconds, alternating between wait and vibrate and starting
                // with a 100 ms wait.
                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mManager.createNotificationChannel(mNotificationChannel);
            }
            Log.d(TAG, "Notification builder: " + msg);
            // Registering an existing channel id again does not reset the settings the user chose
            // for it, so calling this on every message is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});


            mManager.createNotificationChannel(notificationChannel);

            // Auto-cancel removes the notification when the user taps it and the content intent
            // fires.
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            // Posting with an id that is already shown replaces that notification.
            mManager.notify(notificationId, notification);
            Log.d(TAG, "Notification notification: " + msg);
        } else {

            // Without channels, the sound, icon and ongoing state are set on the notification
            // itself.
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setContentText(text)
                    .setSound(alarmSound)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .build();
            // Ongoing notifications cannot be swiped away, so auto-cancel is what clears this one
            // when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mManager.notify(notificationId, notification);
        }
    }
}
