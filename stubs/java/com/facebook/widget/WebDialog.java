// Stand-in for Facebook SDK 3.x com.facebook.widget.WebDialog (a sign-in service, not served by any registry here):
// no web page; a shown feed dialog posts at once and its listener gets, on the main looper, a Bundle with a post_id.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static int sPostCount;

	private final OnCompleteListener mListener;

	private WebDialog(OnCompleteListener listener) {
		mListener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("post_id", "post_" + (++sPostCount));
				if (mListener != null) {
					mListener.onComplete(values, null);
				}
			}
		});
	}

	public static class FeedDialogBuilder {
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mListener);
		}
	}
}
