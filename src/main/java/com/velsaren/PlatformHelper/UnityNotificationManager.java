/*
 * Schedules local notifications for a Unity game. SetNotification and SetRepeatingNotification
 * pack every display option into the extras of a broadcast intent aimed at this receiver and hand
 * it to AlarmManager; when the alarm fires, onReceive rebuilds the notification from those extras
 * and posts it. The caller's id is both the PendingIntent request code and the notification id, so
 * scheduling an id again replaces the earlier alarm. The ids preferences file records every
 * scheduled id, which is how CancelAll finds alarms to cancel. All static entry points use
 * UnityPlayer.currentActivity as their context.
 */
package com.velsaren.PlatformHelper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.unity3d.player.UnityPlayer;

/**
 * 本地通知: 用闹钟定时, 闹钟到时由本接收器(在清单中声明)发出通知
 */
public class UnityNotificationManager extends BroadcastReceiver {
	/**
	 * The channel is created on every onReceive, because it must exist before notify on Android 8
	 * and later; creating it again with the same id adds no second channel.
	 */
	private static final String CHANNEL_ID = "default";

	public static void SetNotification(int id, long delayMs, String title, String message, String ticker, int sound, int vibrate, int lights, String largeIconResource, String smallIconResource, int bgColor, int executeMode, String unityClass) {
		Context context = UnityPlayer.currentActivity;
		PendingIntent alarm = alarmIntent(context, id, title, message, ticker, sound, vibrate, lights, largeIconResource, smallIconResource, bgColor, unityClass);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock time, and RTC_WAKEUP wakes the device when it comes. Example: delayMs 60000
		// fires about one minute after this call.
		long when = System.currentTimeMillis() + delayMs;
		// executeMode: 0 不精确, 1 精确, 2 精确且在待机时也执行
		if (executeMode == 2)
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, alarm);
		else if (executeMode == 1)
			am.setExact(AlarmManager.RTC_WAKEUP, when, alarm);
		else
			am.set(AlarmManager.RTC_WAKEUP, when, alarm);
	}

	public static void SetRepeatingNotification(int id, long delay, String title, String message, String ticker, long rep, int sound, int vibrate, int lights, String largeIconResource, String smallIconResource, int bgColor, String unityClass) {
		Context context = UnityPlayer.currentActivity;
		PendingIntent alarm = alarmIntent(context, id, title, message, ticker, sound, vibrate, lights, largeIconResource, smallIconResource, bgColor, unityClass);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// First firing at now + delay, then every rep milliseconds.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, rep, alarm);
	}

	public static void CancelNotification(int id) {
		Context context = UnityPlayer.currentActivity;
		cancel(context, id);
		// The id leaves the tracked set after cancelling, so CancelAll will not try it again.
		ids(context).edit().remove(String.valueOf(id)).apply();
	}

	public static void CancelAll() {
		Context context = UnityPlayer.currentActivity;
		// Keys always come from String.valueOf(int), so parseInt accepts them.
		for (String id : ids(context).getAll().keySet())
			cancel(context, Integer.parseInt(id));
		// The tracked set is emptied, and then every notification on screen is removed, tracked or
		// not.
		ids(context).edit().clear().apply();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static PendingIntent alarmIntent(Context context, int id, String title, String message, String ticker, int sound, int vibrate, int lights, String largeIconResource, String smallIconResource, int bgColor, String unityClass) {
		Intent intent = new Intent(context, UnityNotificationManager.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("ticker", ticker);
		intent.putExtra("sound", sound);
		intent.putExtra("vibrate", vibrate);
		intent.putExtra("lights", lights);
		intent.putExtra("largeIcon", largeIconResource);
		intent.putExtra("smallIcon", smallIconResource);
		intent.putExtra("color", bgColor);
		intent.putExtra("activity", unityClass);
		// Recorded as soon as the intent is built; scheduling the same id twice leaves a single
		// entry.
		ids(context).edit().putBoolean(String.valueOf(id), true).apply();
		// FLAG_UPDATE_CURRENT swaps the extras of an existing PendingIntent with this id, so a
		// rescheduled notification shows the new text.
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void cancel(Context context, int id) {
		// Extras are ignored when PendingIntents are matched, so this bare intent with the same
		// component and request code finds the one made by alarmIntent.
		Intent intent = new Intent(context, UnityNotificationManager.class);
		PendingIntent alarm = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	private static SharedPreferences ids(Context context) {
		return context.getSharedPreferences("UnityNotificationManager", Context.MODE_PRIVATE);
	}

	/**
	 * 闹钟到时发出通知; 找不到图标资源时用应用图标
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		int id = intent.getIntExtra("id", 0);
		// Tapping the notification opens the activity whose class name came in as unityClass.
		Intent open = new Intent().setClassName(context, intent.getStringExtra("activity"));
		int defaults = 0;
		// Each of sound, vibrate and lights turns on only for the value 1; e.g. sound 1, vibrate
		// 0, lights 1 gives DEFAULT_SOUND | DEFAULT_LIGHTS.
		if (intent.getIntExtra("sound", 0) == 1)
			defaults |= Notification.DEFAULT_SOUND;
		if (intent.getIntExtra("vibrate", 0) == 1)
			defaults |= Notification.DEFAULT_VIBRATE;
		if (intent.getIntExtra("lights", 0) == 1)
			defaults |= Notification.DEFAULT_LIGHTS;
		// The tap intent reuses the notification id as its request code, so each notification
		// keeps its own target.
		Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setTicker(intent.getStringExtra("ticker"))
				.setSmallIcon(icon(context, intent.getStringExtra("smallIcon")))
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon(context, intent.getStringExtra("largeIcon"))))
				.setColor(intent.getIntExtra("color", 0))
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// Posting with an id that is already showing replaces that notification.
		nm.notify(id, builder.build());
	}

	private static int icon(Context context, String name) {
		int icon = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable has that name, and the application icon is used
		// instead.
		return icon != 0 ? icon : context.getApplicationInfo().icon;
	}
}
