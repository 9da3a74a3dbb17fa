/*
 * Tests the app's server-driven features: the once-a-day popup, the daily notification alarm, the
 * home-screen icon and the install referrer receiver. Each test runs a NotificationServer on the
 * fixed port and feeds it through messages(), which rewrites its properties file and clears the
 * stored popup date and the shadow dialogs. The home screen is reached through
 * HomeScreenTest.start(), so the flow is always splash, then home, then the server request. Clicks
 * on analytics-tracked actions are checked through the Tracker log, and clicks that open something
 * go through the PopupClicked activity.
 */
package com.zentadex.bubble.candy.shooter.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zentadex.bubble.candy.shooter.HomeScreen;
import com.zentadex.bubble.candy.shooter.HomeScreenTest;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;

import notificationserver.NotificationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Parsed once when the class loads from the host:port property, so every test reuses the same
	 * port, which tearDown frees again.
	 */
	static final int PORT = Integer.parseInt(System.getProperty("notification.server").split(":")[1]);
	static final String URL = "https://example.test/game";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Application app;
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// icon.png is placed beside messages.properties because the icon test later loads it from
		// the server's /icon.png path.
		Files.copy(Paths.get("stubs/server/icon.png"), folder.getRoot().toPath().resolve("icon.png"));
		// The server starts with an empty messages file that each test fills through messages().
		server = NotificationServer.start(PORT, folder.newFile("messages.properties"));
	}

	@After
	public void tearDown() {
		// Stopping with no delay frees the port for the next test's setUp.
		server.stop(0);
	}

	void messages(String... lines) throws Exception {
		Files.write(folder.getRoot().toPath().resolve("messages.properties"), Arrays.asList(lines));
		// Removing the stored popup date lifts the once-a-day limit, so the next start may show
		// the popup again.
		app.getSharedPreferences(ServerInteraction.SHARED_PREFS, 0).edit().remove(ServerInteraction.PREFS_POPUP_DATE).commit();
		// Clearing the shadow dialogs means getLatestAlertDialog only returns dialogs made after
		// this call.
		ShadowAlertDialog.reset();
	}

	static boolean tracked(String event) {
		// Hits are matched by substring against the Tracker log lines, so an event name passes if
		// any logged hit contains it.
		return ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains(event));
	}

	@Test
	public void serverPopupShowsOnceADayAndYesOpensItsUrlOrActivity() throws Exception {
		// With package_check and activity_name empty, Yes must lead to the popup's url.
		messages("popup.id=4", "popup.is_on=1", "popup.message=Try it", "popup.url=" + URL, "popup.package_check=", "popup.activity_name=");
		HomeScreen home = HomeScreenTest.start().get();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download!", shadowOf(popup).getTitle());
		assertEquals("Try it", shadowOf(popup).getMessage());
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent clicked = shadowOf(home).getNextStartedActivity();
		// Clicking Yes stores the popup's id, 4.
		assertEquals(4, ServerInteraction.getPopupMsgId());
		// The intent Yes starts targets PopupClicked; building that activity from it shows what it
		// opens in turn.
		PopupClicked opened = Robolectric.buildActivity(PopupClicked.class, clicked).setup().get();
		assertEquals(URL, shadowOf(opened).getNextStartedActivity().getDataString());
		assertTrue(opened.isFinishing());
		assertTrue(tracked(NotificationUtils.POPUP_CLICKED_YES));

		// No messages() call here, so the stored popup date stays and a second start on the same
		// day shows nothing.
		ShadowAlertDialog.reset();
		HomeScreenTest.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With an activity_name and an empty url, PopupClicked must start the named activity
		// instead.
		messages("popup.id=5", "popup.is_on=1", "popup.message=Home", "popup.url=", "popup.package_check=", "popup.activity_name=" + HomeScreen.class.getName());
		home = HomeScreenTest.start().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		opened = Robolectric.buildActivity(PopupClicked.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(HomeScreen.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void popupNoOnlyTracksAndOffInstalledOldOrBadRepliesShowNothing() throws Exception {
		messages("popup.id=1", "popup.is_on=1", "popup.message=m", "popup.url=" + URL, "popup.package_check=", "popup.activity_name=");
		HomeScreen home = HomeScreenTest.start().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(tracked(NotificationUtils.POPUP_CLICKED_NO));
		// No only logs its event: nothing starts and the stored popup id stays 0.
		assertEquals(0, ServerInteraction.getPopupMsgId());

		// Each round adds one line to a popup that would otherwise show: is_on 0, package_check
		// naming this app's own package, or id 0. None of them may show a dialog.
		for (String line : new String[] {"popup.is_on=0", "popup.package_check=" + app.getPackageName(), "popup.id=0"}) {
			String[] popup = {"popup.id=1", "popup.is_on=1", "popup.message=m", "popup.url=" + URL, "popup.package_check=", "popup.activity_name=", line};
			messages(popup);
			HomeScreenTest.start();
			assertNull(line, ShadowAlertDialog.getLatestAlertDialog());
		}

		server.stop(0);
		// The replacement server answers every path with status 200 and the 9-byte body "not a
		// map"; the app must show nothing for a reply it cannot read.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 9);
			exchange.getResponseBody().write("not a map".getBytes());
			exchange.close();
		});
		server.start();
		// Called with no lines, it still clears the popup date and dialogs for the restarted
		// screen.
		messages();
		HomeScreenTest.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void popupRepliesMissingIsOnShowNothingAndMissingPackageCheckShowTheDialog() throws Exception {
		// The is_on line is left out here, so nothing may show; in the second reply package_check
		// is left out instead, and the dialog must still show.
		messages("popup.id=1", "popup.kind=no is_on", "popup.message=m", "popup.url=" + URL, "popup.package_check=", "popup.activity_name=");
		HomeScreenTest.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		messages("popup.id=1", "popup.is_on=1", "popup.message=m", "popup.url=" + URL, "popup.kind=no package_check", "popup.activity_name=");
		HomeScreenTest.start();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void dailyNotificationIsSetAtTheServersHourAndOpensPopupClicked() throws Exception {
		// time=9 sets the hour of the daily alarm.
		messages("time=9", "notification.id=2", "notification.is_on=1", "notification.message=New puzzles", "notification.url=" + URL, "notification.activity_name=");
		HomeScreenTest.start();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		// The minute comes from ServerInteraction.getMins rather than from the server, and the
		// alarm repeats once a day.
		assertEquals(ServerInteraction.getMins(), at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Firing the alarm's PendingIntent and idling delivers it, so the notification gets
		// posted.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New puzzles", shadowOf(shown).getContentText());
		// Tapping the notification opens PopupClicked carrying the notification's url; its id, 2,
		// is stored as the message id.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(PopupClicked.class.getName(), tap.getComponent().getClassName());
		assertEquals(URL, tap.getStringExtra("url"));
		assertEquals(2, ServerInteraction.getMsgId());

		// Once with a reply that has no time, and once with the server stopped, the alarm must
		// fall back to hour 17; both hours are compared in one string so a failure shows both.
		int[] hours = new int[2];
		messages("notification.id=1");
		// With the executor override, execute runs the task on this thread, so the alarm is set
		// once the looper is idled.
		new SetAlarmTask().execute("");
		shadowOf(Looper.getMainLooper()).idle();
		at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
		hours[0] = at.get(Calendar.HOUR_OF_DAY);
		server.stop(0);
		new SetAlarmTask().execute("");
		shadowOf(Looper.getMainLooper()).idle();
		at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
		hours[1] = at.get(Calendar.HOUR_OF_DAY);
		assertEquals("[17, 17]", Arrays.toString(hours));
	}

	@Test
	public void serverIconAppearsOnTheHomeScreenAndOpensItsUrl() throws Exception {
		// The icon image is fetched from this test's server, and the icon on the home screen must
		// have an intrinsic width of 64.
		messages("icon.id=3", "icon.is_on=1", "icon.url=" + URL, "icon.image_path=http://127.0.0.1:" + PORT + "/icon.png");
		HomeScreen home = HomeScreenTest.start().get();
		ViewGroup content = home.findViewById(android.R.id.content);
		// The server icon is added as the last child of the content view.
		ImageView icon = (ImageView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(64, icon.getDrawable().getIntrinsicWidth());
		icon.performClick();
		assertEquals(URL, shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(tracked(NotificationUtils.ICON_CLICKED));
		assertEquals(3, ServerInteraction.getIconId());

		// Three ways to switch the icon off: is_on 0, no is_on line, or no url line. The second
		// entry names the case in the failure message.
		for (String[] off : new String[][] {{"icon.is_on=0", "icon.url=" + URL}, {"icon.kind=no is_on", "icon.url=" + URL}, {"icon.is_on=1", "icon.kind=no url"}}) {
			messages("icon.id=4", off[0], off[1], "icon.image_path=http://127.0.0.1:" + PORT + "/icon.png");
			home = HomeScreenTest.start().get();
			content = home.findViewById(android.R.id.content);
			assertFalse(off[1], content.getChildAt(content.getChildCount() - 1) instanceof ImageView);
		}
	}

	@Test
	public void installReferrerReachesTheCampaignReceiver() {
		// setPackage limits the broadcast to this app's receivers; one copy carries a referrer and
		// one does not.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source=test"));
		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
		// Logs come in send order, and a missing referrer logs as null.
		assertEquals("[com.android.vending.INSTALL_REFERRER referrer=utm_source=test, com.android.vending.INSTALL_REFERRER referrer=null]",
				ShadowLog.getLogsForTag("CampaignTrackingReceiver").stream().map(log -> log.msg).toList().toString());
	}
}
