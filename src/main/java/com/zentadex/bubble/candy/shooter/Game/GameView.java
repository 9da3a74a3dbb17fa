/*
 * Renders a BubbleBoard and drives it. onSizeChanged sets the bubble size in pixels and scales the
 * bitmaps, and px and py map board units to the screen. A frame Runnable posted every 20 ms on the
 * main-thread Handler calls step and redraws. When the board stops playing, it posts gameOver once
 * after a delay. setBoard must be called before the first draw or frame, and resume and pause
 * start and stop the loop.
 */
package com.zentadex.bubble.candy.shooter.Game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.zentadex.bubble.candy.shooter.R;
import com.zentadex.bubble.candy.shooter.util.MyConstants;

/**
 * Draws the board scaled to the screen and runs it one frame at a time. Touch aims the launcher,
 * and lifting the finger shoots.
 */
class GameView extends View {

	/**
	 * Indexed by colour − 1.
	 */
	static final int[] BUBBLES = {R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3, R.drawable.bubble_4,
			R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7, R.drawable.bubble_8};
	static final int FRAME_MS = 20;
	final FrozenBubble game;
	final BmpWrap[] bubbles = new BmpWrap[BubbleBoard.COLORS];
	final Paint paint = new Paint();
	final Handler handler = new Handler();
	BubbleBoard board;
	// Size of a bubble and the board's left edge, in pixels.
	float unit = 1, left = 0;
	/**
	 * A unit direction that starts straight up.
	 */
	double aimX = 0, aimY = -1;
	/**
	 * overShown makes gameOver fire once per board; setBoard resets it.
	 */
	boolean running = false, overShown = false;

	GameView(FrozenBubble game) {
		super(game);
		this.game = game;
		for (int i = 0; i < bubbles.length; i++) {
			bubbles[i] = new BmpWrap(i + 1);
		}
		paint.setAntiAlias(true);
		paint.setTypeface(MyConstants.getTypeface(game));
	}

	void setBoard(BubbleBoard board) {
		this.board = board;
		overShown = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The board fits WIDTH across and LAUNCH_Y + 1 down. For a 1080×1600 view, 1080 / 8.5 ≈
		// 127 and 1600 / 12.39 ≈ 129, so unit is 127.
		unit = Math.min(w / (float) BubbleBoard.WIDTH, h / (float) (BubbleBoard.LAUNCH_Y + 1));
		left = (w - unit * (float) BubbleBoard.WIDTH) / 2;
		for (BmpWrap bubble : bubbles) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), BUBBLES[bubble.id - 1]);
			// Bitmaps are decoded again on each resize and kept at least 1 pixel, since a zero
			// size is rejected.
			bubble.bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) unit), Math.max(1, (int) unit), true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(20, 24, 60));
		for (int r = 0; r < BubbleBoard.ROWS; r++) {
			for (int c = 0; c < BubbleBoard.COLS; c++) {
				if (board.grid[r][c] != 0) {
					drawBubble(canvas, board.grid[r][c], board.cellX(r, c), BubbleBoard.cellY(r));
				}
			}
		}
		for (double[] f : board.falling) {
			drawBubble(canvas, (int) f[2], f[0], f[1]);
		}
		double x = BubbleBoard.LAUNCH_X, y = BubbleBoard.LAUNCH_Y;
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(unit / 8);
		// The aim line is two bubbles long.
		canvas.drawLine(px(x), py(y), px(x + 2 * aimX), py(y + 2 * aimY), paint);
		drawBubble(canvas, board.current, board.flying ? board.flyX : x, board.flying ? board.flyY : y);
		drawBubble(canvas, board.next, x + 1.5, y + 0.3);
		paint.setTextSize(unit / 2);
		canvas.drawText("Score: " + MyConstants.score, px(0.2), py(y + 0.8), paint);
		if (!board.arcade) {
			canvas.drawText("Puzzle " + (board.puzzle + 1), px(0.2), py(y + 0.1), paint);
		}
	}

	void drawBubble(Canvas canvas, int colour, double x, double y) {
		// The bitmap's corner is half a bubble up and left of the centre; colour must be 1 to 8.
		canvas.drawBitmap(bubbles[colour - 1].bmp, px(x - 0.5), py(y - 0.5), null);
	}

	float px(double x) {
		return left + (float) x * unit;
	}

	float py(double y) {
		// y has no offset, so row 0 starts at the top of the view.
		return (float) y * unit;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch is converted to board units relative to the launcher.
		double dx = (event.getX() - left) / unit - BubbleBoard.LAUNCH_X;
		double dy = event.getY() / unit - BubbleBoard.LAUNCH_Y;
		double length = Math.hypot(dx, dy);
		// Aims upward only: a touch level with or below the launcher keeps the last aim.
		if (dy < -0.1 * length) {
			aimX = dx / length;
			aimY = dy / length;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// board.shoot ignores this while a shot is still flying.
			board.shoot(aimX, aimY);
		}
		invalidate();
		return true;
	}

	final Runnable frame = new Runnable() {
		public void run() {
			board.step();
			// The loop keeps running after the game ends, so falling bubbles finish their drop.
			if (board.state != BubbleBoard.PLAYING && !overShown) {
				overShown = true;
				handler.postDelayed(new Runnable() {
					public void run() {
						game.gameOver(board.state == BubbleBoard.WON);
					}
				}, MyConstants.GAME_OVER_DELAY);
			}
			invalidate();
			if (running) {
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	void resume() {
		running = true;
		// Removing first keeps repeated resumes from running two loops.
		handler.removeCallbacks(frame);
		handler.postDelayed(frame, FRAME_MS);
	}

	// Holds the board still.
	void pause() {
		running = false;
		handler.removeCallbacks(frame);
	}
}
