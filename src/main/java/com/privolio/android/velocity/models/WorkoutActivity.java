/*
 * Holds one workout as exchanged with Gson, where each @SerializedName field maps one JSON key.
 * The getters combine fields with fallbacks: the activity name prefers activityType over activity,
 * and the date prefers a positive epoch value, then the date string, then the start time. The JSON
 * path points become Android Location objects only after toArrayLocations runs. That call fills
 * the transient location list and empties the path.
 */
package com.privolio.android.velocity.models;

import android.location.Location;

import com.privolio.android.utils.Utility;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WorkoutActivity {
	public static final String ACTIVITY_RUN = "RUN";
	public static final String ACTIVITY_SWIM = "SWIM";
	public static final String ACTIVITY_CYCLE = "CYCLE";
	/**
	 * Compared case-insensitively in isPostedLeaderboard, so "YES" or "Yes" from the server also
	 * counts as posted.
	 */
	public static final String ADDED_TO_CHALLENGE_YES = "yes";

	@SerializedName("activityType")
	private String mActivityType;
	@SerializedName("activity")
	private String mActivity;

	@SerializedName("avgCalories")
	private String mAvgCalories;
	@SerializedName("speed")
	private float mAvgPace;
	@SerializedName("calories")
	private float mCaloriesValue;
	/**
	 * Zero or negative means unset; getDate then falls back to the string fields instead of
	 * formatting this value.
	 */
	private long mDate = 0;
	@SerializedName("distance")
	private float mDistanceValue;
	@SerializedName("addedToChallenge")
	private String addedToChallenge;

	@SerializedName("path")
	private ArrayList<PathPoint> mPathPoints;
	@SerializedName("position")
	private String mPosition;
	@SerializedName("date")
	private String mStringDate;
	@SerializedName("startDate")
	private String startTime;
	@SerializedName("endDate")
	private String endTime;
	// set end date for minimum distance.
	@SerializedName("endDateMinDist")
	private String mEndTimeMinDist;

	public void setEndTimeMinDist(String endTime) {
		mEndTimeMinDist = endTime;
	}

	public String getEndTimeMinDist() {
		return mEndTimeMinDist;
	}

	public String getAddedToChallenge() {
		return addedToChallenge;
	}

	public void setStartTime(String mStartDate) {
		startTime = mStartDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setEndTime(String mEndDate) {
		endTime = mEndDate;
	}

	public String getEndTime() {
		return endTime;
	}

	public boolean isPostedLeaderboard() {
		return addedToChallenge != null
				&& addedToChallenge.equalsIgnoreCase(ADDED_TO_CHALLENGE_YES);
	}

	@SerializedName("duration")
	private long duration;

	public void setDuration(long mDuration) {
		this.duration = mDuration;
	}

	public long getDuration() {
		return this.duration;
	}

	@SerializedName("workoutId")
	private String workoutId;

	public void setWorkoutId(String mWorkoutId) {
		workoutId = mWorkoutId;
	}

	public String getWorkoutId() {
		return workoutId;
	}

	@SerializedName("twitterStatus")
	private String twitterStatus;
	@SerializedName("fbStatus")
	private String fbStatus;
	@SerializedName("workoutImagePost")
	private String workoutImagePost;

	public void setWorkoutImagePost(String mWorkoutImagePost) {
		workoutImagePost = mWorkoutImagePost;
	}

	public String getWorkoutImagePost() {
		return workoutImagePost;
	}

	@SerializedName("workoutMessage")
	private String workoutMessage;
	@SerializedName("username")
	private String mUserName;

	/**
	 * Gson by default skips transient fields, so locations never travel in JSON; they come from
	 * setLocations or from toArrayLocations.
	 */
	private transient ArrayList<Location> mLocations = null;

	public void setLocations(ArrayList<Location> mLocations) {
		this.mLocations = mLocations;
	}

	public ArrayList<Location> getLocations() {
		return mLocations;
	}

	public void setActivityName(String activityName) {
		this.mActivityType = activityName;
	}

	public void setAvgCalories(String mAvgCalories) {
		this.mAvgCalories = mAvgCalories;
	}

	public void setAvgPace(float mAvgPace) {
		this.mAvgPace = mAvgPace;
	}

	public void setCaloriesValue(float mCaloriesValue) {
		this.mCaloriesValue = mCaloriesValue;
	}

	public void setDate(long mDate) {
		this.mDate = mDate;
	}

	public void setDistanceValue(float mDistanceValue) {
		this.mDistanceValue = mDistanceValue;
	}

	public void setPosition(String mPosition) {
		this.mPosition = mPosition;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getActivityName() {
		// Example: JSON with activity "SWIM" and no activityType returns "SWIM" here, but
		// isActivitySwim and getActivityType read only mActivityType and so do not see it.
		return mActivityType != null ? mActivityType : mActivity;
	}
	
	public ActivityType getActivityType(){
		return new ActivityType(mActivityType);
	}

	public String getAvgCalories() {
		return mAvgCalories;
	}

	public float getAvgPace() {
		return mAvgPace;
	}

	public float getCaloriesValue() {
		return mCaloriesValue;
	}

	public float getDistanceValue() {
		return mDistanceValue;
	}

	public String getPosition() {
		return mPosition;
	}

	public String getDate() {
		// Example: mDate 0 with no date key but a startDate returns the start string unchanged,
		// while a positive mDate is formatted by Utility.parseToDate; with all three sources empty
		// the result is null.
		return mDate <= 0 ? getStringDate() : Utility.parseToDate(mDate);
	}

	public String getStringDate() {
		return mStringDate == null ? startTime : mStringDate;
	}

	public String getUserName() {
		return mUserName;
	}

	public boolean isActivityRun() {
		// Null-safe and case-insensitive: "run" matches, and a null type gives false.
		return mActivityType != null
				&& mActivityType.equalsIgnoreCase(ACTIVITY_RUN);
	}

	public boolean isActivitySwim() {
		return mActivityType != null
				&& mActivityType.equalsIgnoreCase(ACTIVITY_SWIM);
	}

	public boolean isActivityCycle() {
		return mActivityType != null
				&& mActivityType.equalsIgnoreCase(ACTIVITY_CYCLE);
	}

	public void toArrayLocations() {
		// The list is reused and cleared first, so a second call after the path was consumed
		// leaves it empty; a missing or empty path likewise yields an empty, non-null list.
		if (mLocations == null)
			mLocations = new ArrayList<Location>();
		mLocations.clear();
		if (mPathPoints != null && mPathPoints.size() > 0) {
			for (PathPoint point : mPathPoints) {
				mLocations.add(point.toLocation());
			}
			// After this, getLocations is the only source of the path points.
			mPathPoints.clear();
		}
	}

	private boolean isfromHistory;

	public void setIsfromHistory(boolean isfromHistory) {
		this.isfromHistory = isfromHistory;
	}

	public boolean isIsfromHistory() {
		return isfromHistory;
	}

	private String mPathString;

	public void setPathString(String mPathString) {
		this.mPathString = mPathString;
	}

	public String getPathString() {
		return mPathString;
	}

	private boolean isSubmited;

	public void setIsSubmited(boolean isSubmited) {
		this.isSubmited = isSubmited;
	}

	public boolean isSubmited() {
		return isSubmited;
	}

}
