/*
 * Receives a broadcast carrying a "referrer" extra, keeps that value in a static field, logs it
 * and passes the same intent on to the analytics campaign receiver.
 */
package com.zentadex.bubble.candy.shooter.referrercatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.HashMap;
import java.util.Map;

public class ReferrerCatcher extends BroadcastReceiver {

	private static String referrer = "";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	// Any exception, including one from the forwarded receiver, is swallowed so onReceive
    	// returns normally.
    	try
		{
    		// Reset first so a value from an earlier broadcast doesn't survive; a bundle without
    		// the key leaves it null.
    		referrer = "";
        	Bundle extras = intent.getExtras();
	        if(extras != null) {
	        	referrer = extras.getString("referrer");
	        	Map<String, String> articleParams = new HashMap<String, String>();
	            articleParams.put("Referrer", referrer);
	        }
	        else {
	        	referrer = "Broadcast recived but no extras";
	        }
	        Log.e("Test","BsW Campaign Tracking. Referrrer is: " + referrer);
	        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
	        receiver.onReceive(context, intent);
		}
    	catch(Exception e)
    	{

    	}
    }   
}
