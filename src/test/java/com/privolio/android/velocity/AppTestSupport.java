package com.privolio.android.velocity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.Utility;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import mallserver.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: runs the app under Robolectric against the mall stand-in server, reached through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected static final String NRIC = "S1234567D";
	protected static final String PASSWORD = "velocity1";
	protected MallServer mServer;
	/** Set by a test that moves the UI clock itself, so that waiting adds no time. */
	protected boolean mKeepsClock;

	@Before
	public void startServer() throws Exception {
		mServer = MallServer.start();
		mServer.useAsProxy();
		Session.setActiveSession(null);
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@After
	public void resetStatics() {
		RequestDataFactory.IS_FESTIVAL = false;
		Utility.NRIC = null;
		Utility.CARD_SERIAL = null;
		// A page image still loading when a test ends would hold every later view of the same URL.
		ReflectionHelpers.<Map<?, ?>>getStaticField(UrlImageViewHelper.class, "mPendingDownloads").clear();
		ReflectionHelpers.<Map<?, ?>>getStaticField(UrlImageViewHelper.class, "mPendingViews").clear();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Posts to the mall API as the app does and returns the JSON reply. */
	protected JsonObject post(String api, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://mall-service.example/drupal/mobile/api/" + api)
				.openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
		try {
			return JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	/** Leaves the seed member logged in as the login page does: session id and profile stored. */
	protected String login() throws Exception {
		String sessionId = post("login", "nric=" + NRIC + "&password=" + PASSWORD).get("sessionId").getAsString();
		JsonObject profile = post("getProfile", "sessionId=" + sessionId).getAsJsonObject("profile");
		prefs().edit().putString("prekey_sessionId", sessionId).putString("prekey_profile", profile.toString()).commit();
		return sessionId;
	}

	/** Opens VMenuStyleActivity on a page, as the launcher's buttons do. */
	protected VMenuStyleActivity openPage(int page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VMenuStyleActivity.class);
		intent.putExtra(VMenuStyleActivity.REQUEST_FORM, page);
		VMenuStyleActivity activity = Robolectric.buildActivity(VMenuStyleActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens VMenuStyleActivity on a page and returns its controller, to pause, resume or recreate it. */
	protected ActivityController<VMenuStyleActivity> startPage(int page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VMenuStyleActivity.class);
		intent.putExtra(VMenuStyleActivity.REQUEST_FORM, page);
		ActivityController<VMenuStyleActivity> controller = Robolectric.buildActivity(VMenuStyleActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** Takes the device's network away or gives it back, as the pages' online check sees it. */
	protected static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the UI thread until the condition holds (downloads run on their own threads), its clock moving on
	 * for the pages' delayed messages unless the test keeps the clock itself.
	 */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(mKeepsClock ? 0 : 50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the latest toast reads the expected text. */
	protected void waitForToast(final String expected) throws Exception {
		waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Whether the latest dialog (a page's progress dialog while its request runs) is showing. */
	protected static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	/** Recreates the activity, as on rotation, and checks that the dialog showing before goes with the old one. */
	protected void assertRecreationDismissesDialog(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		activity.recreate();
		idle();
		assertFalse(dialog.isShowing());
	}

	/** Taps the latest alert dialog's positive button. */
	protected void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A plain activity that hosts dialogs. */
	protected static ActivityController<FragmentActivity> dialogHost() {
		return Robolectric.buildActivity(FragmentActivity.class).setup();
	}

	/** Recreates the host as the system does after a configuration change and returns its dialog rebuilt from the saved state. */
	protected static DialogFragment recreated(ActivityController<FragmentActivity> host, String tag) {
		host.recreate();
		return (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The page on top of the back stack. */
	protected Fragment topPage(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		return count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
	}

	/** Waits until the page on top is of the given class and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T waitForPage(final FragmentActivity activity, final Class<T> page) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Fragment top = topPage(activity);
				return page.isInstance(top) && top.getView() != null;
			}
		});
		return (T) topPage(activity);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void type(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	protected static void clickMenuRow(VMenuStyleActivity activity, int row) {
		ListView list = activity.mFrag.getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Pulls the list up from its end: the refresh listener runs as on the release of a pull. */
	protected static void pullUp(PullToRefreshListView view) {
		PullToRefreshBase.OnRefreshListener<ListView> listener = ReflectionHelpers.getField(view, "mOnRefreshListener");
		view.setRefreshing(false);
		listener.onRefresh(view);
	}

	/** Pulls offline, then with no server answering: each pull ends at once. Then pulls with the server back. */
	protected void pullFailingTwiceThenAgain(final PullToRefreshListView view) throws Exception {
		network(false);
		pullUp(view);
		assertFalse(view.isRefreshing());
		network(true);
		System.setProperty("http.proxyPort", "1"); // nothing listens there: the reply is empty
		pullUp(view);
		waitUntil(() -> !view.isRefreshing());
		mServer.useAsProxy();
		pullUp(view);
	}

	/** The bundle SharetoFacebook logged when it posted. */
	protected static String loggedShare() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains("=>shareLink: ")) {
				return item.msg;
			}
		}
		return "";
	}

	/** The visible texts under a view, one a line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collectTexts(view, sb);
		return sb.toString();
	}

	private static void collectTexts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), sb);
			}
		}
	}
}
