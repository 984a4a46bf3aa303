package com.privolio.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.privolio.android.velocity.layout.VSocialFeedFragment.FacebookTwiiterListerner;

/**
 * Tweets a text through Twitter's web share page, opened in the host's browser.
 */
public class TweetToTwitter {

	private static final String TAG = TweetToTwitter.class.getSimpleName();
	private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

	private Activity mActivity;
	private String mText;
	private FacebookTwiiterListerner mFacebookTwiiterListerner;

	public TweetToTwitter(Activity activity, String text) {
		mActivity = activity;
		mText = text;
	}

	public void setFacebookTwiiterListerner(FacebookTwiiterListerner l) {
		mFacebookTwiiterListerner = l;
	}

	/**
	 * Hands the text to the share page and reports the tweet as done.
	 */
	public void askOAuth() {
		GKIMLog.lf(mActivity, 0, TAG + "=>askOAuth: " + mText);
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL + Uri.encode(mText))));
		if (mFacebookTwiiterListerner != null) {
			mFacebookTwiiterListerner.onTwitterComplete();
		}
	}

}
