/*
 * Exercises page hosting in VMenuStyleActivity. The page named by REQUEST_FORM fills
 * ll_app_content and sets the header title. A sliding-menu row opens its page and closes the menu.
 * The header back button walks back through the stack and finishes the activity once the first
 * page is left. The login row logs out after confirming, and the footer logo closes the activity.
 */
package com.privolio.android.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorteto.velocity.R;
import com.privolio.android.velocity.layout.SettingsFragment;
import com.privolio.android.velocity.layout.VGUIAppHeaderFragment;
import com.privolio.android.velocity.layout.VEventListingFragment;
import com.privolio.android.velocity.layout.VStoreListingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VMenuStyleActivityTest extends AppTestSupport {

	static String title(VMenuStyleActivity activity) {
		// The header title, which each page sets when it shows.
		return ((TextView) activity.findViewById(R.id.tv_app_header_logo)).getText().toString();
	}

	@Test
	public void opensRequestedPageInContentArea() throws Exception {
		VMenuStyleActivity activity = openPage(2);
		VStoreListingFragment page = waitForPage(activity, VStoreListingFragment.class);
		// The parent's id proves the page was placed in the content area rather than elsewhere.
		assertEquals(R.id.ll_app_content, ((android.view.View) page.getView().getParent()).getId());
		assertEquals(activity.getString(R.string.page_title_store_directory), title(activity));

		// Workout pages' titles with no page data 20 or 24 held: 20 keeps the title, 24 shows the default.
		VGUIAppHeaderFragment header = (VGUIAppHeaderFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.frg_app_header);
		header.updateAppContentView(20);
		assertEquals(activity.getString(R.string.page_title_store_directory), title(activity));
		header.updateAppContentView(24);
		assertEquals(activity.getString(R.string.myworkout_txt_defaut), title(activity));
	}

	@Test
	public void menuRowOpensItsPageAndHeaderBackGoesBack() throws Exception {
		login();
		VMenuStyleActivity activity = openPage(1);
		waitForPage(activity, VEventListingFragment.class);
		activity.findViewById(R.id.imv_app_header_menu).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		// Row 9 is expected to open SettingsFragment.
		clickMenuRow(activity, 9);
		idle();
		waitForPage(activity, SettingsFragment.class);
		// Choosing a row also closes the menu.
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertEquals(activity.getString(R.string.page_title_settings), title(activity));

		// The first back pops Settings and restores the events page and its title; the second,
		// with only the first page left, finishes the activity.
		activity.findViewById(R.id.imb_app_header_back).performClick();
		idle();
		waitForPage(activity, VEventListingFragment.class);
		assertEquals(activity.getString(R.string.page_title_events), title(activity));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.imb_app_header_back).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginRowAsksAndLogsOut() throws Exception {
		login();
		VMenuStyleActivity activity = openPage(2);
		// Row 0 is the login row; while logged in it asks to log out, and confirm taps the
		// positive button.
		clickMenuRow(activity, 0);
		confirm();
		assertNull(prefs().getString("prekey_sessionId", null));
		assertEquals("You had logged out!!", ShadowToast.getTextOfLatestToast());
		// Logging out from a page also finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void footerLogoClosesActivity() {
		VMenuStyleActivity activity = openPage(2);
		activity.findViewById(R.id.imv_app_footer_logo).performClick();
		assertTrue(activity.isFinishing());
	}
}
