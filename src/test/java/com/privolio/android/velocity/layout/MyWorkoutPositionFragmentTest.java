/*
 * Robolectric tests for the challenge page, page 5 of VMenuStyleActivity, which shows the user's
 * challenge positions, the minimum distances from the server's workout configuration, a terms
 * dialog and links to the leaderboard. Tests first edit the server state in mServer, open the
 * page, wait for its text, then follow the terms and leaderboard buttons. Other cases cover a view
 * rebuilt after a round trip, a recreated activity, the logged-out prompt and an error reply.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.Spinner;

import com.dorteto.velocity.R;
import com.google.gson.JsonObject;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyWorkoutPositionFragmentTest extends AppTestSupport {

	@Test
	public void showsPositionsAndDistancesTermsAndOpensLeaderboard() throws Exception {
		login();
		// Marking the first seeded workout as added to the challenge is part of the data behind
		// the counts checked below.
		mServer.getState().getAsJsonArray("workouts").get(0).getAsJsonObject().addProperty("addedToChallenge", "yes");
		JsonObject conf = mServer.getState().getAsJsonObject("workoutConfiguration");
		conf.addProperty("run_min_dist", 10);
		conf.addProperty("cycle_min_dist", 40);
		// A swim minimum of 0.5 is shown as 500 m in the challenge text, while the run and cycle
		// minimums stay in km.
		conf.addProperty("swim_min_dist", 0.5);
		final VMenuStyleActivity activity = openPage(5);
		final MyWorkoutPositionFragment page = waitForPage(activity, MyWorkoutPositionFragment.class);
		// The wait needs both the challenge text and the run count before any check.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.getView(), R.id.challenge_info).contains("10 km") && text(page.getView(), R.id.myworkout_txt_newrun).length() > 0;
			}
		});
		assertEquals("To join the challenge, run at least 10 km, cycle at least 40 km or swim at least 500 m.",
				text(page.getView(), R.id.challenge_info));
		assertEquals("2", text(page.getView(), R.id.myworkout_txt_newrun));
		// With this seed data the cycle and swim calorie fields show "-".
		assertEquals("-", text(page.getView(), R.id.myworkout_txt_cycle_calories));
		assertEquals("-", text(page.getView(), R.id.myworkout_txt_swim_calories));

		page.getView().findViewById(R.id.workout_btn_event).performClick();
		idle();
		// The terms dialog is a DialogFragment under the tag request_show_term; closing it removes
		// that fragment from the manager.
		DialogFragment terms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("request_show_term");
		assertTrue(texts(terms.getView()).contains("Your best pace counts."));
		terms.getView().findViewById(R.id.btn_close_tandc).performClick();
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("request_show_term") == null);

		page.getView().findViewById(R.id.workout_btn_swim_lead).performClick();
		LeaderboardFragment board = waitForPage(activity, LeaderboardFragment.class);
		Spinner categories = (Spinner) board.getView().findViewById(R.id.spn_leaderboard_category);
		// The swim leaderboard button opens the leaderboard with the challenge category first in
		// its spinner.
		assertEquals("Velocity Challenge", categories.getAdapter().getItem(0).toString());
	}

	@Test
	public void challengeInfoAndTermsOutliveRebuiltViewAndRecreatedActivity() throws Exception {
		login();
		mServer.getState().getAsJsonObject("workoutConfiguration").addProperty("run_min_dist", 10);
		// startPage returns the controller so the test can recreate the activity later.
		ActivityController<VMenuStyleActivity> controller = startPage(5);
		MyWorkoutPositionFragment page = waitForPage(controller.get(), MyWorkoutPositionFragment.class);
		final MyWorkoutPositionFragment first = page;
		waitUntil(() -> text(first.getView(), R.id.challenge_info).contains("10 km"));
		page.getView().findViewById(R.id.workout_btn_swim_lead).performClick();
		waitForPage(controller.get(), LeaderboardFragment.class);
		// Coming back from the leaderboard gives the page a new view, which must still show the
		// challenge text without a fresh wait.
		controller.get().onBackPressed();
		page = waitForPage(controller.get(), MyWorkoutPositionFragment.class);
		assertTrue(text(page.getView(), R.id.challenge_info).contains("run at least 10 km"));

		page.getView().findViewById(R.id.workout_btn_event).performClick();
		idle();
		// The terms dialog opened before recreate is found again under its tag in the new
		// activity's fragment manager.
		controller.recreate();
		idle();
		DialogFragment terms = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("request_show_term");
		assertTrue(texts(terms.getView()).contains("Your best pace counts."));
	}

	@Test
	public void loggedOutAsksForLogin() throws Exception {
		VMenuStyleActivity activity = openPage(5);
		waitForPage(activity, MyWorkoutPositionFragment.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please log in to see the challenge board.", shadowOf(dialog).getMessage().toString());
		confirm();
		waitForPage(activity, LoginFragment.class);
	}

	@Test
	public void errorReplyShowsServerMessage() throws Exception {
		// A session id the server rejects leads to the server's message being shown as a toast.
		prefs().edit().putString("prekey_sessionId", "expired").commit();
		waitForPage(openPage(5), MyWorkoutPositionFragment.class);
		waitForToast("Your session has expired. Please log in again.");
	}
}
