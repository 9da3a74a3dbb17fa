/*
 * Shows the game's home menu and routes the player to the game, the leaderboard or the store.
 * onCreate reads the music preference, sets the window flags, and builds the exit dialog and the
 * +1 view. If FrozenBubble.numPlayers is nonzero, it hands off straight to the game activity;
 * otherwise it builds the menu in code. setBackgroundImage lays out the title, bottom art and ad
 * strip, addHomeButtons stacks the puzzle and arcade buttons, and addSettingButton adds the icon
 * row. A ModPlayer plays the intro music and is paused or resumed by the lifecycle, the exit
 * dialog and the sound toggle. Leaderboard requests go through game-services sign-in, and
 * isSignInClick carries a pending request into the sign-in callback.
 */
package com.zentadex.bubble.candy.shooter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentadex.bubble.candy.shooter.Game.FrozenBubble;
import com.zentadex.bubble.candy.shooter.notification.SetAlarmTask;
import com.zentadex.bubble.candy.shooter.notification.SetIcon;
import com.zentadex.bubble.candy.shooter.notification.SetPopUp;
import com.zentadex.bubble.candy.shooter.util.CandyShooterApp;
import com.zentadex.bubble.candy.shooter.util.ConnectionDetector;
import com.zentadex.bubble.candy.shooter.util.MyConstants;
import com.zentadex.bubble.candy.shooter.util.SharedPref;
import com.crittercism.app.Crittercism;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.purplebrain.giftiz.sdk.GiftizSDK;

public class HomeScreen extends BaseGameActivity
{
	/**
	 * Set in onCreate to the most recently created instance. Click handlers, dialogs and the +1
	 * listener use it as their context.
	 */
	public static Activity activity;
	private static final int SCREEN_ID = 100;
	private static final int BTN1_ID = 102;
	private static final int BTN2_ID = 103;
	private static final int SETTING_LAYOUT_ID = 104;
	/**
	 * finished is set true when leaving for the game or exiting. homeShown makes startHomeScreen
	 * build the menu at most once per instance.
	 */
	private boolean finished = false, homeShown = false;
	/**
	 * Refreshed from the "musicOn" key of the "frozenbubble" preferences, defaulting to true, each
	 * time restoreGamePrefs runs.
	 */
	private boolean musicOn = true;
	private ImageView myImageView = null;
	private RelativeLayout myLayout = null;
	private ModPlayer myModPlayer = null;
	/**
	 * onTouchEvent wakes any thread waiting on this object's monitor when it is non-null.
	 */
	private Thread splashThread = null;
	/**
	 * The exit confirmation dialog, built in onCreate. backKeyPress, onRestoreInstanceState and
	 * onDestroy call it without a null check, so onCreate must run first.
	 */
	private Dialog dialog;
	SetPopUp setPopUp;
	Button yes;
	Button no;
	AlertDialog reviewDialog;
	/**
	 * True while the exit dialog is meant to be visible. onSaveInstanceState stores it so a
	 * recreated screen can reopen the dialog.
	 */
	boolean isExitScreen = false;
	/**
	 * Request code passed with the leaderboard intent in onSignInSucceeded and
	 * showDefaultLeaderboard.
	 */
	private static final int REQUEST_LEADERBOARD = 100;
	/**
	 * Set when the leaderboard icon is tapped while signed out. onSignInSucceeded then submits the
	 * score and opens the leaderboard once, and clears it.
	 */
	private boolean isSignInClick = false;
	/**
	 * Inflated in onCreate. It must exist before addSettingButton pads it and attaches it to the
	 * icon row cell.
	 */
	View google_plush_view;
	/**
	 * When true, and the player is signed in, onSignInSucceeded submits the stored score and opens
	 * the leaderboard.
	 */
	boolean isLogincheck=false;
	private PlusOneButton gPlusHome;

	/**
	 * Fills myLayout with a centred vertical column holding the puzzle button and then the arcade
	 * button, each sized by the button_w and button_h integer resources. It ends by calling
	 * addSettingButton, so that column is added later and sits above this one in the
	 * RelativeLayout.
	 */
	private void addHomeButtons()
	{
		LinearLayout buttonLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		myParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER);
		myLayout.addView(buttonLayout, myParams);

		Button start1pGameButton = new Button(this);  
		start1pGameButton.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) 
			{
				// The puzzle button opens the level selection popup rather than starting a game
				// directly.
				LevelScreen levelScreen=new LevelScreen();
				levelScreen.createPuzzelPopup(HomeScreen.this);
			}
		});

		// Moves focus to the button on press. It returns false so the click listener still runs.
		start1pGameButton.setOnTouchListener(new OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event){
				if( event.getAction() == MotionEvent.ACTION_DOWN){
					v.requestFocus();
				}
				return false;
			}
		});  

		start1pGameButton.setTextColor(Color.WHITE);
		start1pGameButton.setBackgroundResource(R.drawable.home_button_selector_puzzel);
		start1pGameButton.setTextSize(getResources().getInteger(R.integer.home_button_text_size));
		start1pGameButton.setTypeface(MyConstants.getTypeface(this));
		start1pGameButton.setGravity(Gravity.CENTER);
		start1pGameButton.setId(BTN1_ID);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				getResources().getInteger(R.integer.button_w),
				getResources().getInteger(R.integer.button_h));
		// The bottom margin here plus the arcade button's top margin makes the gap between the
		// buttons twice button_margin_t_b. For example, a value of 10 gives a 20 pixel gap,
		// because the resource integer is used as raw pixels.
		lp.setMargins(0, 0, 0, getResources().getInteger(R.integer.button_margin_t_b));
		buttonLayout.addView(start1pGameButton,lp);


		Button startArcadeGameButton = new Button(this);  
		startArcadeGameButton.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) 
			{
				CandyShooterApp.sendGoogleAnaliticsEvent(activity,"Home Screen","Arcade click",null);
				// Arcade launch: player id 1, one player, opponent 1, locale 0, arcade true, and
				// puzzle position -1.
				startFrozenBubble(1, 1, 1, 0, true,-1);
			}
		});
		startArcadeGameButton.setOnTouchListener(new OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event){
				if( event.getAction() == MotionEvent.ACTION_DOWN){
					v.requestFocus();
				}
				return false;
			}
		});

		startArcadeGameButton.setTextColor(Color.WHITE);
		startArcadeGameButton.setTextSize(getResources().getInteger(R.integer.home_button_text_size));
		startArcadeGameButton.setTypeface(MyConstants.getTypeface(this));
		startArcadeGameButton.setGravity(Gravity.CENTER);
		startArcadeGameButton.setId(BTN2_ID);
		startArcadeGameButton.setBackgroundResource(R.drawable.home_button_selector_arcade);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				getResources().getInteger(R.integer.button_w),
				getResources().getInteger(R.integer.button_h));        
		lp2.setMargins(0,getResources().getInteger(R.integer.button_margin_t_b),0, 0);
		buttonLayout.addView(startArcadeGameButton,lp2);

		addSettingButton();
	}
	/**
	 * Overlays a full-size vertical column on myLayout, split by weights 0.3, 0.22 and 0.48 into
	 * an empty spacer, the gift icon row, and a RelativeLayout cell. That cell holds the four-icon
	 * row with the +1 view over it. After the layout, it runs first-run logic: the review popup or
	 * the notification tasks, +1 initialisation, and the one-time level popup.
	 */
	private void addSettingButton() {

		LinearLayout settingButtonLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
		settingButtonLayout.setOrientation(LinearLayout.VERTICAL);
		settingButtonLayout.setGravity(Gravity.CENTER);


		//top space view


		LinearLayout settingButtonLayout1 = new LinearLayout(this);

		// A height of 0 plus a weight lets the weights divide the column. This spacer takes 0.3 of
		// the 1.0 total.
		LinearLayout.LayoutParams myParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 0.3f);	
		settingButtonLayout.addView(settingButtonLayout1,myParams1);

		//gift layout

		LinearLayout settingButtonLayout2 = new LinearLayout(this);

		LinearLayout.LayoutParams myParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 0.22f);	

		// Inflated with no parent, so the gift icon gets its size from the fill-parent params
		// below.
		gift_layout = getLayoutInflater().inflate(R.layout.gifties_icon, null);
		LinearLayout.LayoutParams gift_layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		settingButtonLayout2.addView(gift_layout,gift_layoutParams2);
		settingButtonLayout.addView(settingButtonLayout2,myParams2);


		RelativeLayout settingButtonLayout3 = new RelativeLayout(this);

		LinearLayout.LayoutParams settingButtonParams3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 0.48f);	

		LinearLayout settingButton = new LinearLayout(this);
		settingButton.setId(SETTING_LAYOUT_ID);
		LinearLayout.LayoutParams myParams3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		settingButton.setOrientation(LinearLayout.HORIZONTAL);
		settingButton.setGravity(Gravity.CENTER);


		settingButtonLayout3.addView(settingButton,myParams3);



		LinearLayout.LayoutParams google_plush_viewparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The top padding, taken from a resource integer in pixels, pushes the +1 button down
		// inside the cell it shares with the icon row.
		google_plush_view.setPadding(0, getResources().getInteger(R.integer.google_plush_top_height), 0, 0);

		// Added after the icon row, so the +1 view draws on top of it within the RelativeLayout.
		settingButtonLayout3.addView(google_plush_view,google_plush_viewparams);

		settingButtonLayout.addView(settingButtonLayout3,settingButtonParams3);



		// Because myLayout is a RelativeLayout, this column overlays the background and the button
		// column added before it.
		myLayout.addView(settingButtonLayout,myParams);


		LinearLayout sound = new LinearLayout(this);
		final ImageView sound_img = new ImageView(this);
		sound_img.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) 
			{
				soundSetting(sound_img);
			} 
		});

		sound_img.setOnTouchListener(new OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event){
				if( event.getAction() == MotionEvent.ACTION_DOWN){
					v.requestFocus();
				}
				return false;
			}
		});

		// Each of the four icon cells gets width 0 and weight 1, so they split the row equally.
		LinearLayout.LayoutParams soundParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1f);
		sound.setOrientation(LinearLayout.VERTICAL);
		sound.setGravity(Gravity.CENTER);

		// The initial icon mirrors the sound_check preference. soundSetting keeps the icon and the
		// preference in step after each toggle.
		boolean soundStatus = SharedPref.getBoolean(getApplicationContext(),"sound_check");

		if(soundStatus){
			sound_img.setImageDrawable(getResources().getDrawable(R.drawable.sound_on_button_selector));
		}else{
			sound_img.setImageDrawable(getResources().getDrawable(R.drawable.sound_off_button_selector));
		}

		LinearLayout.LayoutParams sound_params = new LinearLayout.LayoutParams(getResources().getInteger(R.integer.setting_image_size),
				getResources().getInteger(R.integer.setting_image_size));
		// Only the sound and more-games icons get this bottom margin. The leaderboard and review
		// icons are laid out without it.
		sound_params.bottomMargin=getResources().getInteger(R.integer.setting_image_botton_margin);
		sound.addView(sound_img,sound_params);
		settingButton.addView(sound, soundParams); 


		/************************************sound_img ends ***********************************/


		/************************************leaderboard_image***********************************/


		LinearLayout leaderboard = new LinearLayout(this);
		final ImageView leaderboard_image = new ImageView(this);

		leaderboard_image.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) 
			{

				CandyShooterApp.sendGoogleAnaliticsEvent(activity,"Home Screen","LeaderBoard click",null);
				// Logs the tap first. showDefaultLeaderboard then handles the connectivity check
				// and sign-in.
				showDefaultLeaderboard();
			} 
		});

		leaderboard_image.setOnTouchListener(new OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event){
				if( event.getAction() == MotionEvent.ACTION_DOWN){
					v.requestFocus();
				}
				return false;
			}
		});

		LinearLayout.LayoutParams leaderboardParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1f);
		leaderboard.setOrientation(LinearLayout.VERTICAL);
		leaderboard.setGravity(Gravity.CENTER);

		leaderboard_image.setImageDrawable(getResources().getDrawable(R.drawable.leaderboard_button_selector));

		RelativeLayout.LayoutParams leaderboard_param = new RelativeLayout.LayoutParams(getResources().getInteger(R.integer.setting_image_size),
				getResources().getInteger(R.integer.setting_image_size));

		leaderboard.addView(leaderboard_image,leaderboard_param);
		settingButton.addView(leaderboard, leaderboardParams);

		/*************************************leaderboard_image***********************************/


		/*************************************review***********************************/


		LinearLayout review = new LinearLayout(this);
		final ImageView review_image = new ImageView(this);

		review_image.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) 
			{
				CandyShooterApp.sendGoogleAnaliticsEvent(activity,"Home Screen","Review click",null);
				// Opens this game's store page through CandyShooterApp.launchMarket, with the
				// static activity as context.
				CandyShooterApp.launchMarket(HomeScreen.activity, "https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter");
			} 
		});

		review_image.setOnTouchListener(new OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event){
				if( event.getAction() == MotionEvent.ACTION_DOWN){
					v.requestFocus();
				}
				return false;
			}
		});

		LinearLayout.LayoutParams reviewParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1f);
		review.setOrientation(LinearLayout.VERTICAL);
		review.setGravity(Gravity.CENTER);

		review_image.setImageDrawable(getResources().getDrawable(R.drawable.review_button_selector));

		RelativeLayout.LayoutParams review_params = new RelativeLayout.LayoutParams(getResources().getInteger(R.integer.setting_image_size),
				getResources().getInteger(R.integer.setting_image_size));

		review.addView(review_image,review_params);
		settingButton.addView(review, reviewParams);

		/*************************************review***********************************/


		/*************************************moreApp***********************************/

		LinearLayout more_app = new LinearLayout(this);
		final ImageView more_app_image = new ImageView(this);

		more_app_image.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) 
			{
				CandyShooterApp.sendGoogleAnaliticsEvent(activity,"Home Screen","More App click",null);
				// Opens another store listing in the same way as the review icon.
				CandyShooterApp.launchMarket(HomeScreen.activity, "https://play.google.com/store/apps/details?id=com.zentadex.kukukube.uber&hl=en");
			} 
		});

		more_app_image.setOnTouchListener(new OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event){
				if( event.getAction() == MotionEvent.ACTION_DOWN){
					v.requestFocus();
				}
				return false;
			}
		});

		// Unlike the other three cells, this one uses WRAP_CONTENT height.
		LinearLayout.LayoutParams more_app_params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		more_app.setOrientation(LinearLayout.VERTICAL);
		more_app.setGravity(Gravity.CENTER);

		more_app_image.setImageDrawable(getResources().getDrawable(R.drawable.more_game_button_selector));

		LinearLayout.LayoutParams more_params = new LinearLayout.LayoutParams(getResources().getInteger(R.integer.setting_image_size),
				getResources().getInteger(R.integer.setting_image_size));
		more_params.bottomMargin=getResources().getInteger(R.integer.setting_image_botton_margin);
		more_app.addView(more_app_image,more_params);
		settingButton.addView(more_app, more_app_params);

		/*************************************moreApp***********************************/
		boolean isGamePlay=SharedPref.getBoolean(getApplicationContext(),"sp_game_play");
		// On the first menu build, sp_game_play is false, so only the review popup is considered
		// and the flag is then stored as true. Every later build starts the popup, icon and alarm
		// tasks instead.
		if(!isGamePlay)
		{

			reviewPopup();
			SharedPref.putBoolean(getApplicationContext(),"sp_game_play",true);
		}
		else
		{
			showPopupNotification();
			showNotification();
		}

		// onCreate already looks up gPlusHome, so this re-initialisation normally takes the
		// non-null branch. The second argument is the request code, 0, the same code the +1
		// listener uses.
		if(gPlusHome!=null)
			gPlusHome.initialize("https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter", 0);
		else
		{
			gPlusHome = (PlusOneButton) google_plush_view.findViewById(R.id.gplus_button_home);
			gPlusHome.initialize("https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter", 0);
		}


		boolean isFirstTimeShow = SharedPref.getBoolean (this, "sp_is_show_level_screen");
		// The level selection popup opens by itself the first time the menu is built. The flag
		// stored below keeps this from happening again.
		if (!isFirstTimeShow) {
			LevelScreen levelScreen=new LevelScreen();
			levelScreen.createPuzzelPopup(this);	
			SharedPref.putBoolean (this, "sp_is_show_level_screen", true);
		}

		/*************************************end*********************************************************************/

	}

	View gift_layout;
	/**
	 * Replaces the +1 button's click handling. The listener starts the supplied intent from the
	 * static activity with request code 0, then logs an analytics event. Any exception is
	 * swallowed, so a failed launch leaves the screen unchanged and skips the event.
	 */
	void init_google_plus()
	{
		gPlusHome = (PlusOneButton) google_plush_view.findViewById(R.id.gplus_button_home);

		gPlusHome.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {

			@Override
			public void onPlusOneClick(Intent intent) {
				try
				{
					activity.startActivityForResult(intent, 0);
					CandyShooterApp.sendGoogleAnaliticsEvent(activity,"Home Screen","gPlusOne Clicked",null);
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	/**
	 * The sound_check preference decides the state, and the icon is set to match after each
	 * toggle. Turning sound on releases the old player and creates a fresh one.
	 */
	protected void soundSetting(ImageView sound_img) {

		boolean checkValue = SharedPref.getBoolean(getApplicationContext(), "sound_check");

		if(checkValue){
			// Turning sound off only pauses the player. The instance is kept until cleanUp or the
			// next switch-on.
			myModPlayer.pausePlay(getApplicationContext());
			SharedPref.putBoolean(getApplicationContext(), "sound_check", false);
			sound_img.setImageDrawable(getResources().getDrawable(R.drawable.sound_off_button_selector));
		}else{
			SharedPref.putBoolean(getApplicationContext(), "sound_check", true);
			
			// The old player is destroyed before a new one is created, so two players never play
			// the intro at once.
			cleanUp();
			// The new player takes musicOn as last read by restoreGamePrefs. The sound_check
			// preference is a separate flag.
			myModPlayer = new ModPlayer(getApplicationContext(), R.raw.introzik, musicOn, false);
			myModPlayer.unPausePlay(getApplicationContext());
			sound_img.setImageDrawable(getResources().getDrawable(R.drawable.sound_on_button_selector));
		}

	}
	/**
	 * Shows the exit dialog and marks it open for state saving. It pauses the music;
	 * onClickListenerNo or oncancleListener resumes it if musicOn is still set.
	 */
	private void backKeyPress() 
	{
		dialog.show();
		isExitScreen=true;

		if (myModPlayer != null) {
			myModPlayer.pausePlay(this);
		}
	}

	/**
	 * Cancelling the exit dialog acts like No. It clears the flag, rereads musicOn and resumes the
	 * player if one exists.
	 */
	OnCancelListener	oncancleListener			= new OnCancelListener()
	{
		public void onCancel(DialogInterface dialog) {
			isExitScreen=false;

			if (myModPlayer != null)
			{
				restoreGamePrefs();
				if (musicOn)
				{
					myModPlayer.unPausePlay(getApplicationContext());
				}
			}
		}
	};

	/**
	 * Nulling the field after destroying the player makes every later null check skip it until a
	 * new player is created.
	 */
	private void cleanUp()
	{
		if (myModPlayer != null) 
		{
			myModPlayer.destroyMusicPlayer();
			myModPlayer = null;
		}
	}


	/**
	 * The back key opens the exit dialog instead of closing the activity. Other keys fall through
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) 
	{
		boolean handled = false;
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			backKeyPress();
			handled = true;
			break;
		}
		return handled ? true : super.onKeyDown(keyCode, msg);
	}


	/**
	 * Confirms exit. The music is destroyed and the dialog dismissed before finish(), so neither
	 * outlives the activity.
	 */
	View.OnClickListener	onClickListenerYes			= new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			finished = true;
			isExitScreen=false;
			cleanUp();
			dialog.dismiss();
			finish();
		};
	};

	/**
	 * Does the same as onClickListenerYes.
	 */
	View.OnClickListener onClickGooglePlush = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			finished = true;
			isExitScreen=false;
			cleanUp();
			dialog.dismiss();
			finish();
		}
	};
	/**
	 * Declines exit. musicOn is reread first, so a preference changed elsewhere decides whether
	 * the music resumes.
	 */
	View.OnClickListener	onClickListenerNo			= new View.OnClickListener()
	{
		public void onClick(View v) {
			if (myModPlayer != null)
			{
				restoreGamePrefs();
				if (musicOn)
				{
					myModPlayer.unPausePlay(getApplicationContext());
				}
			}
			isExitScreen=false;
			dialog.dismiss();
		}
	};

	/**
	 * Bound to the negative button labelled ok in reviewPopup. It writes sp_review_click_yes as
	 * false, which stops reviewPopup from showing again, then opens the store page.
	 */
	OnClickListener dClickListenerYes=new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			SharedPref.putBoolean(getApplicationContext(),"sp_review_click_yes",false);
			CandyShooterApp.launchMarket(activity, "https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter");
			CandyShooterApp.sendGoogleAnaliticsEvent(activity,"Review Popup","Ok Click",null);
			reviewDialog.dismiss();
		}
	};

	/**
	 * Bound to the positive button labelled later. Writing sp_review_click_no as false also stops
	 * reviewPopup from showing again.
	 */
	OnClickListener dClickListenerNo=new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPref.putBoolean(getApplicationContext(),"sp_review_click_no",false);
			CandyShooterApp.sendGoogleAnaliticsEvent(activity,"Review Popup","Later Click",null);
			reviewDialog.dismiss();
		}
	};


	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("exit_screen_popup", isExitScreen);

	}
	/**
	 * onCreate runs before this callback, so the dialog already exists when the saved flag reopens
	 * it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		isExitScreen=savedInstanceState.getBoolean("exit_screen_popup");

		if(isExitScreen)
		{
			dialog.show();
		}
	}

	/**
	 * Converts density-independent pixels to pixels using the display density. For example, 50 dip
	 * at density 2.0 gives 100.0 pixels.
	 */
	public static float dipToPixels(Context context, float dipValue) 
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * The order matters. restoreGamePrefs runs before startHomeScreen, so the ModPlayer gets
	 * musicOn. setWindowLayout sets the window flags before any content view. activity is assigned
	 * before any handler or dialog can use it.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		finished	= false;
		restoreGamePrefs();
		setWindowLayout();
		activity=this;


		myLayout	= new RelativeLayout(this);
		myLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		myImageView	= new ImageView(this);

		//initialize crittercism
		Crittercism.initialize(getApplicationContext(), getResources().getString(R.string.criticism_app_id));        



		//exit popup
		dialog = new Dialog(this,R.style.MY_DIALOG);
		dialog.setContentView(R.layout.popup_exit);
		dialog.setOnCancelListener(oncancleListener);
		yes = (Button) dialog.findViewById(R.id.yes);
		no = (Button) dialog.findViewById(R.id.no);
		yes.setOnClickListener(onClickListenerYes);
		no.setOnClickListener(onClickListenerNo);
		// The exit dialog's ad container is emptied, then filled by the application object.
		LinearLayout adsLayout = (LinearLayout) dialog.findViewById(R.id.exitAds);
		adsLayout.removeAllViews();
		((CandyShooterApp) CandyShooterApp.context).smallExitAdsShow(adsLayout);

		// Inflated here so the view exists before startHomeScreen reaches addSettingButton.
		google_plush_view = getLayoutInflater().inflate(R.layout.google_plush_layout, null);
		gPlusHome = (PlusOneButton) google_plush_view.findViewById(R.id.gplus_button_home);
		gPlusHome.initialize("https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter", 0);
		init_google_plus();

		// A nonzero FrozenBubble.numPlayers means game state is still held in the static fields.
		// The game is relaunched with those values and the stored puzzle position, and this
		// activity finishes without building the menu.
		if (FrozenBubble.numPlayers != 0)
		{
			startFrozenBubble (
					FrozenBubble.myPlayerId, FrozenBubble.numPlayers, FrozenBubble.opponentId, FrozenBubble.gameLocale,FrozenBubble.arcadeGame,getSharedPreferences("frozenbubble", 0).getInt("currentPuzzelPosition", -1));
		}
		else
		{
			// With the startHomeScreen extra, the background is shown before the menu is built.
			// startHomeScreen then calls setBackgroundImage again, which first removes the
			// existing children.
			if (getIntent().hasExtra ("startHomeScreen")) 
			{
				setBackgroundImage();
				setContentView(myLayout);
				startHomeScreen();
			}
			else
			{
				startHomeScreen();
			}
		}


	}

	/**
	 * Cancels the popup task and dismisses its dialog whenever the screen leaves view. setPopUp is
	 * null until showPopupNotification runs.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		if(setPopUp!=null)
		{
			setPopUp.cancel(true);
			setPopUp.dismissDialog();
		}

	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Closes the exit dialog with its window. onSaveInstanceState has already kept whether it
		// was open, so a recreated screen shows it again.
		dialog.dismiss();
	}

	/**
	 * Runs the alarm task with a single empty string argument.
	 */
	void showNotification()
	{
		SetAlarmTask	setAlarmTask			= new SetAlarmTask();
		setAlarmTask.execute("");
	}

	/**
	 * The SetPopUp instance is kept so onStop can cancel it. The SetIcon task is fire-and-forget.
	 */
	void showPopupNotification()
	{
		setPopUp=new SetPopUp(this);
		setPopUp.execute("");
		new SetIcon(this).execute("");
	}

	/**
	 * Pauses the music and notifies the Giftiz SDK. onResume reverses both.
	 */
	public void onPause() {

		super.onPause();

		if (myModPlayer != null) {
			myModPlayer.pausePlay(this);
		}
		GiftizSDK.onPauseMainActivity(this);
	}

	/**
	 * musicOn is reread because the preference can change while the screen is away, and the player
	 * resumes only if it is on. The +1 button is reinitialised, the game-services client is
	 * published on the application object, and the Giftiz SDK is notified.
	 */
	public void onResume() {

		super.onResume();

		if (myModPlayer != null) {
			restoreGamePrefs();
			if (musicOn) {
				myModPlayer.unPausePlay(this);
			}
		}

		if(gPlusHome!=null)
			gPlusHome.initialize("https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter", 0);
		else
		{
			// The fallback lookup searches the activity's own view tree, not google_plush_view.
			gPlusHome = (PlusOneButton) activity.findViewById(R.id.gplus_button_home);
			gPlusHome.initialize("https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter", 0);
		}
		((CandyShooterApp)CandyShooterApp.context).mGoogleApiClient=this.getApiClient();

		GiftizSDK.onResumeMainActivity(this);

	}


	/**
	 * Every touch-down wakes threads waiting on splashThread. The method returns true, so the
	 * event counts as handled.
	 */
	public boolean onTouchEvent(MotionEvent me) 
	{

		if (me.getAction() == MotionEvent.ACTION_DOWN) 
		{
			if (splashThread != null) 
			{
				synchronized (splashThread) 
				{
					splashThread.notifyAll();
				}
			}
		}

		return true;
	}


	/**
	 * Mode 0 opens the shared "frozenbubble" file privately. This is the same file
	 * startFrozenBubble writes the puzzle position to.
	 */
	private void restoreGamePrefs(	) 
	{
		SharedPreferences settings = getSharedPreferences("frozenbubble", 0);
		musicOn	= settings.getBoolean("musicOn", true);
	}

	/**
	 * Clears myLayout and adds a vertical column. The title image takes weight 0.4 and the bottom
	 * art weight 1. The ad strip has a fixed height and gets no weight.
	 */
	private void setBackgroundImage() 
	{
		if(myLayout.getChildCount()>0)
			myLayout.removeAllViews();

		final Display display = activity.getWindowManager().getDefaultDisplay();
		int currenWidth=display.getWidth();
		// Keeps the bottom art's aspect ratio at full screen width. For example, constants of 480
		// wide by 200 high on a 720 pixel screen give 200 × 720 / 480 = 300 pixels. The
		// multiplication happens before the integer division, so little precision is lost.
		int currentHeight=(MyConstants.bottom_image_h*currenWidth)/MyConstants.bottom_image_w;

		LinearLayout bacLayout=new LinearLayout(this);
		bacLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));


		bacLayout.setOrientation(LinearLayout.VERTICAL);


		LinearLayout top_image=new LinearLayout(this);
		LinearLayout.LayoutParams top_image_param = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0,0.4f);

		int value=getResources().getInteger(R.integer.top_image_t_b_margon);
		top_image_param.setMargins(value, value, value, 0);
		top_image.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);


		ImageView gameName_image=new ImageView(this);


		gameName_image.setImageResource(R.drawable.game_name);

		LinearLayout.LayoutParams linearLayoutParam=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		gameName_image.setLayoutParams(linearLayoutParam);
		gameName_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		gameName_image.setAdjustViewBounds(true);


		top_image.addView(gameName_image);



		LinearLayout bottom_image=new LinearLayout(this);
		bottom_image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0,1f));
		bottom_image.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);

		ImageView bottom_image_view=new ImageView(this);
		bottom_image_view.setImageResource(R.drawable.home_bottom_image);



		bottom_image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bottom_image_view.setAdjustViewBounds(true);
		bottom_image_view.setLayoutParams(new LinearLayout.LayoutParams(currenWidth,currentHeight));
		// This replaces the FIT_CENTER set above, so the image stretches to exactly the computed
		// width and height.
		bottom_image_view.setScaleType(ImageView.ScaleType.FIT_XY);

		bottom_image.addView(bottom_image_view);

		bacLayout.addView(top_image,top_image_param);
		bacLayout.addView(bottom_image);
		bacLayout.setBackgroundResource(R.drawable.home_shape);	


		LinearLayout small_ads_layout=new LinearLayout(getApplicationContext());
		small_ads_layout.setBackgroundColor(getResources().getColor(R.color.pink));
		small_ads_layout.setGravity(Gravity.CENTER);
		// The ad strip's height comes from a dip resource converted to pixels, unlike the other
		// resource integers, which are used raw.
		LinearLayout.LayoutParams		layoutParams		= new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, (int) dipToPixels(this, getResources().getInteger(R.integer.ads_height)));
		small_ads_layout.setLayoutParams(layoutParams);
		((CandyShooterApp) CandyShooterApp.context).smallAdsShowHome(small_ads_layout);

		bacLayout.addView(small_ads_layout);

		myLayout.addView(bacLayout);

		CandyShooterApp.sendGoogleAnaliticsScreen(this, "Candy Shooter : Home Screen");
	}


	/**
	 * Fullscreen defaults to true. Each branch sets one flag and clears the opposite one, so the
	 * window never carries both.
	 */
	private void setWindowLayout() 
	{
		SharedPreferences settings = getSharedPreferences("frozenbubble", 0);
		boolean fullscreen = settings.getBoolean("fullscreen", true);

		if (fullscreen) 
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} 
		else 
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}


	public void startFrozenBubble (int myPlayerId, int numPlayers, int opponentId, int gameLocale, boolean arcadeGame,int puzzelPosition) 
	{
		// The puzzle position is committed synchronously before the game starts so the game can
		// read it. -1 is what the arcade button passes; the relaunch path passes the stored one.
		finished = true;
		// The shared score is reset before every game launch, whichever path starts it.
		MyConstants.score=0;
		SharedPreferences sp=getSharedPreferences("frozenbubble", 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("currentPuzzelPosition", puzzelPosition);
		editor.commit();
		// The intro music is destroyed before the game activity starts.
		cleanUp();
		Intent intent = new Intent(this, FrozenBubble.class);
		intent.putExtra("myPlayerId", myPlayerId);
		intent.putExtra("numPlayers", numPlayers);
		intent.putExtra("opponentId", opponentId);
		intent.putExtra("gameLocale", gameLocale);
		intent.putExtra("arcadeGame", arcadeGame);
		startActivity (intent);
		// finish() removes the menu from the back stack, so backing out of the game does not
		// return to this instance.
		finish();
	}


	/**
	 * Builds the menu once, as guarded by homeShown. The background goes in first so the buttons
	 * overlay it. Focus is requested on myLayout so key events reach the activity. The ModPlayer
	 * is created last, with the current musicOn.
	 */
	private void startHomeScreen () 
	{
		if (!homeShown) {
			homeShown = true;
			setBackgroundImage();
			addHomeButtons();
			setContentView(myLayout);
			myLayout.setFocusable(true);
			myLayout.setFocusableInTouchMode(true);
			myLayout.requestFocus();
			myModPlayer = new ModPlayer(this, R.raw.introzik, musicOn, false);
		}
	}

	@Override
	public void onSignInFailed() {		

	}

	/**
	 * Reads the stored game_score. If isLogincheck is set, it submits that score and opens the
	 * leaderboard. If a leaderboard tap was waiting on sign-in, it submits again through
	 * submitScore, reopens the leaderboard via showDefaultLeaderboard and clears the pending flag.
	 * Exceptions from the services are swallowed.
	 */
	@Override
	public void onSignInSucceeded() 
	{	
		int score=SharedPref.getInt(getApplicationContext(),"game_score");
		if(isLogincheck&&isSignedIn())
		{
			try
			{
				Games.Leaderboards.submitScore(getApiClient(), getResources().getString(R.string.leaderboard_high_score_id), score);
			}
			catch(Exception e)
			{
			}
			try
			{
				startActivityForResult(	Games.Leaderboards.getLeaderboardIntent(getApiClient(), getResources().getString(R.string.leaderboard_high_score_id)), REQUEST_LEADERBOARD	);

			}
			catch(Exception e)
			{
			}
		}
		if(isSignInClick)
		{
			submitScore(score);
			showDefaultLeaderboard();
			isSignInClick=false;
		}
		Log.i("eclipse", "onSignInSucceeded...");

	}
	/**
	 * Submits only while signed in and logs the score as a string event. Failures are swallowed,
	 * so the caller gets no signal.
	 */
	public void submitScore(int score)
	{
		if( isSignedIn() ) 
		{
			try 
			{
				CandyShooterApp.sendGoogleAnaliticsEvent(this, "Arcade Game Over", "Score Submited", score+"");
				Games.Leaderboards.submitScore(getApiClient(), 
						getResources().getString(R.string.leaderboard_high_score_id), 
						score);
			} 
			catch (Exception e) 
			{
			}
		}
	}


	/**
	 * The dialog shows only while both review flags read true. Each button handler writes its flag
	 * false, so after either choice the popup never appears again. The button sizes are set to 16
	 * after show(), because the buttons exist only once the dialog is shown.
	 */
	public void reviewPopup()
	{
		boolean isClickYes=SharedPref.getBoolean(getApplicationContext(),"sp_review_click_yes");
		boolean isClickNo=SharedPref.getBoolean(getApplicationContext(),"sp_review_click_no");
		if(isClickYes&&isClickNo)
		{
			reviewDialog=new AlertDialog.Builder(activity)
			.setPositiveButton(R.string.later, dClickListenerNo)
			.setNegativeButton(R.string.ok, dClickListenerYes)
			.setTitle(R.string.review_title)
			.setMessage(R.string.review_message)
			.show();

			reviewDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
			reviewDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
			CandyShooterApp.sendGoogleAnaliticsEvent(activity, "Review Popup", null, null);
		}
	}

	/**
	 * Without a connection, it only shows a toast. When signed in, it submits the stored score and
	 * opens the leaderboard, falling back to a user sign-in if the intent cannot be started. When
	 * signed out, it starts sign-in and sets isSignInClick so onSignInSucceeded finishes the
	 * request.
	 */
	public void showDefaultLeaderboard()
	{
		ConnectionDetector connectionDetector=new ConnectionDetector(this);
		boolean isConnection=connectionDetector.isConnectingToInternet();
		if(!isConnection)
		{
			Toast.makeText(this,getResources().getString(R.string.please_connect_internet), Toast.LENGTH_LONG).show();
		}
		else
		{
			if(isSignedIn())
			{		
				int score=SharedPref.getInt(getApplicationContext(),"game_score");
				try
				{
					Games.Leaderboards.submitScore(getApiClient(), getResources().getString(R.string.leaderboard_high_score_id), score);
				}
				catch (Exception e) 
				{

				}

				try
				{
					startActivityForResult(	Games.Leaderboards.getLeaderboardIntent(getApiClient(), getResources().getString(R.string.leaderboard_high_score_id)), REQUEST_LEADERBOARD	);
				}
				catch(Exception	e)
				{		
					beginUserInitiatedSignIn();
				}

			}
			else
			{
				// The flag is set right after the sign-in call, and onSignInSucceeded reads it
				// when sign-in completes.
				beginUserInitiatedSignIn();
				isSignInClick=true;
			}
		}
	}

}
