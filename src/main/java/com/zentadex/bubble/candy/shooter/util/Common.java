/*
 * Shared constants: keys for stored preferences and bundle extras, human-readable labels for
 * analytics events and screens, the name sent with notification events, and fixed external links.
 * Changing a key's value changes which stored entry is read, so data saved earlier would no longer
 * be found under it.
 */
package com.zentadex.bubble.candy.shooter.util;

public class Common {
	
	// shared pref level
	public static final String SP_IS_SHOW_LEVEL_SCREEN = "sp_is_show_level_screen";
	public static final String SP_GAME_PLAY = "sp_game_play";
	public static final String BUNDLE_SCORE="BUNDLE_SCORE";
	public static final String BUNDEL_SECOND="SECOND";
	public static final String BUNDLE_SHOOT="BUNDLE_SHOOT";
	public static final String SOUND_CHECK="sound_check";
	/**
	 * Matches the package declared at the top of these files.
	 */
	public static final String PACKAGE_NAME ="com.zentadex.bubble.candy.shooter";
	public static final String PREFS_NAME = "frozenbubble";
	public static final String GAME1_STATUS ="GAME1_STATUS";
	/**
	 * Used as a log tag, for example for the version line in SetPopUp.getVersion.
	 */
	public static final String TAG = "eclipse";
	public static final String MSHOW_SCORES="mShowScores";
	/**
	 * Key under which showDefaultLeaderboard reads the score it submits.
	 */
	public static final String SHARED_PREF_GAME_SCORE="game_score";
	public static final String EXIT_SCREEN_POPUP = "exit_screen_popup";
	public static final String LOWEST_POPUP_BUTTON_CLICK = "lowest_popup_button_click";
	public static final String DIFFICULTY_POPUP = "Difficulty Popup";
	public static final String IS_GAME_WON="is_game_won";
	public static final String IS_GAME_LOSE="is_Game_Lose";
	public static final String IS_LEVEL_SCREEN="is_level_screen";
	public static final String WAS_GAME_MODE="was_game_mode";
	
	public static final String ga_Home_Screen="Candy Shooter : Home Screen";
	public static final String ga_Game_Screen="Candy Shooter : Game Screen";
	public static final String GA_OK_CLICK="Ok Click";
	public static final String GA_LATER_CLICK="Later Click";
	public static final String GA_REVIEW_POPUP = "Review Popup";
	public static final String GA_ARCADE_CLICK = "Arcade click";
	public static final String GA_LEADERBOARD_CLICK = "LeaderBoard click";
	public static final String GA_REVIEW_CLICK = "Review click";
	public static final String GA_SHARE_CLICK = "Share Click";
	public static final String GA_FACEBOOK_CLICK = "Facebook Click";
	public static final String GA_TWITTER_CLICK = "Twitter Click";
	public static final String GA_MORE_APP_CLICK = "More App click";
	public static final String GA_ARCADE_GAME_OVER = "Arcade Game Over";
	public static final String GA_PUZZEL_GAME_OVER = "Puzzel Game Over";
	public static final String GA_EVENT_CLICKED = "gPlusOne Clicked";
	public static final String GA_HOME_SCREEN = "Home Screen";
	public static final String GA_GAME_RESTART = "Game Restart";
	public static final String GA_NEXT_PLAY = "Play Next";
	public static final String GA_PUZZLE_CLICK = "Puzzle click";
	public static final String GA_SCORE_SUBMITED = "Score Submited";
	
	public static final String SS_IS_STAR_SATING_SAVE="ss_is_star_sating_save";
	
	/**
	 * Flag read by MyConstants.totalNoOfPuzzel: when it is set the game has 201 puzzles, otherwise
	 * 301.
	 */
	public static final String SP_TOTAL_NO_PUZZEL = "sp_total_no_puzzel";
	
	public static final String FB_URI = "http://bit.ly/FB_examplestudio";
	public static final String Twiter_URL="https://twitter.com/examplestudio";

	/**
	 * Passed as the first argument of every notification event sent from SetIcon and SetPopUp.
	 */
	public static final String APP_NAME="bubble_shooter";
	
	public static final String SP_REVIEW_CLICK_YES="sp_review_click_yes";
	public static final String SP_REVIEW_CLICK_NO="sp_review_click_no";
	
	public static final String more_app="https://play.google.com/store/apps/details?id=com.zentadex.kukukube.uber&hl=en";
	public static final String CANDY_SHOOTER_LINK = "https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter";
}
