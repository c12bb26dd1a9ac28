package com.dravaren.customnotificationsmanager;

/**
 * NotificationInfo
 * A class holding the data used to schedule a notification in CustomNotification.
 */
public class NotificationInfo {
    private String channelID;
    private long delay;
    private int notificationID;
    private String title;
    private String content;
    private int rarity;

    /**
     * Recreates notification from database.
     *
     * @param channelID
     * @param delay milliseconds until the notification fires
     * @param notificationID
     * @param title
     * @param content
     */
    public NotificationInfo(String channelID, long delay, int notificationID, String title, String content, int rarity)
    {
        // The delay is relative to the moment this object was built, so it grows stale the longer
        // it is held before scheduling.
        this.channelID = channelID;
        this.delay = delay;
        this.notificationID = notificationID;
        this.title = title;
        this.content = content;
        this.rarity = rarity;
    }

    public String getChannelID() {
        return channelID;
    }

    public long getDelay() {
        return delay;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getRarity() {
        return rarity;
    }
}
