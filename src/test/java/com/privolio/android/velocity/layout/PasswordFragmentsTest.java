/*
 * Robolectric tests for the forgotten-password page reached from the login page and the
 * change-password page reached from the profile page. Each test types into the form, submits, and
 * checks field errors, toasts, the page it lands on, or the server state in mServer. The error
 * helper reads the EditText error set by validation.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorteto.velocity.R;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class PasswordFragmentsTest extends AppTestSupport {

	private VMenuStyleActivity mActivity;

	private View openForgottenPassword() throws Exception {
		mActivity = openPage(0);
		waitForPage(mActivity, LoginFragment.class).getView().findViewById(R.id.btn_forget_password).performClick();
		return waitForPage(mActivity, ForgetPasswordFragment.class).getView();
	}

	private static String error(View page, int id) {
		CharSequence e = ((EditText) page.findViewById(id)).getError();
		// getError returns null when the field has no error, so the helper returns null rather
		// than throwing.
		return e == null ? null : e.toString();
	}

	@Test
	public void forgottenPasswordSendsEmailAndNricThenGoesBack() throws Exception {
		View page = openForgottenPassword();
		type(page, R.id.forgetpass_email, "alice@example.com");
		type(page, R.id.forgetpass_passport, NRIC);
		page.findViewById(R.id.forgetpass_btn_submit).performClick();
		waitForPage(mActivity, LoginFragment.class);
		// The outbox in the server state holds exactly one entry after the request, so one message
		// was queued.
		assertEquals(1, mServer.getState().getAsJsonArray("outbox").size());
	}

	@Test
	public void forgottenPasswordGoesBackAfterTheAppWasInTheBackground() throws Exception {
		// The activity is built by hand so the test holds the controller and can drive its
		// lifecycle.
		ActivityController<VMenuStyleActivity> controller = Robolectric.buildActivity(VMenuStyleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VMenuStyleActivity.class)
						.putExtra(VMenuStyleActivity.REQUEST_FORM, 0)).setup();
		mActivity = controller.get();
		waitForPage(mActivity, LoginFragment.class).getView().findViewById(R.id.btn_forget_password).performClick();
		View page = waitForPage(mActivity, ForgetPasswordFragment.class).getView();
		// The activity goes through pause, saved state and stop, then restart and resume; the page
		// view found before is still used, and submitting must still take the user back to login.
		controller.pause().saveInstanceState(new Bundle()).stop();
		controller.restart().resume();
		type(page, R.id.forgetpass_email, "alice@example.com");
		type(page, R.id.forgetpass_passport, NRIC);
		page.findViewById(R.id.forgetpass_btn_submit).performClick();
		waitForPage(mActivity, LoginFragment.class);
	}

	@Test
	public void forgottenPasswordChecksFieldsAndShowsUnknownPairError() throws Exception {
		View page = openForgottenPassword();
		// Validation goes field by field: an incomplete email is refused before the NRIC field is
		// checked.
		type(page, R.id.forgetpass_email, "alice@");
		page.findViewById(R.id.forgetpass_btn_submit).performClick();
		assertEquals("Please enter a valid email.", error(page, R.id.forgetpass_email));
		type(page, R.id.forgetpass_email, "bob@example.com");
		page.findViewById(R.id.forgetpass_btn_submit).performClick();
		// An empty NRIC is refused next, with the error on its own field.
		assertEquals("Please enter your NRIC/FIN/Passport.", error(page, R.id.forgetpass_passport));
		type(page, R.id.forgetpass_passport, NRIC);
		// With both fields valid the request is sent and the unknown pair comes back as a toast.
		page.findViewById(R.id.forgetpass_btn_submit).performClick();
		waitForToast("No account matches this email address and NRIC/FIN/Passport");
	}

	private View openChangePassword() throws Exception {
		login();
		mActivity = openPage(4);
		// The change-password button sits on the profile page, so the user is logged in first.
		waitForPage(mActivity, MyProfileFragment.class).getView().findViewById(R.id.btn_change_password).performClick();
		return waitForPage(mActivity, ChangePasswordFragment.class).getView();
	}

	@Test
	public void changedPasswordReplacesTheOldOneAtLogin() throws Exception {
		View page = openChangePassword();
		type(page, R.id.changepass_new_password, "newpass9");
		type(page, R.id.changepass_confirm_password, "newpass9");
		page.findViewById(R.id.changepass_btn_submit).performClick();
		// After a successful change the app returns to the profile page.
		waitForPage(mActivity, MyProfileFragment.class);
		// Logging in with the new password succeeds and with the old one fails, so the server
		// replaced it.
		assertEquals("ok", post("login", "nric=" + NRIC + "&password=newpass9").get("status").getAsString());
		assertEquals("error", post("login", "nric=" + NRIC + "&password=" + PASSWORD).get("status").getAsString());
	}

	@Test
	public void changePasswordRefusesInvalidOrUnconfirmedPassword() throws Exception {
		View page = openChangePassword();
		// "abc" has 3 characters, below the allowed 4 to 15.
		type(page, R.id.changepass_new_password, "abc");
		page.findViewById(R.id.changepass_btn_submit).performClick();
		assertEquals("Please enter a valid password (4 to 15 characters).", error(page, R.id.changepass_new_password));
		type(page, R.id.changepass_new_password, "newpass9");
		type(page, R.id.changepass_confirm_password, "newpass8");
		page.findViewById(R.id.changepass_btn_submit).performClick();
		// A confirm value that differs puts its error on the confirm field.
		assertEquals("The passwords do not match.", error(page, R.id.changepass_confirm_password));
		// The progress dialog is a private field of the top page, read by reflection.
		Dialog progress = ReflectionHelpers.getField(topPage(mActivity), "mProgressDialog");
		assertFalse(progress.isShowing()); // shown while the request runs
	}
}
