/*
 * Measures a workout's elapsed time, leaving out paused spans, and writes the running total to a
 * TextView every 100 ms through a Handler. Start with onStartWorkoutActivity, then alternate
 * onPauseActivity and onResumeActivity, and finish with onStopWorkoutActivity. savedTime holds the
 * active time of closed segments, and startDistanceTime marks where the current segment began.
 */
package com.privolio.android.velocity.util;

import android.os.Handler;
import android.widget.TextView;

import com.privolio.android.utils.Utility;

public class WorkoutConter {

    private long startTime = 0;
    private long stopTime = 0;
    private long startDistanceTime = 0;
    private long stopDistanceTime = 0;
    private long savedTime = 0;
    private TextView mTextView;
    private boolean isPausedActivity;
    /**
     * Reposts itself every 100 ms, so the refresh keeps running until removeCallbacks cancels it.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            updateTime();
            handler.postDelayed(this, 100);
        }
    };
    private Handler handler = new Handler();

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getDuration() {
        return savedTime;
    }

    public long getUpdateDuration() {
        return savedTime + System.currentTimeMillis() - startDistanceTime;
    }
    public void onStartWorkoutActivity(TextView tvTime) {
        startTime = System.currentTimeMillis();
        startDistanceTime = startTime;
        mTextView = tvTime;
        // Clearing any pending post first keeps a single refresh loop when start is called again.
        handler.removeCallbacks(updateTimeTask);
        handler.postDelayed(updateTimeTask, 100);
    }

    public void onResumeActivity() {
        isPausedActivity = false;
        startDistanceTime = System.currentTimeMillis();
        stopDistanceTime = 0;
        handler.removeCallbacks(updateTimeTask);
        handler.postDelayed(updateTimeTask, 100);
    }

    public void onPauseActivity() {
        isPausedActivity = true;
        savedTime += (System.currentTimeMillis() - startDistanceTime);
        handler.removeCallbacks(updateTimeTask);
        stopTime = System.currentTimeMillis();
    }

    public void onStopWorkoutActivity() {
        // Closing the segment only while running stops the current segment from being added twice.
        if (!isPausedActivity) {
            onPauseActivity();
        }
        // The result excludes pauses: with startTime 1000 and savedTime 60000, stopTime is 61000.
        stopTime = startTime + savedTime;
        handler.removeCallbacks(updateTimeTask);
    }

    private void updateTime() {
        if (mTextView != null) {
            long millis = System.currentTimeMillis() - startDistanceTime + savedTime;
            mTextView.setText("" + Utility.formatCounterTime(millis));
        }
    }

}
