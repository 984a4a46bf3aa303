/*
 * Runs a one-shot timeout: each onStartSession call records the start time and restarts a 4-second
 * delay on a Handler, so only the timer from the last call fires. On expiry, the runnable records
 * the stop time and then calls the logout and dialog hooks, in that order.
 */
package com.privolio.android.velocity.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

public class SessionTimeOutThread {

    private static final long SESSION_TIMEOUT = 4 * 1000;
    private Context mContext;
    private long startSessionTime = 0;
    private long stopSessionTime = 0;
    private Dialog mMessageDialog;

    public SessionTimeOutThread(Context context) {
        this.mContext = context;
    }

    public long getStartSessionTime() {
        return startSessionTime;
    }

    public long getStopSessionTime() {
        return stopSessionTime;
    }

    public void onStartSession() {
        startSessionTime = System.currentTimeMillis();
        // Removing first cancels any pending timeout, so each call pushes the expiry 4 seconds
        // past its own start time.
        handler.removeCallbacks(RequestNewSession);
        handler.postDelayed(RequestNewSession, SESSION_TIMEOUT);
    }

    private Runnable RequestNewSession = new Runnable() {

        @Override
        public void run() {
            stopSessionTime = System.currentTimeMillis();
            doLogout();
            showRequestNewSessionDialog();
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction needs a thread with a Looper, and the runnable runs on that thread.
     */
    private Handler handler = new Handler();

    private void doLogout() {
    }

    private void showRequestNewSessionDialog() {
    }

}
