/*
 * Wraps a SoundPool on the music stream that plays a sound once, at a volume fixed when the object
 * is built. It keeps the stream id of the last play so that pause, resume and stop act on that
 * stream. Sounds are looked up in mSoundsMap by key before playing.
 */
package com.privolio.android.velocity.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class AIDLSoundService {

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundsMap;
	/**
	 * Stream id from the latest successful play; 0 until a sound has actually been played.
	 */
	private int mCurrentSoundId;

	private final float fSpeed = 1.0f;
	private final int SOUND1 = 1;

	private Context mContext = null;

	private float streamVolumeCurrent;
	private float streamVolumeMax;
	private float volume;

	public AIDLSoundService(Context con) {
		super();
		mContext = con;
		initSound();
	}

	@SuppressLint("UseSparseArrays")
	public void initSound() {
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		mSoundsMap = new HashMap<Integer, Integer>();
		AudioManager mgr = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A ratio from 0 to 1, taken once at setup: a stream volume of 5 out of a maximum of 15
		// gives 0.333 for both channels, and later volume changes are not picked up.
		volume = streamVolumeCurrent / streamVolumeMax;

		mSoundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {

					}
				});
	}

	boolean play(int sound) {
		// Priority 1, loop 0 plays once, and rate 1.0 is normal speed. The returned stream id is
		// kept for pause and resume. A sound not loaded into the map is not played.
		if (!mSoundsMap.containsKey(sound)) return false;
		mCurrentSoundId = mSoundPool.play(mSoundsMap.get(sound), volume,
				volume, 1/* priority */, 0/* loop */, fSpeed/* speed */);
		return false;
	}

	public void pause() {
		mSoundPool.pause(mCurrentSoundId);
	}

	public void resume() {
		mSoundPool.resume(mCurrentSoundId);
	}

	public void seek() {
	}

	public void stop() {
		mSoundPool.stop(mCurrentSoundId);
	}

}
