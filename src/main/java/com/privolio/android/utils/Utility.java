/*
 * Static helpers for the workout and lucky-draw pages: network and GPS checks, time and pace
 * arithmetic, date formatting, a GPS alert, and reads of the saved workout configuration from
 * default shared preferences. Pace and speed values pass through round, which rounds half-up to a
 * given number of places. NRIC and CARD_SERIAL are static fields for the whole process, which any
 * page can set and read.
 */
package com.privolio.android.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.dorteto.velocity.R;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.WorkoutConfigurations;

public final class Utility {

	/** The lucky-draw registration that ViewBookingRequestFragment found, read by the view pages. */
	public static String NRIC;
	/**
	 * Set and read together with NRIC; both live only as long as the process.
	 */
	public static String CARD_SERIAL;

	/**
	 * Used both by parseToDate and by the challenge-window parsing, so a date written with one is
	 * read back the same way by the other.
	 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static boolean isNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null when no network is active; a network that exists but is not yet connected gives
		// false.
		return info != null && info.isConnected();
	}

	/** Elapsed time as HH:mm:ss. */
	public static String formatCounterTime(long millis) {
		long s = millis / 1000;
		// E.g. 3725000 ms is 3725 s: 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours
		// do not wrap, so 100 hours prints as "100:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	/** Pace in min/km from km and ms; 0 while there is no distance. */
	public static float caculateSpeed(float km, long millis) {
		// Also keeps a zero distance out of the division, which in float arithmetic would give
		// infinity.
		if (km <= 0) {
			return 0;
		}
		// E.g. 2.5 km in 900000 ms is 15 minutes, and 15 / 2.5 gives 6.0 min/km.
		return round(toMinute(millis) / km, 2);
	}

	/** Pace in min/km to speed in km/h; 0 for no pace. */
	public static float parseToKm_h(float pace) {
		if (pace <= 0) {
			return 0;
		}
		// E.g. a pace of 6 min/km gives 60 / 6 = 10.0 km/h; a pace of 7 gives 8.571…, rounded to
		// 8.57.
		return round(60f / pace, 2);
	}

	public static float round(float value, int places) {
		// Going through Float.toString rounds the decimal the float prints as, not its binary
		// value; e.g. 8.575f becomes "8.575" and rounds up to 8.58.
		return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
	}

	public static float toMinute(long millis) {
		// Fractional minutes, e.g. 90000 ms gives 1.5.
		return millis / 60000f;
	}

	public static String parseToDate(long millis) {
		// A new SimpleDateFormat on each call, so no format instance is shared between threads;
		// the output is in the default time zone.
		return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(millis));
	}

	public static String parseToDateWithoutTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	/** Now, in ms. */
	public static long parseDateToUNIXTimestamp() {
		return System.currentTimeMillis();
	}

	/** The activity's name as its label, small in list rows, large on pages. */
	public static void updateLayoutTextActivity(TextView textView, ActivityType type, Resources res, boolean small) {
		String name = type != null ? type.getActivity() : null;
		// A missing type or an empty name falls back to the default string resource.
		textView.setText(!TextUtils.isEmpty(name) ? name.toUpperCase(Locale.US) : res.getString(R.string.myworkout_txt_defaut));
		// Sizes are in scaled pixels, so they follow the user's font-size setting.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, small ? 14 : 22);
	}

	public static boolean isEnabledLocationAcess(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network location being on does not make this true.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void buildAlertMessageNoLocationAcess(final Context context) {
		new AlertDialog.Builder(context)
				.setMessage("Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens the system location settings from the given context.
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/** Whether now lies in the challenge window of the saved workout configuration. */
	public static boolean getHasVelocityChallengeStatus(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			SimpleDateFormat f = new SimpleDateFormat(DATE_TIME, Locale.US);
			long now = System.currentTimeMillis();
			// The start is checked first, and && stops there when it fails, so the end is not
			// parsed. A missing key gives "", which makes parse throw ParseException, and the
			// catch turns that into false. Both ends of the window are inclusive.
			return f.parse(sp.getString(WorkoutConfigurations.WK_CONFIG_CHALLENGE_START, "")).getTime() <= now
					&& now <= f.parse(sp.getString(WorkoutConfigurations.WK_CONFIG_CHALLENGE_END, "")).getTime();
		} catch (Exception e) {
			return false;
		}
	}

	/** The saved leaderboard terms, "" when there are none. */
	public static String getSubmitLeaderboardTnc(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return sp.getString(WorkoutConfigurations.WK_CONFIG_SUBMIT_LEADERBOARD_TNC, "");
	}
}
