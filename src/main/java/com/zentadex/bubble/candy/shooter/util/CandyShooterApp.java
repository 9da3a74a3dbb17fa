/*
 * Application subclass that keeps the application context in a static field for other classes. It
 * builds banner and rectangle ad views into layouts it is given, lazily creates one analytics
 * tracker, and submits the saved score to a games leaderboard. The static context is set only in
 * onCreate, so getContext returns null before the application has started.
 */
package com.zentadex.bubble.candy.shooter.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentadex.bubble.candy.shooter.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class CandyShooterApp extends Application {

	/**
	 * Holds getApplicationContext(), which is this Application instance, so
	 * sendGoogleAnaliticsScreen can cast it back to CandyShooterApp.
	 */
	public static Context context;
	private Tracker ga_app_tracker = null; 
	public InterstitialAd interstitial;
	AdView adViewHome, adViewGame, exit_rectangular_adView;
	AdRequest adRequest;
	private static final int REQUEST_LEADERBOARD = 100;
	public GoogleApiClient mGoogleApiClient;
	public CandyShooterApp() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
	
	public void smallAdsShowHome(LinearLayout rl_ad_view) 
	{
		// Each call builds a fresh request and a fresh AdView and appends it to the layout, so
		// calling twice on one layout adds two banners. Requests from the emulator are marked as
		// test traffic.
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			
		
		adViewHome = new AdView(context);
		
		adViewHome.setAdSize(AdSize.SMART_BANNER);
					
			// The ad unit id is banner_ad_id in strings.xml
		adViewHome.setAdUnitId(context.getResources().getString(R.string.banner_ad_id));
		rl_ad_view.addView(adViewHome);
		adViewHome.loadAd(adRequest);
	}
	/**
	 * Same steps as smallAdsShowHome, but the view is kept in adViewGame.
	 */
	public void smallAdsShowGame(LinearLayout rl_ad_view) 
	{
		
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			
		
		adViewGame = new AdView(context);
		
		adViewGame.setAdSize(AdSize.SMART_BANNER);
					
			// The ad unit id is banner_ad_id in strings.xml
		adViewGame.setAdUnitId(context.getResources().getString(R.string.banner_ad_id));
		rl_ad_view.addView(adViewGame);
		adViewGame.loadAd(adRequest);
	}
	/**
	 * Uses the medium rectangle size with the same banner_ad_id unit and keeps the view in
	 * exit_rectangular_adView.
	 */
	public void smallExitAdsShow(LinearLayout adlayout) {
		
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		
		exit_rectangular_adView = new AdView(context);
	
		exit_rectangular_adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		
		exit_rectangular_adView.setAdUnitId(context.getResources().getString(R.string.banner_ad_id));
		adlayout.addView(exit_rectangular_adView);
		
		exit_rectangular_adView.loadAd(adRequest);
	}
	
	// This method used to get and return the
	// Google Analytics Tracker
	public synchronized Tracker getAppTracker() {
		// Created once under the method's lock and reused; advertising-id collection is switched
		// on at every call, not only at creation.
		if (ga_app_tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			ga_app_tracker = analytics.newTracker(R.xml.global_tracker);
		}
		ga_app_tracker.enableAdvertisingIdCollection(true);
		return ga_app_tracker;
	}
	
	// This method for get context
	public static Context getContext() {
		return context;
	}
	
	public static void sendGoogleAnaliticsEvent(Activity activity,
			String category, String action, String label) {
		// Goes through the activity's application object, which must be a CandyShooterApp or the
		// cast throws.
		Tracker t = ((CandyShooterApp) activity.getApplication()).getAppTracker();

		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).build());
	}
	
	public static void sendGoogleAnaliticsScreen(Activity activity,
			String screenName) {
		// Uses the static context rather than the activity, so onCreate must have run first.
		Tracker t = ((CandyShooterApp) context).getAppTracker();
		
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Opens url with any app that handles a view intent; if there is none, the exception is
	 * dropped and nothing happens.
	 */
	public static void launchMarket(Activity activity, String url) {
		Uri uri = Uri.parse(url);
		
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		
		try {
			activity.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {

		}
	}
	/**
	 * Without a connection it only shows a toast. Otherwise it submits the score stored under
	 * SHARED_PREF_GAME_SCORE, then opens the leaderboard with request code 100. Each step has its
	 * own catch, so a failed submission still tries to open the board. mGoogleApiClient is only
	 * read here and must already be set.
	 */
	public void showDefaultLeaderboard(Activity activity) {
		
		ConnectionDetector connectionDetector = new ConnectionDetector(this);
	 	boolean isConnection = connectionDetector.isConnectingToInternet();
	 	if(!isConnection){
	 		Toast.makeText(this, getResources().getString(R.string.please_connect_internet), Toast.LENGTH_LONG).show();
	 	}
	 	else {
	 		//LeaderBoard
	 		int score = SharedPref.getInt(getApplicationContext(), Common.SHARED_PREF_GAME_SCORE);
	 		
	 		try{ 
	 			Games.Leaderboards.submitScore(mGoogleApiClient, getResources().getString
	                     (R.string.leaderboard_high_score_id), score);
	 		}catch(Exception e){
	 		}
	 		try{
	 			activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getResources()
	             .getString(R.string.leaderboard_high_score_id)),
	             REQUEST_LEADERBOARD);
			}catch(Exception e){
			}
	 	}
	}
}
