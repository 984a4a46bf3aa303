/*
 * Logs in through the page opened as page 0 and checks the result in the server's session state,
 * the shared preferences and the latest toast. loginWith() opens the page, types both fields and
 * clicks login; each test then waits for the page or toast the result should bring.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorteto.velocity.R;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginFragmentTest extends AppTestSupport {

	private VMenuStyleActivity mActivity;

	private View loginWith(String nric, String password) throws Exception {
		mActivity = openPage(0);
		View page = waitForPage(mActivity, LoginFragment.class).getView();
		type(page, R.id.editusername, nric);
		type(page, R.id.editpassword, password);
		page.findViewById(R.id.btn_login).performClick();
		return page;
	}

	@Test
	public void loginStoresSessionAndProfileThenFilterPageLeadsToProfileOrBack() throws Exception {
		loginWith(NRIC, PASSWORD);
		View filter = waitForPage(mActivity, FilterPageFragment.class).getView();
		// The session id saved in the preferences must be a key of the server's sessions object,
		// so it came from the server's reply.
		assertTrue(mServer.getState().getAsJsonObject("sessions").has(prefs().getString("prekey_sessionId", "")));
		assertTrue(prefs().getString("prekey_profile", "").contains("alice@example.com"));

		filter.findViewById(R.id.fitterpage_btn_agree).performClick();
		waitForPage(mActivity, MyProfileFragment.class);
		// Back from the profile returns to the filter page; declining there finishes the activity,
		// which is seen once idle() has run the pending work.
		mActivity.onBackPressed();
		waitForPage(mActivity, FilterPageFragment.class).getView().findViewById(R.id.fitterpage_btn_noagree).performClick();
		idle();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServersMessage() throws Exception {
		loginWith(NRIC, "wrong1");
		waitForToast("Invalid NRIC/FIN/Passport or password");
		assertFalse(prefs().contains("prekey_sessionId"));
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		View page = loginWith("", PASSWORD);
		// Both refusals are read right after the click without waiting, and no dialog was ever
		// shown, so no request was started.
		assertEquals("Please enter a valid NRIC/PIN.", ShadowToast.getTextOfLatestToast());
		type(page, R.id.editusername, NRIC);
		type(page, R.id.editpassword, "");
		page.findViewById(R.id.btn_login).performClick();
		assertEquals("Please enter a valid password.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
