package com.dravaren.customnotificationsmanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the platform notification, alarm and channel services plus a SQLite store so scheduled
 * notifications can be re-armed after the alarm list is lost. Instances are cheap; each broadcast
 * receiver builds its own.
 */
public class CustomNotificationManager {
    private static final String DEFAULT_CHANNEL_ID = "DefaultChannel";

    // Internal data
    private Context context = null;
    /**
     * Set only on API 26 and later; on older versions it stays null and every channel method
     * checks the version before touching it.
     */
    private NotificationManager   notificationManager = null;
    private NotificationManagerCompat compatNotificationManager = null;
    /**
     * Stays -1 until a default channel is created; legacy priority mapping then falls to the
     * default case.
     */
    private int defaultNotificationImportance = -1;
    private NotificationChannel defaultChannel = null;
    private AlarmManager          alarmManager = null;
    /**
     * In-memory only, so a new instance (such as one made by a receiver) starts empty; it cancels
     * alarms armed by another instance through their PendingIntent.
     */
    private List<IntentInfo> intentInfoList = new ArrayList<IntentInfo>();

    // Settings
    public boolean CalculateDelayFromSystemClock = true;
    /**
     * When false, alarms use set(), which the system may batch and deliver late.
     */
    public boolean UseExactAlarms = false;

    // Database
    private NotificationDatabaseManager databaseManager = null;

    /**
     * Blocks construction without a context, since every other member depends on one.
     */
    private CustomNotificationManager() {}
    public CustomNotificationManager(Context context, String channelName, String channelDescription, int importance) // Create here a default channel
    {
        // Must run before channel creation, which needs notificationManager on API 26 and later.
        Initialize(context);

        // Create default channel
        CreateDefaultChannel(channelName, channelDescription, importance);
    }

    /**
     * Creates the manager, optionally with a default channel named after the application.
     * @param context
     * @param createDefaultChannel
     */
    public CustomNotificationManager(Context context, boolean createDefaultChannel)
    {
        Initialize(context);

        // Receivers pass false so that firing or rescheduling never recreates or renames the
        // default channel.
        if (createDefaultChannel)
        {
            // Get default channel name and description
            String appName = context.getApplicationInfo()
                    .loadLabel(
                        context.getPackageManager())
                    .toString();

            // Set the default channel values
            String channelName = String.format(
                    "Default %s channel",
                    appName);
            String channelDescription = String.format(
                    "Default notification channel for %s.",
                    appName);

            // only for >= API 26
            CreateDefaultChannel(
                    channelName,
                    channelDescription,
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    /**
     * Initialize the manager.
     * @param context - the context of the application.
     */
    public void Initialize(Context context)
    {
        // A null context leaves every service reference null, and later push or schedule calls
        // will throw.
        if (context != null)
        {
            Log.i("Initialization", String.format("Context type of %s received.", context.getClass().getName()));
            this.context = context;

            // Get notification manager if current API level allows to
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.i("Initialization", "Running on Oreo or later version of Android OS.");
                notificationManager = context.getSystemService(NotificationManager.class);
            }

            // Get notification manager compat
            compatNotificationManager = NotificationManagerCompat.from(context);

            // Get alarm manager
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Get database manager
            databaseManager = new NotificationDatabaseManager(context);
        }
    }

    /**
     * Creates a default notification channel.
     *
     * @param name
     * @param description
     * @param importance
     */
    public void CreateDefaultChannel(String name, String description, int importance)
    {
        Log.i("Initialization", "Default channel creation.");
        // set importance
        defaultNotificationImportance = ValidateImportanceLevel(importance);

        // create default channel
        defaultChannel = CreateChannel(
                DEFAULT_CHANNEL_ID,
                name,
                description,
                defaultNotificationImportance);
    }

    /**
     * Creates new channel and adds it to the NotificationManagers list of channels.
     *
     * @param id
     * @param name
     * @param description
     * @param importance
     * @return NotificationChanel on Android v> 8.0 or null otherwise
     */
    public NotificationChannel CreateChannel(
            String id,
            String name,
            String description,
            int importance)
    {
        // Channels exist only from API 26; older versions rely on the per-notification priority
        // set in AddLegacyPriority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create channel
            NotificationChannel notificationChannel = new NotificationChannel(
                    id,
                    name,
                    importance);

            // set description
            notificationChannel.setDescription(description);

            // register channel
            notificationManager.createNotificationChannel(notificationChannel);

            // log info
            Log.i("Channel management",
                    String.format(
                            "Channel id of %s with name (%s) and description (%s) created.",
                            id,
                            name,
                            description));

            // return channel
            return notificationChannel;
        }
        else {
            return null;
        }
    }

    /**
     * Set default channel importance level.
     *
     * @param importance
     */
    public void SetDefaultChannelImportance(int importance)
    {
        // The cached value is updated even when the channel does not exist or the API is below 26,
        // so legacy priority still follows it.
        defaultNotificationImportance = ValidateImportanceLevel(importance);
        SetChannelImportance(DEFAULT_CHANNEL_ID, defaultNotificationImportance);
    }

    /**
     * Set channel importance.
     *
     * @param channelID
     * @param importance
     */
    public void SetChannelImportance(String channelID, int importance)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelID);

            if (channel != null)
            {
                // Re-registering an existing channel with a changed importance may be ignored by
                // the system once the user has seen the channel.
                channel.setImportance(ValidateImportanceLevel(importance));
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Returns default channel importance.
     */
    public int GetDefaultChannelImportance()
    {
        // Falls back to the cached value on API levels below 26, where no channel can be read.
        return GetChannelImportance(DEFAULT_CHANNEL_ID, defaultNotificationImportance);
    }

    /**
     * Returns the channel importance level, or the given default when it can't be read from the channel.
     *
     * @param channelID
     * @param defaultImportance
     * @return
     */
    public int GetChannelImportance(String channelID, int defaultImportance)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notificationManager != null ) {
                NotificationChannel channel = notificationManager.getNotificationChannel(channelID);
                if (channel != null) {
                    return channel.getImportance();
                } else {
                    Log.i("Notification build", "Reference to NotificationChannel is null");
                }
            } else {
                Log.i("Notification build", "Reference to NotificationManager is null");
            }
        }

        return defaultImportance;
    }

    /**
     * Pushes a local notification on the default channel.
     *
     * @param id - the id of the notification to be pushed. If notification with this id already exist it will be overridden otherwise new notification will be created.
     * @param title - the title of the notification
     * @param content - content of the notification
     */
    public void PushLocalNotification(int id, String title, String content, int rarity)
    {
        PushLocalNotification(DEFAULT_CHANNEL_ID, id, title, content, rarity);
    }

    /**
     * Pushes a local notification.
     *
     * @param channelID
     * @param id
     * @param title
     * @param content
     */
    public void PushLocalNotification(String channelID, int id, String title, String content, int rarity)
    {
        // Fire notification
        PushLocalNotification(
                id,
                BuildNotification(
                        context,
                        channelID,
                        title,
                        content,
                        rarity));
    }

    /**
     * Pushes a local notification.
     *
     * @param notificationID
     * @param notification
     */
    public void PushLocalNotification(int notificationID, Notification notification)
    {
        // Remove notification from database
        databaseManager.RemoveNotificationInfo(notificationID);

        // Fire notification
        compatNotificationManager.notify(notificationID, notification);
    }

    /**
     *
     * @param time in milliseconds from now in which fire the notification
     * @param id id of the notification
     * @param title title of the notification
     * @param content content of the notification
     */
    public void ScheduleLocalNotification(long time, int id, String title, String content)
    {
        // Uses the Common rarity, so the common layout is shown.
        ScheduleLocalNotification(DEFAULT_CHANNEL_ID, time, id, title, content, NotificationRarity.Common);
    }

    /**
     *
     * @param delay in milliseconds from now in which fire the notification
     * @param id id of the notification
     * @param title title of the notification
     * @param content content of the notification
     * @param rarity rarity of the notification
     */
    public void ScheduleLocalNotification(long delay, int id, String title, String content, int rarity)
    {
        ScheduleLocalNotification(DEFAULT_CHANNEL_ID, delay, id, title, content, rarity);
    }

    /**
     *
     * @param notification
     */
    public void ScheduleLocalNotification(NotificationInfo notification)
    {
        ScheduleLocalNotification(
                notification.getChannelID(),
                notification.getDelay(),
                notification.getNotificationID(),
                notification.getTitle(),
                notification.getContent(),
                notification.getRarity());
    }

    /**
     *
     * @param channelID id of the channel creator. If the channel is not created before scheduling no notification to the created channel will be published.
     * @param delay in milliseconds after which the notification should be delivered.
     * @param id notification id. if you want to have multiple notification with the same content but different id - you should provide a different id for each notification.
     * @param title title of the notification
     * @param content content of the notification
     * @param rarity rarity of the notification
     */
    public void ScheduleLocalNotification(String channelID, long delay, int id, String title, String content, int rarity)
    {
        // Get pending intent
        PendingIntent pendingIntent = GetNotificationPendingIntent(
                id,
                title,
                BuildNotification(
                    context,
                    channelID,
                    title,
                    content,
                    rarity),
                context);

        // Calculate alarm time
        long time = CalculateAlarmTime(delay);

        // Create intent info
        IntentInfo intentInfo = new IntentInfo(id, pendingIntent);
        // Every call appends, so scheduling the same id twice leaves two entries; cancelling
        // removes only the first match.
        intentInfoList.add(intentInfo);

        // Setup alarm
        SetAlarm(pendingIntent, time);

        // Add to database
        long timeLeft = time - SystemClock.elapsedRealtime();
        databaseManager.AddNotification(channelID, DateUtils.GetAlarmTriggerDate(timeLeft).getTime(), id, title, content, rarity);

        // Log new scheduled notification to
        String fireDate = DateUtils.GetAlarmTriggerTimeString(timeLeft);
        // The database stores wall-clock time while the alarm uses elapsed realtime; both derive
        // from the time left until the alarm, e.g. delay 60000 gives now+60000 in each clock.
        Log.i("Notification scheduling",
                String.format(
                        "Notification \"%s\" of id %d scheduled on channel %s with delay of %d milliseconds. Notification will fire at: %s",
                        title,
                        id,
                        channelID,
                        delay,
                        fireDate));
    }

    /**
     *
     * @param id
     * @param notification
     * @param context
     * @return
     */
    private static PendingIntent GetNotificationPendingIntent(
            int id,
            String title,
            Notification notification,
            Context context)
    {
        // Get intent
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // The id doubles as the PendingIntent request code, so one id maps to one alarm and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier schedule.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // Wrap intent in a broadcast pending intent
        return PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reschedule all stored locally notification.
     * To be used after device reboot.
     */
    public void RescheduleAllLocalNotification()
    {
        // Get data from database
        List<NotificationInfo> notificationInfoList = databaseManager.GetAllNotifications();

        // Schedule notifications
        for (NotificationInfo notificationInfo : notificationInfoList)
        {
            // Delays read back from the database can be negative for times already passed, so such
            // alarms fire immediately.
            ScheduleLocalNotification(notificationInfo);
        }
    }

    /**
     * Calculates alarm time.
     * @param delay
     * @return
     */
    private long CalculateAlarmTime(long delay)
    {
        // Calculate alarm time
        long time = 0;

        // When false, delay is treated as an absolute elapsed-realtime timestamp rather than an
        // offset.
        if (CalculateDelayFromSystemClock) {
            time = SystemClock.elapsedRealtime() + delay;
        } else {
            time = delay;
        }

        // Return calculated time
        return time;
    }

    /**
     * Sets the alarm.
     * @param pendingIntent
     * @param time
     */
    private void SetAlarm(PendingIntent pendingIntent, long time)
    {
        // Setup alarm
        if (UseExactAlarms) {
            // Both branches use ELAPSED_REALTIME_WAKEUP, which matches the
            // SystemClock.elapsedRealtime base used in CalculateAlarmTime.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        }
    }

    /**
     *
     * @param id notification id to be canceled
     */
    public void CancelLocalNotification(int id)
    {
        // Get notification info
        IntentInfo intentInfo = null;

        // Alarms scheduled by this instance are found in the list; one armed by another instance
        // is found through its PendingIntent, and an id with no alarm leaves intentInfo null.
        for (IntentInfo val : intentInfoList)
        {
            if (val.NotificationId == id)
            {
                intentInfo = val;
                break;
            }
        }
        if (intentInfo == null)
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, NotificationPublisher.class), PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null)
            {
                intentInfo = new IntentInfo(id, pendingIntent);
            }
        }

        // Remove it from the database, so it is not rescheduled after a reboot
        databaseManager.RemoveNotificationInfo(id);

        // Remove it from the list
        intentInfoList.remove(intentInfo);

        // Cancel notification
        CancelLocalNotification(intentInfo);
    }

    /**
     *
     * @param intentInfo information pending local notification
     */
    private void CancelLocalNotification(IntentInfo intentInfo)
    {
        // Check if such notification exist
        if (intentInfo != null)
        {
            // Cancel the scheduled alarm
            alarmManager.cancel(intentInfo.PendingIntent);

            // Log info to console
            Log.i("Notification scheduling",
                    String.format(
                            "Notification of id %d removed form schedule.",
                            intentInfo.NotificationId));
        }
    }

    /**
     * Cancel all notifications from alarm manager
     */
    public void CancelAllLocalNotifications()
    {
        Log.i("Notification scheduling", "Canceling of all notifications!");
        // Stored rows also cover alarms armed by other instances; each is cancelled and removed
        for (NotificationInfo notificationInfo : databaseManager.GetAllNotifications())
        {
            CancelLocalNotification(notificationInfo.getNotificationID());
        }
        for (IntentInfo val : intentInfoList)
        {
            // Cancel notification
            CancelLocalNotification(val);
        }

        // Clear cached data
        intentInfoList.clear();
    }

    /**
     * Maps channel importance to builder priority because versions below 26 have no channels: LOW
     * to PRIORITY_LOW, HIGH to PRIORITY_MAX, anything else to PRIORITY_DEFAULT.
     */
    private void AddLegacyPriority(NotificationCompat.Builder builder, int importance)
    {
        // Set priority level on versions below API < 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            int priority;

            // Switch priority level
            switch (importance)
            {
                case NotificationManager.IMPORTANCE_LOW:
                {
                    priority = NotificationCompat.PRIORITY_LOW;
                }
                break;
                case NotificationManager.IMPORTANCE_HIGH:
                {
                    priority = NotificationCompat.PRIORITY_MAX;
                }
                break;
                default:
                {
                    priority = NotificationCompat.PRIORITY_DEFAULT;
                }
                break;
            }

            builder.setPriority(priority);
        }
    }

    /**
     * Build a custom notification.
     *
     * @param context
     * @param channelID
     * @param title
     * @param content
     * @return
     */
    public Notification BuildNotification(Context context, String channelID, String title, String content, int rarity)
    {
        // Open remote view with custom layout
        RemoteViews contentView = SetupRemoteViews(context, title, content, rarity);

        // Get pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                GetOpenAppIntentFromContext(context),
                0);

        // Get notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);

        // Set notification icon and title
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Lollipop and later want a separate small icon for the status bar.
            builder.setSmallIcon(R.drawable.small_icon);
        }
        else
        {
            builder.setSmallIcon(R.drawable.app_icon);
        }

        // Set content
        builder.setCustomContentView(contentView);
        builder.setContentIntent(pendingIntent);

        // Set compatible priority level
        AddLegacyPriority(builder, GetDefaultChannelImportance());

        // Return notification
        return builder.build();
    }

    /**
     * Returns the launcher activity intent, or null when the package has none.
     */
    private Intent GetOpenAppIntentFromContext(Context context)
    {
        // Apps package name
        String packageName = context.getPackageName();

        // Create intent to open launcher activity through package manager
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    private RemoteViews SetupRemoteViews(Context context, String title, String content, int rarity)
    {
        RemoteViews contentView;
        // Unknown rarity values fall back to the common layout.
        switch (rarity) {
            case NotificationRarity.Common:
                contentView = new RemoteViews(context.getPackageName(), R.layout.common);
                break;
            case NotificationRarity.Uncommon:
                contentView = new RemoteViews(context.getPackageName(), R.layout.uncommon);
                break;
            case NotificationRarity.Rare:
                contentView = new RemoteViews(context.getPackageName(), R.layout.rare);
                break;
            case NotificationRarity.Epic:
                contentView = new RemoteViews(context.getPackageName(), R.layout.epic);
                break;
            default:
                contentView = new RemoteViews(context.getPackageName(), R.layout.common);
                break;
        }

        // Set content text
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.content, content);

        return contentView;
    }

    public void ClearAllLocalNotyfication()
    {
        compatNotificationManager.cancelAll();
    }

    /**
     * Clamps only from above; values below the platform range pass through unchanged.
     */
    private int ValidateImportanceLevel(int level)
    {
        if (level >= NotificationManager.IMPORTANCE_HIGH)
        {
            return NotificationManager.IMPORTANCE_HIGH;
        }

        return level;
    }
}
