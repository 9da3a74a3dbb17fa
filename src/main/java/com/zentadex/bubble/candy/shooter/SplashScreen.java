/*
 * Shows a full-screen splash for 1.5 seconds, then opens HomeScreen and closes itself. onCreate
 * sizes two images to the display width and sets three launch flags. onStart may clear a puzzle
 * flag based on the date. onResume schedules the switch, and onPause cancels it, so leaving early
 * never launches HomeScreen in the background.
 */
package com.zentadex.bubble.candy.shooter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentadex.bubble.candy.shooter.util.MyConstants;
import com.zentadex.bubble.candy.shooter.util.SharedPref;
import com.crittercism.app.Crittercism;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashScreen extends Activity {
	
	public static Activity activity;
	Handler handle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Crittercism.initialize(getApplicationContext(), getResources().getString(R.string.criticism_app_id));
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash_screen);
		
		 Display display = getWindowManager().getDefaultDisplay(); 
			int currenWidth= display.getWidth(); 
			// Integer math keeps the bottom image's aspect ratio at full width; a 720-pixel screen
			// with a 4:1 image gives a height of 180.
			int currentHeight = (MyConstants.bottom_image_h)*currenWidth/(MyConstants.bottom_image_w);
			ImageView imageView = (ImageView) findViewById(R.id.game_over_bottom_image);
			ImageView splash_game_img = (ImageView) findViewById(R.id.splash_game_name);
			
			imageView.setLayoutParams(new LinearLayout.LayoutParams(currenWidth,currentHeight));
			// The name image is narrowed by a resource integer in pixels, and its height wraps its
			// content.
			splash_game_img.setLayoutParams(new LinearLayout.LayoutParams(currenWidth-getResources().getInteger(R.integer.game_name_), LinearLayout.LayoutParams.WRAP_CONTENT));
	
			// These three flags are set to true on every launch.
			SharedPref.putBoolean(getApplicationContext(), "sp_review_click_no", true);
			SharedPref.putBoolean(getApplicationContext(), "sp_game_play", true);
			SharedPref.putBoolean(this, "sp_is_show_level_screen", true);
			
	}

	@Override
	protected void onStart() {
		super.onStart();
		dateCheck();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// A fresh Handler on the main thread runs the switch after the delay.
		handle= new Handler();
		Runnable run = new Runnable() {
			public void run() {
				Intent it = new Intent(getApplicationContext(), HomeScreen.class);
				// FLAG_ACTIVITY_CLEAR_TOP, together with finish, keeps the splash off the back
				// stack.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		};
		handle.postDelayed(run, 1500);
}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the pending switch, so that the next onResume posts the only one.
		handle.removeCallbacksAndMessages(null);
	}
	
	
    // Clears the "sp_total_no_puzzel" flag once today is on or after 06-05-15.
    void dateCheck() {
		boolean isTotalNoPuzzel = SharedPref.getBoolean(this, "sp_total_no_puzzel");

		if (isTotalNoPuzzel) {

			// Create a date string.
			
			 String[] dat = getCurrentTimeStamp().split(" ");
				
				Log.i("eclipse","Dat2 = "+dat[0]);
				String currentDate=dat[0];
				// "yy" parses into the century window around the current date, so the two-digit
				// years compare correctly.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
				try {
					Date date1 = sdf.parse(currentDate);
					Date date2 = sdf.parse("06-05-15");
					if (date1.after(date2)) {
						Log.i("eclipse", "Date1 is after Date2");
						SharedPref.putBoolean(this, "sp_total_no_puzzel", false);
					}

					// Together, the two checks clear the flag when today is after or equal to the
					// fixed date, since equals holds for the same day.
					if (date1.equals(date2)) {
						Log.i("eclipse", "Date1 is equal Date2");
						
						SharedPref.putBoolean(this, "sp_total_no_puzzel", false);
					}
				} catch (ParseException e) {

					e.printStackTrace();
				}

		
}
}
	
	 /**
	  * Formats the current time in the device's default time zone as "dd-MM-yy HH:mm:ss", with a
	  * fresh formatter each call.
	  */
	 public static String getCurrentTimeStamp() {

		    SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
		    Date now = new Date();
		    String strDate = sdfDate.format(now);
		    return strDate;
		  }
}
