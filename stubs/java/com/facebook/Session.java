// Stand-in for Facebook SDK 3.x com.facebook.Session (a sign-in service, not served by any registry here): no
// network and no login page. A session opens at once with the permissions asked for; when a fragment asked, that
// fragment then hears onActivityResult(RESULT_OK) on the main looper, as after the login page.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	private static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;
	/** Callbacks of the UiLifecycleHelpers, which hear whichever session is active. */
	static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();

	private SessionState mState = SessionState.CREATED;
	private final List<String> mPermissions = new ArrayList<String>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	private void open(final OpenRequest request) {
		mPermissions.clear();
		mPermissions.addAll(request.mPermissions);
		setState(SessionState.OPENED);
		if (request.mFragment != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					request.mFragment.onActivityResult(DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);
				}
			});
		}
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		mPermissions.addAll(request.mPermissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(mPermissions);
	}

	public void close() {
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState state) {
		mState = state;
		if (this == sActiveSession) {
			for (StatusCallback callback : new ArrayList<StatusCallback>(sActiveSessionCallbacks)) {
				callback.call(this, state, null);
			}
		}
	}

	public static class Builder {
		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		/** There is no server to tell the application id to. */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(mContext);
		}
	}

	public static class OpenRequest {
		final Fragment mFragment;
		final List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Fragment fragment) {
			mFragment = fragment;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions.clear();
			mPermissions.addAll(permissions);
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}
}
