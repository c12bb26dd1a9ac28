// Stand-in for androidx.core's NotificationManagerCompat, which no reachable registry serves: the
// members that the project calls, handed on to the framework's NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat
{
	private final NotificationManager notificationManager;

	private NotificationManagerCompat(Context context)
	{
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotificationManagerCompat from(Context context)
	{
		return new NotificationManagerCompat(context);
	}

	public void notify(int id, Notification notification)
	{
		notificationManager.notify(id, notification);
	}

	public void cancelAll()
	{
		notificationManager.cancelAll();
	}
}
