/*
 * Pairs an integer id with a Bitmap, which callers assign after construction since the constructor
 * sets only the id.
 */
package com.zentadex.bubble.candy.shooter.Game;

import android.graphics.Bitmap;

public class BmpWrap {

	public int id;
	public Bitmap bmp;
	BmpWrap(int id){
		this.id = id;
	}
}
