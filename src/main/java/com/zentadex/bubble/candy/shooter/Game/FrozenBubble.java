/*
 * Hosts the game screen: it copies the launch intent's extras into static fields, and lays the
 * GameView over a fixed-height ad strip. newGame builds a BubbleBoard for the mode and the stored
 * puzzle position. GameView calls gameOver once the board stops, and the dialog's buttons restart,
 * advance or go home. onPause and onResume start and stop GameView's frame loop, and onDestroy
 * releases the sounds.
 */
package com.zentadex.bubble.candy.shooter.Game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentadex.bubble.candy.shooter.HomeScreen;
import com.zentadex.bubble.candy.shooter.R;
import com.zentadex.bubble.candy.shooter.util.CandyShooterApp;
import com.zentadex.bubble.candy.shooter.util.Common;
import com.zentadex.bubble.candy.shooter.util.MyConstants;
import com.zentadex.bubble.candy.shooter.util.SharedPref;

/**
 * The game, in arcade or puzzle mode. The static fields hold the live game's settings, so that
 * HomeScreen can relaunch it while numPlayers is not 0.
 */
public class FrozenBubble extends Activity {

	/**
	 * An extra that is missing falls back to 1 player and arcade mode.
	 */
	public static int numPlayers = 0, myPlayerId, opponentId, gameLocale;
	public static boolean arcadeGame;
	SoundManager soundManager;
	GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		myPlayerId = intent.getIntExtra("myPlayerId", 1);
		numPlayers = intent.getIntExtra("numPlayers", 1);
		opponentId = intent.getIntExtra("opponentId", 1);
		gameLocale = intent.getIntExtra("gameLocale", 0);
		arcadeGame = intent.getBooleanExtra("arcadeGame", true);

		soundManager = new SoundManager(this);
		gameView = new GameView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the game view all the height the ad strip leaves.
		layout.addView(gameView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1f));
		LinearLayout adsLayout = new LinearLayout(this);
		adsLayout.setBackgroundColor(getResources().getColor(R.color.pink));
		adsLayout.setGravity(Gravity.CENTER);
		layout.addView(adsLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int) HomeScreen.dipToPixels(this, getResources().getInteger(R.integer.ads_height))));
		((CandyShooterApp) getApplication()).smallAdsShowGame(adsLayout);
		setContentView(layout);

		CandyShooterApp.sendGoogleAnaliticsScreen(this, Common.ga_Game_Screen);
		// This runs after gameView exists, because newGame hands it the board.
		newGame();
	}

	// A new board for the mode, or for the puzzle at the stored position.
	void newGame() {
		// The stored position is read in both modes, but an arcade board ignores it; the default
		// is −1.
		gameView.setBoard(new BubbleBoard(arcadeGame, prefs().getInt("currentPuzzelPosition", -1), soundManager));
	}

	SharedPreferences prefs() {
		return getSharedPreferences(Common.PREFS_NAME, 0);
	}

	// Shows the score. Arcade keeps the best score; a won puzzle leads to the next one, a lost one to
	// a retry.
	void gameOver(boolean won) {
		// The dialog can't be cancelled, so one of its buttons must end it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setCancelable(false)
		.setMessage("Score: " + MyConstants.score)
		.setNegativeButton("Home", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goHome();
			}
		});
		if (arcadeGame) {
			// SharedPref.getInt reads 0 for a score never stored, so the first positive score is
			// saved.
			if (MyConstants.score > SharedPref.getInt(this, Common.SHARED_PREF_GAME_SCORE)) {
				SharedPref.putInt(this, Common.SHARED_PREF_GAME_SCORE, MyConstants.score);
			}
			builder.setTitle("Game over").setPositiveButton("Play again", onRestart).setNeutralButton("Leaderboard", null);
		} else if (won) {
			builder.setTitle("Puzzle solved").setPositiveButton("Next puzzle", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int position = prefs().getInt("currentPuzzelPosition", -1);
					// The position is clamped to the last puzzle, so the last one replays instead
					// of running past the list; a stored −1 becomes 0.
					prefs().edit().putInt("currentPuzzelPosition", Math.min(position + 1, MyConstants.totalNoOfPuzzel() - 1)).commit();
					// The score is not reset here, so it carries over across solved puzzles.
					newGame();
				}
			});
		} else {
			builder.setTitle("Puzzle lost").setPositiveButton("Retry", onRestart);
		}
		// show comes first because the dialog's buttons exist only once it is shown.
		AlertDialog dialog = builder.show();
		if (arcadeGame) {
			// The leaderboard opens over the dialog, which stays.
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((CandyShooterApp) getApplication()).showDefaultLeaderboard(FrozenBubble.this);
				}
			});
		}
	}

	DialogInterface.OnClickListener onRestart = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Play again and Retry both start over from a zero score.
			MyConstants.score = 0;
			newGame();
		}
	};

	// Ends the game and opens the home screen, which then asks for a review, and after a puzzle
	// shows the puzzle list again.
	void goHome() {
		// 0 tells HomeScreen there is no live game to relaunch.
		numPlayers = 0;
		SharedPref.putBoolean(this, Common.SP_GAME_PLAY, false);
		if (!arcadeGame) {
			SharedPref.putBoolean(this, Common.SP_IS_SHOW_LEVEL_SCREEN, false);
		}
		Intent intent = new Intent(this, HomeScreen.class);
		intent.putExtra("startHomeScreen", true);
		startActivity(intent);
		// finish keeps Back on the home screen from returning to this ended game.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back is consumed and goes home, the same as the dialog's Home button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundManager.cleanUp();
	}
}
