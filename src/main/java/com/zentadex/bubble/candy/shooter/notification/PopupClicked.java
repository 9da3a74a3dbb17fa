/*
 * Trampoline activity with no screen of its own: it hands off to a web view or a named activity,
 * then closes.
 */
package com.zentadex.bubble.candy.shooter.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Opened from the server popup and the notification: views the "url" extra, or starts the
 * activity class named by "cn", then finishes.
 */
public class PopupClicked extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		String cn = getIntent().getStringExtra("cn");
		try {
			// A url takes precedence over cn.
			if (url != null && url.length() > 0) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (cn != null && cn.length() > 0) {
				// The class is loaded by its fully qualified name.
				startActivity(new Intent(this, Class.forName(cn)));
			}
		} catch (ClassNotFoundException e) {
			Log.i("BsWNotification", "No activity " + cn);
		} catch (ActivityNotFoundException e) {
		}
		// It always finishes, even when nothing could be started.
		finish();
	}
}
