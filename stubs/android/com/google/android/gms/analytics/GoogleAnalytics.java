// Stand-in for Google Analytics: its client needs Google Play services on a device.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	/**
	 * Gives a new object on each call, unlike the library's getInstance, which returns one shared
	 * instance.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	/**
	 * The resource id is ignored in this stub, while the library reads tracker settings from that
	 * XML resource.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
