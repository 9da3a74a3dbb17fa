/*
 * Wraps a looping MediaPlayer for one raw clip, which starts only while the sound preference reads
 * true.
 */
package com.zentadex.bubble.candy.shooter;

import android.content.Context;
import android.media.MediaPlayer;

import com.zentadex.bubble.candy.shooter.util.Common;
import com.zentadex.bubble.candy.shooter.util.SharedPref;

/**
 * Loops one music clip. It plays only while the "sound_check" preference is on.
 */
public class ModPlayer {

	private MediaPlayer mediaPlayer;

	public ModPlayer(Context context, int rawId, boolean musicOn, boolean startPaused) {
		mediaPlayer = MediaPlayer.create(context, rawId);
		mediaPlayer.setLooping(true);
		// Both musicOn and the preference must allow playing before it starts.
		if (musicOn && !startPaused) {
			unPausePlay(context);
		}
	}

	public void pausePlay(Context context) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void unPausePlay(Context context) {
		// SharedPref reads a key never stored as true, so music plays until it is turned off.
		if (SharedPref.getBoolean(context, Common.SOUND_CHECK)) {
			mediaPlayer.start();
		}
	}

	public void destroyMusicPlayer() {
		mediaPlayer.stop();
		// After release, the player can't be used again.
		mediaPlayer.release();
	}
}
