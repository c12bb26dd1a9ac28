// Stand-in for androidx.core's NotificationCompat, which no reachable registry serves: the members
// that the project calls, handed on to the framework's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationCompat
{
	public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;
	public static final int PRIORITY_LOW = Notification.PRIORITY_LOW;
	public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

	public static class Builder
	{
		private final Notification.Builder builder;

		public Builder(Context context, String channelId)
		{
			builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? new Notification.Builder(context, channelId)
					: new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon)
		{
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setCustomContentView(RemoteViews contentView)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder.setCustomContentView(contentView);
			} else {
				builder.setContent(contentView);
			}
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setPriority(int priority)
		{
			builder.setPriority(priority);
			return this;
		}

		public Notification build()
		{
			return builder.build();
		}
	}
}
