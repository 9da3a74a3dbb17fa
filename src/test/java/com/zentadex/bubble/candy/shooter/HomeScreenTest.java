/*
 * Robolectric tests that drive the app from its splash screen into the home screen and check each
 * home action. The actions covered are the sound toggle, the puzzle list, arcade mode, the
 * leaderboard, the store links, the exit dialog, the review popup and relaunching a live game.
 * start() is the shared entry, which NotificationTest also uses, and it builds the home screen
 * from the very intent the splash starts. Results are read from stored SharedPref flags, from
 * private fields by reflection, and from the next intent an activity started, not from a new
 * activity. Stored and static state carries over between steps, so several tests reset dialogs or
 * flags before each round.
 */
package com.zentadex.bubble.candy.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentadex.bubble.candy.shooter.Game.FrozenBubble;
import com.zentadex.bubble.candy.shooter.util.Common;
import com.zentadex.bubble.candy.shooter.util.SharedPref;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Expected data string of every intent that should open the app's store page: the review
	 * setting, the review popup's store answer and the +1 button.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.zentadex.bubble.candy.shooter";
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every media source reports a 3000 ms duration with no preparation delay, so the home
		// screen's music player prepares at once and can be checked as playing right after setup.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// AsyncTasks run on the calling thread at once, so background work started during setup
		// has finished by the time setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	// The app's start: the splash hands over to the home screen after 1.5 s.
	public static ActivityController<HomeScreen> start() {
		// The splash is run first so the flags it stores are in place, and HomeScreen is built
		// from the exact intent the splash started, extras included.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advancing the main looper by 1500 ms runs the splash's delayed handover; any less and
		// getNextStartedActivity gives null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return Robolectric.buildActivity(HomeScreen.class, shadowOf(splash).getNextStartedActivity()).setup();
	}

	/**
	 * Reads the private myModPlayer and its mediaPlayer by reflection; this throws once
	 * myModPlayer has been set to null, so the exit test reads that field directly instead.
	 */
	static boolean musicPlaying(HomeScreen home) {
		Object player = ReflectionHelpers.getField(home, "myModPlayer");
		return ((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying();
	}

	/**
	 * View 104 is the settings row; each child is a container whose first child is the icon. The
	 * tests use index 0 for sound, 1 for leaderboard, 2 for review and 3 for more games.
	 */
	static ImageView setting(HomeScreen home, int index) {
		ViewGroup row = home.findViewById(104);
		return (ImageView) ((ViewGroup) row.getChildAt(index)).getChildAt(0);
	}

	@Test
	public void splashStoresItsFlagsAndOpensHomeAfterOneAndAHalfSeconds() {
		// The flag is set to false first so the later assertTrue proves the splash itself writes
		// true.
		SharedPref.putBoolean(app, Common.SP_IS_SHOW_LEVEL_SCREEN, false);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// At 1400 ms nothing has started yet; the extra 100 ms reaches 1500 ms and the handover
		// happens, pinning the delay from both sides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(SharedPref.getBoolean(app, Common.SP_TOTAL_NO_PUZZEL));
		assertTrue(SharedPref.getBoolean(app, Common.SP_IS_SHOW_LEVEL_SCREEN));
		assertTrue(SharedPref.getBoolean(app, Common.SP_GAME_PLAY));
	}

	@Test
	public void soundToggleFlipsTheFlagTheIconAndTheMusic() {
		HomeScreen home = start().get();
		assertTrue(musicPlaying(home));
		ImageView sound = setting(home, 0);
		// getCreatedFromResId names the drawable resource the icon was made from, which is how on
		// and off are told apart.
		assertEquals(R.drawable.sound_on_button_selector, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertFalse(SharedPref.getBoolean(app, Common.SOUND_CHECK));
		assertEquals(R.drawable.sound_off_button_selector, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertFalse(musicPlaying(home));
		sound.performClick();
		assertTrue(SharedPref.getBoolean(app, Common.SOUND_CHECK));
		assertEquals(R.drawable.sound_on_button_selector, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(musicPlaying(home));
	}

	@Test
	public void puzzleListsEveryPuzzleAndStartsTheChosenOne() {
		HomeScreen home = start().get();
		home.findViewById(102).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The list holds 301 puzzles; clicking position 41 must store 41 as currentPuzzelPosition,
		// so list position and stored puzzle index are the same number.
		assertEquals(301, list.getListView().getAdapter().getCount());
		shadowOf(list).clickOnItem(41);
		Intent game = shadowOf(home).getNextStartedActivity();
		assertEquals(FrozenBubble.class.getName(), game.getComponent().getClassName());
		// Defaulting to true means the assertion fails if the extra is missing, so it proves
		// arcadeGame was sent and is false.
		assertFalse(game.getBooleanExtra("arcadeGame", true));
		assertEquals(41, app.getSharedPreferences(Common.PREFS_NAME, 0).getInt("currentPuzzelPosition", 0));
		assertTrue(home.isFinishing());
	}

	@Test
	public void arcadeStartsTheGameInArcadeMode() {
		HomeScreen home = start().get();
		home.findViewById(103).performClick();
		Intent game = shadowOf(home).getNextStartedActivity();
		assertEquals(FrozenBubble.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("arcadeGame", false));
		// Arcade mode stores -1 as the puzzle position instead of a list index.
		assertEquals(-1, app.getSharedPreferences(Common.PREFS_NAME, 0).getInt("currentPuzzelPosition", 0));
	}

	@Test
	public void leaderboardNeedsTheNetworkThenSignsInAndShowsTheStoredScore() {
		// The score is stored before the home screen exists, so its later reading is what reaches
		// the leaderboard intent.
		SharedPref.putInt(app, Common.SHARED_PREF_GAME_SCORE, 4200);
		HomeScreen home = start().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The original network info is kept so it can be restored; null makes the device look
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		setting(home, 1).performClick();
		assertEquals(app.getString(R.string.please_connect_internet), ShadowToast.getTextOfLatestToast());
		// Offline, the click only shows the toast and starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		setting(home, 1).performClick();
		// Straight after the click the leaderboard must not already be open while signed in;
		// sign-in success arrives through a posted callback, which the idle below runs.
		assertFalse(home.isSignedIn() && shadowOf(home).peekNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isSignedIn());
		// The board is started for a result, and its score extra carries the 4200 submitted from
		// the stored score.
		Intent board = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(4200L, board.getLongExtra("score", 0));
		assertEquals(app.getString(R.string.leaderboard_high_score_id), board.getStringExtra("leaderboardId"));
		// Cleared so the next lookup only sees the intent from the second click.
		shadowOf(home).clearNextStartedActivities();

		// Once signed in, a click opens the board directly, without waiting on the looper.
		setting(home, 1).performClick();
		assertEquals(4200L, shadowOf(home).getNextStartedActivityForResult().intent.getLongExtra("score", 0));
	}

	@Test
	public void reviewAndMoreGamesOpenTheirStorePages() {
		HomeScreen home = start().get();
		setting(home, 2).performClick();
		assertEquals(STORE, shadowOf(home).getNextStartedActivity().getDataString());
		setting(home, 3).performClick();
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Common.more_app, more.getDataString());
	}

	@Test
	public void backOpensTheExitDialogWhichResumesOrLeavesAndSurvivesRecreation() {
		ActivityController<HomeScreen> controller = start();
		HomeScreen home = controller.get();
		// onKeyDown is called directly, as a back press would reach the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// exitAds must hold exactly one child, the ad view placed in the exit dialog.
		assertEquals(1, ((ViewGroup) exit.findViewById(R.id.exitAds)).getChildCount());
		// Music pauses while the exit dialog shows and resumes when it is dismissed by No or by
		// cancel.
		assertFalse(musicPlaying(home));
		exit.findViewById(R.id.no).performClick();
		assertFalse(exit.isShowing());
		assertTrue(musicPlaying(home));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Cancelling, as a back press on the dialog would, is delivered through the looper; the
		// music must resume then as well.
		exit.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(musicPlaying(home));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The dialog is left open across recreate; the new activity must show it again, so the
		// latest dialog is now the rebuilt one.
		home = controller.recreate().get();
		exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.yes).performClick();
		assertTrue(home.isFinishing());
		// Yes finishes the activity and releases the player, leaving myModPlayer null.
		assertNull(ReflectionHelpers.getField(home, "myModPlayer"));
	}

	static HomeScreen afterGame() {
		// SP_GAME_PLAY false together with the startHomeScreen extra puts the home screen on the
		// after-game path, built directly without the splash.
		SharedPref.putBoolean(RuntimeEnvironment.getApplication(), Common.SP_GAME_PLAY, false);
		Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).putExtra("startHomeScreen", true);
		return Robolectric.buildActivity(HomeScreen.class, home).setup().get();
	}

	@Test
	public void reviewPopupAfterAGameOpensTheStoreOrWaitsAndAsksNoMore() {
		// Runs the splash once so its stored flags exist before the after-game screens are built.
		start();
		// BUTTON_NEGATIVE must open the store and clear SP_REVIEW_CLICK_YES; BUTTON_POSITIVE must
		// start nothing and clear SP_REVIEW_CLICK_NO.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			// Both flags are set true again each round so the popup shows; once one is cleared,
			// the next after-game screen must show no popup at all.
			SharedPref.putBoolean(app, Common.SP_REVIEW_CLICK_YES, true);
			SharedPref.putBoolean(app, Common.SP_REVIEW_CLICK_NO, true);
			HomeScreen home = afterGame();
			AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(review.isShowing());
			review.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent store = shadowOf(home).getNextStartedActivity();
			if (button == DialogInterface.BUTTON_NEGATIVE) {
				assertEquals(STORE, store.getDataString());
				assertFalse(SharedPref.getBoolean(app, Common.SP_REVIEW_CLICK_YES));
			} else {
				assertNull(store);
				assertFalse(SharedPref.getBoolean(app, Common.SP_REVIEW_CLICK_NO));
			}
			// Reset so getLatestAlertDialog can only return a dialog made by the following
			// after-game screen.
			ShadowAlertDialog.reset();
			afterGame();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void plusOneButtonStartsTheIntentItHandsOn() {
		HomeScreen home = start().get();
		// The +1 button hands the home screen a view intent for its url, and the home screen must
		// start it.
		home.findViewById(R.id.gplus_button_home).performClick();
		Intent plus = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, plus.getAction());
		assertEquals(STORE, plus.getDataString());
	}

	@Test
	public void aLiveGameIsRelaunchedByANewHomeScreen() {
		// numPlayers 1 marks a game as still running; a home screen built without the splash's
		// intent must then relaunch that puzzle game.
		FrozenBubble.numPlayers = 1;
		FrozenBubble.arcadeGame = false;
		app.getSharedPreferences(Common.PREFS_NAME, 0).edit().putInt("currentPuzzelPosition", 7).commit();
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// Reset right after setup, since the static field would otherwise make later home screens
		// relaunch a game too.
		FrozenBubble.numPlayers = 0;
		Intent game = shadowOf(home).getNextStartedActivity();
		assertEquals(FrozenBubble.class.getName(), game.getComponent().getClassName());
		assertFalse(game.getBooleanExtra("arcadeGame", true));
		// Relaunching keeps the stored puzzle position unchanged at 7.
		assertEquals(7, app.getSharedPreferences(Common.PREFS_NAME, 0).getInt("currentPuzzelPosition", 0));
		assertTrue(home.isFinishing());
	}
}
