/*
 * Runs off the main thread to choose the hour for the alarm. With an active, connected network it
 * asks the server through ServerInteraction.callServiceToGetTime, sending the app's version name;
 * otherwise it keeps DEFAULT_HOUR. Either way it then passes the hour to MyAlarm.SetAlarm.
 */
package com.zentadex.bubble.candy.shooter.notification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.zentadex.bubble.candy.shooter.util.CandyShooterApp;

//AsyncTask is used as background tasks are being done here
public class SetAlarmTask extends AsyncTask<String, Integer, Long> {

	/**
	 * ServerInteraction.callServiceToGetTime also returns 17 on any failure.
	 */
	public static final int DEFAULT_HOUR = 17;

	@Override
	protected Long doInBackground(String... params) {

		// This method executes the background task

		MyAlarm myAlarm = new MyAlarm();
		int hr = DEFAULT_HOUR;

		// Get the connectivity manager
		ConnectivityManager conMgr = (ConnectivityManager) CandyShooterApp
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Get the network info
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// if there is internet connectivity ,
		if (activeNetwork != null && activeNetwork.isConnected()) {
			hr = ServerInteraction.callServiceToGetTime(getVersion());
		}

		Log.i("BsWNotification", "Setting Alarm: In AlarmTask");
		myAlarm.SetAlarm(hr, false);
		return null;
	}

	public String getVersion() {
		// Falls back to "1.0" when the package lookup fails.
		String mVersion = "1.0";
		try {
			PackageInfo pInfo = CandyShooterApp
					.getContext()
					.getPackageManager()
					.getPackageInfo(
							CandyShooterApp.getContext().getPackageName(), 0);
			mVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			mVersion = "1.0";
			Log.i("BsWNotification",
					"Err in gettting config file name : " + e.getMessage());
			e.printStackTrace();
		}
		return mVersion;
	}
}
