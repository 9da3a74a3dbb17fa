/*
 * Holds game settings with fixed defaults and can copy all eleven fields from another instance.
 */
package com.zentadex.bubble.candy.shooter;

public class Preferences {
	
	// Total bytes for the preferences
	public static final int PREFS_BYTES = 22;
	
	/**
	 * The field initializers hold the same defaults that the no-argument constructor assigns
	 * again.
	 */
	boolean adsOn = true;	
	int collision = 20;	
	boolean colorMode = false;
	boolean compressor = false;
	int difficulty = 6;
	boolean dontRushMe = true;
	boolean fullscreen = true;
	int gameMode = 0;
	boolean musicOn = true;
	boolean soundOn = true;
	int targetMode = 1;
	
	// Function to copy a given Preferences.
	public void copy(Preferences prefs) {
		if(prefs != null) {
			adsOn = prefs.adsOn;
			collision = prefs.collision;
			colorMode = prefs.colorMode;
			compressor = prefs.compressor;
			difficulty = prefs.difficulty;
			dontRushMe = prefs.dontRushMe;
			fullscreen = prefs.fullscreen;
			gameMode = prefs.gameMode;
			musicOn = prefs.musicOn;
			soundOn = prefs.soundOn;
			targetMode = prefs.targetMode;
		}
	}
	
	// Constructor
	public Preferences() {
		adsOn = true;	
		collision = 20;	
		colorMode = false;
		compressor = false;
		difficulty = 6;
		dontRushMe = true;
		fullscreen = true;
		gameMode = 0;
		musicOn = true;
		soundOn = true;
		targetMode = 1;
	}
	
	// Constructor
	public Preferences(Preferences prefs) {
		copy(prefs);
	}
}
