/*
 * Tests the booking summary page. The first test builds a booking through direct server posts,
 * walks from the request page through the festival page to the summary, and checks the header and
 * the list grouped by session. The second checks that destroying the page before its reply
 * dismisses its progress dialog. The person and book helpers derive the phone number and email the
 * same way from a name and NRIC, so the expected text matches what was posted.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dorteto.velocity.R;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ViewBookingFragmentTest extends AppTestSupport {

	@Test
	public void summaryShowsTheBookingTheServerHoldsGroupedBySession() throws Exception {
		login();
		// bookingLogin returns the registration id that ties the later posts to this card.
		String id = post("bookingLogin", "cardSerial=CS10001&nric=" + NRIC).get("registrationId").getAsString();
		post("bookingRegisterMajor", "registrationId=" + id + "&name=Alice&nric=" + NRIC);
		// The sessions are booked out of order (BS2 first); the summary is still expected to list
		// BS1 first, with its two people in one row.
		book(id, "BS2", "BS2-01", "Dan Tan", "S7000003C");
		book(id, "BS1", "BS1-01", "Ben Tan", "S7000001A");
		book(id, "BS1", "BS1-02", "Cat Tan", "S7000002B");

		// A static flag, set before page 26 opens; the request page then leads on to the festival
		// page that the test waits for below.
		RequestDataFactory.IS_FESTIVAL = true;
		VMenuStyleActivity activity = openPage(26);
		Fragment request = waitForPage(activity, ViewBookingRequestFragment.class);
		type(request.getView(), R.id.edit_card_serial_no, "CS10001");
		type(request.getView(), R.id.edit_fin_no, NRIC);
		request.getView().findViewById(R.id.btn_next).performClick();
		waitForPage(activity, ViewFestivalCelebrationFragment.class).getView()
				.findViewById(R.id.btn_booking_summary).performClick();

		final View summary = waitForPage(activity, ViewBookingFragment.class).getView();
		// The last header field filled in is awaited: three passes with three booked leaves 0.
		waitUntil(() -> text(summary, R.id.text_pass_left).equals("Passes left: 0"));
		String head = "";
		for (int label : new int[] { R.id.text_card_serial_no, R.id.text_no_of_pass, R.id.text_expire_date,
				R.id.text_pass_left })
			head += text(summary, label) + "\n";
		assertEquals("Card Serial No: CS10001\nNo. of passes: 3\nExpiry date: 30/06/2014\nPasses left: 0\n", head);
		ListView list = (ListView) summary.findViewById(R.id.listview_viewbooking);
		// Two rows, one for each session, even though three people are booked.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("session: 07/06/2014 10:00 - 11:00\n" + person("Ben Tan", "S7000001A") + person("Cat Tan", "S7000002B"),
				texts(list.getAdapter().getView(0, null, list)));
		assertEquals("session: 07/06/2014 14:00 - 15:00\n" + person("Dan Tan", "S7000003C"),
				texts(list.getAdapter().getView(1, null, list)));
		// The summary's make-booking button leads to the booking form.
		summary.findViewById(R.id.btn_make_booking).performClick();
		waitForPage(activity, MakeBookingFragment.class);
	}

	@Test
	public void leavingTheSummaryBeforeItsReplyClosesItsDialog() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VMenuStyleActivity.class)
				.putExtra(VMenuStyleActivity.REQUEST_FORM, 13);
		ActivityController<VMenuStyleActivity> controller = Robolectric.buildActivity(VMenuStyleActivity.class, intent)
				.create();
		Bundle card = new Bundle();
		card.putString(ViewBookingRequestFragment.BOOK_NRIC, NRIC);
		card.putString(ViewBookingRequestFragment.BOOK_CARD_NO, "CS10001");
		// The card data is handed over before start, so the page can send its request as soon as
		// it is visible.
		controller.get().putNextPageData(13, card);
		synchronized (mServer) { // the stand-in answers one request at a time, so none until the page is gone
			// The lifecycle is driven by hand so the activity can be destroyed while its request
			// is still unanswered.
			controller.start().postCreate(null).resume().visible();
			idle();
			assertTrue(dialogShowing());
			controller.pause().stop().destroy();
		}
		// Destroying the page must also take its progress dialog down.
		assertFalse(dialogShowing());
	}

	private static String person(String name, String nric) {
		return "Name: " + name + "\nNRIC / FIN: " + nric + "\nContact No.: 8111000" + nric.charAt(7)
				+ "\nGuardian name: \nGuardian NRIC / FIN: \nGuardian contact No.: \nEmail: "
				+ name.substring(0, 3).toLowerCase() + "@example.com\n";
	}

	/**
	 * Spaces in the name become '+' so the value survives form encoding; the phone and email
	 * follow the same rule as person.
	 */
	private void book(String id, String session, String ticket, String name, String nric) throws Exception {
		post("bookingRegisterParticipant", "registrationId=" + id + "&sessionId=" + session + "&ticket=" + ticket
				+ "&participant_name=" + name.replace(' ', '+') + "&participant_nric=" + nric
				+ "&participant_telephone=8111000" + nric.charAt(7) + "&participant_email="
				+ name.substring(0, 3).toLowerCase() + "@example.com");
	}
}
