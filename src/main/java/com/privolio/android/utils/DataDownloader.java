/*
 * Fetches each request over HTTP on a new daemon thread and posts the body back to the main
 * looper. The listener is asked first through doInBackgroundDebug; a non-null answer is used as
 * the body and no network call is made. Otherwise download sends a GET with the params in the
 * query string, or a form-encoded POST. It gives null on a non-200 status or any exception, after
 * logging it. The shared mCancelled flag is read on the main thread just before each result is
 * delivered.
 */
package com.privolio.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs each added request on its own thread and hands the body (null on any failure) to the
 * listener on the UI thread, with the RequestData as key.
 */
public class DataDownloader {

	private static final String TAG = DataDownloader.class.getSimpleName();

	public interface OnDownloadCompletedListener {
		String doInBackgroundDebug(Object... params);

		void onCompleted(Object key, String result);
	}

	private Context mContext;
	private OnDownloadCompletedListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mCancelled = false;

	public DataDownloader(Context context, OnDownloadCompletedListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void addDownload(final RequestData data) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread, so the listener's doInBackgroundDebug must not touch
				// views.
				String body = mListener.doInBackgroundDebug(data);
				if (body == null) {
					body = download(data);
				}
				final String result = body;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery, not at start, so a request already running still
						// finishes its download but its result is dropped.
						if (!mCancelled) {
							mListener.onCompleted(data, result);
						}
					}
				});
			}
		});
		// Daemon threads do not keep the process alive while a request is still waiting.
		t.setDaemon(true);
		t.start();
	}

	/** No onCompleted runs after this. */
	public void cancletaskdown() {
		// The flag is never cleared, so results of later addDownload calls are dropped too.
		mCancelled = true;
	}

	private String download(RequestData data) {
		boolean post = "POST".equalsIgnoreCase(data.getMethod());
		String param = data.getParam();
		String url = data.getUrl();
		// Any method other than POST (compared case-insensitively) is sent as GET with the params
		// appended; e.g. getUrl "D/api" with param "a=1" gives "D/api?a=1".
		if (!post && param != null && param.length() > 0) {
			url += "?" + param;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				// A null param posts an empty body; the fixed length sends a Content-Length header
				// and streams the body instead of buffering it.
				byte[] out = (param == null ? "" : param).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setFixedLengthStreamingMode(out.length);
				OutputStream os = conn.getOutputStream();
				os.write(out);
				os.close();
			}
			// Only 200 counts as success, so any other code, 204 included, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				GKIMLog.lf(mContext, Log.WARN, TAG + "=>HTTP " + conn.getResponseCode() + " " + data);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = is.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the response names.
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			GKIMLog.lf(mContext, Log.WARN, TAG + "=>" + data + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
