/*
 * Tests the social feed's share buttons: Facebook login and link posting, the Twitter share
 * intent, dialogs that survive recreation, and no action when the network is down. The @Before
 * method opens the menu activity at form 8, waits for VSocialFeedFragment and installs a listener
 * that appends a word to mTold for each completion. Tests compare mTold as an ordered log of which
 * shares finished.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.dorteto.velocity.R;
import com.facebook.Session;
import com.google.gson.Gson;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.WorkoutActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class VSocialFeedFragmentTest extends AppTestSupport {

	/**
	 * The store link that both share paths are expected to carry.
	 */
	private static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.example.stride";

	private ActivityController<VMenuStyleActivity> mController;
	private VMenuStyleActivity mActivity;
	private VSocialFeedFragment mPage;
	/**
	 * A completion log written by the listener; it is empty when nothing finished.
	 */
	private final StringBuilder mTold = new StringBuilder();

	@Before
	public void openSocialFeed() throws Exception {
		// setup() runs create, start, post-create, resume and visible in one call.
		mController = Robolectric.buildActivity(VMenuStyleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VMenuStyleActivity.class)
						.putExtra(VMenuStyleActivity.REQUEST_FORM, 8)).setup();
		mActivity = mController.get();
		idle();
		mPage = waitForPage(mActivity, VSocialFeedFragment.class);
		mPage.setFacebookTwiiterListerner(new VSocialFeedFragment.FacebookTwiiterListerner() {
			public void onFacebookComplete() {
				mTold.append("facebook ");
			}

			public void onTwitterComplete() {
				mTold.append("twitter ");
			}
		});
	}

	@Test
	public void facebookLogsInWhenNeededAndPostsTheAppLink() {
		// Clearing the log keeps only this click's output for loggedShare to search.
		ShadowLog.clear();
		mActivity.findViewById(R.id.btn_shareon_facebook).performClick();
		idle();
		// The first click has to open a Facebook session before it posts.
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(loggedShare().contains("link=" + APP_LINK));
		assertEquals("facebook ", mTold.toString());
		// With the session already open, a second click still shares and reports again.
		mActivity.findViewById(R.id.btn_shareon_facebook).performClick();
		idle();
		assertEquals("facebook facebook ", mTold.toString());
	}

	@Test
	public void workoutCommentAndFacebookDialogsComeBackWhenTheActivityIsRecreated() throws Exception {
		// A workout whose 5.2 km distance should reappear in the comment dialog after recreation.
		mPage.putWorkout(new Gson().fromJson("{\"activityType\":\"RUN\",\"distance\":5.2,\"calories\":310}",
				WorkoutActivity.class));
		mActivity.findViewById(R.id.btn_shareon_facebook).performClick();
		idle();
		new VFacebookDialogFragment(mActivity).show(mActivity.getSupportFragmentManager(), "VCouponPage1Fragment");
		idle();
		// Recreation replaces the activity, so the lookups below use mController.get(); mActivity
		// still points at the old one.
		mController.recreate();
		idle();
		FragmentManager fm = mController.get().getSupportFragmentManager();
		assertTrue(fm.findFragmentByTag("VCouponPage1Fragment") instanceof VFacebookDialogFragment);
		DialogFragment comment = (DialogFragment) fm.findFragmentByTag("workout share");
		assertEquals("5.2 km", text(comment.getDialog().getWindow().getDecorView(), R.id.textView6));
		comment.getDialog().findViewById(R.id.bt_cancel_fb).performClick();
		idle();
		// Cancelling the comment dialog removes its fragment from the manager.
		assertNull(fm.findFragmentByTag("workout share"));
	}

	@Test
	public void twitterHandsTheAppLinkToTheShareIntent() {
		mActivity.findViewById(R.id.btn_shareon_twitter).performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// The share text is the fixed prefix, a space, and then the app link.
		assertEquals("This is app Stride! " + APP_LINK, intent.getData().getQueryParameter("text"));
		assertEquals("twitter ", mTold.toString());
	}

	@Test
	public void withoutNetworkBothButtonsDoNothing() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network becomes the active one, so the page sees no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		mActivity.findViewById(R.id.btn_shareon_facebook).performClick();
		mActivity.findViewById(R.id.btn_shareon_twitter).performClick();
		idle();
		// No session was opened, no activity was started and neither listener method ran.
		assertNull(Session.getActiveSession());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertEquals("", mTold.toString());
	}
}
