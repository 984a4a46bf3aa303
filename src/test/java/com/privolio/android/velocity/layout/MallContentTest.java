/*
 * Robolectric tests walk the mall content pages that VMenuStyleActivity opens by number: event and
 * promotion listings with their item pages, the store directory with its map dialog, and the
 * tabbed mall information page. Each test may first edit the JSON state that mServer answers from,
 * then opens a page, waits for its fragment class and drives it through list taps, clicks and back
 * presses, checking the text each view shows. The private helpers share one pattern: act on a
 * view, then call idle so queued main-thread work, such as a fragment transaction, finishes before
 * the next check.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorteto.velocity.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privolio.android.utils.ContentCache;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.polites.android.GestureImageView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MallContentTest extends AppTestSupport {

	/**
	 * Returns the fragment's ListView under the platform list id; getView() is null until the
	 * fragment has created its view, so callers reach this only after waitForPage or inside a
	 * wait.
	 */
	private static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(android.R.id.list);
	}

	/**
	 * Builds a fresh row view for position i with no recycled view and reduces it to text, so any
	 * row can be checked whether or not it is on screen; the expected strings in these tests put a
	 * newline after each text in the row.
	 */
	private static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	/**
	 * Clicks row i with a freshly built row view and an id of 0, then calls idle so the page the
	 * click opens is in place before the caller waits for it.
	 */
	private void tap(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		idle();
	}

	private void click(Fragment page, int id) {
		page.getView().findViewById(id).performClick();
		idle();
	}

	/**
	 * Waits for a visible list with an adapter and at least one row; a page whose reply has no
	 * rows never passes, which is why the empty-list tests wait on visibility alone.
	 */
	private ListView loadedList(final Fragment page) throws Exception {
		waitUntil(() -> list(page).getVisibility() == View.VISIBLE && list(page).getAdapter() != null
				&& list(page).getAdapter().getCount() > 0);
		return list(page);
	}

	/** Waits for the server's 64 px image (placeholders are of other sizes). */
	private void waitForImage(final ImageView view) throws Exception {
		// The instanceof check comes first so the cast and the width read only run on bitmap
		// drawables; any other drawable keeps the wait going.
		waitUntil(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64);
	}

	private Fragment tab(Fragment tabsPage, int position) {
		// FragmentPagerAdapter tags each page it creates as android:switcher:<pager
		// id>:<position>, so this finds the tab fragment at that position, or null if the pager
		// has not created it.
		return tabsPage.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/**
	 * Returns the live object at index i of the named array in the server state, so a property
	 * added to it changes what later requests get back.
	 */
	private JsonObject seeded(String key, int i) {
		return mServer.getState().getAsJsonArray(key).get(i).getAsJsonObject();
	}

	@Test
	public void currentEventsOpenTheirPageAndThePromotions() throws Exception {
		VMenuStyleActivity activity = openPage(1);
		VEventListingFragment page = waitForPage(activity, VEventListingFragment.class);
		ListView list = loadedList(page);
		// Three current events are listed, and the first row begins with its title, date range and
		// summary, each on its own line.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith(
				"Family Fun Run\n01/05/2014 - 31/05/2014\nJoin our 5 km Family Fun Run every Sunday morning."));
		// No listed row may carry this title, so the listing leaves that seeded event out.
		for (int i = 0; i < 3; i++)
			assertFalse(row(list, i).contains("New Year Countdown"));
		// Row 1's thumbnail view is built fresh here, and waitForImage then waits for the image
		// requested for that view.
		waitForImage((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.imv_eventlist_rowitem_thumb));

		tap(list, 0);
		VEventItemFragment item = waitForPage(activity, VEventItemFragment.class);
		String shown = texts(item.getView());
		assertTrue(shown, shown.contains("Family Fun Run\n"));
		assertTrue(shown, shown.contains("Join our 5 km Family Fun Run every Sunday morning."));
		waitForImage((ImageView) item.getView().findViewById(R.id.imv_eventdetail_header));

		// Going back pops the item page; waitForPage is called again to get the listing fragment
		// now on top rather than keep the earlier reference.
		activity.onBackPressed();
		page = waitForPage(activity, VEventListingFragment.class);
		click(page, R.id.btn_evenlist_promotion);
		waitForPage(activity, VPromoListingFragment.class);
	}

	@Test
	public void noCurrentEventShowsNoItemToast() throws Exception {
		// Every seeded event becomes past, so the listing gets no current event; the test waits on
		// visibility only because loadedList needs at least one row.
		for (JsonElement e : mServer.getState().getAsJsonArray("events"))
			e.getAsJsonObject().addProperty("status", "Past");
		VMenuStyleActivity activity = openPage(1);
		final VEventListingFragment page = waitForPage(activity, VEventListingFragment.class);
		waitUntil(() -> list(page).getVisibility() == View.VISIBLE);
		assertEquals(0, list(page).getAdapter().getCount());
		// The toast text is the string resource formatted with a count of 0.
		assertEquals(activity.getString(R.string.eventlist_no_item_found, 0), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeDirectoryListsCategoriesAndOpensShopMapAndMallInfo() throws Exception {
		VMenuStyleActivity activity = openPage(2);
		VStoreListingFragment page = waitForPage(activity, VStoreListingFragment.class);
		ListView list = loadedList(page);
		Spinner spinner = (Spinner) page.getView().findViewById(R.id.spn_storelist_category);
		// Three categories are offered and index 1 is the food one; row 0 shows unit, shop name
		// and phone of the first category's first shop.
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("Food & Beverage", spinner.getAdapter().getItem(1).toString());
		assertEquals("#01-12\nUrban Threads\n62000101\n", row(list, 0));

		// Picking category 1 loads that category's shops into the same ListView, so the wait polls
		// the text of row 0 rather than the list object.
		spinner.setSelection(1);
		final ListView shops = list;
		waitUntil(() -> row(shops, 0).contains("Green Bowl"));
		assertEquals("#B1-03\nGreen Bowl\n62000201\n", row(list, 0));

		tap(list, 0);
		VStoreItemFragment item = waitForPage(activity, VStoreItemFragment.class);
		assertNull(activity.getPageDataObject(208)); // the store page takes the store out of the hand-over
		String shown = texts(item.getView());
		for (String s : new String[] { "Green Bowl\n", "Location: #B1-03", "Opening hours: 8am - 10pm",
				"Company: Green Bowl Pte Ltd", "Website: shop.example/greenbowl", "Phone: 62000201",
				"Salads, soups and smoothies." })
			assertTrue(shown, shown.contains(s));
		waitForImage((ImageView) item.getView().findViewById(R.id.imv_storeitem_header));

		// The link image opens a dialog whose GestureImageView loads a map image; the dialog is
		// dismissed so the next click reaches the store page.
		click(item, R.id.imv_storeitem_link);
		Dialog map = ShadowDialog.getLatestDialog();
		assertTrue(map.isShowing());
		waitForImage((GestureImageView) map.findViewById(R.id.imv_dlg_storeitem_mapview));
		map.dismiss();

		click(item, R.id.btn_storeitem_mallinfo);
		waitForPage(activity, VMallInformationFragment.class);
		// Two back presses are needed: the first leaves mall information, the second leaves the
		// store item page.
		activity.onBackPressed();
		activity.onBackPressed();
		page = waitForPage(activity, VStoreListingFragment.class);
		click(page, R.id.btn_storelist_mallinfo);
		waitForPage(activity, VMallInformationFragment.class);
	}

	@Test
	public void storeDirectoryReadsTheCacheForAnHourButAPickedCategoryFromTheServer() throws Exception {
		// The first open fills the cache with the categories and the first category's shops before
		// the seeded names are changed.
		loadedList(waitForPage(openPage(2), VStoreListingFragment.class));
		seeded("categories", 0).addProperty("name", "Fashion (new)");
		seeded("categories", 0).getAsJsonArray("shops").get(0).getAsJsonObject().addProperty("name", "Threads (new)");
		seeded("categories", 1).getAsJsonArray("shops").get(0).getAsJsonObject().addProperty("name", "Bowl (new)");

		// A second open within the hour still shows the old category and shop names from the
		// cache, while picking category 1 fetches its shops and shows the changed name.
		VStoreListingFragment page = waitForPage(openPage(2), VStoreListingFragment.class);
		Spinner spinner = (Spinner) page.getView().findViewById(R.id.spn_storelist_category);
		assertEquals("Fashion", spinner.getAdapter().getItem(0).toString());
		assertTrue(row(list(page), 0).contains("Urban Threads"));
		spinner.setSelection(1);
		waitUntil(() -> row(list(page), 0).contains("Bowl (new)"));

		ContentCache cache = new ContentCache(RuntimeEnvironment.getApplication());
		// 61 * 60 * 1000 = 3,660,000 ms, so the stored time lies 61 minutes back, past the hour.
		String old = Long.toString(System.currentTimeMillis() - 61 * 60 * 1000);
		// The cache is keyed by each request's string form; every entry is written back with its
		// own content and the old time.
		for (String key : new String[] { RequestDataFactory.makeGetCategoriesRequest().toString(),
				RequestDataFactory.makeGetShopByCategoryRequest("1").toString() })
			cache.updateDBURL(key, cache.getContentFromURL(key), old);
		cache.closeAll();
		// With both entries past the hour, this open fetches categories and shops again and shows
		// the changed names.
		final VStoreListingFragment stale = waitForPage(openPage(2), VStoreListingFragment.class);
		waitUntil(() -> list(stale).getAdapter().getCount() > 0 && row(list(stale), 0).contains("Threads (new)"));
		assertEquals("Fashion (new)", ((Spinner) stale.getView().findViewById(R.id.spn_storelist_category))
				.getAdapter().getItem(0).toString());
	}

	@Test
	public void mallInformationTabsShowTheirPagesAndTheMallOnTheMap() throws Exception {
		VMallInformationFragment page = waitForPage(openPage(17), VMallInformationFragment.class);
		// Tab i shows the seeded page whose id is ids[i], so the order here follows the tab order.
		String[] ids = { "25", "24", "23", "7", "6" };
		for (int i = 0; i < ids.length; i++) {
			JsonObject seed = null;
			for (JsonElement e : mServer.getState().getAsJsonArray("pages"))
				if (e.getAsJsonObject().get("id").getAsString().equals(ids[i]))
					seed = e.getAsJsonObject();
			final WebView web = (WebView) tab(page, i).getView().findViewById(R.id.wv_vmallinfo_tab_content);
			// The WebView is filled through loadDataWithBaseURL; the wait ends once the shadow has
			// recorded such a call.
			waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.contains("<h2>" + seed.get("title").getAsString() + "</h2>"));
			assertTrue(html, html.contains(seed.get("content").getAsString()));
		}
		// Tab 2 hosts a SupportMapFragment in replace_map; its map's private marker list and
		// camera are read by reflection, expecting one marker and the camera target's longitude
		// within 1e-6.
		SupportMapFragment map = (SupportMapFragment) tab(page, 2).getChildFragmentManager()
				.findFragmentById(R.id.replace_map);
		List<?> markers = ReflectionHelpers.getField(map.getMap(), "mMarkers");
		assertEquals(1, markers.size());
		CameraPosition camera = ReflectionHelpers.getField(map.getMap(), "mCamera");
		assertEquals(103.843971, camera.target.longitude, 1e-6);
	}

	@Test
	public void mallInformationPageErrorIsToasted() throws Exception {
		// Dropping the fifth seeded page makes one tab's request fail, and that failure reaches
		// the user as this toast.
		mServer.getState().getAsJsonArray("pages").remove(4);
		waitForPage(openPage(17), VMallInformationFragment.class);
		waitForToast("Page not found");
	}

	@Test
	public void promotionTabsListEachTypeAndOpenTheirPages() throws Exception {
		VMenuStyleActivity activity = openPage(210);
		VPromoListingFragment page = waitForPage(activity, VPromoListingFragment.class);
		String[] titles = activity.getResources().getStringArray(R.array.array_promotions_title);
		// The indicator shows both tab titles from the resource array, each followed by a newline.
		assertEquals(2, titles.length);
		String indicator = texts(page.getView().findViewById(R.id.tabi_vpromolisting_indicator));
		assertEquals(titles[0] + "\n" + titles[1] + "\n", indicator);
		// Tab 0 lists velocity promotions and tab 1 store promotions, two rows each.
		ListView velocity = loadedList(tab(page, 0));
		ListView store = loadedList(tab(page, 1));
		assertTrue(row(velocity, 0).startsWith(
				"Runner's Discount\n01/05/2014 - 30/06/2014\n20% off running shoes for challenge members."));
		assertEquals(2, velocity.getAdapter().getCount());
		assertTrue(row(store, 0).startsWith("Smoothie 1-for-1\n"));
		assertEquals(2, store.getAdapter().getCount());

		// Row 1 of the store tab opens its item page with title and description.
		tap(store, 1);
		VPromoItemFragment item = waitForPage(activity, VPromoItemFragment.class);
		String shown = texts(item.getView());
		assertTrue(shown, shown.contains("Mid-Year Sale\n"));
		assertTrue(shown, shown.contains("Up to 50% off selected items."));
		waitForImage((ImageView) item.getView().findViewById(R.id.imv_promodetail_header));

		activity.onBackPressed();
		page = waitForPage(activity, VPromoListingFragment.class);
		click(page, R.id.btn_promolist_events);
		waitForPage(activity, VEventListingFragment.class);
	}

	@Test
	public void promotionErrorReplyIsToasted() throws Exception {
		// With every promotion typed as store, the velocity tab gets none and shows the server's
		// message as a toast; the test waits on visibility since there is no row to wait for.
		for (JsonElement e : mServer.getState().getAsJsonArray("promotions"))
			e.getAsJsonObject().addProperty("promotion_type", "store");
		VPromoListingFragment page = waitForPage(openPage(210), VPromoListingFragment.class);
		final Fragment velocity = tab(page, 0);
		waitUntil(() -> list(velocity).getVisibility() == View.VISIBLE);
		assertEquals(0, list(velocity).getAdapter().getCount());
		assertEquals("No promotions of type velocity", ShadowToast.getTextOfLatestToast());
	}

	/** Opens a page, lets the system recreate the activity as on rotation, and goes back to the restored page. */
	private VMenuStyleActivity recreatedOn(int pageId, Class<? extends Fragment> page) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VMenuStyleActivity.class);
		// REQUEST_FORM carries the page number the activity opens.
		intent.putExtra(VMenuStyleActivity.REQUEST_FORM, pageId);
		// setup takes the activity through create, start and resume so its first page can load.
		ActivityController<VMenuStyleActivity> controller = Robolectric.buildActivity(VMenuStyleActivity.class, intent).setup();
		waitForPage(controller.get(), page);
		// recreate destroys the activity and builds a new one from its saved state;
		// controller.get() is read again afterwards because it now returns the new instance.
		controller.recreate();
		idle();
		controller.get().onBackPressed();
		idle();
		return controller.get();
	}

	@Test
	public void mallInformationAndPromotionTabsAreRestoredAfterRecreate() throws Exception {
		// After recreation the location tab still holds a map fragment in replace_map.
		Fragment location = tab(waitForPage(recreatedOn(17, VMallInformationFragment.class), VMallInformationFragment.class), 2);
		assertTrue(location.getChildFragmentManager().findFragmentById(R.id.replace_map) instanceof SupportMapFragment);

		// The restored promotions page loads its velocity tab again.
		VPromoListingFragment promos = waitForPage(recreatedOn(210, VPromoListingFragment.class), VPromoListingFragment.class);
		assertTrue(row(loadedList(tab(promos, 0)), 0).startsWith("Runner's Discount\n"));
	}
}
