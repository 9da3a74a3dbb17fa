/*
 * Shows a "Download!" dialog at most once per stored day, with its text and target taken from a
 * server. doInBackground checks connectivity and loads the popup settings into the fields via
 * getPopupParams. It skips the popup when the package named by package_check is installed, then
 * compares today's date with the last stored show date. onPostExecute then builds the dialog on
 * the main thread from the same fields. A non-empty url always takes priority over the activity
 * name cn, both in every reported event and in the extra handed to PopupClicked.
 */
package com.zentadex.bubble.candy.shooter.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.zentadex.bubble.candy.shooter.R;
import com.zentadex.bubble.candy.shooter.util.CandyShooterApp;
import com.zentadex.bubble.candy.shooter.util.Common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SetPopUp extends AsyncTask<String, Void, Integer> 
{
	Context context;
	String message ="";
	AlertDialog.Builder alertBuilder;
	AlertDialog dialog;
	/**
	 * Only the exact string "1" turns the popup on; the default "no" keeps it off when the server
	 * values are never read.
	 */
	String isOn ="no";
	String cn ="";
	String url ="";
	String pckg ="";
	int message_id =0;
	public SetPopUp(Context c)
	{
		context =c;
	}
	@Override
	protected Integer doInBackground(String... params) {
		Log.i("Notif", "In doInBg");
		int result = 0;
		// checking for connectivity
		ConnectivityManager conMgr = (ConnectivityManager) CandyShooterApp.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			// connected
			if(getPopupParams() && "1".equals(isOn)) {
				boolean pckg_chk_result = false;
				// An empty or missing package_check skips the lookup, so pckg_chk_result stays
				// false and the popup stays eligible.
				if(pckg != null && pckg.length() > 0) {
					pckg_chk_result = isPackageExists(pckg);
				}
				Log.i("oddy_color","Package Exists : "+pckg_chk_result);
				if(!pckg_chk_result) {
					// Dates are compared as formatted year-month-day strings in the device's
					// default time zone: a stored value equal to today's string blocks the popup,
					// and any other value lets it through.
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
					Date now = new Date();
					String today = sdfDate.format(now);
					String lastShown = ServerInteraction.getPopupDate();
					Log.i("oddy_color", "Last shown: " + lastShown);
					Log.i("oddy_color", "Today: " + today);
					if(lastShown.compareToIgnoreCase(today) != 0) {
						result = 1;
					}
					else {
						Log.i("oddy_color", "Popup was shown earlier today!");
					}
				}
					
			}
			
		}
		return result;
	}
	@Override
	protected void onPostExecute(Integer result) {
		Log.i("Notif", "In post execute");
		if(result == 1)
		{
			if(url != null && url.length() > 0) {
				NotificationUtils.sendNotificationEvent(Common.APP_NAME, NotificationUtils.POPUP_SHOWN, url);
			}
			else {
				NotificationUtils.sendNotificationEvent(Common.APP_NAME, NotificationUtils.POPUP_SHOWN, cn);
			}
			alertBuilder = new AlertDialog.Builder(context);
			alertBuilder
					.setMessage(message)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent in = new Intent(context, PopupClicked.class);
							// Yes opens PopupClicked with a "url" extra, or with a "cn" extra when
							// url is empty; if both are empty the intent carries neither. The
							// message id is saved before the activity starts.
							if(url != null && url.length() > 0) {
								NotificationUtils.sendNotificationEvent(Common.APP_NAME, NotificationUtils.POPUP_CLICKED_YES, url);
								Log.i("oddy_color", "Url is : "+url);
								in.putExtra("url", url);
							}
							else if(cn != null && cn.length() > 0) {
								NotificationUtils.sendNotificationEvent(Common.APP_NAME, NotificationUtils.POPUP_CLICKED_YES, cn);
								Log.i("oddy_color", "classname is : "+cn);
								in.putExtra("cn", cn);
							}
							ServerInteraction.savePopupMsgId(message_id);
							context.startActivity(in);
							
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// No only closes the dialog and reports the choice; no message id is
							// saved.
							dialog.cancel();
							if(url != null && url.length() > 0) {
								NotificationUtils.sendNotificationEvent(Common.APP_NAME, NotificationUtils.POPUP_CLICKED_NO, url);
							}
							else if(cn != null && cn.length() > 0) {
								NotificationUtils.sendNotificationEvent(Common.APP_NAME, NotificationUtils.POPUP_CLICKED_NO, cn);
							}
						}
					}).setTitle("Download!")
					.setIcon(R.drawable.app_frozen_bubble);
			dialog = alertBuilder.create();
			dialog.show();
			// The show date is recorded as soon as the dialog appears, whatever the user picks
			// later.
			ServerInteraction.savePopupDate();
		}
	}
	  /**
	   * Scans every installed application in turn and returns true on the first exact,
	   * case-sensitive package-name match.
	   */
	  public boolean isPackageExists(String targetPackage){
	    PackageManager pm = CandyShooterApp.getContext().getPackageManager();
	    
	    List<ApplicationInfo> packages = 
	                       pm.getInstalledApplications(0);
	    Log.i("oddy_color","No of pckgs : "+packages.size());
	    for (ApplicationInfo packageInfo : packages) {
	        if(packageInfo.packageName.equals(targetPackage)) return true;
	    }
	    return false;
	}
	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void dismissDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Returns true once the six values were read, even if some keys were missing and came back
	 * null: a missing is_on shows nothing, a missing package_check counts as empty. A non-numeric
	 * id leaves message_id at 0.
	 */
	@SuppressWarnings("finally")
	boolean getPopupParams() 
	{
		boolean result = false;
		
		Log.i("oddy_color", "Getting popup params");
		
		String version = getVersion();
		
		HashMap<String, String> params = ServerInteraction.callServiceToGetPopupParams(version);
		if(params != null) {
			Log.i("oddy_color", "Got map from server of size "+params.size());
		}
		else {
			Log.i("oddy_color", "Got null map");
		}
		String message_id_str ="0";
		// Fewer than six entries, or a null map, leave every field at its previous value and
		// return false.
		if (params != null && params.size() >= 6) {
			
			try {
				message = params.get("message");
				isOn = params.get("is_on");
				url = params.get("url");
				pckg = params.get("package_check");
				cn = params.get("activity_name");
				message_id_str = params.get("id");
				result = true;
			} catch (Exception e) {
			}
			try
			{
				message_id = Integer.parseInt(message_id_str);
			}
			catch(Exception e)
			{
				message_id = 0;
			}
			Log.i("oddy_color", "Parameters rcvd  ");
		}
		
		return result;
	}
	
	
	/**
	 * Supplies the versionName sent with the request, falling back to "1.0" and logging when the
	 * package can't be found.
	 */
	public String getVersion() {
		String version;
		
		try {
			PackageInfo pInfo = CandyShooterApp
					.getContext()
					.getPackageManager()
					.getPackageInfo(CandyShooterApp.getContext().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0";
			Log.i("oddy_color", "Err in gettting config file name : " + e.getMessage());
			e.printStackTrace();
		}
		
		Log.i(Common.TAG, "version=" + version);
		return version;
	}
	
}
