/*
 * Names the notification and popup analytics events and sends one through the application's
 * tracker.
 */
package com.zentadex.bubble.candy.shooter.notification;

import com.zentadex.bubble.candy.shooter.util.CandyShooterApp;
import com.google.android.gms.analytics.HitBuilders;

public class NotificationUtils {

	public static final String ICON_CLICKED = "Icon Clicked";
	public static final String POPUP_SHOWN = "Popup Shown";
	public static final String POPUP_CLICKED_YES = "Popup Clicked Yes";
	public static final String POPUP_CLICKED_NO = "Popup Clicked No";

	// Sends an analytics event: the app name as category, the event as action, the value as label.
	public static void sendNotificationEvent(String appName, String event, String value) {
		((CandyShooterApp) CandyShooterApp.getContext()).getAppTracker().send(new HitBuilders.EventBuilder()
				.setCategory(appName).setAction(event).setLabel(value).build());
	}
}
