/*
 * Drives the coupon pages against the server. My Coupons (page 6) asks for login when logged out,
 * and its list button switches between the member's coupons and the available ones. The detail
 * page VCouponPage1Fragment reports view errors and shares to Facebook or Twitter. The code page
 * VCouponPage2Fragment redeems with the right code, refuses a wrong or empty one, and drops its
 * progress dialog on rotation. The helpers chain: openAvailableCoupon logs in and opens a row,
 * openCodePage goes on to the code page, and held reads the server's userCoupons to check
 * redemption.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorteto.velocity.R;
import com.facebook.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CouponPagesTest extends AppTestSupport {

	/**
	 * Set by openPage inside the helpers and read by them, so each test must open a page before
	 * using list or topPage.
	 */
	private VMenuStyleActivity mActivity;

	@Test
	public void myCouponsAsksForLoginWhenLoggedOut() throws Exception {
		mActivity = openPage(6);
		assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("requestlogin-changepassword"));
		assertEquals(View.GONE, mActivity.findViewById(R.id.floadingprogressbar).getVisibility()); // shown while loading
	}

	@Test
	public void availableCouponsOpenFromMyCouponsAndGoBack() throws Exception {
		login();
		// The seed member holds one coupon; after the button, -1 stays on the same page, now
		// listing the two available ones.
		ListView list = waitForList(6, 1);
		assertEquals("$5 off at Green Bowl\n", rowText(list, 0));
		mActivity.findViewById(R.id.coupon_listing_btn).performClick();
		list = waitForList(-1, 2);
		assertEquals("10% off at Stride Shoes\n", rowText(list, 0));
		assertEquals("Free coffee at Kopi Corner\n", rowText(list, 1));
		mActivity.findViewById(R.id.coupon_listing_btn).performClick();
		idle();
		// A second tap switches back: the button again reads "Available coupons" and the list
		// holds the single held coupon.
		assertEquals("Available coupons", texts(mActivity.findViewById(R.id.coupon_listing_btn)).trim());
		assertEquals(1, list().getCount());
	}

	@Test
	public void couponDetailShowsTheViewCouponError() throws Exception {
		VCouponPage1Fragment page = openAvailableCoupon(0);
		// Removing a coupon from the server after the page opened makes the view request fail, and
		// the page stays on top showing the server's message.
		mServer.getState().getAsJsonArray("coupons").remove(1);
		page.getView().findViewById(R.id.coupon_page_btn_redeem).performClick();
		waitForToast("Coupon not found");
		assertTrue(topPage(mActivity) instanceof VCouponPage1Fragment);
	}

	@Test
	public void redeemWithTheRightCodeMarksTheCouponAndGoesBack() throws Exception {
		VCouponPage2Fragment code = openCodePage();
		assertTrue(texts(code.getView()).contains("10% off at Stride Shoes"));
		// Exactly one held row of CP002 exists before redeeming; a correct code flips its redeemed
		// flag to true.
		assertEquals(1, held("CP002").size());
		enterCode(code, "STRIDE10");
		waitForToast("The coupon is redeemed.");
		assertTrue(topPage(mActivity) instanceof VCouponPage1Fragment);
		assertTrue(held("CP002").get(0).getAsJsonObject().get("redeemed").getAsBoolean());
	}

	@Test
	public void redeemRefusesAWrongOrEmptyCode() throws Exception {
		VCouponPage2Fragment code = openCodePage();
		// An empty code is refused on the page itself, with an error on the field and no progress
		// dialog.
		enterCode(code, "");
		assertEquals("Please enter the verification code.",
				((EditText) code.getView().findViewById(R.id.coupon_page2_edittext_entercode)).getError().toString());
		assertFalse(dialogShowing());
		enterCode(code, "WRONG");
		waitForToast("Invalid verification code");
		assertTrue(topPage(mActivity) instanceof VCouponPage2Fragment);
		// A wrong code leaves the code page on top and the coupon unredeemed on the server.
		assertFalse(held("CP002").get(0).getAsJsonObject().get("redeemed").getAsBoolean());
	}

	@Test
	public void repliesWithANullErrorMessageStillSucceed() throws Exception {
		VCouponPage1Fragment page = openAvailableCoupon(0);
		// Calls the handlers directly with replies whose errorMessage is JSON null, so status OK
		// alone must still lead to the code page and then to success.
		page.handleViewCouponResult("{\"status\":\"OK\",\"errorMessage\":null}");
		VCouponPage2Fragment code = waitForPage(mActivity, VCouponPage2Fragment.class);
		code.handleRedeemCouponResult("{\"status\":\"OK\",\"errorMessage\":null}");
		waitForToast("The coupon is redeemed.");
		assertTrue(topPage(mActivity) instanceof VCouponPage1Fragment);
	}

	@Test
	public void redeemDialogGoesWithTheRotatedPage() throws Exception {
		VCouponPage2Fragment code = openCodePage();
		// The server answers nothing while the test holds it, so the redeem stays pending.
		synchronized (mServer) {
			enterCode(code, "STRIDE10");
			// The recreation happens while the redeem request is still pending, so the dialog
			// shown for it must go with the old activity.
			assertRecreationDismissesDialog(mActivity);
		}
	}

	@Test
	public void facebookResultWithoutACouponSharesNothing() throws Exception {
		// Page 18 opened with no coupon handed to it, as after the page data is gone.
		mActivity = openPage(18);
		VCouponPage1Fragment page = waitForPage(mActivity, VCouponPage1Fragment.class);
		// A session opened for publish with the page as its callback target; the log is cleared
		// first so an empty loggedShare means nothing was posted.
		Session session = new Session(mActivity);
		Session.setActiveSession(session);
		ShadowLog.clear();
		session.openForPublish(new Session.OpenRequest(page));
		idle();
		assertTrue(session.isOpened());
		assertEquals("", loggedShare());
	}

	@Test
	public void shareCouponOnFacebookOpensASessionAndPostsTheLink() throws Exception {
		VCouponPage1Fragment page = openAvailableCoupon(0);
		View panel = page.getView().findViewById(R.id.coupon_page1_social_linearlayout);
		page.getView().findViewById(R.id.coupon_page1_btn_social).performClick();
		// The social button must show the share panel before the Facebook icon is tapped.
		assertEquals(View.VISIBLE, panel.getVisibility());
		ShadowLog.clear();
		page.getView().findViewById(R.id.coupon_page1_imageview_facebook).performClick();
		idle();
		assertTrue(Session.getActiveSession().isOpened());
		// The logged bundle must carry the coupon's link text and its picture.
		assertTrue(loggedShare().contains("link=Stride Shoes"));
		assertTrue(loggedShare().contains("picture=http://mall-service.example/img/coupon-2.png"));
	}

	@Test
	public void shareCouponOnTwitterHandsTheTextToTheShareIntent() throws Exception {
		VCouponPage1Fragment page = openAvailableCoupon(1);
		page.getView().findViewById(R.id.coupon_page1_imageview_twitter).performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The share text goes in the "text" query parameter of an ACTION_VIEW URI.
		assertEquals("This is app Velocity! <b>Free coffee</b> at Kopi Corner", intent.getData().getQueryParameter("text"));
	}

	// Helpers

	private ListView list() {
		return (ListView) mActivity.findViewById(android.R.id.list);
	}

	/** Opens the page (or stays on the current one with -1) and waits for its list to hold count coupons. */
	private ListView waitForList(int page, final int count) throws Exception {
		// A negative page skips opening, for when a tap on the current page has already switched
		// its list.
		if (page >= 0) {
			mActivity = openPage(page);
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list can be absent until the page has built its view, hence the null check.
				return list() != null && list().getCount() == count;
			}
		});
		return list();
	}

	private String rowText(ListView list, int row) {
		// Builds the row fresh from the adapter and collects its visible texts, each ending in a
		// newline, which is why expected rows end in "\n".
		return texts(list.getAdapter().getView(row, null, list));
	}

	private VCouponPage1Fragment openAvailableCoupon(int row) throws Exception {
		login();
		waitForList(6, 1);
		mActivity.findViewById(R.id.coupon_listing_btn).performClick();
		ListView list = waitForList(-1, 2);
		// Clicks the row by position; the list itself stands in for the row view and the id is 0.
		list.performItemClick(list, row, 0);
		return waitForPage(mActivity, VCouponPage1Fragment.class);
	}

	/** Opens the first available coupon, waits for its image and taps Redeem. */
	private VCouponPage2Fragment openCodePage() throws Exception {
		final View page = openAvailableCoupon(0).getView();
		assertTrue(texts(page).contains("10% off at Stride Shoes"));
		// Waits until the coupon image has been set before tapping Redeem.
		waitUntil(() -> ((ImageView) page.findViewById(R.id.coupon_page1_imageview)).getDrawable() != null);
		page.findViewById(R.id.coupon_page_btn_redeem).performClick();
		return waitForPage(mActivity, VCouponPage2Fragment.class);
	}

	private void enterCode(VCouponPage2Fragment page, String code) {
		type(page.getView(), R.id.coupon_page2_edittext_entercode, code);
		page.getView().findViewById(R.id.coupon_page2_btn_authorize).performClick();
	}

	/**
	 * Collects the server's userCoupons rows for NRIC and the given coupon id; the state is read
	 * again on each call, so a later call sees the server's changes.
	 */
	private JsonArray held(String couponId) {
		JsonArray r = new JsonArray();
		for (JsonElement e : mServer.getState().getAsJsonArray("userCoupons")) {
			JsonObject o = e.getAsJsonObject();
			if (NRIC.equals(o.get("nric").getAsString()) && couponId.equals(o.get("coupon_id").getAsString())) {
				r.add(o);
			}
		}
		return r;
	}
}
