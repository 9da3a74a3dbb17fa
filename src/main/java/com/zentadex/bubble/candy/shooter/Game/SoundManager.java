/*
 * Loads ten sound clips when constructed and plays them by index on the music stream, if the
 * "sound_check" preference is on. The constructor loads every clip at once, so playSound works
 * from creation until cleanUp is called. Index 0 to 9 follows the load order in soundInitilize:
 * applause, lose, launch, destroy_group, rebound, stick, hurry, newroot_solo, noh, whip. playSound
 * and cleanUp both depend on soundIds and the pools set up there.
 */
package com.zentadex.bubble.candy.shooter.Game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zentadex.bubble.candy.shooter.R;
import com.zentadex.bubble.candy.shooter.util.SharedPref;

/**
 * Each clip has its own SoundPool. soundIds[i] holds the sample id returned by pool i+1, so an
 * index and its pool must stay paired.
 */
public class SoundManager {
	
	Context context;
	private int[] soundIds;
	private SoundPool soundPool1;
	private SoundPool soundPool2;
	private SoundPool soundPool3;
	private SoundPool soundPool5;
	private SoundPool soundPool4;
	private SoundPool soundPool6;
	private SoundPool soundPool7;
	private SoundPool soundPool8;
	private SoundPool soundPool9;
	private SoundPool soundPool10;


	/**
	 * Loading happens here, so no separate init call is needed before playSound.
	 */
	public SoundManager(Context context) {
		this.context = context;
		soundInitilize();
	}


	/**
	 * Calling this again replaces all ten pools without releasing the earlier ones. SoundPool.load
	 * returns at once and decodes in the background, so a clip played right after loading may stay
	 * silent.
	 */
	public void soundInitilize() {
		
		soundIds = new int[10];
		
		// Each pool allows up to four streams, so one clip can overlap itself four times; the
		// priority argument 1 of load is unused by SoundPool.
		soundPool1 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[0] = soundPool1.load(context, R.raw.applause, 1);
    	
    	soundPool2 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[1] = soundPool2.load(context, R.raw.lose, 1);
    	
    	soundPool3 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[2] = soundPool3.load(context, R.raw.launch, 1);
    	
    	soundPool4 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[3] = soundPool4.load(context, R.raw.destroy_group, 1);
    	
    	soundPool5 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[4] = soundPool5.load(context, R.raw.rebound, 1);
    	
    	soundPool6 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[5] = soundPool6.load(context, R.raw.stick, 1);
    	
    	soundPool7 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[6] = soundPool7.load(context, R.raw.hurry, 1);
    	
    	soundPool8 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[7] = soundPool8.load(context, R.raw.newroot_solo, 1);

    	
    	soundPool9 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[8] = soundPool9.load(context, R.raw.noh, 1);
    	
    	soundPool10 = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds[9] = soundPool10.load(context, R.raw.whip, 1);
    	
	}
	
	/**
	 * An index outside 0 to 9 matches no branch and plays nothing; it never touches soundIds, so
	 * it cannot go out of bounds.
	 */
	public final void playSound(int sound){
		
		// The preference is read on every call, so toggling sound takes effect on the next play.
		boolean soundStatus=SharedPref.getBoolean(context, "sound_check");
	if(soundStatus){
		
		
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The result is the music stream level as a fraction, e.g. 5 of a maximum 15 gives 0.33
        // for both left and right channels.
        float volume = streamVolumeCurrent / streamVolumeMax;
        
        // Each branch plays on priority 1, with loop 0 (play once) and rate 1f (normal speed).
        if(sound ==0){
	         soundPool1.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==1){
	         soundPool2.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==2){
	         soundPool3.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==3){
	         soundPool4.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==4){
	         soundPool5.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==5){
	         soundPool6.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==6){
	         soundPool7.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==7){
	         soundPool8.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==8){
	         soundPool9.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }else if(sound ==9){
	         soundPool10.play(soundIds[sound], volume, volume, 1, 0, 1f);
        }
	
	}
		
	}
	
	/**
	 * The instance must not be used after this call. Context, soundIds and every pool are null, so
	 * another playSound or cleanUp would throw.
	 */
	public final void cleanUp() {
		soundIds = null;
		context = null;
		// release frees the pool's native resources and unloads its clip.
		soundPool1.release();
		soundPool1=null;
		soundPool2.release();
		soundPool2=null;
		soundPool3.release();
		soundPool3=null;
		soundPool4.release();
		soundPool4=null;
		soundPool5.release();
		soundPool5=null;
		soundPool6.release();
		soundPool6=null;
		soundPool7.release();
		soundPool7=null;
		soundPool8.release();
		soundPool8=null;
		soundPool9.release();
		soundPool9=null;
		soundPool10.release();
		soundPool10=null;
		
	}
}
