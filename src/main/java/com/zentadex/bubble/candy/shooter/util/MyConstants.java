/*
 * Static game tuning values and helpers; getTypeface loads the same font asset on each call and
 * keeps the latest result in a static field.
 */
package com.zentadex.bubble.candy.shooter.util;

import android.app.Activity;
import android.graphics.Typeface;

public class MyConstants {

	static Typeface typeface;
	public static int score;
	public static int GAME_OVER_DELAY = 1000;
	public static int score_mult=100;
	public static int bottom_image_w=480;
	public static int bottom_image_h= 280;
	public static int DIFFICULTY_POPUP_LOWEST_SCORE=3000;
	public static int ENDLESS_MODE_MISSION=5000;
	
	public static Typeface getTypeface(Activity activity){
		typeface = Typeface.createFromAsset(activity.getAssets(), "life_is_goofy.ttf");
		return typeface;
	}
	
	/**
	 * Reads through CandyShooterApp.context, so the application's onCreate must have run first.
	 */
	public static int totalNoOfPuzzel(){
		if(SharedPref.getBoolean(CandyShooterApp.context, Common.SP_TOTAL_NO_PUZZEL)){
			return 201;
		}
		return 301;
	}
}
