// Stand-in for Google Analytics' campaign receiver: it logs the referrer it receives under the tag
// CampaignTrackingReceiver.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only logs in this stub; the library's receiver passes the referrer on to Analytics
		// campaign tracking.
		Log.i("CampaignTrackingReceiver", intent.getAction() + " referrer=" + intent.getStringExtra("referrer"));
	}
}
