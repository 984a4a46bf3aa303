/*
 * Checks that DataDownloader runs each request and reports its result through the listener on the
 * main looper, keyed by the RequestData passed to addDownload. A local HttpServer echoes the
 * method, path, Content-Type and body it received, so one string shows what was sent. A refused
 * port shows that a failed connection still reports once, with a null result. The listener fills
 * mResults and flags any callback that runs off the main looper, and await polls until enough
 * results are in.
 */
package com.privolio.android.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class DataDownloaderTest {

	private HttpServer mServer;
	/**
	 * Keyed by the RequestData object itself, so each test reads back the result of the exact
	 * request it queued.
	 */
	private final Map<Object, String> mResults = new HashMap<Object, String>();
	/**
	 * Set once any callback runs on a thread other than the main looper's; the |= keeps it true
	 * afterwards.
	 */
	private boolean mOffUiThread;

	private DataDownloader downloader() {
		return new DataDownloader(RuntimeEnvironment.getApplication(), new DataDownloader.OnDownloadCompletedListener() {
			public String doInBackgroundDebug(Object... params) {
				return null;
			}

			public void onCompleted(Object key, String result) {
				mOffUiThread |= Looper.myLooper() != Looper.getMainLooper();
				// A second callback for the same key fails here, so every download must report
				// exactly once.
				assertFalse(mResults.containsKey(key));
				mResults.put(key, result);
			}
		});
	}

	private void await(int count) throws InterruptedException {
		// Polls at most 200 rounds of 25 ms, about 5 seconds, then returns even if results are
		// missing, leaving the assertions to fail. Idling the main looper each round runs the
		// callbacks posted to it.
		for (int i = 0; i < 200 && mResults.size() < count; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	@Test
	public void postSendsBodyAndEachResultComesBackOnUiThreadWithItsKey() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress.
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/api", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		mServer.start();
		String domain = "http://localhost:" + mServer.getAddress().getPort() + "/api";
		RequestData post = new RequestData(domain, "/login", "nric=S1&password=abcd", 208, "POST");
		RequestData get = new RequestData(domain, "/getCategories", null, 3);

		DataDownloader downloader = downloader();
		downloader.addDownload(post);
		downloader.addDownload(get);
		await(2);

		assertEquals("POST /api/login application/x-www-form-urlencoded nric=S1&password=abcd", mResults.get(post));
		// A GET sends no Content-Type header and no body, so the echo reads "null" and ends in a
		// space.
		assertEquals("GET /api/getCategories null ", mResults.get(get));
		assertFalse(mOffUiThread);
	}

	@Test
	public void refusedConnectionGivesNull() throws Exception {
		// Binding port 0 and closing the socket leaves a port nothing listens on, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		RequestData rd = new RequestData("http://localhost:" + port, "/getTips", null, 224, "POST");

		downloader().addDownload(rd);
		await(1);

		// containsKey tells a null result apart from no callback at all.
		assertTrue(mResults.containsKey(rd));
		assertNull(mResults.get(rd));
	}
}
