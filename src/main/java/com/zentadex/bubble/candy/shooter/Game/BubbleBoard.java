/*
 * Holds the whole game state in bubble units and applies the rules to it. shoot starts a shot, and
 * step, called once per frame, moves it in four sub-steps until it touches the ceiling or a
 * bubble. stick then places the bubble, pops a matching group of three or more through connected,
 * drops unhung bubbles through dropLoose, may push in a new row with addRow, and decides win or
 * loss. grid, shift and falling are shared with GameView, which reads them to draw, and remove
 * adds to the static MyConstants.score.
 */
package com.zentadex.bubble.candy.shooter.Game;

import com.zentadex.bubble.candy.shooter.util.MyConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The rules, measured in bubbles. Rows of COLS bubbles hang from the top, every other row shifted
 * by half a bubble; grid holds a colour from 1 to COLORS, or 0 for an empty cell. The launcher
 * sits at the bottom centre, below the last row.
 */
class BubbleBoard {

	/**
	 * In arcade mode a new row is pushed in whenever the count of stuck shots reaches a multiple
	 * of SHOTS_PER_ROW.
	 */
	static final int COLS = 8, ROWS = 12, COLORS = 8, ARCADE_COLORS = 6, ARCADE_ROWS = 5, SHOTS_PER_ROW = 6;
	static final int PLAYING = 0, WON = 1, LOST = 2;
	// SoundManager's indexes.
	static final int APPLAUSE = 0, LOSE = 1, LAUNCH = 2, DESTROY_GROUP = 3, REBOUND = 4, STICK = 5, NEWROOT = 7;
	/**
	 * ROW_H, about 0.866, is the vertical gap between centres of unit bubbles packed in offset
	 * rows; WIDTH is 8.5 because a shifted row sticks out half a bubble.
	 */
	static final double ROW_H = Math.sqrt(3) / 2, WIDTH = COLS + 0.5;
	/**
	 * LAUNCH_X is 4.25 and LAUNCH_Y is about 11.39, one bubble below the last row's top edge (12 ×
	 * 0.866).
	 */
	static final double LAUNCH_X = WIDTH / 2, LAUNCH_Y = ROWS * ROW_H + 1;
	/**
	 * SPEED is bubbles per frame for a unit direction; contact counts only when centres come
	 * within 0.85, a little closer than two touching bubbles.
	 */
	static final double SPEED = 0.4, TOUCH = 0.85, FALL_SPEED = 0.3;

	/**
	 * grid[row][col], with row 0 at the top; row arrays are moved as whole objects by addRow.
	 */
	int[][] grid = new int[ROWS][COLS];
	// 1 while row 0 is the shifted one; each new row flips it.
	int shift = 0;
	/**
	 * current is the colour in the launcher and next is the preview; shots counts every shot that
	 * stuck.
	 */
	int current, next, shots = 0, state = PLAYING;
	boolean flying = false;
	double flyX, flyY, flyDx, flyDy;
	// x, y and colour of each bubble falling off.
	List<double[]> falling = new ArrayList<double[]>();
	final boolean arcade;
	final int puzzle, colors;
	final Random random = new Random();
	final SoundManager sound;

	BubbleBoard(boolean arcade, int puzzle, SoundManager sound) {
		this.arcade = arcade;
		this.puzzle = puzzle;
		this.sound = sound;
		if (arcade) {
			colors = ARCADE_COLORS;
			for (int r = 0; r < ARCADE_ROWS; r++) {
				grid[r] = randomRow(random);
			}
		} else {
			// A puzzle is built from its position alone, with more rows and colours as it grows.
			colors = Math.min(3 + puzzle / 40, COLORS);
			// Seeding with the position makes each puzzle's layout the same every time; colors is
			// assigned first because randomRow reads it. For example, puzzle 50 gets min(3+1, 8) =
			// 4 colours and min(3+2, 8) = 5 rows.
			Random layout = new Random(puzzle);
			for (int r = 0; r < Math.min(3 + puzzle / 25, 8); r++) {
				grid[r] = randomRow(layout);
			}
		}
		// newColor picks from the colours on the grid, so it must run after the rows are filled.
		current = newColor();
		next = newColor();
	}

	int[] randomRow(Random r) {
		int[] row = new int[COLS];
		for (int c = 0; c < COLS; c++) {
			// Values run from 1 to colors and never 0, so every new row is full.
			row[c] = 1 + r.nextInt(colors);
		}
		return row;
	}

	boolean shifted(int row) {
		// With shift 0 the odd rows are shifted; flipping shift swaps which rows are shifted.
		return (row + shift) % 2 == 1;
	}

	double cellX(int row, int col) {
		// An unshifted cell's centre is at col + 0.5 and a shifted one's at col + 1, so column 7
		// of a shifted row sits at 8.0, half a bubble inside WIDTH.
		return col + (shifted(row) ? 1 : 0.5);
	}

	static double cellY(int row) {
		return row * ROW_H + 0.5;
	}

	// The cells that touch a cell: two in its row, two above and two below.
	List<int[]> neighbours(int r, int c) {
		// left is the lower column of the two touching cells above and below. For shifted row 1,
		// column 3 (x = 4.0), row 0's columns 3 and 4 (x = 3.5 and 4.5) are the ones touching it.
		int left = shifted(r) ? c : c - 1;
		int[][] around = {{r, c - 1}, {r, c + 1}, {r - 1, left}, {r - 1, left + 1}, {r + 1, left}, {r + 1, left + 1}};
		List<int[]> cells = new ArrayList<int[]>();
		for (int[] n : around) {
			// Cells off the board are dropped, so edge cells have fewer than six neighbours.
			if (n[0] >= 0 && n[0] < ROWS && n[1] >= 0 && n[1] < COLS) {
				cells.add(n);
			}
		}
		return cells;
	}

	// The bubbles reached from start through touching bubbles of colour, or of any colour for 0.
	List<int[]> connected(List<int[]> start, int colour) {
		boolean[][] seen = new boolean[ROWS][COLS];
		// found doubles as the breadth-first queue: i walks it while it grows. The start cells are
		// kept whatever their colour, and empty cells are never entered.
		List<int[]> found = new ArrayList<int[]>(start);
		for (int[] cell : start) {
			seen[cell[0]][cell[1]] = true;
		}
		for (int i = 0; i < found.size(); i++) {
			for (int[] n : neighbours(found.get(i)[0], found.get(i)[1])) {
				int v = grid[n[0]][n[1]];
				if (!seen[n[0]][n[1]] && v != 0 && (colour == 0 || v == colour)) {
					seen[n[0]][n[1]] = true;
					found.add(n);
				}
			}
		}
		return found;
	}

	void shoot(double dx, double dy) {
		// Touches are ignored while a shot is in flight and after the game has ended.
		if (flying || state != PLAYING) {
			return;
		}
		flyX = LAUNCH_X;
		flyY = LAUNCH_Y;
		flyDx = dx * SPEED;
		flyDy = dy * SPEED;
		flying = true;
		sound.playSound(LAUNCH);
	}

	// One frame: falling bubbles drop, and the flying one moves in small steps, rebounding off the
	// side walls, until it meets the top or a bubble.
	void step() {
		// The list is walked backwards so that remove(i) skips nothing; a bubble is removed once
		// it passes LAUNCH_Y + 1, the bottom of the drawn area.
		for (int i = falling.size() - 1; i >= 0; i--) {
			falling.get(i)[1] += FALL_SPEED;
			if (falling.get(i)[1] > LAUNCH_Y + 1) {
				falling.remove(i);
			}
		}
		// Four quarter-steps of 0.1 bubble each keep a fast shot from passing through a bubble;
		// the loop ends as soon as stick clears flying.
		for (int s = 0; flying && s < 4; s++) {
			flyX += flyDx / 4;
			flyY += flyDy / 4;
			if (flyX < 0.5 || flyX > WIDTH - 0.5) {
				// The position is mirrored about the wall centre line: 0.4 becomes 0.6 on the
				// left, and 8.1 becomes 7.9 on the right (2 × 8.5 − 1 − 8.1).
				flyX = flyX < 0.5 ? 1 - flyX : 2 * WIDTH - 1 - flyX;
				flyDx = -flyDx;
				sound.playSound(REBOUND);
			}
			// A y of 0.5 is row 0's centre line, which acts as the ceiling.
			if (flyY <= 0.5 || touches()) {
				stick();
			}
		}
	}

	boolean touches() {
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				if (grid[r][c] != 0 && Math.hypot(cellX(r, c) - flyX, cellY(r) - flyY) < TOUCH) {
					return true;
				}
			}
		}
		return false;
	}

	// Puts the flying bubble in the nearest free cell that hangs from the top or a bubble, then
	// removes its group, drops what no longer hangs, adds arcade rows and decides the game.
	void stick() {
		flying = false;
		int row = 0, col = 0;
		double best = Double.MAX_VALUE;
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				double d = Math.hypot(cellX(r, c) - flyX, cellY(r) - flyY);
				// Only empty cells count, and only those in row 0 or next to a bubble, so the
				// bubble never lands floating.
				if (grid[r][c] == 0 && d < best && (r == 0 || hangs(r, c))) {
					best = d;
					row = r;
					col = c;
				}
			}
		}
		// The bubble is placed before connected runs, so the group starts from it and includes it.
		grid[row][col] = current;
		sound.playSound(STICK);
		List<int[]> start = new ArrayList<int[]>();
		start.add(new int[] {row, col});
		List<int[]> group = connected(start, current);
		if (group.size() >= 3) {
			remove(group, false);
			sound.playSound(DESTROY_GROUP);
			// Only a removal can cut bubbles off from the top, so dropLoose runs only after one.
			dropLoose();
		}
		shots++;
		// A cleared puzzle returns early, leaving current and next as they were. A cleared arcade
		// board gets exactly one new row, because of the else-if, even on a sixth shot.
		if (bubbles(0) == 0) {
			if (!arcade) {
				state = WON;
				sound.playSound(APPLAUSE);
				return;
			}
			addRow();
		} else if (arcade && shots % SHOTS_PER_ROW == 0) {
			addRow();
		}
		// This is checked after any new row, so a push that moves a bubble into row 11 ends the
		// game.
		if (bubbles(ROWS - 1) > 0) {
			state = LOST;
			sound.playSound(LOSE);
		}
		current = next;
		// Called after all removals, so the preview only uses colours that are still on the board.
		next = newColor();
	}

	boolean hangs(int r, int c) {
		for (int[] n : neighbours(r, c)) {
			if (grid[n[0]][n[1]] != 0) {
				return true;
			}
		}
		return false;
	}

	// Each bubble no longer hanging from the top falls off.
	void dropLoose() {
		List<int[]> top = new ArrayList<int[]>();
		for (int c = 0; c < COLS; c++) {
			if (grid[0][c] != 0) {
				top.add(new int[] {0, c});
			}
		}
		boolean[][] hanging = new boolean[ROWS][COLS];
		// Colour 0 makes connected follow bubbles of every colour, starting from the bubbles in
		// row 0.
		for (int[] cell : connected(top, 0)) {
			hanging[cell[0]][cell[1]] = true;
		}
		List<int[]> loose = new ArrayList<int[]>();
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				if (grid[r][c] != 0 && !hanging[r][c]) {
					loose.add(new int[] {r, c});
				}
			}
		}
		// Falling bubbles score the same as popped ones.
		remove(loose, true);
	}

	void remove(List<int[]> cells, boolean fall) {
		for (int[] cell : cells) {
			if (fall) {
				falling.add(new double[] {cellX(cell[0], cell[1]), cellY(cell[0]), grid[cell[0]][cell[1]]});
			}
			grid[cell[0]][cell[1]] = 0;
			// Each removed bubble adds score_mult, so popping 3 bubbles and dropping 2 gives 5 ×
			// score_mult.
			MyConstants.score += MyConstants.score_mult;
		}
	}

	// A new random row enters at the top and pushes the board down.
	void addRow() {
		for (int r = ROWS - 1; r > 0; r--) {
			// Only row references move, and the old last row is discarded; grid[0] gets a fresh
			// array next, so rows 0 and 1 never share one.
			grid[r] = grid[r - 1];
		}
		grid[0] = randomRow(random);
		// Flipping shift keeps each moved row's offset: (r + 1 + 1 − s) and (r + s) have the same
		// parity.
		shift = 1 - shift;
		sound.playSound(NEWROOT);
	}

	// The bubbles from row fromRow down: the whole board for 0, the bottom row for ROWS - 1.
	int bubbles(int fromRow) {
		int n = 0;
		for (int r = fromRow; r < ROWS; r++) {
			for (int v : grid[r]) {
				if (v != 0) {
					n++;
				}
			}
		}
		return n;
	}

	// A launcher colour, taken from the colours still on the board.
	int newColor() {
		List<Integer> left = new ArrayList<Integer>();
		for (int[] row : grid) {
			for (int v : row) {
				if (v != 0 && !left.contains(v)) {
					left.add(v);
				}
			}
		}
		// The colour is drawn from the distinct colours left on the board, so it is never one that
		// is gone; only an empty board falls back to 1..colors.
		return left.isEmpty() ? 1 + random.nextInt(colors) : left.get(random.nextInt(left.size()));
	}
}
