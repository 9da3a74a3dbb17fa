/*
 * Button that applies the life_is_goofy.ttf asset font in each of its three constructors, so it
 * looks the same whether it is created in code or inflated from a layout.
 */
package com.zentadex.bubble.candy.shooter.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class FontButtonView extends Button {

	/**
	 * Every instance loads the font file again from assets, and a missing asset makes construction
	 * throw.
	 */
	public FontButtonView(Context context) {
		super(context);
		
			Typeface typeface1 = Typeface.createFromAsset( context.getAssets(), "life_is_goofy.ttf");
			this.setTypeface(typeface1);
	}

	public FontButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface1 = Typeface.createFromAsset( context.getAssets(), "life_is_goofy.ttf");
		this.setTypeface(typeface1);

	}

	public FontButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface typeface1 = Typeface.createFromAsset( context.getAssets(), "life_is_goofy.ttf");
		this.setTypeface(typeface1);
	}
	
}
