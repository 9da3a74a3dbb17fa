// Stand-in for Google Analytics' Tracker: it sends nowhere and logs each hit under the tag Tracker.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private String screenName;

	/**
	 * Ignored in this stub; the library's Tracker turns advertising id collection on or off.
	 */
	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> logged = new HashMap<String, String>(hit);
		logged.put("screen", screenName);
		Log.i("Tracker", logged.toString());
	}
}
