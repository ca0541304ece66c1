/*
 * Checks the notification interface of the game activity: alarms for local notifications and the
 * notification each one posts, delivery of the push registration token, handling of incoming push
 * messages, and the push cache kept in a file. start sets callback ids 1 and 2; token deliveries
 * go to the first id set and push messages to the second, and tests count them with
 * Engine.callbacks. Posted notifications are read from the shadow NotificationManager.
 */
package com.lanlerel.googleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.googleplayservices.notification.GcmMessageListenerService;
import com.lanlerel.googleplayservices.notification.GcmRegistrationService;
import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.common.notification.CacheEntry;
import com.lanlerel.platformlib.interfaces.NotificationInterface;

import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private NotificationInterface notifications;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
		activity = controller.get();
		notifications = (NotificationInterface) Java.getInterface("NotificationInterface");
		notifications.setCallbacks(1, 2);
		Engine.clear();
	}

	private List<Notification> shown()
	{
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String startedFromId(Notification notification)
	{
		// The pl_notif_id extra of the intent inside the notification's content PendingIntent,
		// which is the id the app is opened with.
		return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("pl_notif_id");
	}

	@Test
	public void localNotificationFiresAtItsTimeAndOpensTheAppWithItsId() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		// Delays are in seconds: 60 becomes an alarm near now + 60000 ms, with 1000 ms allowed for
		// time passing.
		notifications.create(7, "Come back", "Your town needs you", 60);
		notifications.create(8, "", "Gone", 30);
		notifications.create(9, "", "Later", 120);
		// Cancelling 8 removes its alarm, leaving those of 7 at 60 s and 9 at 120 s, and 7 comes
		// out first.
		notifications.cancel(8);
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, first.type);
		assertEquals(now + 60000, first.triggerAtTime, 1000);

		first.operation.send();
		ShadowLooper.idleMainLooper();
		Notification notification = shown().get(0);
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your town needs you", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
		assertEquals("7", startedFromId(notification));

		alarms.getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		notification = shown().get(0);
		// Notification 9 was created with an empty title, which is shown as Game.
		assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("9", startedFromId(notification));
	}

	@Test
	public void tokenReachesTheCallbackBeforeOrAfterSetCallbacks() throws Exception
	{
		// Registration starts with the callbacks off; the loop keeps setting id 3 until the token
		// arrives there, covering a token that came before setCallbacks.
		notifications.setCallbacks(-1, -1);
		Robolectric.buildService(GcmRegistrationService.class).create().startCommand(0, 1);
		for (int i = 0; i < 250 && Engine.callbacks(3).isEmpty(); i++)
		{
			notifications.setCallbacks(3, 2);
			Thread.sleep(20);
		}
		String token = (String) Engine.callbacks(3).get(0).arg(2);

		notifications.setCallbacks(4, 2);
		Robolectric.buildService(GcmRegistrationService.class).create().startCommand(0, 1);
		// Two calls must reach id 4, the second carrying the same token as before.
		for (int i = 0; i < 250 && Engine.callbacks(4).size() < 2; i++)
		{
			Thread.sleep(20);
		}
		assertEquals("callback 4 0 " + token, Engine.callbacks(4).get(1).toString());
	}

	private void push(String id, String disposable)
	{
		// Builds a message with the id under i, the disposable flag under d and a payload under p,
		// and runs it through the listener service.
		Intent message = new Intent().putExtra("i", id).putExtra("notification_title", "Title " + id).putExtra("notification_message", "Text")
				.putExtra("p", "payload " + id).putExtra("d", disposable);
		Robolectric.buildService(GcmMessageListenerService.class, message).create().startCommand(0, 1);
	}

	@Test
	public void pushIsCachedAndShownOnceAndDisposableOnlyInTheBackground()
	{
		// In the foreground a repeated id reaches the callback, the shown list and the cache once,
		// and disposable b reaches none of them.
		push("a", "0");
		push("a", "0");
		push("b", "1");
		assertEquals(1, Engine.callbacks(2).size());
		assertEquals(1, shown().size());
		CacheEntry[] cache = notifications.loadCache();
		assertEquals(1, cache.length);
		assertEquals("payload a", cache[0].m_Payload);

		// After a restart disposable c is still dropped in the foreground; once paused, disposable
		// d is shown.
		controller.pause().stop().restart().start().resume();
		push("c", "1");
		assertEquals(1, Engine.callbacks(2).size());
		controller.pause();
		push("d", "1");
		assertEquals("Title d", shown().get(0).extras.getString(Notification.EXTRA_TITLE));

		// Disabling notifications still passes a non-disposable push to the callback, making two.
		notifications.setEnabled(false);
		push("e", "0");
		assertEquals(2, Engine.callbacks(2).size());
	}

	@Test
	public void startedFromIdComesFromTheLaunchOrANewIntent()
	{
		Intent tapped = new Intent(activity, GameActivity.class).putExtra("pl_notif_id", "7");
		ActivityController<GameActivity> launched = Robolectric.buildActivity(GameActivity.class, tapped).create();
		assertEquals("7", notifications(launched).getStartedFromId());
		launched.newIntent(new Intent().putExtra("pl_notif_id", "9"));
		assertEquals("9", notifications(launched).getStartedFromId());
	}

	private static NotificationInterface notifications(ActivityController<GameActivity> controller)
	{
		// Reads the interface from the given activity itself rather than through the Java lookup.
		return (NotificationInterface) controller.get().getInterface("NotificationInterface");
	}

	@Test
	public void cacheIsKeptAcrossARestartAndMissingLoadsEmpty()
	{
		notifications.saveCache(new CacheEntry[] { new CacheEntry("x", "data") });
		NotificationInterface restarted = notifications(Robolectric.buildActivity(GameActivity.class).create());
		assertEquals("data", restarted.loadCache()[0].m_Payload);
		// Without the .pushCache file loadCache gives an empty array, and a launch without the
		// extra has no started-from id.
		activity.deleteFile(".pushCache");
		assertEquals(0, restarted.loadCache().length);
		assertNull(restarted.getStartedFromId());
	}
}
