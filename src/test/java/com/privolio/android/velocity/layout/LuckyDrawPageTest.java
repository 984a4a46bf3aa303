/*
 * Checks page 7 in its festival and lucky-draw variants, and the path from page 26 to page 11,
 * against the server's booking and registration state. The variant comes from the static
 * RequestDataFactory.IS_FESTIVAL flag, which openDrawPage() sets before opening; page() picks the
 * fragment class each variant should show. click() and shown() act on whatever page is on top, so
 * they are used after waitForPage has confirmed that page. Tests that open page 11 directly set
 * the static Utility.NRIC and Utility.CARD_SERIAL first.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dorteto.velocity.R;
import com.google.gson.JsonElement;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Page 7 (lucky draw / festival) and view my entries (26 to 11), in both variants. */
public class LuckyDrawPageTest extends AppTestSupport {

	private static Class<? extends Fragment> page(boolean festival, Class<? extends Fragment> festivalPage,
			Class<? extends Fragment> luckyDrawPage) {
		// With festival true it returns festivalPage, so callers pass the festival class first.
		return festival ? festivalPage : luckyDrawPage;
	}

	/** Opens page 7 as the launcher (festival) or a push start (lucky draw) leaves the variant. */
	private VMenuStyleActivity openDrawPage(boolean festival) throws Exception {
		// The flag is static, so it stays set for later pages in the same test; the next lines
		// expect the fragment class of the chosen variant.
		RequestDataFactory.IS_FESTIVAL = festival;
		VMenuStyleActivity activity = openPage(7);
		waitForPage(activity, page(festival, FestivalCelebrationFragment.class, LuckyDrawBookingFragment.class));
		return activity;
	}

	private void click(VMenuStyleActivity activity, int id) {
		topPage(activity).getView().findViewById(id).performClick();
		// idle() lets work posted by the click run before the caller checks the outcome.
		idle();
	}

	private boolean shown(VMenuStyleActivity activity, int id) {
		return topPage(activity).getView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void closeBooking() {
		// Zero vacancies in every session changes only the server state; the page picks this up
		// when it is shown again, after the trip to the view page and back.
		for (JsonElement s : mServer.getState().getAsJsonObject("booking").getAsJsonArray("sessions"))
			s.getAsJsonObject().addProperty("vacancies", 0);
	}

	@Test
	public void drawPageAsksForLoginWhenLoggedOut() throws Exception {
		// Each pass opens a new activity, so both variants are checked within one test.
		for (boolean festival : new boolean[] { false, true }) {
			VMenuStyleActivity activity = openDrawPage(festival);
			Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("requestlogin-changepassword");
			// The dialog fragment found by its tag is a VGUIRequestLoginDialog; its positive
			// button leads to the login page.
			AlertDialog shown = (AlertDialog) ((VGUIRequestLoginDialog) dialog).getDialog();
			assertTrue(shown.isShowing());
			shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForPage(activity, LoginFragment.class);
		}
	}

	/** The booking button follows todayld on every return to the page; register and view stay. */
	private void checkBookingButton(boolean festival, int bookingId, int viewId) throws Exception {
		login();
		VMenuStyleActivity activity = openDrawPage(festival);
		waitUntil(() -> !dialogShowing());
		assertTrue(shown(activity, R.id.btn_register_lucky_draw) && shown(activity, viewId));
		// All four views are visible while the server still offers vacancies.
		assertTrue(shown(activity, bookingId) && shown(activity, R.id.seperator));
		closeBooking();
		click(activity, viewId);
		waitForPage(activity, ViewBookingRequestFragment.class);
		activity.onBackPressed();
		waitForPage(activity, page(festival, FestivalCelebrationFragment.class, LuckyDrawBookingFragment.class));
		waitUntil(() -> !dialogShowing());
		// After the return trip the page has read the closed sessions, hiding the booking button
		// and its separator.
		assertFalse(shown(activity, bookingId) || shown(activity, R.id.seperator));
		assertTrue(shown(activity, R.id.btn_register_lucky_draw) && shown(activity, viewId));
	}

	@Test
	public void luckyDrawPageShowsBookingOnlyWhileOpen() throws Exception {
		checkBookingButton(false, R.id.btn_make_booking, R.id.btn_view_lucky_draw_booking);
	}

	@Test
	public void festivalPageShowsBookingOnlyWhileOpen() throws Exception {
		// In the festival layout the booking button is btn_make_booking_festival and the view
		// button is btn_make_booking.
		checkBookingButton(true, R.id.btn_make_booking_festival, R.id.btn_make_booking);
	}

	private void enterCard(VMenuStyleActivity activity, String card, String nric) {
		View page = topPage(activity).getView();
		type(page, R.id.edit_card_serial_no, card);
		type(page, R.id.edit_fin_no, nric);
		click(activity, R.id.btn_next);
	}

	/** 7 to 26 to 11; page 11 shows what the server holds, and its buttons open 12 and 13. */
	private void checkEntries(boolean festival, int viewId, String card, String prize, String chances)
			throws Exception {
		login();
		VMenuStyleActivity activity = openDrawPage(festival);
		waitUntil(() -> !dialogShowing());
		click(activity, viewId);
		waitForPage(activity, ViewBookingRequestFragment.class);
		enterCard(activity, card, NRIC);
		Fragment page = waitForPage(activity, page(festival, ViewFestivalCelebrationFragment.class, ViewLuckyDrawFragment.class));
		// Page 11's texts in order: card, prize, the chances lines, then the labels of its two
		// buttons.
		String expected = "Card serial no: " + card + "\nPrize: " + prize + "\n" + chances + "\n"
				+ "Enter the lucky draw\nBooking summary\n";
		// The page fills after the server replies, so the full text is compared only once the card
		// serial has arrived.
		waitUntil(() -> texts(page.getView()).startsWith("Card serial no: C"));
		assertEquals(expected, texts(page.getView()));
		click(activity, R.id.btn_enter_lucky_draw);
		waitForPage(activity, page(festival, RegisterFestivaDrawFragment.class, RegisterLuckyDrawFragment.class));
		// Leaving before the prizes arrive would let their delayed update run on a detached page.
		waitUntil(() -> ((ListView) topPage(activity).getView().findViewById(R.id.lv_lucky_draw_selection))
				.getAdapter() != null);
		activity.onBackPressed();
		// Back from the registration page returns to the same page 11 class, whose summary button
		// opens ViewBookingFragment.
		waitForPage(activity, page.getClass());
		click(activity, R.id.btn_booking_summary);
		waitForPage(activity, ViewBookingFragment.class);
	}

	@Test
	public void festivalEntriesShowServerRegistration() throws Exception {
		// CS10001 is already registered for the festival in the server's state, so no registration
		// is posted first.
		checkEntries(true, R.id.btn_make_booking, "CS10001", "Holiday for two", "Chances: 3\nChances left: 2");
	}

	@Test
	public void luckyDrawEntriesShowServerRegistration() throws Exception {
		// The registration is posted to the server first, so page 11 has a lucky-draw entry for
		// CS10002 to show.
		post("processLDRegistration", "name=Alice Tan&nric=" + NRIC + "&cardSerial=CS10002&prizeId=3&special=false");
		checkEntries(false, R.id.btn_view_lucky_draw_booking, "CS10002", "Bicycle\nworth $800",
				"Chances: 2\nChances left: 1");
	}

	@Test
	public void luckyDrawEntriesWithoutAPrizeNameKeepThePrizeLabel() throws Exception {
		// CS10001 is registered for the festival only: the lucky draw's reply has no prize name.
		Utility.NRIC = NRIC;
		Utility.CARD_SERIAL = "CS10001";
		VMenuStyleActivity activity = openPage(11);
		Fragment page = waitForPage(activity, ViewLuckyDrawFragment.class);
		// The wait ends once the reply has rewritten the card serial label; the prize label must
		// still hold its resource string.
		waitUntil(() -> text(page.getView(), R.id.text_card_serial_no).endsWith("null"));
		assertEquals(activity.getString(R.string.lucky_draw_prize), text(page.getView(), R.id.text_lucky_draw_prize));
	}

	@Test
	public void progressDialogsGoWithTheRotatedPage() throws Exception {
		login();
		Utility.NRIC = NRIC;
		Utility.CARD_SERIAL = "CS10001";
		for (boolean festival : new boolean[] { false, true }) {
			RequestDataFactory.IS_FESTIVAL = festival;
			// Two variants times two pages make four pending-request cases, each in a new
			// activity.
			for (int number : new int[] { 7, 11 }) {
				// The server answers nothing while the test holds it, so the page's request stays pending.
				synchronized (mServer) {
					assertRecreationDismissesDialog(openPage(number));
				}
			}
		}
	}

	@Test
	public void entriesCheckRefusesEmptyFieldsAndUnknownPairs() throws Exception {
		VMenuStyleActivity activity = openPage(26);
		waitForPage(activity, ViewBookingRequestFragment.class);
		enterCard(activity, "", NRIC);
		// An empty card or an empty NRIC gets the same toast straight after the click.
		assertEquals(activity.getString(R.string.book_msg_invalid_card), ShadowToast.getTextOfLatestToast());
		enterCard(activity, "CS10001", "");
		assertEquals(activity.getString(R.string.book_msg_invalid_card), ShadowToast.getTextOfLatestToast());
		// CS10001 is registered for the festival only, so the lucky draw's check refuses it.
		enterCard(activity, "CS10001", NRIC);
		waitForToast("No lucky draw registration found for this card and NRIC");
		// The refused pair leaves page 26 on top.
		assertTrue(topPage(activity) instanceof ViewBookingRequestFragment);
	}
}
