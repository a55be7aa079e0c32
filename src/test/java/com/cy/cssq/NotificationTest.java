/*
 * Schedules notifications through the activity, reads the AlarmManager and NotificationManager
 * shadows, and fires alarms by hand. The main looper is idled after each firing so the broadcast
 * reaches its receiver and the notification is posted.
 */
package com.cy.cssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications through AlarmManager and the manifest's receiver. */
public class NotificationTest extends MainActivityHarness {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Every argument but id and title is fixed. alarmPostsTheNotification checks the 60000 ms
	 * delay, the colour, and that the sound and vibrate defaults are set.
	 */
	private void set(int id, String title) {
		activity.SetNotification(id, 60000, title, "Your energy is full", "Energy", 1, 1, 0,
				"no_such_icon", "app_icon", 0xFF2E7D32, 1, MainActivity.class.getName());
	}

	private void fire(int id) {
		// An alarm belongs to a notification when its PendingIntent's request code equals the
		// notification id.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
			if (shadowOf(alarm.operation).getRequestCode() == id)
				alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmPostsTheNotification() throws Exception {
		long now = System.currentTimeMillis();
		set(7, "Energy");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The 10 s window leaves room for the time spent between reading now and scheduling.
		assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime < now + 70000);
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = notifications().getNotification(7);
		assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0xFF2E7D32, shown.color);
		// DEFAULT_SOUND | DEFAULT_VIBRATE is 1 | 2 = 3.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, shown.defaults);
		assertEquals(MainActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void repeatingNotificationRepeatsEveryInterval() {
		activity.SetRepeatingNotification(8, 1000, "Daily", "Come back", "Daily", 86400000L, 0, 0, 0,
				"app_icon", "app_icon", 0, MainActivity.class.getName());
		// 86400000 ms is one day.
		assertEquals(86400000L, alarms().getNextScheduledAlarm().interval);
	}

	@Test
	public void cancelAndCancelAllLeaveNothing() {
		set(1, "One");
		set(2, "Two");
		set(3, "Three");
		fire(1);
		fire(2);
		activity.CancelNotification(1);
		activity.CancelNotification(3);
		// Only notification 2 is left: 1 fired and was then cancelled, 3 was cancelled before
		// firing, and no alarm stays scheduled.
		assertEquals(null, notifications().getNotification(1));
		assertEquals(1, notifications().size());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		set(4, "Four");
		// CancelAll must clear both alarm 4 and the notification posted for 2.
		activity.CancelAll();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(notifications().getAllNotifications().isEmpty());
	}
}
