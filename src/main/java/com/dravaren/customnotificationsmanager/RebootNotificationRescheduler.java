/*
 * On any broadcast it receives, this re-arms every notification stored in the database. It does
 * not check the intent's action.
 */
package com.dravaren.customnotificationsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootNotificationRescheduler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reschedule notifications
        CustomNotificationManager manager = new CustomNotificationManager(context, false);
        manager.RescheduleAllLocalNotification();
    }
}
