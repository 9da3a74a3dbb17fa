// Stand-in for Google Mobile Ads' AdSize: the ads SDK needs Google Play services on a device.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * These sizes hold no width or height in this stub, unlike the library's AdSize constants.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
