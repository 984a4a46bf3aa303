package com.privolio.android.velocity.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.widget.WebDialog;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.velocity.layout.VSocialFeedFragment.FacebookTwiiterListerner;

import java.util.Arrays;
import java.util.List;

/**
 * Shares a link on Facebook. setclicklogin opens a session for publishing through the fragment
 * and makes it the active one; shareLink posts the bundle through the feed dialog and reports
 * onFacebookComplete once it is posted.
 */
public class SharetoFacebook {

	private static final String TAG = SharetoFacebook.class.getSimpleName();

	private Activity mActivity;
	private Fragment mFragment;
	private List<String> mPublishPermissions = Arrays.asList("publish_actions");
	private String mApplicationId;
	private SessionLoginBehavior mLoginBehavior;
	private FacebookTwiiterListerner mFacebookTwiiterListerner;
	private SessionTracker mSessionTracker = new SessionTracker();

	/**
	 * Finds the active session when it is open.
	 */
	public static class SessionTracker {
		public Session getOpenSession() {
			Session session = Session.getActiveSession();
			return (session != null && session.isOpened()) ? session : null;
		}
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	public void setPublishPermissions(List<String> permissions) {
		mPublishPermissions = permissions;
	}

	/**
	 * A null id leaves the one in the manifest.
	 */
	public void setApplicationId(String applicationId) {
		mApplicationId = applicationId;
	}

	public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
		mLoginBehavior = loginBehavior;
	}

	public void setFacebookTwiiterListerner(FacebookTwiiterListerner l) {
		mFacebookTwiiterListerner = l;
	}

	public SessionTracker getSessionTracker() {
		return mSessionTracker;
	}

	/**
	 * The login result comes back to the fragment's onActivityResult.
	 */
	public void setclicklogin() {
		GKIMLog.lf(mActivity, 0, TAG + "=>setclicklogin");
		Session session = new Session.Builder(mActivity).setApplicationId(mApplicationId).build();
		Session.setActiveSession(session);
		session.openForPublish(new Session.OpenRequest(mFragment)
				.setPermissions(mPublishPermissions)
				.setLoginBehavior(mLoginBehavior));
	}

	public void shareLink(Bundle params) {
		GKIMLog.lf(mActivity, 0, TAG + "=>shareLink: " + params);
		new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A post id comes back only when the user posted.
						if (error == null && values != null && values.getString("post_id") != null
								&& mFacebookTwiiterListerner != null) {
							mFacebookTwiiterListerner.onFacebookComplete();
						}
					}
				}).build().show();
	}

}
