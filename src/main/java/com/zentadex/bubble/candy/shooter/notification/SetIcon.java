/*
 * Asks a server whether a promotional icon should appear for this app version and, if so,
 * downloads its image and shows it on the home screen. doInBackground fills the img_path, isOn,
 * url and icon_id fields through getIconParams and downloads the bitmap. onPostExecute runs on the
 * main thread and reads those same fields to add the view and save the icon id. A tap opens
 * whatever url holds at that moment.
 */
package com.zentadex.bubble.candy.shooter.notification;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zentadex.bubble.candy.shooter.HomeScreen;
import com.zentadex.bubble.candy.shooter.R;
import com.zentadex.bubble.candy.shooter.util.CandyShooterApp;
import com.zentadex.bubble.candy.shooter.util.Common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Fetches the icon settings and image off the main thread, then builds a clickable icon on the
 * main thread and adds it to the home screen. The context given to the constructor must be a
 * HomeScreen, because the icon is added to it.
 */
public class SetIcon extends AsyncTask<String, Void, Integer> 
{
	Context context;
	String img_path = "";
	AlertDialog.Builder alertBuilder;
	AlertDialog dialog;
	Bitmap bitmap;
	/**
	 * Only the exact string "1" from the server switches the icon on; the default "0", a null or
	 * any other value leaves it off.
	 */
	String isOn ="0";
	String url ="";
	int icon_id =0;
	public SetIcon(Context c)
	{
		context =c;
	}
	/**
	 * Returns 1 only when a network is connected, the server sent at least four parameters, is_on
	 * is exactly "1" and a url came. Otherwise it returns 0 and nothing is downloaded.
	 */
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
			if(getIconParams() && "1".equals(isOn) && url != null) {
				// getIconParams has already filled isOn and url by this point. A failed download
				// still returns 1, leaving bitmap null.
				result = 1;
				bitmap = getBitmapFromURL(img_path);
			}
			
		}
		return result;
	}
	@Override
	protected void onPostExecute(Integer result) {
		Log.i("Notif", "In post execute");
		if(result == 1) {
			try
			{
				ImageView image = new ImageView(CandyShooterApp.getContext());

				image.setImageBitmap(bitmap);
				image.setOnClickListener(onIconClick);
				// The square side comes from the setting_image_size resource. A context that isn't
				// a HomeScreen makes the cast below throw, and the catch absorbs it.
				int size = context.getResources().getInteger(R.integer.setting_image_size);
				((HomeScreen)context).addContentView(image, new FrameLayout.LayoutParams(size, size, Gravity.TOP|Gravity.RIGHT));
				ServerInteraction.saveIconId(icon_id);
			}
			catch(Exception e)
			{
				// If building or adding the view throws, url falls back to a fixed store page
				// address and no id is saved.
				url = "https://play.google.com/store/apps/developer?id=Example+Developer";
			}
		}
		else
		{
			url = "https://play.google.com/store/apps/developer?id=Example+Developer";
		}
	}
	
	/**
	 * Reads url at tap time and reports ICON_CLICKED with it before starting the view intent, so
	 * the event is sent even when no app can open the address; that ActivityNotFoundException is
	 * dropped.
	 */
	View.OnClickListener onIconClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			try {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW,uri);
				
				NotificationUtils.sendNotificationEvent(Common.APP_NAME, NotificationUtils.ICON_CLICKED, url);
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
			}
			
		}
	};
	/**
	 * Any IOException, including one from a malformed address, returns null, and decodeStream also
	 * returns null when the body isn't an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	/**
	 * Returns true whenever the server map has at least four entries, since a missing key just
	 * reads as null; fewer entries or a null map leave the fields unchanged. An id of "12" sets
	 * icon_id to 12, while a missing or non-numeric id gives 0.
	 */
	@SuppressWarnings("finally")
	boolean getIconParams() 
	{
		boolean result = false;
		
		String version = getVersion();
		
		HashMap<String, String> params = ServerInteraction.callServiceToGetIconParams(version);
		String icon_id_str = "0";
		if (params != null && params.size() >= 4) {
			
			try {
				img_path = params.get("image_path");
				isOn = params.get("is_on");
				url = params.get("url");
				icon_id_str = params.get("id");
				result = true;
			} catch (Exception e) {
			}
			
			try
			{
				icon_id = Integer.parseInt(icon_id_str);
			}
			catch(Exception e)
			{
				icon_id = 0;
			}
			
		}
		
		return result;
	}
	
	/**
	 * Supplies the versionName sent with the request, or "1.0" when the package can't be found.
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
			e.printStackTrace();
		}
		
		return version;
	}
}
