/*
 * Exercises the leaderboard page, opened as page 23, against the test server. It reads the ranking
 * rows from the pull-to-refresh list and checks them after a category is picked in the spinner,
 * after a tab view is tapped, or after the list is pulled up for the next page. open() sets mPage
 * and waits for the first rows. select() and tap() go through load(), which runs one action, waits
 * for the progress dialog to close, then reads the rows. Tests that call addRuns() do so before
 * open(), so the server already holds the extra runs when the first ranking is fetched.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorteto.velocity.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privolio.android.velocity.AppTestSupport;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LeaderboardFragmentTest extends AppTestSupport {

	/**
	 * Fragment from the latest open(); the view helpers all read from it, so they throw a
	 * NullPointerException if called before open().
	 */
	private LeaderboardFragment mPage;

	/** A category picked in a test is reported once, through the spinner's own layout, as on a device. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		// System properties are global to the JVM, so clearing the setting here keeps it from
		// reaching test classes that run later in the same process.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private ListView list() {
		// getRefreshableView gives the inner ListView, which carries the header views and the
		// header-wrapping adapter that rows() works with.
		return ((PullToRefreshListView) mPage.getView().findViewById(R.id.viewflow)).getRefreshableView();
	}

	/** The rows shown, one a line: position, member, activity, date, time, speed. */
	private String rows() {
		ListView list = list();
		StringBuilder sb = new StringBuilder();
		// Counting the wrapped adapter leaves out the header and footer views the list adds. With
		// one header, data row 0 sits at adapter position 1, hence the shift by
		// getHeaderViewsCount below.
		int n = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
		// Each row view is built without a recycled view, and its texts are trimmed and joined
		// with spaces, giving one line per row; an empty board yields an empty string.
		for (int i = 0; i < n; i++)
			sb.append(texts(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list)).trim().replace('\n', ' '))
					.append('\n');
		return sb.toString();
	}

	/** Runs the action, then waits for the board's reply (its progress dialog closes) and returns its rows. */
	private String load(Runnable action) throws Exception {
		action.run();
		waitUntil(() -> !dialogShowing());
		return rows();
	}

	private void open() throws Exception {
		mPage = waitForPage(openPage(23), LeaderboardFragment.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list fills only after the server's reply, so rows() stays empty until the
				// first ranking is shown.
				return rows().length() > 0;
			}
		});
	}

	private Spinner spinner() {
		return (Spinner) mPage.getView().findViewById(R.id.spn_leaderboard_category);
	}

	private String select(final int position) throws Exception {
		return load(new Runnable() {
			public void run() {
				spinner().setSelection(position);
			}
		});
	}

	private String tap(final int id) throws Exception {
		return load(new Runnable() {
			public void run() {
				mPage.getView().findViewById(id).performClick();
			}
		});
	}

	private static String line(String rows, int i) {
		// String.split drops trailing empty strings, so the final newline adds no line; an index
		// past the last row throws ArrayIndexOutOfBoundsException.
		return rows.split("\n")[i];
	}

	/** Adds 26 runs of another member, faster than the seed's, the i-th on day i of June 2014. */
	private void addRuns() {
		JsonArray workouts = mServer.getState().getAsJsonArray("workouts");
		for (int i = 1; i <= 26; i++) {
			// Workout 2 of the seed is the template, so the server state needs at least three
			// workouts; deepCopy keeps each added run separate from the template and from the
			// others.
			JsonObject w = workouts.get(2).getAsJsonObject().deepCopy();
			w.addProperty("workoutId", "R" + i);
			w.addProperty("nric", "S4567890D");
			w.addProperty("username", "Dan Koh");
			w.addProperty("startDate", String.format("2014-06-%02d 07:00:00", i));
			// Speeds rise by 0.1 per run: run 1 gets 2.1 and run 26 gets 4.6, the two values the
			// first test expects at the top of its views.
			w.addProperty("speed", 2 + i / 10.0);
			workouts.add(w);
		}
	}

	@Test
	public void categoriesAndTabsLoadRankingsAndPullLoadsMore() throws Exception {
		login();
		addRuns();
		open();
		assertEquals(3, spinner().getAdapter().getCount());
		assertEquals("Run", spinner().getAdapter().getItem(0).toString());
		String rows = rows();
		assertEquals(25, rows.split("\n").length);
		assertEquals("26 Dan Koh RUN 06/26/14 00:40:00 4.6", line(rows, 0));
		assertTrue("rows on screen", list().getLastVisiblePosition() > 1);

		pullUp((PullToRefreshListView) mPage.getView().findViewById(R.id.viewflow));
		// The empty action only makes load() wait for the second page: the 25 first-page rows plus
		// the 4 it adds give 29.
		rows = load(new Runnable() {
			public void run() {
			}
		});
		assertEquals(29, rows.split("\n").length);
		assertEquals("28 Alice Tan RUN 05/02/14 00:32:00 6.4", line(rows, 28));

		// Clicking the handle reveals the tab views so txt_top can be tapped; each tab reloads the
		// board and replaces the rows rather than appending to them.
		mPage.getView().findViewById(R.id.handle).performClick();
		assertEquals(View.VISIBLE, mPage.getView().findViewById(R.id.txt_top).getVisibility());
		rows = tap(R.id.txt_top);
		assertEquals(25, rows.split("\n").length);
		assertEquals("1 Dan Koh RUN 06/01/14 00:40:00 2.1", line(rows, 0));
		rows = tap(R.id.txt_position);
		assertEquals("28 Alice Tan RUN 05/02/14 00:32:00 6.4", line(rows, 2));
		assertEquals("1 Ben Lim CYCLE 05/05/14 00:50:00 2.3\n", select(1));
	}

	@Test
	public void categoryPositionMapsToActivityWithAndWithoutChallenge() throws Exception {
		open();
		assertEquals("1 Chloe Ng SWIM 05/06/14 00:10:00 25.0\n", select(2));

		// A challenge window spanning the current time puts "Velocity Challenge" first, moving
		// every other category down one position: Run becomes 1 and the swimming ranking 3.
		prefs().edit().putString("challenge_start", "2014-01-01 00:00:00")
				.putString("challenge_end", "2099-12-31 23:59:59").commit();
		open();
		assertEquals(4, spinner().getAdapter().getCount());
		assertEquals("Velocity Challenge", spinner().getAdapter().getItem(0).toString());
		String rows = rows();
		assertTrue(rows, rows.contains("1 Ben Lim CYCLE") && rows.contains("4 Chloe Ng SWIM"));
		assertEquals("3 Chloe Ng RUN 05/04/14 00:40:00 7.7", line(select(1), 0));
		assertEquals("1 Chloe Ng SWIM 05/06/14 00:10:00 25.0\n", select(3));
	}

	@Test
	public void failedPullsEndAndAskTheSamePageAgainOfflineTabEmptiesTheList() throws Exception {
		addRuns();
		open();
		final PullToRefreshListView view = (PullToRefreshListView) mPage.getView().findViewById(R.id.viewflow);
		pullFailingTwiceThenAgain(view);
		// 29 rows means the page the failed pulls asked for was added exactly once: 25 plus 4.
		assertEquals(29, load(() -> {}).split("\n").length);

		// Offline, tapping the top tab empties the list instead of keeping the earlier 29 rows,
		// even after a scroll and an idle pass.
		network(false);
		mPage.getView().findViewById(R.id.handle).performClick();
		mPage.getView().findViewById(R.id.txt_top).performClick();
		list().scrollListBy(300);
		idle();
		assertEquals("", rows());
	}

	@Test
	public void pullPastLastPageKeepsRows() throws Exception {
		open();
		final String rows = rows();
		final PullToRefreshListView view = (PullToRefreshListView) mPage.getView().findViewById(R.id.viewflow);
		// Without addRuns there is no further page, so once the pull stops refreshing the rows
		// must be exactly as before.
		pullUp(view);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !view.isRefreshing();
			}
		});
		assertEquals(rows, rows());
	}
}
