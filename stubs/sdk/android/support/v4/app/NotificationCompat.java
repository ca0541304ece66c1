// Stand-in for the support library's NotificationCompat (outside SDK), over Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder m_Builder;

		public Builder(Context context)
		{
			m_Builder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title)
		{
			m_Builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			m_Builder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence ticker)
		{
			m_Builder.setTicker(ticker);
			return this;
		}

		public Builder setWhen(long when)
		{
			m_Builder.setWhen(when);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			m_Builder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			m_Builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setSmallIcon(int icon)
		{
			m_Builder.setSmallIcon(icon);
			return this;
		}

		public Builder setColor(int color)
		{
			// Unlike the support library, which skips colour below API 21, this calls
			// Notification.Builder.setColor directly on every API level.
			m_Builder.setColor(color);
			return this;
		}

		public Notification build()
		{
			return m_Builder.build();
		}
	}
}
