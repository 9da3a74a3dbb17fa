/*
 * Launches the app once from the splash into the home screen while a local notification server
 * answers its requests, then stops that server. When Robolectric is in native graphics mode, it
 * then draws the home window into a bitmap saved as a PNG. The notification.server property
 * supplies the port, and the two idle periods let the splash handover and the home screen's
 * delayed work run first.
 */
package com.zentadex.bubble.candy.shooter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import notificationserver.NotificationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start (mvn test -Dtest=StartApp): the app launched as a launcher would, against the
 * notification server stand-in, its screen written to target/home-screen.png where Robolectric's
 * native graphics can draw it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The property has the form host:port and only the port is used; if it is missing, address
		// is null and the split throws.
		String address = System.getProperty("notification.server");
		// The server answers from stubs/server/messages.properties for the whole run.
		HttpServer server = NotificationServer.start(Integer.parseInt(address.split(":")[1]), new File("stubs/server/messages.properties"));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(activity).getNextStartedActivity();
		activity = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
		// A further 500 ms lets the home screen's delayed work, such as server requests, finish
		// before the server goes away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		server.stop(0);
		System.out.println("Started: " + activity.getClass().getSimpleName());
		// Outside native mode views draw no real pixels, so the test ends here without a picture.
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			System.out.println("No picture: Robolectric's native graphics has no library for " + System.getProperty("os.arch"));
			return;
		}
		View screen = activity.getWindow().getDecorView();
		// Uses the decor view's size after layout; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
			// PNG is lossless, so the quality value 100 has no effect on it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/home-screen.png");
	}
}
