/*
 * Walks the booking flow page by page: the terms page (240), the notes page, the registrant
 * details, the session choice and the participant forms, ending on the booking summary. Along the
 * way it checks toasts and the server's booking state. toNotes(), toDetails() and toSessions()
 * chain in that order, each returning the next page. All of them wait on mActivity, which each
 * test sets beforehand through openPage() or termsPage(). click() idles after clicking, so a toast
 * or page change is in place before the next assertion.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorteto.velocity.R;
import com.google.gson.JsonObject;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MakeBookingTest extends AppTestSupport {
	/**
	 * The activity the current test drives; waitForPage and topPage read pages from it.
	 */
	private VMenuStyleActivity mActivity;

	@Test
	public void booksParticipantsFromTheLuckyDrawPage() throws Exception {
		login();
		RequestDataFactory.IS_FESTIVAL = true;
		mActivity = openPage(7);
		final View make = mActivity.findViewById(R.id.btn_make_booking_festival);
		waitUntil(() -> make.getVisibility() == View.VISIBLE);
		make.performClick();
		Fragment page = toSessions("CS10001");
		// Each session label ends with its vacancies in parentheses; tick() finds sessions by
		// these labels, and the 0 on the second date marks a full session.
		assertEquals("You have 3 passes.\n07/06/2014\n10:00 to 11:00 (4)\n14:00 to 15:00 (3)\n"
				+ "08/06/2014\n10:00 to 11:00 (0)\nBack\nNext\n", texts(page.getView()));
		tick(page, "10:00 to 11:00 (4)");
		tick(page, "14:00 to 15:00 (3)");
		// With two sessions ticked, page 3 holds one block per ticked session, found by view ids 1
		// and 2.
		click(page, R.id.btn_next);

		page = waitForPage(mActivity, MakeBooking3Fragment.class);
		assertEquals("Session 1: 07/06/2014, 10:00 - 11:00 (4 places left)",
				text(page.getView().findViewById(1), R.id.txt_session_info));
		// Session 1 starts with one participant row, so this click adds a second: two participants
		// in session 1 and one in session 2, three in all.
		page.getView().findViewById(1).findViewById(R.id.btn_add_participant).performClick();
		fill(row(page, 1, 0), "Ben Tan", "S7000001A", "81110001", "ben@example.com");
		fill(row(page, 1, 1), "Cat Tan", "S7000002B", "81110002", "cat@example.com");
		fill(row(page, 2, 0), "Dan Tan", "S7000003C", "81110003", "dan@example.com");
		click(page, R.id.btn_book);

		final Fragment summary = waitForPage(mActivity, ViewBookingFragment.class);
		waitUntil(() -> text(summary.getView(), R.id.text_pass_left).equals("Passes left: 0"));
		JsonObject booking = mServer.getState().getAsJsonObject("booking");
		// Vacancies fall by the participants booked: 4 − 2 = 2 in the first session and 3 − 1 = 2
		// in the second, and the three passes are used up.
		assertEquals(2, booking.getAsJsonArray("sessions").get(0).getAsJsonObject().get("vacancies").getAsInt());
		assertEquals(2, booking.getAsJsonArray("sessions").get(1).getAsJsonObject().get("vacancies").getAsInt());
		assertEquals(3, mServer.getState().getAsJsonArray("participants").size());
	}

	@Test
	public void refusesAnIncompleteTermsPageOrRegistrant() throws Exception {
		login();
		mActivity = openPage(240);
		Fragment page = waitForPage(mActivity, MakeBookingFragment.class);
		// With the card empty the terms page refuses first; with card and NRIC typed but the box
		// unticked, it asks for the terms.
		click(page, R.id.btn_next);
		assertToast(R.string.book_msg_invalid_card);
		type(page, R.id.edit_card_serial_no, "CS10001");
		type(page, R.id.edit_fin_no, NRIC);
		click(page, R.id.btn_next);
		assertToast(R.string.book_msg_term);
		assertSame(page, topPage(mActivity));

		page = toDetails(toNotes(page, "CS10001", "Special Notes"));
		// The checks run in the order name, email format, contact number; each fix moves the
		// refusal on to the next field.
		type(page, R.id.edit_name, "");
		click(page, R.id.btn_next);
		assertEquals("Missing Name", ShadowToast.getTextOfLatestToast());
		type(page, R.id.edit_name, "Alice");
		type(page, R.id.edit_email_address, "alice@");
		click(page, R.id.btn_next);
		assertEquals("Invalid email format", ShadowToast.getTextOfLatestToast());
		type(page, R.id.edit_email_address, "alice@example.com");
		type(page, R.id.edit_contact_no, "9123 abc");
		click(page, R.id.btn_next);
		assertEquals("Contact No. should be all numbers", ShadowToast.getTextOfLatestToast());
		// After idle() the details page is still on top, so none of the refusals led to another
		// page.
		idle();
		assertSame(page, topPage(mActivity));
	}

	@Test
	public void unknownCardShowsTheServersMessage() throws Exception {
		login();
		mActivity = openPage(240);
		Fragment notes = toNotes(waitForPage(mActivity, MakeBookingFragment.class), "CS10002", "Special Notes");
		click(notes, R.id.btn_next);
		// CS10002 has no registration in this test's server state, so the server refuses the card
		// at the notes step.
		waitForToast("No lucky draw registration found for this card and NRIC");
		assertSame(notes, topPage(mActivity));
	}

	@Test
	public void sessionPageNeedsAFreeSessionTicked() throws Exception {
		login();
		mActivity = openPage(240);
		Fragment page = toSessions("CS10001");
		click(page, R.id.btn_next);
		// Next with nothing ticked is refused, and so is a ticked session whose label shows 0
		// vacancies.
		assertEquals("Please check the Session to continue.", ShadowToast.getTextOfLatestToast());
		tick(page, "10:00 to 11:00 (0)");
		click(page, R.id.btn_next);
		assertEquals("The session is full. Please reselect", ShadowToast.getTextOfLatestToast());
		assertSame(page, topPage(mActivity));
	}

	@Test
	public void participantRowsFollowTheVacanciesAndAreChecked() throws Exception {
		login();
		mActivity = openPage(240);
		Fragment page = toSessions("CS10001");
		tick(page, "14:00 to 15:00 (3)");
		click(page, R.id.btn_next);
		page = waitForPage(mActivity, MakeBooking3Fragment.class);
		View session = page.getView().findViewById(1);
		View add = session.findViewById(R.id.btn_add_participant);
		// Two clicks fill the session's 3 vacancies with 3 rows, so the add button hides.
		add.performClick();
		add.performClick();
		assertEquals(View.GONE, add.getVisibility());
		row(page, 1, 1).findViewById(R.id.txt_delete).performClick();
		// Deleting asks for confirmation; after it there are 2 rows, the former third row is
		// renumbered "Participant 2", and the add button returns.
		confirm();
		ViewGroup rows = (ViewGroup) session.findViewById(R.id.lay_content_session);
		assertEquals(2, rows.getChildCount());
		assertEquals("Participant 2", text(rows.getChildAt(1), R.id.txt_session_pos));
		assertEquals(View.VISIBLE, add.getVisibility());

		// Each step types its value into the field the previous step complained about, then books,
		// so one row's fields are checked in the order name, NRIC, contact, address, email
		// presence, email format.
		String[][] steps = { { "", "Missing Name" }, { "Ben Tan", "Missing NRIC/FIN/Passport" },
				{ "S7000001A", "Missing Contact No" }, { "81110001", "Missing Address" },
				{ "2 Example Road", "Missing Email" }, { "ben@", "Invalid email format" } };
		int[] fields = { R.id.edit_participant_name, R.id.edit_participant_nric_no,
				R.id.edit_participant_contact_no, R.id.edit_address, R.id.edit_email_address };
		for (int i = 0; i < steps.length; i++) {
			// Step i fills fields[i - 1]; for example, step 1 types "Ben Tan" into the name field
			// and expects the NRIC refusal next.
			if (i > 0)
				type(row(page, 1, 0), fields[i - 1], steps[i][0]);
			click(page, R.id.btn_book);
			assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(dialogShowing()); // booking would show the progress dialog
	}

	@Test
	public void participantTheServerRefusesShowsItsMessage() throws Exception {
		login();
		mActivity = openPage(240);
		Fragment page = toSessions("CS10001");
		tick(page, "14:00 to 15:00 (3)");
		click(page, R.id.btn_next);
		page = waitForPage(mActivity, MakeBooking3Fragment.class);
		// Vacancies are cut on the server only after the page has loaded, so the page's own checks
		// pass and the server's refusal is what shows; no participant is stored.
		mServer.getState().getAsJsonObject("booking").getAsJsonArray("sessions").get(1).getAsJsonObject()
				.addProperty("vacancies", 0);
		fill(row(page, 1, 0), "Ben Tan", "S7000001A", "81110001", "ben@example.com");
		click(page, R.id.btn_book);
		waitForToast("The session is full");
		assertEquals(0, mServer.getState().getAsJsonArray("participants").size());
	}

	@Test
	public void notesWithoutATitleShowTheirContent() throws Exception {
		// Without notesTitle the notes page shows an empty title yet still shows its content,
		// which toNotes() waits for.
		mServer.getState().getAsJsonObject("booking").remove("notesTitle");
		mActivity = openPage(240);
		toNotes(waitForPage(mActivity, MakeBookingFragment.class), "CS10001", "");
	}

	@Test
	public void leavingTheTermsPageBeforeItsReplyClosesItsDialog() throws Exception {
		synchronized (mServer) { // the stand-in answers one request at a time, so none until the page is gone
			ActivityController<VMenuStyleActivity> controller = termsPage();
			assertTrue(dialogShowing());
			// Destroying the activity while the request is held unanswered must close the progress
			// dialog the page opened.
			controller.pause().stop().destroy();
		}
		assertFalse(dialogShowing());
	}

	@Test
	public void detailsPageGoesOnAfterTheActivityIsRecreated() throws Exception {
		login();
		ActivityController<VMenuStyleActivity> controller = termsPage();
		toDetails(toNotes(waitForPage(mActivity, MakeBookingFragment.class), "CS10001", "Special Notes"));
		// recreate() replaces the activity, so mActivity is read again from the controller.
		controller.recreate();
		mActivity = controller.get();
		idle();
		mActivity.onBackPressed(); // the recreated activity opens its first page again, over the restored ones
		click(waitForPage(mActivity, MakeBooking1Fragment.class), R.id.btn_next);
		waitForPage(mActivity, MakeBooking2Fragment.class);
	}

	@Test
	public void noPassesReplyAfterTheUserLeftTheDetailsPage() throws Exception {
		login();
		// With no passes per card, the reply to the details page's Next arrives after back was
		// pressed; the notes page must stay on top, unmoved by it.
		mServer.getState().getAsJsonObject("booking").addProperty("passesPerCard", 0);
		mActivity = openPage(240);
		Fragment notes = toNotes(waitForPage(mActivity, MakeBookingFragment.class), "CS10001", "Special Notes");
		toDetails(notes).getView().findViewById(R.id.btn_next).performClick();
		mActivity.onBackPressed();
		waitUntil(() -> !dialogShowing());
		assertSame(notes, topPage(mActivity));
	}

	/** Page 240 in an activity whose life the test drives. */
	private ActivityController<VMenuStyleActivity> termsPage() {
		// REQUEST_FORM 240 picks the terms page; setup() takes the activity through create, start
		// and resume, leaving its later life to the test.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VMenuStyleActivity.class)
				.putExtra(VMenuStyleActivity.REQUEST_FORM, 240);
		ActivityController<VMenuStyleActivity> controller = Robolectric.buildActivity(VMenuStyleActivity.class, intent)
				.setup();
		mActivity = controller.get();
		idle();
		return controller;
	}

	/** From the terms page on top through notes and details to the session page. */
	private Fragment toSessions(String card) throws Exception {
		Fragment details = toDetails(toNotes(waitForPage(mActivity, MakeBookingFragment.class), card, "Special Notes"));
		// The details page comes filled with the registrant's data, followed by the labels of its
		// two buttons.
		assertEquals("Alice\nS1234567D\n1 Example Road\nalice@example.com\n91234567\nCancel\nNext\n",
				texts(details.getView()));
		click(details, R.id.btn_next);
		return waitForPage(mActivity, MakeBooking2Fragment.class);
	}

	private Fragment toNotes(final Fragment terms, String card, String title) throws Exception {
		// The terms text arrives from the server, so typing starts only once it is shown; the same
		// holds for the notes text below.
		waitUntil(() -> text(terms.getView(), R.id.tv_makebooking_tnc).startsWith("Each pass admits"));
		type(terms, R.id.edit_card_serial_no, card);
		type(terms, R.id.edit_fin_no, NRIC);
		click(terms, R.id.chkbox);
		click(terms, R.id.btn_next);
		final Fragment notes = waitForPage(mActivity, BookingNotes.class);
		waitUntil(() -> text(notes.getView(), R.id.tv_makebooking_tnc).startsWith("Please arrive"));
		assertEquals(title, text(notes.getView(), R.id.notestitle));
		return notes;
	}

	private Fragment toDetails(Fragment notes) throws Exception {
		click(notes, R.id.btn_next);
		return waitForPage(mActivity, MakeBooking1Fragment.class);
	}

	private View row(Fragment page, int session, int row) {
		// A session block's view id is its 1-based number among the ticked sessions, while the row
		// index within it starts at 0.
		return ((ViewGroup) page.getView().findViewById(session).findViewById(R.id.lay_content_session)).getChildAt(row);
	}

	private void fill(View row, String name, String nric, String phone, String email) {
		type(row, R.id.edit_participant_name, name);
		type(row, R.id.edit_participant_nric_no, nric);
		type(row, R.id.edit_participant_contact_no, phone);
		type(row, R.id.edit_address, "2 Example Road");
		type(row, R.id.edit_email_address, email);
	}

	private void tick(Fragment page, String label) {
		// Every date's block is searched, and each text view with a matching label is clicked; in
		// these tests the labels differ by their vacancy count, so each label matches one session.
		ViewGroup list = (ViewGroup) page.getView().findViewById(R.id.liner_makebooking2);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup sessions = (ViewGroup) list.getChildAt(i).findViewById(R.id.liner_cardbook);
			for (int j = 0; j < sessions.getChildCount(); j++)
				if (((TextView) sessions.getChildAt(j)).getText().toString().equals(label))
					sessions.getChildAt(j).performClick();
		}
	}

	private void click(Fragment page, int id) {
		page.getView().findViewById(id).performClick();
		idle();
	}

	private void type(Fragment page, int id, String text) {
		type(page.getView(), id, text);
	}

	private void assertToast(int message) {
		assertEquals(mActivity.getString(message), ShadowToast.getTextOfLatestToast());
	}
}
