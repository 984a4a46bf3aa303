/*
 * Tests the workout history list: page size, newest-first order, loading the next page by pulling
 * up, the end of the data, retries after failed pulls, recreation, an error reply, and reloading
 * after a challenge submission. addWorkouts grows the server's workouts array with copies of the
 * seed workout. The list, row, rows and icon helpers read through the PullToRefreshListView's
 * header-wrapped adapter, so positions and counts exclude header rows.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorteto.velocity.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.WorkoutActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WorkoutHistoryFragmentTest extends AppTestSupport {

	/** Adds n more runs of the seed member, the i-th on day i of June 2014 (newer than W1). */
	private void addWorkouts(int n) {
		// The first entry is the seed workout W1; the tests expect it to show as 2014-05-02 and so
		// to sort last.
		JsonArray workouts = mServer.getState().getAsJsonArray("workouts");
		for (int i = 1; i <= n; i++) {
			// A deep copy, so the edits below do not change the seed.
			JsonObject w = workouts.get(0).getAsJsonObject().deepCopy();
			// For example, i = 7 gives "2014-06-07 07:00:00"; %02d keeps the day two digits wide.
			String day = String.format("2014-06-%02d 07:00:00", i);
			w.addProperty("workoutId", "H" + i);
			w.addProperty("date", day);
			w.addProperty("startDate", day);
			// Only the newest copy is marked as added to the challenge, which is why row 0 shows a
			// star icon and row 1 a letter icon.
			w.addProperty("addedToChallenge", i == n ? "yes" : "no");
			workouts.add(w);
		}
	}

	private WorkoutHistoryFragment openHistory(VMenuStyleActivity activity) throws Exception {
		MyWorkoutFragment myWorkout = waitForPage(activity, MyWorkoutFragment.class);
		myWorkout.getView().findViewById(R.id.myworkout_btn_view_history).performClick();
		return waitForPage(activity, WorkoutHistoryFragment.class);
	}

	private static ListView list(WorkoutHistoryFragment page) {
		return ((PullToRefreshListView) page.getView().findViewById(R.id.viewflow)).getRefreshableView();
	}

	private static View row(WorkoutHistoryFragment page, int position) {
		ListView list = list(page);
		// The wrapping adapter counts header views first, so the header count is added to reach
		// data row position.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static int icon(View row) {
		// The resource id the background drawable was made from, compared against R.drawable ids.
		return shadowOf(row.findViewById(R.id.btn_posted_lead).getBackground()).getCreatedFromResId();
	}

	private int rows(WorkoutHistoryFragment page) {
		// The wrapped adapter's count leaves out header rows.
		return ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void listsWorkoutsNewestFirstPullLoadsNextPageIconOpensStatistics() throws Exception {
		login();
		// 29 copies plus the seed make 30 workouts: a first page of 25, then 5 more on the pull.
		addWorkouts(29);
		VMenuStyleActivity activity = openPage(3);
		final WorkoutHistoryFragment page = openHistory(activity);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page) == 25;
			}
		});
		View row = row(page, 0);
		// Row 0 is H29, the newest copy, which shares the seed's figures.
		assertEquals("RUN\n2014-06-29 07:00:00\nView\n00:32:00\n5.0 km\n6.4 min/km\n350\n", texts(row));
		assertEquals(R.drawable.star_android, icon(row));
		assertEquals(R.drawable.letter_android, icon(row(page, 1)));
		pullUp((PullToRefreshListView) page.getView().findViewById(R.id.viewflow));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page) == 30;
			}
		});
		// Position 29, the last row, is the seed.
		assertTrue(texts(row(page, 29)).contains("2014-05-02 07:00:00"));

		row(page, 29).findViewById(R.id.btn_posted_lead).performClick();
		View stats = waitForPage(activity, NewAcitivityStatisticFragment.class).getView();
		// Page-data slot 24 holds the workout handed to the statistics page, marked as coming from
		// history.
		WorkoutActivity shown = (WorkoutActivity) activity.getPageDataObject(24);
		assertEquals("W1", shown.getWorkoutId());
		assertTrue(shown.isIsfromHistory());

		stats.findViewById(R.id.btn_start).performClick();
		View recorder = waitForPage(activity, WorkoutNewActivityFragment.class).getView();
		assertEquals("RUN", text(recorder, R.id.myworkout_txt_activity));
	}

	@Test
	public void pullPastLastPageKeepsRowsAndStopsRefreshing() throws Exception {
		login();
		final WorkoutHistoryFragment page = waitForPage(openPage(21), WorkoutHistoryFragment.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A freshly logged-in member has only the seed workout.
				return rows(page) == 1;
			}
		});
		final PullToRefreshListView view = (PullToRefreshListView) page.getView().findViewById(R.id.viewflow);
		pullUp(view);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A pull past the last page must end the refresh without adding rows.
				return !view.isRefreshing();
			}
		});
		assertEquals(1, rows(page));
	}

	@Test
	public void failedPullsEndAndAskTheSamePageAgain() throws Exception {
		login();
		addWorkouts(29);
		final WorkoutHistoryFragment page = waitForPage(openPage(21), WorkoutHistoryFragment.class);
		waitUntil(() -> rows(page) == 25);
		final PullToRefreshListView view = (PullToRefreshListView) page.getView().findViewById(R.id.viewflow);
		pullFailingTwiceThenAgain(view);
		// Reaching 30 rows shows that the failed pulls left the second page unloaded, so a later
		// pull still fetched it.
		waitUntil(() -> rows(page) == 30);
	}

	@Test
	public void recreatedActivityRebuildsThePage() throws Exception {
		login();
		ActivityController<VMenuStyleActivity> controller = startPage(21);
		waitForPage(controller.get(), WorkoutHistoryFragment.class);
		controller.recreate();
		final WorkoutHistoryFragment page = waitForPage(controller.get(), WorkoutHistoryFragment.class);
		waitUntil(() -> rows(page) == 1);
	}

	@Test
	public void errorReplyShowsServerMessage() throws Exception {
		// A session id the server rejects, so the list request gets an error reply.
		prefs().edit().putString("prekey_sessionId", "expired").commit();
		final WorkoutHistoryFragment page = waitForPage(openPage(21), WorkoutHistoryFragment.class);
		waitForToast("Your session has expired. Please log in again.");
		// The error leaves the list empty.
		assertEquals(0, rows(page));
	}

	@Test
	public void submitFromStatisticsReloadsFromFirstPage() throws Exception {
		login();
		// A challenge window wide enough to take in every seeded workout, so submitting one is
		// accepted.
		prefs().edit().putString("challenge_start", "2014-01-01 00:00:00")
				.putString("challenge_end", "2099-12-31 23:59:59").commit();
		addWorkouts(29);
		final VMenuStyleActivity activity = openPage(21);
		// A one-element array lets the anonymous Callables read the page after it is replaced
		// below.
		final WorkoutHistoryFragment[] page = { waitForPage(activity, WorkoutHistoryFragment.class) };
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page[0]) == 25;
			}
		});
		pullUp((PullToRefreshListView) page[0].getView().findViewById(R.id.viewflow));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page[0]) == 30;
			}
		});
		row(page[0], 29).findViewById(R.id.btn_posted_lead).performClick();
		NewAcitivityStatisticFragment statistics = waitForPage(activity, NewAcitivityStatisticFragment.class);
		statistics.getView().findViewById(R.id.btn_submit).performClick();
		confirm();
		DialogFragment terms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("request_show_term");
		((RadioButton) terms.getView().findViewById(R.id.radioButton1)).setChecked(true);
		terms.getView().findViewById(R.id.button1).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Page-data slot 21 is set once the submission completes, and the test waits for
				// that signal.
				return activity.getPageDataObject(21) != null;
			}
		});
		activity.onBackPressed();
		// Back creates a new history fragment, so the reference is refreshed.
		page[0] = waitForPage(activity, WorkoutHistoryFragment.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page[0]) > 0;
			}
		});
		// 25 rows rather than the earlier 30 shows the list reloaded from the first page.
		assertEquals(25, rows(page[0]));
		assertTrue(texts(row(page[0], 0)).contains("2014-06-29"));
	}
}
