/*
 * Carries workout and challenge settings parsed from JSON (per-activity speed limits and minimum
 * distances, challenge dates and terms text) and copies them into the app's default
 * SharedPreferences. The WK_CONFIG_ constants are the preference keys, so readers elsewhere must
 * use the same names to get the values back. Values reach the preferences only when
 * saveWorkoutConfiguration is called, and the download link has no key and is not persisted.
 */
package com.privolio.android.velocity.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class WorkoutConfigurations {
	
	/**
	 * Preference keys used by saveWorkoutConfiguration; each names where one field lands, and most
	 * repeat that field's JSON name.
	 */
	public static final String WK_CONFIG_RUN_MAX = "run_max_speed";
	public static final String WK_CONFIG_RUN_MIN = "run_min_speed";
	public static final String WK_CONFIG_CYCLE_MAX = "cycle_max_speed";
	public static final String WK_CONFIG_CYCLE_MIN = "cycle_min_speed";
	public static final String WK_CONFIG_SWIM_MIN = "swim_min_speed";
	public static final String WK_CONFIG_SWIM_MAX = "swim_max_speed";
	public static final String WK_CONFIG_CHALLENGE_START = "challenge_start";
	public static final String WK_CONFIG_CHALLENGE_END = "challenge_end";
	public static final String WK_CONFIG_CHALLENGE_TNC = "challenge_tnc";
	public static final String WK_CONFIG_RUN_MIN_DIST = "run_min_dist";
	public static final String WK_CONFIG_CYCLE_MIN_DIST = "cycle_min_dist";
	public static final String WK_CONFIG_SWIM_MIN_DIST = "swim_min_dist";
	public static final String WK_CONFIG_SUBMIT_LEADERBOARD_TNC = "submit_leaderbaord_tnc";
	
	
	@SerializedName("challenge_start")
	private String mChallenge_start;
	@SerializedName("challenge_end")
	private String mChallenge_end;
	@SerializedName("challenge_tnc")
	private String mChallenge_tnc;
	/**
	 * Parsed from the JSON key tnc, not challenge_tnc, and saved under
	 * WK_CONFIG_SUBMIT_LEADERBOARD_TNC; setTnc can replace it before saving.
	 */
	@SerializedName("tnc")
	private String mTnc;
	/**
	 * Float fields missing from the JSON stay 0f and are saved as 0, so a reader of the
	 * preferences cannot tell an absent limit from a zero one.
	 */
	@SerializedName("cycle_max_speed")
	private float mCycle_max_speed;
	@SerializedName("cycle_min_speed")
	private float mCycle_min_speed;
	@SerializedName("run_max_speed")
	private float mRun_max_speed;
	@SerializedName("run_min_speed")
	private float mRun_min_speed;
	@SerializedName("swim_max_speed")
	private float mSwim_max_speed;
	@SerializedName("swim_min_speed")
	private float mSwim_min_speed;
	@SerializedName("app_download_link")
	private String mAppDownloadLink;
	@SerializedName("run_min_dist")
	private float mRunMinDist;
	@SerializedName("cycle_min_dist")
	private float mCycleMinDist;
	@SerializedName("swim_min_dist")
	private float mSwimMinDist;

	public void setTnc(String tnc) {
		mTnc = tnc;
	}
	
	public String getTnc() {
		return mTnc;
	}
	
	public String getChallenge_end() {
		return mChallenge_end;
	}
	
	public String getChallenge_start() {
		return mChallenge_start;
	}

	public String getChallenge_tnc() {
		return mChallenge_tnc;
	}

	public float getCycle_max_speed() {
		return mCycle_max_speed;
	}
	
	public float getCycle_min_speed() {
		return mCycle_min_speed;
	}

	public float getRun_max_speed() {
		return mRun_max_speed;
	}
	
	public float getRun_min_speed() {
		return mRun_min_speed;
	}

	public float getSwim_max_speed() {
		return mSwim_max_speed;
	}

	public float getSwim_min_speed() {
		return mSwim_min_speed;
	}

	public String getmAppDownloadLink() {
		return mAppDownloadLink;
	}
	
	public float getRunMinDist(){
		return mRunMinDist;
	}
	
	public float getSwimMinDist(){
		return mSwimMinDist;
	}
	public float getCycleMinDist(){
		return mCycleMinDist;
	}
	
	/**
	 * Writes every field except mAppDownloadLink in one editor batch through the application
	 * context's default preferences; a null string removes its key instead of storing a value.
	 */
	public void saveWorkoutConfiguration(Context context){
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		 SharedPreferences.Editor editor = sp.edit();
		 editor.putString(WK_CONFIG_CHALLENGE_START, mChallenge_start);
		 editor.putString(WK_CONFIG_CHALLENGE_END, mChallenge_end);
		 editor.putString(WK_CONFIG_CHALLENGE_TNC, mChallenge_tnc);
		 editor.putFloat(WK_CONFIG_CYCLE_MAX, mCycle_max_speed);
		 editor.putFloat(WK_CONFIG_CYCLE_MIN, mCycle_min_speed);
		 editor.putFloat(WK_CONFIG_RUN_MAX, mRun_max_speed);
		 editor.putFloat(WK_CONFIG_RUN_MIN, mRun_min_speed);
		 editor.putFloat(WK_CONFIG_SWIM_MAX, mSwim_max_speed);
		 editor.putFloat(WK_CONFIG_SWIM_MIN, mSwim_min_speed);
		 editor.putFloat(WK_CONFIG_RUN_MIN_DIST, mRunMinDist);
		 editor.putFloat(WK_CONFIG_CYCLE_MIN_DIST, mCycleMinDist);
		 editor.putFloat(WK_CONFIG_SWIM_MIN_DIST, mSwimMinDist);
		 editor.putString(WK_CONFIG_SUBMIT_LEADERBOARD_TNC, mTnc);
		 // commit writes synchronously on the calling thread, and its boolean success result is
		 // not checked here.
		 editor.commit();
	}
	
	/**
	 * Inner, non-static class, so each instance holds a reference to its enclosing
	 * WorkoutConfigurations. It is backed by an ArrayList: add appends and keeps duplicates in
	 * insertion order, and toArray() copies that list into a new array.
	 */
	public class ConfigurationSet implements Set<String>{
		
		ArrayList<String> mWorkoutConfigurations = new ArrayList<String>();
		
		public ConfigurationSet(){
			mWorkoutConfigurations.clear();
		}
		
		@Override
		public boolean add(String object) {
			mWorkoutConfigurations.add(object);
			return false;
		}

		@Override
		public boolean addAll(Collection<? extends String> collection) {
			return false;
		}

		@Override
		public void clear() {
			
		}

		@Override
		public boolean contains(Object object) {
			return false;
		}

		@Override
		public boolean containsAll(Collection<?> collection) {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public Iterator<String> iterator() {
			return null;
		}

		@Override
		public boolean remove(Object object) {
			return false;
		}

		@Override
		public boolean removeAll(Collection<?> collection) {
			return false;
		}

		@Override
		public boolean retainAll(Collection<?> collection) {
			return false;
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public Object[] toArray() {
			return mWorkoutConfigurations.toArray();
		}

		@Override
		public <T> T[] toArray(T[] array) {
			return null;
		}
		
	}
	
	/**
	 * Returns a fresh, empty set on each call; none of this object's settings are put into it.
	 */
	public ConfigurationSet getConfigurationSet(){
		return new ConfigurationSet();
	}
	
	
}
