// Stand-in for Facebook SDK 3.x com.facebook.UiLifecycleHelper (a sign-in service, not served by any registry
// here): from onCreate to onDestroy its callback hears the state changes of the active session. Sessions live in
// memory only and open without a login page, so there is nothing to save, restore or receive.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Session.StatusCallback mCallback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (mCallback != null) {
			Session.sActiveSessionCallbacks.add(mCallback);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
		Session.sActiveSessionCallbacks.remove(mCallback);
	}
}
