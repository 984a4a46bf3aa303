/*
 * Holds one leaderboard row: position, user name, pace, calories, distance, activity, start and
 * end times, workout id, duration and an end time for a minimum distance. Gson fills it from the
 * annotated keys, and the setters let callers build or adjust rows. The activity checks compare
 * case-insensitively with uppercase constants. getActivityType hands the same string to
 * ActivityType, whose lowercase constants match the same values for the same reason.
 * getFormatStartTime rewrites the start time into a shorter month/day/year form.
 */
package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

public class LeaderboardItem {
    public static final String ACTIVITY_RUN = "RUN";
    public static final String ACTIVITY_SWIM = "SWIM";
    public static final String ACTIVITY_CYCLE = "CYCLE";
    public static final String ADDED_TO_CHALLENGE_YES = "yes";

    @SerializedName("position")
    private int mPosition;
    @SerializedName("username")
    private String mUserName;
    /**
     * Filled from the JSON key "speed" and returned as is by getAvgPace; no conversion happens
     * here.
     */
    @SerializedName("speed")
    private float mAvgPace;
    @SerializedName("calories")
    private float mCaloriesValue;
    @SerializedName("distance")
    private float mDistanceValue;
    @SerializedName("activity")
    private String mActivity;
    @SerializedName("startDate")
    private String startTime;
    @SerializedName("endDate")
    private String endTime;
    @SerializedName("workoutId")
    private String workoutId;
    /**
     * Stored and returned unchanged; nothing in this class reads it.
     */
    @SerializedName("endDateMinDist")
    private String mEndTimeMinDist;

    @SerializedName("duration")
    private long duration;

    public void setEndTimeMinDist(String endTimeMinDist) {
        mEndTimeMinDist = endTimeMinDist;
    }

    public String getEndTimeMinDist() {
        return mEndTimeMinDist;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Takes characters 2-3 as the year, 5-6 as the month and 8-9 as the day, with no check of the
     * separators. For example, "abcd-ef-gh" becomes "ef/gh/cd". A null string, or one shorter than
     * ten characters, comes back unchanged.
     */
    public String getFormatStartTime() {
        String fStartTime = startTime;
        if (fStartTime != null) {
            if (fStartTime.length() >= 10) {
                String year = fStartTime.substring(2, 4);
                String month = fStartTime.substring(5, 7);
                String day = fStartTime.substring(8, 10);
                fStartTime = month + "/" + day + "/" + year;
            }
        }
        return fStartTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setWorkoutId(String workoutId) {
        this.workoutId = workoutId;
    }

    public String getWorkoutId() {
        return workoutId;
    }

    public void setAvgPace(float avgPace) {
        mAvgPace = avgPace;
    }

    public void setCaloriesValue(float caloriesValue) {
        mCaloriesValue = caloriesValue;
    }

    public void setDistanceValue(float distanceValue) {
        mDistanceValue = distanceValue;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setUserName(String name) {
        mUserName = name;
    }

    public String getActivityName() {
        return mActivity;
    }

    /**
     * Builds a new wrapper on each call, so changes to it do not reach this row. Its isActivityRun
     * also matches "RUN" because that comparison ignores case.
     */
    public ActivityType getActivityType() {
        return new ActivityType(mActivity);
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

    public int getPosition() {
        return mPosition;
    }

    public String getUserName() {
        return mUserName;
    }


    /**
     * Case-insensitive, so "run", "Run" and "RUN" all match; a null activity gives false.
     */
    public boolean isActivityRun() {
        if (mActivity != null) {
            return mActivity.equalsIgnoreCase(ACTIVITY_RUN);
        }
        return false;
    }

    public boolean isActivitySwim() {
        if (mActivity != null) {
            return mActivity.equalsIgnoreCase(ACTIVITY_SWIM);
        }
        return false;
    }

    public boolean isActivityCycle() {
        if (mActivity != null) {
            return mActivity.equalsIgnoreCase(ACTIVITY_CYCLE);
        }

        return false;
    }
}
