/*
 * Exercises VLauncherActivity against the server started by AppTestSupport. The tip of the day is
 * loaded from the server, and each of the nine buttons starts VMenuStyleActivity with its own page
 * number. When logged in, the login button becomes a logout that needs confirming. Back must be
 * pressed twice inside a two-second window to exit. The GCM registration task runs on the first
 * start only and stores its id in preferences.
 */
package com.privolio.android.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorteto.velocity.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class VLauncherActivityTest extends AppTestSupport {

	@Test
	public void showsFirstTipFromServer() throws Exception {
		final VLauncherActivity activity = Robolectric.buildActivity(VLauncherActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The loading panel leaving view is taken as the end of the tip download.
				return activity.findViewById(R.id.ll_vlan_tod_loading).getVisibility() != View.VISIBLE;
			}
		});
		// The expected tip is read from the server's own state, so the test follows whatever data
		// the server was seeded with.
		String tip = mServer.getState().getAsJsonArray("tips").get(0).getAsString();
		assertEquals(tip, ((TextView) activity.findViewById(R.id.tv_vlan_tod)).getText().toString());
	}

	@Test
	public void eachButtonOpensItsPage() {
		VLauncherActivity activity = Robolectric.buildActivity(VLauncherActivity.class).setup().get();
		int[] buttons = { R.id.bt_login, R.id.bt_happennigs, R.id.bt_information, R.id.bt_my_workout, R.id.bt_my_profile,
				R.id.bt_challenge_board, R.id.bt_coupon, R.id.bt_lucky_draw_booking, R.id.bt_social_feed };
		// The loop index is the expected page, so a button's place in the array must match the
		// REQUEST_FORM it sends; bt_coupon, at index 6, must open page 6.
		for (int page = 0; page < buttons.length; page++) {
			activity.findViewById(buttons[page]).performClick();
			// getNextStartedActivity consumes the intent, so each round sees only the intent its
			// own button started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(VMenuStyleActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(page, started.getIntExtra(VMenuStyleActivity.REQUEST_FORM, -1));
		}
	}

	@Test
	public void loginButtonLogsOutAfterConfirming() throws Exception {
		// The session is stored before the activity is built, so the button starts out reading
		// logout.
		login();
		VLauncherActivity activity = Robolectric.buildActivity(VLauncherActivity.class).setup().get();
		Button button = (Button) activity.findViewById(R.id.bt_login);
		assertEquals(activity.getString(R.string.menu_item_title_logout), button.getText().toString());
		button.performClick();
		// Tapping logout only asks; nothing is cleared until confirm taps the positive button.
		assertNull(shadowOf(activity).getNextStartedActivity());
		confirm();
		assertNull(prefs().getString("prekey_sessionId", null));
		assertNull(prefs().getString("prekey_profile", null));
		assertEquals("You had logout!!", ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.login), button.getText().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		VLauncherActivity activity = Robolectric.buildActivity(VLauncherActivity.class).setup().get();
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		// Moving the clock 2100 ms past the first press closes the two-second window, so the next
		// press only re-arms the toast and the one after it finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registersWithGcmOnceOnFirstStart() {
		// The paused executor holds AsyncTasks until runAll, so the test can check that the second
		// start queues none once the id is stored.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Robolectric.buildActivity(VLauncherActivity.class).setup();
		tasks.runAll();
		assertNotNull(prefs().getString("prefkey_gcm_regid", null));
		Robolectric.buildActivity(VLauncherActivity.class).setup();
		assertFalse(tasks.hasQueuedTasks());
	}
}
