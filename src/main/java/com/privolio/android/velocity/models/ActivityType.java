/*
 * Wraps one activity string and answers case-insensitive checks against the run, cycle and swim
 * constants. A null activity makes each of these checks return false rather than throw.
 */
package com.privolio.android.velocity.models;

public class ActivityType {
    public static final String ACTIVITY_DEFAULT = "";
    public static final String ACTIVITY_RUN = "run";
    public static final String ACTIVITY_SWIM = "swim";
    public static final String ACTIVITY_CYCLE = "cycle";
    public static final String ACTIVITY_CHALLENGE = "challenge";

    private String mActivity;

    /**
     * The value is stored as given; no check or normalisation happens here, so mixed case such as
     * "Run" still passes isActivityRun.
     */
    public ActivityType(String activity) {
        super();
        mActivity = activity;
    }

    public void setActivity(String activity) {
        mActivity = activity;
    }

    public String getActivity() {
        return mActivity;
    }

    public boolean isActivityRun() {
        if (mActivity != null) {
            return mActivity.equalsIgnoreCase(ACTIVITY_RUN);
        }
        return false;
    }

    public boolean isActivityCycle() {
        if (mActivity != null) {
            return mActivity.equalsIgnoreCase(ACTIVITY_CYCLE);
        }

        return false;
    }

    public boolean isActivitySwim() {
        if (mActivity != null) {
            return mActivity.equalsIgnoreCase(ACTIVITY_SWIM);
        }
        return false;
    }
}
