/*
 * Robolectric tests that reach the registration page from the login page, fill in its text fields
 * and its three birth-date pickers, and then check the server state, the stored session, toasts
 * and dialogs. openRegisterFromLogin sets mActivity and mPage, and pick, fill and the tests read
 * those fields afterwards, so it must run first. One test instead hosts the page in a bare
 * activity and recreates the month picker, to check that the restored dialog still writes into the
 * button that opened it.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.dorteto.velocity.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterFragmentTest extends AppTestSupport {

	/**
	 * Set by openRegisterFromLogin: the menu activity and the registration page's root view.
	 */
	private VMenuStyleActivity mActivity;
	private View mPage;

	private void openRegisterFromLogin() throws Exception {
		mActivity = openPage(0);
		waitForPage(mActivity, LoginFragment.class).getView().findViewById(R.id.btn_register).performClick();
		mPage = waitForPage(mActivity, RegisterFragment.class).getView();
	}

	/** Opens a date picker and taps one of its rows. */
	private void pick(int button, String tag, int row) {
		mPage.findViewById(button).performClick();
		idle();
		// The picker is looked up by its fragment tag, so the idle above is needed to let the show
		// transaction commit first.
		DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.popupdate_list);
		// performItemClick needs a row view, so the adapter builds one; the row index serves as
		// both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	private void fill(String nric, String email) {
		type(mPage, R.id.registration_firstname, "Bob");
		type(mPage, R.id.registration_lastname, "Tan");
		type(mPage, R.id.registration_passport, nric);
		type(mPage, R.id.registration_create_password, "secret12");
		type(mPage, R.id.registration_confirm_password, "secret12");
		type(mPage, R.id.registration_email, email);
		type(mPage, R.id.registration_telephone, "+6591234567");
		// Rows 4, 2 and 0 give day 05 and month 03, and the first test expects year row 0 to be
		// seventy years before the current one.
		pick(R.id.register_imagerview_day, "DayDialog", 4);
		pick(R.id.register_imagerview_month, "MonthDialog", 2);
		pick(R.id.register_imagerview_year, "YearDialog", 0);
	}

	@Test
	public void signupWithPickedBirthDateLogsTheMemberIn() throws Exception {
		openRegisterFromLogin();
		fill("S7654321A", "bob@example.com");
		mPage.findViewById(R.id.register_btn_regist).performClick();
		// Registration completes asynchronously, and a stored session id is the sign that the
		// member was logged in.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().contains("prekey_sessionId");
			}
		});
		JsonObject sessions = mServer.getState().getAsJsonObject("sessions");
		// The server's sessions object maps each session id to an NRIC, so this checks that the
		// stored session belongs to the new member.
		assertEquals("S7654321A", sessions.get(prefs().getString("prekey_sessionId", "")).getAsString());
		JsonObject bob = null;
		// A linear scan for the new member; if none matches, bob stays null and the next
		// assertions throw.
		for (JsonElement m : mServer.getState().getAsJsonArray("members"))
			if ("S7654321A".equals(m.getAsJsonObject().get("nric").getAsString()))
				bob = m.getAsJsonObject();
		// The expected year is always derived from the clock at run time, so the test does not go
		// stale as years pass.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 70;
		assertEquals("05/03/" + year, bob.get("dob").getAsString());
		assertEquals("bob@example.com", bob.get("emailaddress").getAsString());
		assertEquals("+6591234567", bob.get("telephone").getAsString()); // a typed + is sent as itself
	}

	@Test
	public void datePickerRecreatedKeepsRowsAndFillsTheButtonItWasOpenedFor() {
		ActivityController<FragmentActivity> host = dialogHost();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RegisterFragment()).commit();
		idle();
		host.get().findViewById(R.id.register_imagerview_month).performClick();
		idle();
		ListView list = (ListView) recreated(host, "MonthDialog").getDialog().findViewById(R.id.popupdate_list);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		idle();
		assertEquals(host.get().getResources().getStringArray(R.array.string_array_spinner_month)[2],
				text(host.get().getWindow().getDecorView(), R.id.register_imagerview_month));
	}

	@Test
	public void emptyFieldOrInvalidEmailIsRefusedBeforeAnyRequest() throws Exception {
		openRegisterFromLogin();
		// "bob@example" has no dot after the at sign, and the page is expected to reject it as an
		// email.
		fill("S7654321A", "bob@example");
		// The last name is cleared so that the name check fires first; once it is restored, the
		// email check fires.
		type(mPage, R.id.registration_lastname, "");
		mPage.findViewById(R.id.register_btn_regist).performClick();
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		type(mPage, R.id.registration_lastname, "Tan");
		mPage.findViewById(R.id.register_btn_regist).performClick();
		assertEquals("Please enter a valid email.", ShadowToast.getTextOfLatestToast());
		// No progress dialog shows that neither refusal sent a request.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void takenNricShowsServersMessage() throws Exception {
		openRegisterFromLogin();
		// NRIC is the shared test member's id, and this test expects the server to already hold
		// it.
		fill(NRIC, "bob@example.com");
		mPage.findViewById(R.id.register_btn_regist).performClick();
		waitForToast("This NRIC/FIN/Passport is already registered");
		// A refused signup must not store a session.
		assertFalse(prefs().contains("prekey_sessionId"));
	}
}
