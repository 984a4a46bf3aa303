/*
 * Shows a title-less dialog with two buttons for sharing to Facebook or Twitter. Callers may set
 * the share bundles, a workout and a completion listener, and these are read when a button is
 * clicked. A Facebook click lazily builds one SharetoFacebook helper. With an open session it
 * shares through a workout dialog or a direct link post; otherwise it starts login, and
 * onActivityResult repeats the same share decision once login returns. The Facebook session
 * lifecycle is forwarded to a UiLifecycleHelper alongside the fragment's own callbacks, and a
 * Twitter click starts an OAuth flow with the bundled tweet text.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.TweetToTwitter;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.facebook.FacebookShareDialog;
import com.privolio.android.velocity.facebook.SharetoFacebook;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.dorteto.velocity.R;

import java.util.Arrays;

public class VSocialFeedFragment extends DialogFragment implements FacebookShareDialog.OnActionListerner {

	private static final String TAG = VSocialFeedFragment.class.getSimpleName();
	/**
	 * Static, so every instance shares one value; each onCreate overwrites it with TAG plus that
	 * instance's hash code, and the newest instance wins.
	 */
	private static String mTAG = null;
	//DEFAULT data to share
	public static  final String FACEBOOK_DESCRIPTION = "caption";
	public static final String FACEBOOK_MAP_PATH_IMG = "url";
	
	/**
	 * Key under which the tweet text is kept in mBundleTwitter.
	 */
	public static final String TWITTER_KEY = "twitter_key";
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Button mbShareFacebook, mbShareTwitter;
	/**
	 * Field initializers run at construction, so the listener exists from the start but is
	 * attached to the buttons only in onResume.
	 */
	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
	private UiLifecycleHelper uiHelper;
	private SharetoFacebook sharefacebook;
	/**
	 * Passed as a list to the helper each time it is created lazily, in both the click path and
	 * onActivityResult.
	 */
	private String[] permissions = {"offline_access","publish_stream","user_photos","publish_checkins","photo_upload","publish_actions" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// The callback field is already set here, because field initializers run before any
		// lifecycle method.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		mTAG = TAG + this.hashCode();
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// The no-title feature must be requested before the dialog gets its content, which
		// DialogFragment sets later.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
		View result = initViewfragment(inflater);
		// Explicit params are needed because the view was inflated with a null parent, so it has
		// no layout params from the XML root.
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// One typeface is loaded per view creation and applied to both buttons.
		Typeface tf =  Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome_webfont.ttf");
		mbShareFacebook = (Button)result.findViewById(R.id.btn_shareon_facebook);
		mbShareFacebook.setTypeface(tf);
		mbShareTwitter = (Button)result.findViewById(R.id.btn_shareon_twitter);
		mbShareTwitter.setTypeface(tf);
		return result;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
		// Listeners are attached on resume and cleared on stop, so clicks are handled only while
		// the fragment is in the foreground.
		listenViewClick(mbShareFacebook, mbShareTwitter);
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onPause");
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		removeViewClickListener(mbShareFacebook, mbShareTwitter);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		super.onDestroy();
		uiHelper.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // The result is forwarded to uiHelper first so the Facebook session can finish a pending
	    // login before the code below checks for an open session.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	    // Negative codes include Activity.RESULT_OK (-1); a cancelled result (0) and user-defined
	    // positive codes skip the share.
	    if(resultCode < 0){
	    	// This setup matches the click handler, and whichever path runs first creates the
	    	// helper while the other reuses it.
	    	if(sharefacebook == null){
	    		sharefacebook = new SharetoFacebook();
	    		sharefacebook.setmActivity(getActivity());
	    		sharefacebook.setFragment(this);
	    		sharefacebook.setPublishPermissions(Arrays.asList(permissions));
	    		sharefacebook.setApplicationId(APP_ID);
	    		sharefacebook.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
	    		sharefacebook.setFacebookTwiiterListerner(mFacebookTwiiterListerner);
	    	}
	    	if(sharefacebook != null){
	    	Session session = sharefacebook.getSessionTracker().getOpenSession();
	    	if (session != null) {
	    		// This default holds only link and picture; the click path's default also adds
	    		// name and description.
	    		if(mBundleFacebook == null){
	    			mBundleFacebook = new Bundle();
	    			mBundleFacebook.putString("link", "https://play.google.com/store/apps/details?id=com.example.stride");
	    			mBundleFacebook.putString("picture", "https://lh6.ggpht.com/A74azbLXdQ93yC735Q0cFNCy4TyYCjXEeIuYub09zAPgNq1hzhVQVDRkofb82tRWI8U=w124");
	    		}
	    		// With a workout set, a dialog collects a comment and then calls onShareAction;
	    		// without one, the bundle is posted as is.
	    		if(mWorkoutActivity != null)
	    			showShareWorkoutDialog();
	    		else 
	    		sharefacebook.shareLink(mBundleFacebook);
	    	}
	    	}
	    }
	}
	//////////////////////PRIVATE METHOD ////////////////////////////////////////////////
	private void onSessionStateChange(Session session, SessionState state,
	        Exception exception) {
	}
	/**
	 * Status callback given to UiLifecycleHelper; it forwards every session change to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	private View initViewfragment(LayoutInflater inflater){
		// A null parent means the root's layout params are dropped, which onCreateView makes up
		// for.
		return inflater.inflate(
				R.layout.frag_socialfeed, null);
	}
	private void listenViewClick(View... vs) {
		// Null entries are skipped, so calling this before the buttons exist does nothing for
		// them.
		if (vs != null && vs.length > 0) {
			for (View v : vs)
				if (v != null)
					v.setOnClickListener(mDefaultOnClickListener);
		}
	}

	private void removeViewClickListener(View... vs) {
		if (vs != null && vs.length > 0) {
			for (View v : vs)
				if (v != null)
					v.setOnClickListener(null);
		}
	}
	/**
	 * The bundles and workout are stored by reference and read only at click or result time, so
	 * they must be set before the user shares.
	 */
	public void putFacebookSharedBundle(Bundle b){
		mBundleFacebook = b;
	}
	public void putTwitterSharedBundle(Bundle b){
		mBundleTwitter = b;
	}
	/**
	 * A non-null workout switches Facebook sharing from a direct link post to the workout share
	 * dialog.
	 */
	public void putWorkout(WorkoutActivity w){
		mWorkoutActivity = w;
	}
	
	private void showShareWorkoutDialog(){
		// The dialog is created once with the workout current at that moment and then reused on
		// later shares.
		if(mFacebookShareDialog == null){
			mFacebookShareDialog = new FacebookShareDialog(mWorkoutActivity);
			mFacebookShareDialog.setActionListerner(this);	
		}
		mFacebookShareDialog.show(getActivity().getSupportFragmentManager(), "workout share");
	}
	public void setFacebookTwiiterListerner(FacebookTwiiterListerner l){
		mFacebookTwiiterListerner = l;
	}
	private FacebookTwiiterListerner mFacebookTwiiterListerner;
	private FacebookShareDialog mFacebookShareDialog;
	private WorkoutActivity mWorkoutActivity;
	private Bundle mBundleFacebook, mBundleTwitter;
	private View.OnClickListener getDefaultOnClickListener() {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GKIMLog.lf(v.getContext(), 1, TAG
						+ "=>onClick: " + v);
				switch (v.getId()) {
				case R.id.btn_shareon_facebook:
					// Without a network connection the click is ignored with no feedback.
					if(!Utility.isNetworkConnection(getActivity())) return;
					if(sharefacebook == null){
			    		sharefacebook = new SharetoFacebook();
			    		sharefacebook.setFragment(VSocialFeedFragment.this);
			    		sharefacebook.setmActivity(getActivity());
			    		sharefacebook.setPublishPermissions(Arrays.asList(permissions));
			    		sharefacebook.setApplicationId(APP_ID);
			    		sharefacebook.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			    		sharefacebook.setFacebookTwiiterListerner(mFacebookTwiiterListerner);
					}
					if(sharefacebook != null){
					Session session = sharefacebook.getSessionTracker().getOpenSession();
					if (session != null) {
						if(mBundleFacebook == null){
			    			mBundleFacebook = new Bundle();
			    			mBundleFacebook.putString("link", "https://play.google.com/store/apps/details?id=com.example.stride");
			    			mBundleFacebook.putString("picture", "https://lh6.ggpht.com/A74azbLXdQ93yC735Q0cFNCy4TyYCjXEeIuYub09zAPgNq1hzhVQVDRkofb82tRWI8U=w124");
			    			mBundleFacebook.putString("name", "Stride@CentralPlaza");
			    			mBundleFacebook.putString("description", " " );
			    		}
			    		if(mWorkoutActivity != null)
			    			showShareWorkoutDialog();
			    		else 
						sharefacebook.shareLink(mBundleFacebook);
					}else
						sharefacebook.setclicklogin();
					}
					break;
				case R.id.btn_shareon_twitter:
					if(!Utility.isNetworkConnection(getActivity())) return;
					// The default tweet is stored in the field, so later clicks reuse it.
					if(mBundleTwitter == null){
						mBundleTwitter = new Bundle();
						mBundleTwitter.putString(TWITTER_KEY, "This is app Stride! https://play.google.com/store/apps/details?id=com.example.stride");
					}
					// A new TweetToTwitter is built on each click with the current text and
					// listener.
					TweetToTwitter te = new TweetToTwitter(getActivity(), mBundleTwitter.getString(TWITTER_KEY));
					te.setFacebookTwiiterListerner(mFacebookTwiiterListerner);
					te.askOAuth();
					break;
				default:
					break;
				}
			}
		};
	}
	//listener notified when a Facebook or Twitter share completes
		public interface FacebookTwiiterListerner{
			public void onFacebookComplete();
			public void onTwitterComplete();
		}
		@Override
		public void onCancelAction() {
			dismiss();
		}
		@Override
		public void onShareAction(String comment) {
			if(sharefacebook != null){
				// For example, caption "Ran 5 km" and comment "Great!" give "Great!\nRan 5 km",
				// and with no caption the result is just "Great!". The bundle is changed in place,
				// so a second share prepends again.
				String decription = mBundleFacebook.getString(FACEBOOK_DESCRIPTION);
				decription = decription == null ? comment : comment + "\n" + decription;
				mBundleFacebook.putString(FACEBOOK_DESCRIPTION, decription);
				sharefacebook.shareLink(mBundleFacebook);
			}
		}
}
