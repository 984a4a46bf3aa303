// Stand-in for Facebook SDK 3.x com.facebook.Request (a sign-in service, not served by any registry here): no
// network; an executed request completes on the main looper without error.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Callback mCallback;

	private Request(Callback callback) {
		mCallback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onCompleted(new Response());
				}
			}
		});
	}
}
