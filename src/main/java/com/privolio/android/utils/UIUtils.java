/*
 * Static UI helpers: toasts, hiding the keyboard, SDK level checks, and checks of email and
 * password input. The two showToast overloads share one static toast through show. show builds
 * that toast on the application context and skips a null context or message. cancelToast dismisses
 * whichever toast was built last.
 */
package com.privolio.android.utils;

import java.util.regex.Pattern;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.privolio.android.velocity.layout.RegisterFragment;

public final class UIUtils {

	/**
	 * Compiled once when the class loads, from the same pattern string the sign-up page uses, so
	 * both accept the same characters.
	 */
	private static final Pattern PASSWORD_PATTERN = Pattern.compile(RegisterFragment.PASSWORD_PATTERN);

	/** The last toast shown, so that cancelToast can take it away. */
	private static Toast mToast;

	public static void showToast(Context context, int gravity, String msg) {
		if (show(context, msg)) {
			// Both offsets are 0, so the toast sits exactly at the given gravity.
			mToast.setGravity(gravity, 0, 0);
			mToast.show();
		}
	}

	public static void showToast(Context context, String msg) {
		if (show(context, msg)) {
			mToast.show();
		}
	}

	private static boolean show(Context context, String msg) {
		if (context == null || msg == null) {
			return false;
		}
		// The application context keeps the static toast from holding an activity; each call
		// replaces mToast, so cancelToast reaches only the newest toast.
		mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		return true;
	}

	public static void cancelToast(Context context) {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	/** Shows the toast only when the app is a debug build. */
	public static void showToastOnDebugMode(Context context, int gravity, String msg) {
		// FLAG_DEBUGGABLE is one bit of the flags mask, so it is tested with & instead of
		// comparing the whole value.
		if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			showToast(context, gravity, msg);
		}
	}

	public static void hideKeyboardIfNeed(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// isActive is true when the input method is active in any view; the hide then targets the
		// window this view belongs to.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean validEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** 4 to 15 characters of the set the login and sign-up pages allow. */
	public static boolean validPassword(String password) {
		// Length is checked before the pattern, so "abc" fails at 3 characters and a 16-character
		// password fails even if every character is allowed.
		return password != null && password.length() >= 4 && password.length() <= 15
				&& PASSWORD_PATTERN.matcher(password).matches();
	}
}
