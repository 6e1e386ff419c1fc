/*
 * Static sound-effect manager built around a SoundPool. loadSounds creates the pool and map,
 * starts a background task that loads 25 raw clips under keys 2 to 26, and starts a silent looping
 * MediaPlayer. The task sets soundsLoaded at the end unless it was cancelled, and playSound does
 * nothing until then. unloadSounds cancels the task, releases the pool and stops the silent
 * player. loadSounds should follow an unloadSounds call, because it replaces the pool without
 * releasing the old one.
 */
package com.elravo.allin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;

import java.util.HashMap;

public class SoundManager {

	/**
	 * Volatile because the loading task writes it on a background thread while playSound reads it
	 * on the caller's thread.
	 */
	private static volatile boolean soundsLoaded = false;
	private static AudioManager audioMgr = null;
	private static SoundPool sndPool = null;
	private static HashMap<Integer, Integer> sndMap = null;
	private static MediaPlayer mpSilence = null;
	private static Context appContext = null;
	private static AsyncTask<Boolean, Void, Void> loadTask = null;

	@SuppressLint("UseSparseArrays")
	public static void loadSounds(Context theContext, boolean allSounds) {
		// Cleared first so playSound stays quiet until the new task has loaded every clip.
		soundsLoaded = false;
		appContext = theContext;
		audioMgr = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
		// At most two clips can play at the same time; a third play takes over one of the streams.
		sndPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		sndMap = new HashMap<Integer, Integer>();

		loadTask = new LoadSoundsTask().execute(allSounds);

		playSilence();
	}

	private static void addSound(int index, int soundId) {
		// Skips the load if any of the three has been set to null, which lets the task run to its
		// end without throwing.
		if (sndPool != null && sndMap != null && appContext != null) {
			sndMap.put(index, sndPool.load(appContext, soundId, 1));
		}
	}

	public static void unloadSounds() {
		soundsLoaded = false;
		if (loadTask != null) {
			// cancel(true) makes the task's isCancelled checks skip the remaining clips and leave
			// soundsLoaded false.
			loadTask.cancel(true);
			loadTask = null;
		}
		if (sndPool != null) {
			try {
				sndPool.autoPause();
				sndPool.release();
				sndPool = null;
			} catch (Exception ex) {}
			// The silent player is only stopped here when a pool existed, which keeps it paired
			// with loadSounds.
			stopSilence();
		}
	}

	public static void playSound(int index) {
		if (MainActivity.soundEffects && soundsLoaded && audioMgr != null && sndPool != null && sndMap != null) {
			// The clip volume follows the music stream's level as a 0 to 1 fraction. For example,
			// level 7 of 15 plays at about 0.47 on both channels, with priority 0, no loop and
			// normal speed.
			float vol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float volMax = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Keys that were never loaded return null from the map, so the call does nothing.
			if (sndMap.get(index) != null) sndPool.play(sndMap.get(index), vol/volMax, vol/volMax, 0, 0, 1f);
		}
	}

	private static void playSilence() {
		// Reuses an existing player. create can return null, which the next check allows for.
		if (mpSilence == null) mpSilence = MediaPlayer.create(appContext, R.raw.silence);
		if (mpSilence != null) {
			mpSilence.setVolume(0, 0);
			mpSilence.setLooping(true);
			mpSilence.start();
		}
	}

	private static void stopSilence() {
		if (mpSilence != null) {
			if (mpSilence.isPlaying()) mpSilence.stop();
			// reset then release frees the player; clearing the field lets the next playSilence
			// create a new one.
			mpSilence.reset();
			mpSilence.release();
			mpSilence = null;
		}
	}

	private static class LoadSoundsTask extends AsyncTask<Boolean, Void, Void> {
		protected Void doInBackground(Boolean... allSounds) {
			if (!isCancelled()) addSound(2, R.raw.deal1);
			if (!isCancelled()) addSound(3, R.raw.deal2);
			if (!isCancelled()) addSound(4, R.raw.deal3);
			if (!isCancelled()) addSound(5, R.raw.deal4);
			if (!isCancelled()) addSound(6, R.raw.deal5);
			if (!isCancelled()) addSound(7, R.raw.deal6);
			if (!isCancelled()) addSound(8, R.raw.slide1);
			if (!isCancelled()) addSound(9, R.raw.slide2);
			if (!isCancelled()) addSound(10, R.raw.slide3);
			if (!isCancelled()) addSound(11, R.raw.slide4);
			if (!isCancelled()) addSound(12, R.raw.slide5);
			if (!isCancelled()) addSound(13, R.raw.slide6);
			if (!isCancelled()) addSound(14, R.raw.chips1); 
			if (!isCancelled()) addSound(15, R.raw.chips2); 
			if (!isCancelled()) addSound(16, R.raw.chips3); 
			if (!isCancelled()) addSound(17, R.raw.chips4); 
			if (!isCancelled()) addSound(18, R.raw.chips5); 
			if (!isCancelled()) addSound(19, R.raw.chips6); 
			if (!isCancelled()) addSound(20, R.raw.nochips);
			if (!isCancelled()) addSound(21, R.raw.pop); 
			if (!isCancelled()) addSound(22, R.raw.dingding); 
			if (!isCancelled()) addSound(23, R.raw.boing); 
			if (!isCancelled()) addSound(24, R.raw.ding); 
			if (!isCancelled()) addSound(25, R.raw.swooshin);
			if (!isCancelled()) addSound(26, R.raw.swooshout);
			// Set only when no cancel came in during loading, so a cancelled task never marks the
			// set as ready.
			if (!isCancelled()) soundsLoaded = true;
			return null;
		}
	}

}
