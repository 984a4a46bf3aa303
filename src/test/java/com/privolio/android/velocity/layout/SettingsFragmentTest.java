/*
 * Tests the settings page's push-notification toggle, the login prompt it shows when logged out,
 * dropping a pending toggle when the page is left, and the GPS and version buttons. openSettings
 * stores a GCM registration id before opening menu page 9, so the toggle has a device id to send.
 * waitForPush polls the stored push flag until it reaches the wanted value.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.dorteto.velocity.R;
import com.google.gson.JsonArray;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppTestSupport {

	private VMenuStyleActivity mActivity;

	private View openSettings() throws Exception {
		// This id is the deviceId the first test expects the server to record.
		prefs().edit().putString("prefkey_gcm_regid", "gcm-1").commit();
		mActivity = openPage(9);
		return waitForPage(mActivity, SettingsFragment.class).getView();
	}

	private void waitForPush(final boolean on) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The default is the opposite of the target, so a missing key counts as not
				// reached yet; for example, waiting for true with no key gives false, and polling
				// continues.
				return prefs().getBoolean("prefkey_setting_pushnotification", !on) == on;
			}
		});
	}

	@Test
	public void pushButtonRegistersThenUnregistersTheMembersDevice() throws Exception {
		login();
		View page = openSettings();
		Button push = (Button) page.findViewById(R.id.settings_btn_push_notification);
		push.performClick();
		waitForPush(true);
		JsonArray devices = mServer.getState().getAsJsonArray("pushDevices");
		assertEquals(1, devices.size());
		assertEquals("alice@example.com", devices.get(0).getAsJsonObject().get("userId").getAsString());
		assertEquals("gcm-1", devices.get(0).getAsJsonObject().get("deviceId").getAsString());
		assertEquals("Push notifications: on", push.getText().toString());

		push.performClick();
		waitForPush(false);
		// After the second tap, the server is expected to hold no device for the member.
		assertEquals(0, devices.size());
		assertEquals("Push notifications: off", push.getText().toString());
	}

	@Test
	public void loggedOutPushAsksForLoginAndRegistersAfterIt() throws Exception {
		View page = openSettings();
		page.findViewById(R.id.settings_btn_push_notification).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Accepting the prompt opens the login page.
		confirm();
		View login = waitForPage(mActivity, LoginFragment.class).getView();
		type(login, R.id.editusername, NRIC);
		type(login, R.id.editpassword, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Registration follows the login without a second tap on the toggle.
		waitForPush(true);
		assertEquals(1, mServer.getState().getAsJsonArray("pushDevices").size());
	}

	@Test
	public void leavingRightAfterTheFetchedProfileDropsThePendingToggle() throws Exception {
		login();
		// With no stored profile, the tap must fetch it first, which leaves the toggle pending.
		prefs().edit().remove("prekey_profile").commit();
		View page = openSettings();
		mKeepsClock = true;
		page.findViewById(R.id.settings_btn_push_notification).performClick();
		// The profile reappearing marks the moment the fetch reply was handled, and the page is
		// left right then.
		waitUntil(() -> prefs().contains("prekey_profile"));
		mActivity.onBackPressed();
		// Advance the main looper a full second, so that any toggle still queued would have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The toggle never completed, so no push setting was stored.
		assertFalse(prefs().contains("prefkey_setting_pushnotification"));
	}

	@Test
	public void gpsButtonOpensLocationSettingsAndVersionButtonShowsVersion() throws Exception {
		View page = openSettings();
		page.findViewById(R.id.settings_btn_gps_settings).performClick();
		// The GPS button only starts the system location-settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
		page.findViewById(R.id.settings_btn_version).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Velocity", shadowOf(dialog).getTitle().toString());
		assertEquals("Velocity 1.0", shadowOf(dialog).getMessage().toString());
	}
}
