/*
 * Robolectric tests of the board rules and of the game screen's flow from HomeScreen. setUp makes
 * AsyncTasks run inline, gives media players a clip to load, resets the static score and
 * numPlayers, and builds an empty arcade board. play, touch, shot, stickAt and fill set up shots,
 * either directly on a board or through touch events on a GameView.
 */
package com.zentadex.bubble.candy.shooter.Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zentadex.bubble.candy.shooter.HomeScreen;
import com.zentadex.bubble.candy.shooter.HomeScreenTest;
import com.zentadex.bubble.candy.shooter.util.Common;
import com.zentadex.bubble.candy.shooter.util.MyConstants;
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

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	Application app;
	BubbleBoard board;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every media source reports a 3000 ms clip, so that MediaPlayer.create succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The static score is shared by all tests, so it is reset before each one.
		MyConstants.score = 0;
		FrozenBubble.numPlayers = 0;
		board = new BubbleBoard(true, -1, new SoundManager(app));
		// The grid is emptied so each test places bubbles exactly; colors stays at ARCADE_COLORS.
		board.grid = new int[BubbleBoard.ROWS][BubbleBoard.COLS];
	}

	// The game as the home screen's button starts it.
	static FrozenBubble play(HomeScreen home, int button) {
		home.findViewById(button).performClick();
		// For button 102 a list dialog appears, and its first item is chosen.
		if (button == 102) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		return Robolectric.buildActivity(FrozenBubble.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	// Touches the board at (x, y), in bubbles, lifts the finger, and lets the shot run.
	static void touch(GameView view, double x, double y) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.px(x), view.py(y), 0));
		}
		// 2000 ms is 100 frames of 20 ms, far more than the roughly 28 frames a straight shot
		// needs to cross 11 bubbles at 0.4 per frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	// Shoots and lets the bubble fly until it sticks.
	static void shot(BubbleBoard board, double dx, double dy) {
		board.shoot(dx, dy);
		while (board.flying) {
			board.step();
		}
	}

	// Sticks a bubble of colour as if it had flown to the cell (row, col).
	void stickAt(int colour, int row, int col) {
		board.current = colour;
		// Starting the bubble at the cell's centre makes stick choose that cell, when it is free
		// and hanging.
		board.flyX = board.cellX(row, col);
		board.flyY = BubbleBoard.cellY(row);
		board.stick();
	}

	static void fill(BubbleBoard board, int rows, int colour) {
		for (int r = 0; r < rows; r++) {
			java.util.Arrays.fill(board.grid[r], colour);
		}
	}

	@Test
	public void arcadeFromHomePlaysByTouchUntilItsLossKeepsTheBestScore() {
		FrozenBubble game = play(HomeScreenTest.start().get(), 103);
		assertTrue(FrozenBubble.arcadeGame);
		assertEquals(1, FrozenBubble.numPlayers);
		GameView view = game.gameView;
		// 5 rows of 8 bubbles gives 40.
		assertEquals(BubbleBoard.ARCADE_ROWS * BubbleBoard.COLS, view.board.bubbles(0));
		view.board.grid = new int[BubbleBoard.ROWS][BubbleBoard.COLS];
		// A straight shot at x 4.25 sticks in row 1, column 3 (x 4.0), under the 2s at columns 3
		// and 4, so those three pop and only (0,0) and (0,7) remain.
		view.board.grid[0][3] = view.board.grid[0][4] = view.board.grid[0][0] = 2;
		view.board.grid[0][7] = 5;
		view.board.current = 2;
		touch(view, BubbleBoard.LAUNCH_X, 5);
		assertEquals(2, view.board.bubbles(0));
		assertEquals(3 * MyConstants.score_mult, MyConstants.score);

		// With 11 full rows, a colour-3 shot sticks in row 11 and loses; the 300 saved is the
		// score from the three popped bubbles, above the stored 200.
		SharedPref.putInt(app, Common.SHARED_PREF_GAME_SCORE, 200);
		fill(view.board, 11, 1);
		view.board.current = 3;
		touch(view, BubbleBoard.LAUNCH_X, 5);
		assertEquals(BubbleBoard.LOST, view.board.state);
		AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(over.isShowing());
		assertEquals(300, SharedPref.getInt(app, Common.SHARED_PREF_GAME_SCORE));

		over.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(300L, shadowOf(game).getNextStartedActivityForResult().intent.getLongExtra("score", 0));
		// Play again resets the score and deals a new board.
		over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BubbleBoard.PLAYING, view.board.state);
		assertEquals(0, MyConstants.score);
	}

	@Test
	public void aLowerArcadeScoreLeavesTheBestOne() {
		SharedPref.putInt(app, Common.SHARED_PREF_GAME_SCORE, 900);
		Intent intent = new Intent(app, FrozenBubble.class).putExtra("arcadeGame", true);
		FrozenBubble game = Robolectric.buildActivity(FrozenBubble.class, intent).setup().get();
		MyConstants.score = 500;
		game.gameOver(false);
		assertEquals(900, SharedPref.getInt(app, Common.SHARED_PREF_GAME_SCORE));
	}

	@Test
	public void puzzleFromHomeIsWonThenTheNextStartsAndHomeShowsTheListAndTheReview() {
		FrozenBubble game = play(HomeScreenTest.start().get(), 102);
		assertFalse(FrozenBubble.arcadeGame);
		GameView view = game.gameView;
		// The same position always builds the same grid, because the layout Random is seeded with
		// it.
		assertArrayEquals(new BubbleBoard(false, 0, game.soundManager).grid, view.board.grid);
		view.board.grid = new int[BubbleBoard.ROWS][BubbleBoard.COLS];
		// Filling (1,3) joins the two 3s into a group of three, and the empty board wins.
		view.board.grid[0][3] = view.board.grid[0][4] = 3;
		view.board.current = 3;
		touch(view, BubbleBoard.LAUNCH_X, 5);
		assertEquals(BubbleBoard.WON, view.board.state);
		AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
		won.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, view.board.puzzle);
		assertArrayEquals(new BubbleBoard(false, 1, game.soundManager).grid, view.board.grid);

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		assertEquals(0, FrozenBubble.numPlayers);
		Intent home = shadowOf(game).getNextStartedActivity();
		assertTrue(home.hasExtra("startHomeScreen"));
		// Dialogs are cleared so that only the new home screen's dialogs are counted.
		ShadowDialog.reset();
		HomeScreen after = Robolectric.buildActivity(HomeScreen.class, home).setup().get();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// The title art and ad strip, the game buttons and the settings row, each once.
		assertEquals(3, ((ViewGroup) ((ViewGroup) after.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
		assertTrue(SharedPref.getBoolean(app, Common.SP_IS_SHOW_LEVEL_SCREEN));
	}

	@Test
	public void aPausedGameHoldsItsBoardStill() {
		ActivityController<FrozenBubble> controller = Robolectric.buildActivity(FrozenBubble.class, new Intent(app, FrozenBubble.class)).setup();
		BubbleBoard live = controller.get().gameView.board;
		// While paused, no frame runs, so flyY stays at LAUNCH_Y; after resume, 50 frames are
		// enough for the shot to stick.
		live.shoot(0, -1);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(BubbleBoard.LAUNCH_Y, live.flyY, 0);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(live.flying);
	}

	@Test
	public void aBubbleRemovesItsGroupOfThreeAndKeepsTheOthers() {
		board.grid[0][2] = board.grid[0][5] = 2;
		board.grid[0][3] = board.grid[0][4] = 1;
		// (1,3) touches the 1s at (0,3) and (0,4), so all three go, and the 2s at columns 2 and 5
		// stay.
		stickAt(1, 1, 3);
		assertArrayEquals(new int[] {0, 0, 2, 0, 0, 2, 0, 0}, board.grid[0]);
		assertEquals(0, board.bubbles(1));
		assertEquals(3 * MyConstants.score_mult, MyConstants.score);

		// (1,5) touches only the 2 at (0,5), a group of two, so it stays.
		stickAt(2, 1, 5);
		assertEquals(2, board.grid[1][5]);
		assertEquals(3, board.bubbles(0));
	}

	@Test
	public void bubblesNoLongerHangingFallOff() {
		board.grid[0][0] = 3;
		board.grid[0][3] = board.grid[0][4] = 1;
		board.grid[1][4] = board.grid[2][4] = 2;
		// After the three 1s pop, (1,4) no longer touches row 0, and (2,4) hangs only from it, so
		// both fall.
		stickAt(1, 1, 3);
		assertEquals(1, board.bubbles(0));
		assertEquals(2, board.falling.size());
		assertEquals(5 * MyConstants.score_mult, MyConstants.score);
		// At 0.3 per frame, about 34 frames carry a bubble from row 2 past LAUNCH_Y + 1, so 60
		// clears the list.
		for (int i = 0; i < 60; i++) {
			board.step();
		}
		assertTrue(board.falling.isEmpty());
	}

	@Test
	public void aShotReboundsOffTheSideWall() {
		board.grid[0][7] = 4;
		board.current = 1;
		// The shot reaches the left wall near y 6.4, and the mirrored path meets the ceiling near
		// x 4.9, nearest column 4 (x 4.5).
		shot(board, -0.6, -0.8);
		assertEquals(1, board.grid[0][4]);
	}

	@Test
	public void everySixthArcadeShotAddsARowAndAFullBoardLoses() {
		// The colour-2 bubble sticks in row 2 and makes shot 6, so a row is pushed in: the 5 moves
		// to (1,0), and the count is 2 × 8 + 1 + 8.
		fill(board, 2, 1);
		board.grid[0][0] = 5;
		board.shots = 5;
		board.current = 2;
		shot(board, 0, -1);
		assertEquals(BubbleBoard.PLAYING, board.state);
		assertEquals(5, board.grid[1][0]);
		assertEquals(1, board.shift);
		assertEquals(2 * BubbleBoard.COLS + 1 + BubbleBoard.COLS, board.bubbles(0));

		// Shot 12 sticks in row 10, and the pushed row moves it into row 11, which loses.
		fill(board, 10, 1);
		board.shots = 11;
		board.current = 2;
		shot(board, 0, -1);
		assertEquals(BubbleBoard.LOST, board.state);
		assertTrue(board.bubbles(BubbleBoard.ROWS - 1) > 0);
	}

	@Test
	public void launcherColoursComeFromTheBoard() {
		// 7 is above ARCADE_COLORS, yet it is always chosen, because it is the only colour on the
		// board.
		board.grid[3][3] = 7;
		for (int i = 0; i < 20; i++) {
			assertEquals(7, board.newColor());
		}
	}
}
