/*
 * Keeps scheduled notifications in one SQLite table, so they can be re-armed after the in-memory
 * alarm records are gone. AddNotification stores a row with an absolute wall-clock fire time.
 * GetAllNotifications reads the rows back and turns each fire time into a delay from now.
 * RemoveNotificationInfo deletes rows by notification id once a notification is published or
 * cancelled. The table is created when the database is first opened. Raising DATABASE_VERSION
 * drops the table and recreates it empty.
 */
package com.dravaren.customnotificationsmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationDatabaseManager extends SQLiteOpenHelper{

    public static final String DATABASE_NAME = "NotificationDatabase";
    public static final int    DATABASE_VERSION = 1;

    // Constants
    private static final String TABLE_NAME = "Notifications";
    private static final String CHANNEL_ID = "channelId";
    private static final String FIRE_TIME = "fireTime";
    private static final String NOTIFICATION_ID = "notificationId";
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String RARITY = "rarity";

    // Columns
    private static final String NOTIFICATION_PRIMARY_KEY = "notification_pk";
    /**
     * Autoincrement key at cursor index 0. The other columns follow at indices 1 to 6, in the
     * order onCreate declares them.
     */
    private static final String COLUMN_ID = "Id";

    public NotificationDatabaseManager(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here must match the positional cursor reads in GetAllNotifications. Adding
        // or moving a column shifts every index read there.
        String createTableSQL = String.format(
                "CREATE TABLE %s ("
                + "%s INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "                     // Primary key column (COLUMN_ID)
                + "%s varchar(200) NOT NULL, "                                          // Channel ID
                + "%s BIGINT NOT NULL, "                                                // Fire time (Unix Milliseconds if using currentTimeMillis)
                + "%s INT NOT NULL, "                                                   // Notification ID
                + "%s varchar(200) NOT NULL,  "                                         // Title of the notification
                + "%s varchar(350) NOT NULL, "                                          // Content of the notification
                + "%s INT NOT NULL" +                                                   // Rarity of the notification
                ");",
                TABLE_NAME,
                COLUMN_ID,
                CHANNEL_ID,
                FIRE_TIME,
                NOTIFICATION_ID,
                TITLE,
                CONTENT,
                RARITY);
        db.execSQL(createTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Remove old table
        String dropTableSQL = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);
        // Every stored notification is lost here, so pending alarms are no longer rescheduled
        // after an upgrade.
        db.execSQL(dropTableSQL);
        onCreate(db);
    }

    public boolean AddNotification(
            String channelId,
            long fireTime,
            int notificationId,
            String title,
            String content,
            int rarity) {

        // Check if such notification exist
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches on notification id, not on the primary key. An id can therefore have at most one
        // row through this method.
        String existingQuery = String.format(
                "SELECT * FROM %s WHERE %s = ?",
                TABLE_NAME,
                NOTIFICATION_ID);

        // Exec query
        Cursor existingEntries = db.rawQuery(existingQuery, new String[]{String.valueOf(notificationId)});
        int existingCount = existingEntries.getCount();
        existingEntries.close();
        // If the id already has a row, nothing is written and true is returned. The old fire time,
        // title, content and rarity stay as they were, even when the notification is scheduled
        // again with new values.
        if (existingCount == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CHANNEL_ID, channelId);
            contentValues.put(FIRE_TIME, fireTime);
            contentValues.put(NOTIFICATION_ID, notificationId);
            contentValues.put(TITLE, title);
            contentValues.put(CONTENT, content);
            contentValues.put(RARITY, rarity);

            SQLiteDatabase writableDatabase = this.getWritableDatabase();

            // insert returns -1 when the row could not be written; that is reported as false.
            if (writableDatabase.insert(TABLE_NAME, null, contentValues) != -1) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    public void RemoveNotificationInfo(int notificationId)
    {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Deletes every row with this notification id. An id with no row is a no-op.
        sqLiteDatabase.delete(
                TABLE_NAME,
                String.format("%s = ?",
                        NOTIFICATION_ID), new String[] {String.valueOf(notificationId)});
        // Closes the shared connection; the next getReadableDatabase or getWritableDatabase call
        // reopens it.
        sqLiteDatabase.close();
    }

    public List<NotificationInfo> GetAllNotifications() {
        // Creates a empty list to-be filled with current notifications table rows.
        List<NotificationInfo> notificationInfoList = new ArrayList<NotificationInfo>();

        // Gather all notifications
        SQLiteDatabase db = this.getReadableDatabase();
        String query = String.format("SELECT * FROM %s", TABLE_NAME);
        final Cursor cursor = db.rawQuery(query, null);

        // Moves through the rows by position. An empty table gives an empty list.
        for (int i = 0; i < cursor.getCount(); i++) {
            // Go to the data at row position i
            cursor.moveToPosition(i);

            // Get current notification info from the database
            String channelID = cursor.getString(1);
            // Stored wall-clock time minus now gives the time still left. For example, a row
            // stored at now+60000 and read 10000 ms later gives 50000. Fire times already past
            // give a negative delay.
            long delay = cursor.getLong(2) - (new Date()).getTime();    // Get current milliseconds

            int notificationID = cursor.getInt(3);
            String title = cursor.getString(4);
            String content = cursor.getString(5);
            int rarity = cursor.getInt(6);

            // Create new notification info object
            NotificationInfo notificationInfo = new NotificationInfo(channelID, delay, notificationID, title, content, rarity);

            // Add created notification info in to a local list
            notificationInfoList.add(notificationInfo);
        }

        // Close cursor and sqliteDb
        cursor.close();
        db.close();

        // Return list
        return notificationInfoList;
    }
}
