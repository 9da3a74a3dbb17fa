/*
 * Schedules a daily repeating broadcast to this receiver, and handles it when it fires. onReceive
 * fetches the notification settings from ServerInteraction on a background thread. If the settings
 * are switched on, showNotification posts a notification that opens PopupClicked and records the
 * message id.
 */
package com.zentadex.bubble.candy.shooter.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zentadex.bubble.candy.shooter.R;
import com.zentadex.bubble.candy.shooter.util.CandyShooterApp;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Sets the daily alarm and receives it: each time it fires, the server's message is shown as a
 * notification that opens PopupClicked.
 */
public class MyAlarm extends BroadcastReceiver {

	// Sets a daily alarm at hour and the cached random minute, from tomorrow on when nextDay is set
	// or today's time has passed.
	public void SetAlarm(int hour, boolean nextDay) {
		Context context = CandyShooterApp.getContext();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, ServerInteraction.getMins());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// For example, with hour 18 and the current time already past 18:mm, the first alarm is
		// tomorrow at 18:mm.
		if (nextDay || calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The fixed request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each
		// time, so a new call replaces the earlier alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MyAlarm.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		Log.i("BsWNotification", "Alarm set at " + calendar.getTime());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new AsyncTask<String, Void, HashMap<String, String>>() {
			@Override
			protected HashMap<String, String> doInBackground(String... params) {
				// The network call runs off the main thread, and onPostExecute then runs on it.
				return ServerInteraction.callServiceToGetNotificationParams(new SetAlarmTask().getVersion());
			}

			@Override
			protected void onPostExecute(HashMap<String, String> params) {
				// A null result, or an "is_on" other than "1", shows nothing.
				if (params != null && "1".equals(params.get("is_on"))) {
					showNotification(params);
				}
			}
		}.execute("");
	}

	// Shows the message; a tap opens PopupClicked with the url, or else the activity name.
	void showNotification(HashMap<String, String> params) {
		Context context = CandyShooterApp.getContext();
		Intent in = new Intent(context, PopupClicked.class);
		String url = params.get("url");
		if (url != null && url.length() > 0) {
			in.putExtra("url", url);
		} else {
			in.putExtra("cn", params.get("activity_name"));
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.app_frozen_bubble)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(params.get("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
		try {
			// The id is saved only when it parses as an integer; otherwise it is logged.
			ServerInteraction.saveMsgId(Integer.parseInt(params.get("id")));
		} catch (NumberFormatException e) {
			Log.i("BsWNotification", "Bad message id " + params.get("id"));
		}
	}
}
