/*
 * Robolectric tests for the draw registration page 12, which becomes RegisterLuckyDrawFragment or
 * RegisterFestivaDrawFragment depending on the static RequestDataFactory.IS_FESTIVAL flag set
 * before the page opens. openRegister opens the page directly or through the button on page 7 and
 * waits for the terms and the prize adapter; fill sets the terms box, card number and prize;
 * register taps the button. The checks read the form, the prize list, toasts, field errors and the
 * ldRegistrations array in the server state, whose size shows whether a registration was sent.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorteto.velocity.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.LDPrizeItem;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Page 12: register a card for the lucky draw or the festival draw. */
public class RegisterDrawTest extends AppTestSupport {
	private VMenuStyleActivity mActivity;
	/**
	 * The view of the current register page, reassigned by each openRegister call.
	 */
	private View mPage;

	private ListView prizes() {
		// The prize list lives in the register page's view and is shown only after the selection
		// button is clicked.
		return (ListView) mPage.findViewById(R.id.lv_lucky_draw_selection);
	}

	/** Opens page 12 in the given variant (from page 7 as a user does) and waits for terms and prizes. */
	private void openRegister(boolean festival, boolean fromDrawPage) throws Exception {
		// The flag is static and stays set until the next openRegister, so each open sets it
		// first; the fragment class waited for below follows it.
		RequestDataFactory.IS_FESTIVAL = festival;
		mActivity = openPage(fromDrawPage ? 7 : 12);
		if (fromDrawPage) {
			// The draw page is not waited for by class; the wait only needs the top page to have a
			// view before its button is clicked.
			waitUntil(() -> topPage(mActivity) != null && topPage(mActivity).getView() != null);
			topPage(mActivity).getView().findViewById(R.id.btn_register_lucky_draw).performClick();
		}
		Fragment page = waitForPage(mActivity, (Class<? extends Fragment>) (festival
				? RegisterFestivaDrawFragment.class : RegisterLuckyDrawFragment.class));
		mPage = page.getView();
		// The wait needs both the prize adapter and the shown terms, which arrive after the page
		// itself appears.
		waitUntil(() -> prizes().getAdapter() != null && mPage.findViewById(R.id.tv_register_ld_tnc).isShown());
	}

	/** Ticks the terms, types the card and picks a prize, each if given. */
	private void fill(boolean agree, String card, int prize) {
		((CheckBox) mPage.findViewById(R.id.cbx_register_ld_agree)).setChecked(agree);
		type(mPage, R.id.edt_register_ld_card_no, card);
		// A negative prize leaves the prize unpicked; otherwise the list is opened if hidden and
		// idled 100 ms so it lays out its rows.
		if (prize >= 0) {
			if (!prizes().isShown())
				mPage.findViewById(R.id.btn_lucky_draw_selection).performClick();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// getChildAt counts shown rows, so prize names a row on screen and matches the adapter
			// position only while the list is unscrolled.
			prizes().performItemClick(prizes().getChildAt(prize), prize, prize);
		}
	}

	private void register() {
		mPage.findViewById(R.id.btn_register).performClick();
		idle();
	}

	private JsonArray registrations() {
		// Live array: its size grows by one for each registration the server accepts.
		return mServer.getState().getAsJsonArray("ldRegistrations");
	}

	/** Fills the form from the profile, registers the card with the chosen prize and goes back to page 7. */
	private void checkRegisters(boolean festival, String terms, String prizeList, int pick, String prizeId)
			throws Exception {
		// Logging in first is what fills name, NRIC, address, email and phone from the profile.
		login();
		openRegister(festival, true);
		assertTrue(text(mPage, R.id.tv_register_ld_tnc).startsWith(terms));
		assertEquals("Alice Tan", text(mPage, R.id.edt_register_ld_name));
		assertEquals(NRIC, text(mPage, R.id.edt_register_ld_ic));
		assertEquals("1 Example Road", text(mPage, R.id.edt_register_ld_address));
		assertEquals("alice@example.com", text(mPage, R.id.edt_register_ld_email));
		assertEquals("91234567", text(mPage, R.id.edt_register_ld_phone));
		mPage.findViewById(R.id.btn_lucky_draw_selection).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Each prize row shows its name, plus a value line for lucky-draw prizes, as the two
		// expected lists show.
		assertEquals(prizeList, texts(prizes()));
		int before = registrations().size();
		fill(true, "CS10002", pick);
		register();
		// A successful registration moves on to the festival celebration or the lucky-draw booking
		// page, per variant.
		waitForPage(mActivity, (Class<? extends Fragment>) (festival
				? FestivalCelebrationFragment.class : LuckyDrawBookingFragment.class));
		assertEquals(before + 1, registrations().size());
		JsonObject r = registrations().get(before).getAsJsonObject();
		// The new entry's card, NRIC, name, prize id and special flag are joined with slashes;
		// special is the string form of the variant flag, "true" or "false".
		assertEquals("CS10002/" + NRIC + "/Alice Tan/" + prizeId + "/" + festival, r.get("cardSerial").getAsString()
				+ "/" + r.get("nric").getAsString() + "/" + r.get("name").getAsString() + "/"
				+ r.get("prizeId").getAsString() + "/" + r.get("special").getAsString());
	}

	@Test
	public void luckyDrawRegistersTheChosenPrize() throws Exception {
		// Picking row 1, the vouchers, must register prize id 4.
		checkRegisters(false, "Terms of the lucky draw:", "Bicycle\nworth $800\nShopping vouchers\nworth $200\n", 1, "4");
	}

	@Test
	public void festivalChecksTheShopperThenRegisters() throws Exception {
		// Picking row 1, the smartwatch, must register prize id 2.
		checkRegisters(true, "Terms of the festival draw:", "Holiday for two\nSmartwatch\n", 1, "2");
	}

	@Test
	public void prizePickedFromTheScrolledListIsRegistered() throws Exception {
		login();
		for (boolean festival : new boolean[] { false, true }) {
			// Eight prizes, ids 5 to 12, are added to the campaign whose special flag matches the
			// variant, so each list has ten rows.
			for (JsonElement c : mServer.getState().getAsJsonArray("campaigns"))
				if (c.getAsJsonObject().get("special").getAsString().equals(String.valueOf(festival)))
					for (int i = 5; i <= 12; i++)
						c.getAsJsonObject().getAsJsonArray("prizes").add(JsonParser.parseString(
								"{\"id\":\"" + i + "\",\"name\":\"Prize " + i + "\"}"));
			openRegister(festival, false);
			fill(true, "CS10002", -1);
			mPage.findViewById(R.id.btn_lucky_draw_selection).performClick();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Selecting position 9 scrolls the list, so its first shown row is past position 0.
			prizes().setSelection(9);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// The list shows five of its ten rows; the top row shown is picked.
			int top = prizes().getFirstVisiblePosition();
			assertTrue(top > 0);
			// Child 0 is the first shown row, so it is clicked with position top and the
			// registered id must equal that adapter item's id.
			prizes().performItemClick(prizes().getChildAt(0), top, top);
			int before = registrations().size();
			register();
			// The registration is waited for by the array's size since no page change is checked
			// here.
			waitUntil(() -> registrations().size() == before + 1);
			assertEquals(((LDPrizeItem) prizes().getItemAtPosition(top)).getId(),
					registrations().get(before).getAsJsonObject().get("prizeId").getAsString());
		}
	}

	@Test
	public void eachMissingPieceIsRefusedWithoutRequest() throws Exception {
		login();
		for (boolean festival : new boolean[] { false, true }) {
			openRegister(festival, false);
			int before = registrations().size();
			// With an empty form the terms box is checked first and refused with a toast.
			register();
			assertEquals(mActivity.getString(R.string.luckydraw_registration_nocheck_tnc),
					ShadowToast.getTextOfLatestToast());
			// With terms ticked and an empty card, the error lands on the card field.
			fill(true, "", -1);
			register();
			assertEquals(mActivity.getString(R.string.luckydraw_registration_empty_cardno),
					((EditText) mPage.findViewById(R.id.edt_register_ld_card_no)).getError().toString());
			// A card but no prize is refused with a toast.
			fill(true, "CS10002", -1);
			register();
			assertEquals(mActivity.getString(R.string.luckydraw_registration_noselect_luckydraw),
					ShadowToast.getTextOfLatestToast());
			// A valid form would show the progress dialog while its request runs.
			assertFalse(dialogShowing());
			// None of the three attempts reaches the server, and the register page stays on top.
			assertEquals(before, registrations().size());
			assertTrue(topPage(mActivity).getView() == mPage);
		}
	}

	@Test
	public void cardTheServerRefusesShowsItsMessage() throws Exception {
		login();
		for (boolean festival : new boolean[] { false, true }) {
			openRegister(festival, false);
			// Toasts from the previous iteration are cleared so the wait matches this iteration's
			// message.
			ShadowToast.reset();
			int before = registrations().size();
			// CS20001 belongs to another shopper.
			fill(true, "CS20001", 0);
			register();
			waitForToast("Card CS20001 is not registered to this NRIC/FIN/Passport");
			// The refused card adds no registration and leaves the register page on top.
			assertEquals(before, registrations().size());
			assertTrue(topPage(mActivity).getView() == mPage);
		}
	}
}
