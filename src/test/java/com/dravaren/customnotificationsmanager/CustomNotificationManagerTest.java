/*
 * Robolectric tests of CustomNotificationManager, run against the application context of a started
 * VillageActivity. They cover channel creation and importance, the layout a rarity picks for an
 * immediate push, and scheduling through the AlarmManager shadow. They also cover the stored row
 * that goes away once NotificationPublisher fires, cancelling and clearing, and re-arming from
 * stored rows on boot. The helpers count stored rows through NotificationDatabaseManager, read the
 * id an alarm's intent carries, and inflate a notification's RemoteViews to check its layout and
 * text.
 */
package com.dravaren.customnotificationsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.dravaren.village.gp.f2p.VillageActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationManagerTest
{
	private Context context;
	private NotificationManager notificationManager;
	private ShadowAlarmManager alarms;
	private CustomNotificationManager manager;

	@Before
	public void start()
	{
		// The activity is set up first so the tests use the same application context that the
		// app's manager, database and broadcasts run in.
		context = Robolectric.buildActivity(VillageActivity.class).setup().get().getApplicationContext();
		notificationManager = context.getSystemService(NotificationManager.class);
		alarms = shadowOf(context.getSystemService(AlarmManager.class));
	}

	private int storedRows()
	{
		// Counts the rows still stored for scheduled notifications.
		return new NotificationDatabaseManager(context).GetAllNotifications().size();
	}

	private int alarmId(ShadowAlarmManager.ScheduledAlarm alarm)
	{
		// Reads the notification id from the intent inside the alarm's PendingIntent; -1 means the
		// extra is absent.
		return shadowOf(alarm.operation).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, -1);
	}

	private void assertShows(Notification notification, int layout, String title, String content)
	{
		assertEquals(layout, notification.contentView.getLayoutId());
		// Inflating the RemoteViews into a throwaway parent lets the test read the text actually
		// shown, not just the layout id.
		View shown = notification.contentView.apply(context, new FrameLayout(context));
		assertEquals(title, ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals(content, ((TextView) shown.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void channelsAreCreatedAndTheirImportanceIsSetClampedAndRead()
	{
		// The name and description come from the arguments; IMPORTANCE_MAX is asked for, but the
		// channel reads back as HIGH.
		new CustomNotificationManager(context, "Village news", "News of the village", NotificationManager.IMPORTANCE_MAX);
		NotificationChannel channel = notificationManager.getNotificationChannel("DefaultChannel");
		assertEquals("Village news", channel.getName().toString());
		assertEquals("News of the village", channel.getDescription());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

		// The boolean constructor rewrites the same DefaultChannel id with its built-in name and
		// description.
		manager = new CustomNotificationManager(context, true);
		channel = notificationManager.getNotificationChannel("DefaultChannel");
		assertEquals("Default Village channel", channel.getName().toString());
		assertEquals("Default notification channel for Village.", channel.getDescription());
		manager.SetDefaultChannelImportance(NotificationManager.IMPORTANCE_MIN);
		assertEquals(NotificationManager.IMPORTANCE_MIN, manager.GetDefaultChannelImportance());

		// A custom channel created at LOW reads back as LOW; raising it to MAX again reads back as
		// HIGH.
		manager.CreateChannel("Offers", "Offers", "Shop offers", NotificationManager.IMPORTANCE_LOW);
		assertEquals(NotificationManager.IMPORTANCE_LOW, manager.GetChannelImportance("Offers", -1));
		manager.SetChannelImportance("Offers", NotificationManager.IMPORTANCE_MAX);
		assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.GetChannelImportance("Offers", -1));
		// An unknown channel id returns the caller's fallback, here -7.
		assertEquals(-7, manager.GetChannelImportance("Unknown", -7));
	}

	@Test
	public void pushShowsTheLayoutThatTheRarityPicks()
	{
		manager = new CustomNotificationManager(context, true);
		// The push goes to DefaultChannel with the small_icon drawable, and Rare picks the rare
		// layout.
		manager.PushLocalNotification(5, "Harvest", "Crops are ready", NotificationRarity.Rare);
		Notification notification = shadowOf(notificationManager).getNotification(5);
		assertEquals("DefaultChannel", notification.getChannelId());
		assertEquals(R.drawable.small_icon, notification.getSmallIcon().getResId());
		assertShows(notification, R.layout.rare, "Harvest", "Crops are ready");

		manager.PushLocalNotification(6, "Market", "Prices fell", NotificationRarity.Uncommon);
		assertShows(shadowOf(notificationManager).getNotification(6), R.layout.uncommon, "Market", "Prices fell");
		// The int overload with 9 shows the common layout.
		manager.PushLocalNotification(7, "Gift", "A gift came", 9);
		assertShows(shadowOf(notificationManager).getNotification(7), R.layout.common, "Gift", "A gift came");
	}

	@Test
	public void scheduledNotificationFiresThroughThePublisherAndLeavesNoRow()
	{
		manager = new CustomNotificationManager(context, true);
		manager.UseExactAlarms = true;
		// Robolectric's clock stands still unless advanced, so now plus 60000 matches the trigger
		// time exactly.
		long now = SystemClock.elapsedRealtime();
		manager.ScheduleLocalNotification(60000, 3, "Dragon", "A dragon was seen", NotificationRarity.Epic);
		// Scheduling the same id twice leaves one row and one alarm.
		manager.ScheduleLocalNotification(60000, 3, "Dragon", "A dragon was seen", NotificationRarity.Epic);
		assertEquals(1, storedRows());
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm is an elapsed-realtime wakeup 60000 ms ahead, and UseExactAlarms gives it an
		// exact window.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(now + 60000, alarm.triggerAtTime);
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());

		// The fired intent reaches NotificationPublisher once the main looper idles. It then posts
		// id 3 with the epic layout and leaves no stored row.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(shadowOf(notificationManager).getNotification(3), R.layout.epic, "Dragon", "A dragon was seen");
		assertEquals(0, storedRows());

		manager.UseExactAlarms = false;
		// With exact alarms off, the overload without a rarity gets a heuristic window.
		manager.ScheduleLocalNotification(1000, 4, "Rain", "It rains");
		assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarms.peekNextScheduledAlarm().getWindowLengthMs());
	}

	@Test
	public void cancelRemovesAlarmsAndClearRemovesPostedNotifications()
	{
		manager = new CustomNotificationManager(context, true);
		manager.ScheduleLocalNotification(60000, 1, "One", "First");
		manager.ScheduleLocalNotification(90000, 2, "Two", "Second");
		// An unknown id removes nothing.
		manager.CancelLocalNotification(99);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// A separate manager built with false cancels id 1, so cancelling does not depend on the
		// instance that scheduled it; alarm 2 and one row remain.
		new CustomNotificationManager(context, false).CancelLocalNotification(1);
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals(2, alarmId(left.get(0)));
		assertEquals(1, storedRows());

		// Cancelling all removes every alarm and every row.
		manager.CancelAllLocalNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, storedRows());

		manager.PushLocalNotification(8, "Now", "At once", NotificationRarity.Common);
		assertEquals(1, shadowOf(notificationManager).size());
		// Clearing affects notifications already posted, which cancelling does not touch.
		manager.ClearAllLocalNotyfication();
		assertEquals(0, shadowOf(notificationManager).size());
	}

	@Test
	public void bootReArmsEveryStoredNotificationButTheCancelledOne()
	{
		manager = new CustomNotificationManager(context, true);
		manager.ScheduleLocalNotification(60000, 1, "One", "First");
		manager.ScheduleLocalNotification(90000, 2, "Two", "Second");
		manager.ScheduleLocalNotification(120000, 3, "Three", "Third");
		// Id 2 loses its row here, so nothing re-arms it after the reboot.
		manager.CancelLocalNotification(2);
		// A reboot loses every alarm
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			// Cancelling through the real AlarmManager empties the shadow's list.
			context.getSystemService(AlarmManager.class).cancel(alarm.operation);
		}

		// The boot broadcast re-arms from stored rows once the main looper idles, leaving alarms
		// for ids 1 and 3.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowAlarmManager.ScheduledAlarm> rearmed = alarms.getScheduledAlarms();
		assertEquals(2, rearmed.size());
		assertEquals(1, alarmId(rearmed.get(0)));
		assertEquals(3, alarmId(rearmed.get(1)));
	}
}
