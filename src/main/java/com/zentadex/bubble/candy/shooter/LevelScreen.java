/*
 * Lists every puzzle as "Puzzle n" in a dialog and hands the chosen index to
 * HomeScreen.startFrozenBubble.
 */
package com.zentadex.bubble.candy.shooter;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentadex.bubble.candy.shooter.util.MyConstants;

/**
 * The puzzle list. Choosing a puzzle starts the game in puzzle mode at its position.
 */
public class LevelScreen {

	public void createPuzzelPopup(final HomeScreen home) {
		String[] puzzles = new String[MyConstants.totalNoOfPuzzel()];
		for (int i = 0; i < puzzles.length; i++) {
			puzzles[i] = "Puzzle " + (i + 1);
		}
		new AlertDialog.Builder(home)
		.setTitle("Puzzles")
		.setItems(puzzles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// position is the 0-based index of the item, so Puzzle 1 passes 0.
				home.startFrozenBubble(1, 1, 1, 0, false, position);
			}
		})
		.show();
	}
}
