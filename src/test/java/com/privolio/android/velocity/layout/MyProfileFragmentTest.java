/*
 * Robolectric tests for the profile page, page 4 of VMenuStyleActivity, checked against the server
 * state in mServer and the stored preferences. openProfile logs in, opens the page, waits until no
 * dialog shows and advances the main looper so the fetched values are in the form; the tests then
 * type into fields, press update and check the form, the preferences, the server's copy or the
 * toasts. Two tests cover the logged-out case: the prompt that leads to the login page, and that
 * prompt's survival of a recreated host.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;

import com.dorteto.velocity.R;
import com.google.gson.JsonObject;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyProfileFragmentTest extends AppTestSupport {

	/**
	 * Set by each test that opens page 4, for later page lookups and string resources.
	 */
	private VMenuStyleActivity mActivity;

	private View openProfile() throws Exception {
		login();
		mActivity = openPage(4);
		final View page = waitForPage(mActivity, MyProfileFragment.class).getView();
		// The page shows a dialog while it loads, so its closing marks the end of the fetch.
		waitUntil(() -> !dialogShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the fetched profile reaches the form 500 ms later
		return page;
	}

	@Test
	public void showsStoredProfile() throws Exception {
		View page = openProfile();
		// Name and passport are labels with a prefix, while the editable fields hold the bare
		// stored values.
		assertEquals("Name: Alice Tan", text(page, R.id.profile_name));
		assertEquals("IC/FIN/Passport: S1234567D", text(page, R.id.profile_passport));
		// Day, month and year sit in three views and are joined with slashes for one comparison.
		assertEquals("15/04/1980", text(page, R.id.register_imagerview_day) + "/" + text(page, R.id.register_imagerview_month)
				+ "/" + text(page, R.id.register_imagerview_year));
		assertEquals("Female", ((Spinner) page.findViewById(R.id.register_spinner_gender)).getSelectedItem());
		assertEquals("alice@example.com", text(page, R.id.profile_edit_email));
		assertEquals("91234567", text(page, R.id.profile_edit_phone));
		assertEquals("1 Example Road", text(page, R.id.profile_edit_address));
		assertEquals("165", text(page, R.id.profile_edit_height));
		assertEquals("55", text(page, R.id.profile_edit_weight));
	}

	@Test
	public void savedChangesAreKeptByTheServer() throws Exception {
		View page = openProfile();
		type(page, R.id.profile_edit_address, "2 Other Street");
		type(page, R.id.profile_edit_weight, "57");
		page.findViewById(R.id.btn_update_profile).performClick();
		// Saving rewrites the cached profile in the preferences under prekey_profile, so the wait
		// ends once that copy holds the new address.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().getString("prekey_profile", "").contains("2 Other Street");
			}
		});
		// The profile is then fetched again with the stored session id to show the server kept
		// both changes.
		JsonObject profile = post("getProfile", "sessionId=" + prefs().getString("prekey_sessionId", ""))
				.getAsJsonObject("profile");
		assertEquals("2 Other Street", profile.get("address").getAsString());
		assertEquals("57", profile.get("weight").getAsString());
	}

	@Test
	public void refusedSaveKeepsTheTypedFormAndClosesTheDialog() throws Exception {
		// A second account is signed up first so its email is already taken when this user tries
		// to switch to it.
		post("signup", "firstname=Bob&lastname=Lim&emailaddress=bob@example.com&password=bobpass1&nric=S7654321A");
		View page = openProfile();
		type(page, R.id.profile_edit_email, "bob@example.com");
		page.findViewById(R.id.btn_update_profile).performClick();
		waitForToast("This email address is already registered");
		waitUntil(() -> !dialogShowing());
		// The looper is advanced a full second, past the 500 ms delay after a fetch, so a refetch
		// would have reached the form before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("bob@example.com", text(page, R.id.profile_edit_email)); // not refetched as if saved
	}

	@Test
	public void unreachableServerClosesTheDialogAndUncachedProfileIsNotSaved() throws Exception {
		login();
		// With no cached profile and the server stopped, the page has nothing to fill the form
		// from.
		prefs().edit().remove("prekey_profile").commit();
		mServer.stop();
		mActivity = openPage(4);
		View page = waitForPage(mActivity, MyProfileFragment.class).getView();
		waitForToast(mActivity.getString(R.string.server_message_error));
		assertFalse(dialogShowing());

		type(page, R.id.register_imagerview_day, "15");
		type(page, R.id.register_imagerview_month, "04");
		type(page, R.id.register_imagerview_year, "1980");
		type(page, R.id.profile_edit_email, "alice@example.com");
		type(page, R.id.profile_edit_phone, "91234567");
		type(page, R.id.profile_edit_address, "1 Example Road");
		type(page, R.id.profile_edit_height, "165");
		type(page, R.id.profile_edit_weight, "55");
		page.findViewById(R.id.btn_update_profile).performClick();
		// With no cached profile, pressing update shows no dialog.
		assertFalse(dialogShowing());
	}

	@Test
	public void invalidFieldIsMarkedAndNotSent() throws Exception {
		View page = openProfile();
		type(page, R.id.profile_edit_height, "tall");
		page.findViewById(R.id.btn_update_profile).performClick();
		// A non-numeric height shows the validation label, and with no dialog shown the value is
		// not sent.
		assertEquals("Please enter a valid height.", text(page, R.id.validate_profile_height));
		assertEquals(View.VISIBLE, page.findViewById(R.id.validate_profile_height).getVisibility());
		assertFalse(dialogShowing());
	}

	@Test
	public void loggedOutAsksForLogin() throws Exception {
		mActivity = openPage(4);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please log in to see your profile."));
		confirm();
		waitForPage(mActivity, LoginFragment.class);
	}

	@Test
	public void loginPromptRecreatedKeepsMessageAndLeavesThePage() {
		// dialogHost supplies a bare activity so the prompt can be tested outside page 4.
		ActivityController<FragmentActivity> host = dialogHost();
		VGUIRequestLoginDialog prompt = new VGUIRequestLoginDialog(host.get());
		prompt.setMessage(host.get().getString(R.string.dlg_requestlogin_content_myprofile));
		prompt.show(host.get().getSupportFragmentManager(), "requestlogin-myprofile");
		idle();
		// recreated rebuilds the host and returns the prompt fragment found again under its tag;
		// the message must survive that.
		AlertDialog dialog = (AlertDialog) recreated(host, "requestlogin-myprofile").getDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please log in to see your profile."));
		// The negative button finishes the host activity, leaving the page.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(host.get().isFinishing());
	}
}
