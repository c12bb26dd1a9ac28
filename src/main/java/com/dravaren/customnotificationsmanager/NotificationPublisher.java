/*
 * Handles the alarm broadcast armed for a scheduled notification. It reads the id, title and
 * prebuilt Notification from the intent extras and posts it through a fresh manager. That call
 * also deletes the stored row, so the notification is not re-armed later. Then it logs the publish
 * time.
 */
package com.dravaren.customnotificationsmanager;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Calls CustomNotificationManager whenever it receive alarm fire event.
     */

    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_TITLE = "notification-title";

    @Override
    public void onReceive(Context context, Intent intent) {

        // No default channel is created here. The prebuilt Notification already carries its
        // channel id.
        CustomNotificationManager manager = new CustomNotificationManager(context, false);
        // Get notification data
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        // Issue new notification
        manager.PushLocalNotification(id, notification);

        // Log when notification is published
        String time = DateUtils.GetTimeString(new Date());
        Log.i("Notification scheduling",
                String.format(
                        "Notification \"%s\" of id %d, published at: %s",
                        title,
                        id,
                        time));
    }
}
