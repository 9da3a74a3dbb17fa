// Stand-in for the Giftiz rewards SDK, which is served nowhere: its lifecycle calls do nothing.
package com.purplebrain.giftiz.sdk;

import android.app.Activity;

public class GiftizSDK {

	public static void onPauseMainActivity(Activity activity) {
	}

	public static void onResumeMainActivity(Activity activity) {
	}
}
