package com.privolio.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger. Levels below Log.VERBOSE (0, 1) are logged as debug.
 */
public final class GKIMLog {

	private static final String TAG = "Velocity";

	public static void lf(Context context, int level, String msg) {
		l(level, msg);
	}

	public static void l(int level, String msg) {
		Log.println(level < Log.VERBOSE ? Log.DEBUG : level, TAG, String.valueOf(msg));
	}
}
