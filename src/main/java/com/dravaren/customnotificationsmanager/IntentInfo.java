/*
 * Pairs a notification id with its alarm's PendingIntent, so that alarm can be cancelled by id.
 */
package com.dravaren.customnotificationsmanager;

import android.app.PendingIntent;

public class IntentInfo
{
    public int NotificationId = 0;
    public PendingIntent PendingIntent = null;

    public IntentInfo(int id, PendingIntent pendingIntent)
    {
        NotificationId = id;
        PendingIntent = pendingIntent;
    }
}
