// Stand-in for the games sample's BaseGameActivity: signed out at first; a user-initiated sign-in
// always succeeds and, as the real one does later, calls onSignInSucceeded on the main thread.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {

	private final GoogleApiClient apiClient = new GoogleApiClient();
	private boolean signedIn = false;

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	/**
	 * signedIn is set before the callback is posted, so isSignedIn already answers true while
	 * onSignInSucceeded still waits in the main looper. The sample reports signed in only once the
	 * client connects, and can call onSignInFailed, which this stub never does.
	 */
	public void beginUserInitiatedSignIn() {
		signedIn = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				onSignInSucceeded();
			}
		});
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
