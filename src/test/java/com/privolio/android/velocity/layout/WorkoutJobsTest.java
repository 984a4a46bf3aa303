/*
 * Tests the workout flow on Robolectric's clock and simulated GPS: the My Workout summary, the
 * recorder's live figures, pause and resume, saving, swim distance entry, sharing and challenge
 * submission from the statistics page, leaving a running workout, and surviving activity
 * recreation. The @Before method puts the clock on a whole second and enables GPS. fix() feeds a
 * location moved north by a given offset, and minutes() advances the main looper, so tests
 * interleave the two to shape durations and distances. lastWorkout reads the newest entry in the
 * server state to check what a save sent.
 */
package com.privolio.android.velocity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorteto.velocity.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privolio.android.velocity.AppTestSupport;
import com.privolio.android.velocity.VMenuStyleActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The workout timer reads System.currentTimeMillis; instrumenting its package puts it on Robolectric's clock. */
@Config(instrumentedPackages = "com.privolio.android.velocity.util")
public class WorkoutJobsTest extends AppTestSupport {

	private static final double LAT = 1.3000, LNG = 103.8000, STEP = 0.005; // 0.005 deg of latitude is 552.9 m here

	private VMenuStyleActivity mActivity;

	@Before
	public void gpsOnAndClockNow() {
		SystemClock.setCurrentTimeMillis((System.currentTimeMillis() / 1000 + 1) * 1000); // on a whole second, as the server counts
		mKeepsClock = true;
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is switched on so the recorder sees it as available.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void myWorkoutShowsLastTwoAndOpensRecorderOfTheType() throws Exception {
		String sid = login();
		// A 45-minute, 15 km cycle becomes the latest workout; the seed run is expected in the
		// "yesterday" fields.
		post("saveWorkout", "sessionId=" + sid + "&activityType=cycle&date=2014-06-01 07:00:00&calories=400&distance=15"
				+ "&speed=3&path=[]&startTime=2014-06-01 07:00:00&endTimeMinDist=2014-06-01 07:45:00&endTime=2014-06-01 07:45:00");
		mActivity = openPage(3);
		final View page = waitForPage(mActivity, MyWorkoutFragment.class).getView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.myworkout_txt_yesterday).length() > 0;
			}
		});
		assertEquals("CYCLE", text(page, R.id.myworkout_txt_activity));
		// 07:00 to 07:45 shows as a duration of 00:45:00.
		assertEquals("00:45:00", text(page, R.id.myworkout_txt_calories_large));
		assertEquals("15.0 km", text(page, R.id.myworkout_txt_distance_value));
		assertEquals("3.0 min/km", text(page, R.id.myworkout_txt_avgpace_value));
		assertEquals("400", text(page, R.id.myworkout_txt_avgcalories_value));
		assertEquals("RUN", text(page, R.id.myworkout_txt_yesterday_activity));
		assertEquals("00:32:00", text(page, R.id.myworkout_txt_calories_normal));
		assertEquals("2014-05-02 07:00:00", text(page, R.id.myworkout_txt_yesterday));

		page.findViewById(R.id.myworkout_txt_newcycle).performClick();
		assertEquals("CYCLE", text(recorder(), R.id.myworkout_txt_activity));
	}

	@Test
	public void myWorkoutAsksLoginWhenLoggedOut() throws Exception {
		mActivity = openPage(3);
		DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag("requestlogin-Challenge-board");
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void myWorkoutLoadsWhenResumedWithNetworkAgain() throws Exception {
		login();
		// The network is off while the page starts, so its first load gets nothing.
		network(false);
		ActivityController<VMenuStyleActivity> controller = startPage(3);
		final View page = waitForPage(controller.get(), MyWorkoutFragment.class).getView();
		network(true);
		// Pausing and resuming with the network back makes the page load again.
		controller.pause().resume();
		waitUntil(() -> text(page, R.id.myworkout_txt_distance_value).equals("5.0 km"));
		assertEquals("RUN", text(page, R.id.myworkout_txt_activity));
	}

	@Test
	public void newWorkoutAsksForWeightAndHeightFirst() throws Exception {
		login();
		// Blanks the quoted value 55 in the stored profile JSON, so that starting a workout finds
		// a body figure missing and asks for it.
		prefs().edit().putString("prekey_profile", prefs().getString("prekey_profile", "").replace("\"55\"", "\"\"")).commit();
		mActivity = openPage(3);
		waitForPage(mActivity, MyWorkoutFragment.class).getView().findViewById(R.id.myworkout_txt_newrun).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.request_update_dialog), shadowOf(dialog).getMessage().toString());
		confirm();
		waitForPage(mActivity, MyProfileFragment.class);
	}

	@Test
	public void recordsRunWithLiveFiguresPausesAndSaves() throws Exception {
		View page = startRecorder(R.id.myworkout_txt_newrun);
		page.findViewById(R.id.btn_start).performClick();
		// The run starts at LAT; one minute later a 4 m fix, then one a full STEP north.
		fix(0);
		minutes(1);
		fix(0.00004); // 4 m: not counted
		fix(STEP);
		// One STEP is 552.9 m, shown as 0.553 km; the pace is 1 min / 0.5529 km ≈ 1.81 min/km.
		assertEquals("0.553 km", text(page, R.id.myworkout_txt_distance_value));
		assertEquals("1.81 min/km", text(page, R.id.myworkout_txt_avgpace_value));
		assertEquals("22", text(page, R.id.myworkout_txt_avgcalories_value));
		assertEquals("00:01:00", text(page, R.id.myworkout_txt_calories_large));

		page.findViewById(R.id.btn_start).performClick(); // pause
		minutes(10);
		fix(5 * STEP); // while paused: dropped
		page.findViewById(R.id.btn_start).performClick(); // resume
		// This fix is far from the last counted one, but it opens a new segment, so the jump adds
		// nothing.
		fix(10 * STEP); // starts a new segment
		minutes(1);
		fix(11 * STEP);
		// Two counted steps: 2 × 552.9 m = 1105.8 m, shown as 1.106 km.
		assertEquals("1.106 km", text(page, R.id.myworkout_txt_distance_value));

		View stats = end(page);
		JsonObject saved = lastWorkout();
		assertEquals("run", saved.get("activityType").getAsString());
		// 120 s is one minute before the pause plus one after it; the ten paused minutes are left
		// out.
		assertEquals(120, saved.get("duration").getAsInt());
		assertEquals(1.106, saved.get("distance").getAsDouble(), 0.0001);
		// The speed is saved as pace: 2 min / 1.106 km ≈ 1.81.
		assertEquals(1.81, saved.get("speed").getAsDouble(), 0.0001);
		// Five fixes arrived while running, but the path keeps four, so the 4 m fix is left out
		// along with the paused one.
		assertEquals(4, saved.getAsJsonArray("path").size());
		assertEquals("RUN\n00:02:00\n1.106 km\n1.81 min/km\n" + saved.get("calories").getAsInt(),
				text(stats, R.id.myworkout_txt_activity) + "\n" + text(stats, R.id.myworkout_txt_calories_large) + "\n"
						+ text(stats, R.id.myworkout_txt_distance_value) + "\n" + text(stats, R.id.myworkout_txt_avgpace_value)
						+ "\n" + text(stats, R.id.myworkout_txt_avgcalories_value));
		SupportMapFragment map = (SupportMapFragment) topPage(mActivity).getChildFragmentManager().findFragmentById(R.id.replace_map);
		// The camera position is read from the map object's private field by reflection.
		CameraPosition camera = ReflectionHelpers.getField(map.getMap(), "mCamera");
		assertEquals(LAT, camera.target.latitude, 1e-9); // the track starts at the first fix
	}

	@Test
	public void secondWorkoutOnTheSamePageStartsAfresh() throws Exception {
		// A minimum run distance that one STEP exceeds.
		prefs().edit().putFloat("run_min_dist", 0.5f).commit();
		View page = startRecorder(R.id.myworkout_txt_newrun);
		page.findViewById(R.id.btn_start).performClick();
		fix(0);
		minutes(1);
		fix(STEP); // past the minimum distance
		// The first workout ends while paused.
		page.findViewById(R.id.btn_start).performClick(); // ends paused
		end(page);
		mActivity.onBackPressed();
		page = waitForPage(mActivity, WorkoutNewActivityFragment.class).getView();

		// Time passes on the same page before the second start and must not count.
		minutes(5);
		page.findViewById(R.id.btn_start).performClick();
		fix(0);
		minutes(2);
		fix(STEP);
		page.findViewById(R.id.btn_start).performClick(); // pause
		minutes(5);
		end(page);
		JsonObject second = lastWorkout();
		// Only the two running minutes count; the five minutes before the start, the five paused
		// minutes and the first workout add nothing.
		assertEquals(120, second.get("duration").getAsInt());
		// The second run passed the minimum distance too, so both end dates match.
		assertEquals(second.get("endDate").getAsString(), second.get("endDateMinDist").getAsString());
	}

	@Test
	public void swimSavesMetresWithTimeAndCalories() throws Exception {
		View page = startRecorder(R.id.myworkout_txt_newswim);
		page.findViewById(R.id.btn_start).performClick();
		minutes(10);
		page.findViewById(R.id.btn_end).performClick();
		confirm();
		View swim = waitForPage(mActivity, NativeSwimFragment.class).getView();
		TextView metres = (TextView) swim.findViewById(R.id.editText1);
		// Zero and a non-number are each refused with the same toast; reset clears the toast list
		// so each check sees its own.
		for (String wrong : new String[] { "0", "ten" }) {
			ShadowToast.reset();
			metres.setText(wrong);
			swim.findViewById(R.id.btn_cycle_submit).performClick();
			assertEquals("Please enter a valid distance", ShadowToast.getTextOfLatestToast());
		}
		metres.setText("400");
		swim.findViewById(R.id.btn_cycle_submit).performClick();
		View stats = waitForPage(mActivity, NewAcitivityStatisticFragment.class).getView();
		JsonObject saved = lastWorkout();
		assertEquals("swim", saved.get("activityType").getAsString());
		// Ten minutes of running time is 600 s, and 400 m is saved as 0.4 km.
		assertEquals(600, saved.get("duration").getAsInt());
		assertEquals(0.4, saved.get("distance").getAsDouble(), 0.0001);
		assertEquals(79, saved.get("calories").getAsInt());
		assertEquals("SWIM 00:10:00 0.4 km 79", text(stats, R.id.myworkout_txt_activity) + " "
				+ text(stats, R.id.myworkout_txt_calories_large) + " " + text(stats, R.id.myworkout_txt_distance_value)
				+ " " + text(stats, R.id.myworkout_txt_avgcalories_value));
	}

	@Test
	public void statisticsShareAndSubmitReachTheServer() throws Exception {
		View page = startRecorder(R.id.myworkout_txt_newrun);
		page.findViewById(R.id.btn_start).performClick();
		fix(0);
		minutes(3);
		fix(STEP);
		final View stats = end(page);

		stats.findViewById(R.id.btn_shareon_facebook).performClick();
		idle();
		// The first round shares to Twitter through the social share dialog.
		shareDialog().findViewById(R.id.btn_shareon_twitter).performClick();
		idle();
		stats.findViewById(R.id.btn_shareon_facebook).performClick();
		idle();
		// The second round chooses Facebook, which opens the workout comment dialog, and its share
		// button sends the post.
		shareDialog().findViewById(R.id.btn_shareon_facebook).performClick();
		idle();
		DialogFragment comment = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("workout share");
		comment.getDialog().findViewById(R.id.bt_share_fb).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The server records a status for each network once both shares are reported.
				return lastWorkout().has("fbStatus") && lastWorkout().has("twitterStatus");
			}
		});

		stats.findViewById(R.id.btn_submit).performClick();
		confirm();
		View terms = ((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("request_show_term")).getView();
		((RadioButton) terms.findViewById(R.id.radioButton1)).setChecked(true);
		terms.findViewById(R.id.button1).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The submit button is hidden once the submission succeeds.
				return stats.findViewById(R.id.btn_submit).getVisibility() == View.INVISIBLE;
			}
		});
		assertEquals("yes", lastWorkout().get("addedToChallenge").getAsString());
	}

	/** A recreation while the leaderboard terms show: the statistics page keeps its workout and track, and the terms still submit it. */
	@Test
	public void recreatedStatisticsPageAndTermsStillSubmitTheWorkout() throws Exception {
		login();
		ActivityController<VMenuStyleActivity> controller = startPage(3);
		mActivity = controller.get();
		waitForPage(mActivity, MyWorkoutFragment.class).getView().findViewById(R.id.myworkout_txt_newrun).performClick();
		View page = recorder();
		page.findViewById(R.id.btn_start).performClick();
		fix(0);
		minutes(3);
		fix(STEP);
		end(page).findViewById(R.id.btn_submit).performClick();
		confirm();
		// The activity is recreated while the leaderboard terms dialog is open.
		mActivity = recreate(controller);
		// After recreation the start page is on top, so back returns to the statistics page.
		mActivity.onBackPressed();
		final View stats = waitForPage(mActivity, NewAcitivityStatisticFragment.class).getView();
		assertEquals("RUN 00:03:00 0.553 km", text(stats, R.id.myworkout_txt_activity) + " "
				+ text(stats, R.id.myworkout_txt_calories_large) + " " + text(stats, R.id.myworkout_txt_distance_value));
		SupportMapFragment map = (SupportMapFragment) topPage(mActivity).getChildFragmentManager().findFragmentById(R.id.replace_map);
		assertEquals(LAT, ReflectionHelpers.<CameraPosition>getField(map.getMap(), "mCamera").target.latitude, 1e-9);

		View terms = ((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("request_show_term")).getView();
		assertEquals("By submitting you agree that your name and workout appear on the leaderboard.", text(terms, R.id.txt_tnc).trim());
		((RadioButton) terms.findViewById(R.id.radioButton1)).setChecked(true);
		terms.findViewById(R.id.button1).performClick();
		waitUntil(() -> stats.findViewById(R.id.btn_submit).getVisibility() == View.INVISIBLE);
		assertEquals("yes", lastWorkout().get("addedToChallenge").getAsString());
	}

	@Test
	public void leavingRunningWorkoutAsksToEndItThenGoesOn() throws Exception {
		View page = startRecorder(R.id.myworkout_txt_newrun);
		page.findViewById(R.id.btn_start).performClick();
		mActivity.onBackPressed();
		assertEquals(mActivity.getString(R.string.stop_working_dialog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		leaveWithoutSaving();
		View myWorkout = waitForPage(mActivity, MyWorkoutFragment.class).getView();

		myWorkout.findViewById(R.id.myworkout_txt_newrun).performClick();
		recorder().findViewById(R.id.btn_start).performClick();
		// Menu row 9 leads to the settings page, which the test awaits once leaving is confirmed.
		clickMenuRow(mActivity, 9);
		leaveWithoutSaving();
		waitForPage(mActivity, SettingsFragment.class);
	}

	/** Confirms leaving the running workout; saving it would show the progress dialog at once. */
	private void leaveWithoutSaving() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	// ---- steps

	private View startRecorder(int button) throws Exception {
		// Logs in, opens My Workout (page 3) and taps the given new-workout button.
		login();
		mActivity = openPage(3);
		waitForPage(mActivity, MyWorkoutFragment.class).getView().findViewById(button).performClick();
		return recorder();
	}

	/** The recorder page once its configuration download is done. */
	private View recorder() throws Exception {
		View page = waitForPage(mActivity, WorkoutNewActivityFragment.class).getView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The stored terms key serves as the sign that the configuration download
				// finished.
				return prefs().contains("challenge_tnc");
			}
		});
		return page;
	}

	/** End, confirm, and wait for the statistics page. */
	private View end(View page) throws Exception {
		page.findViewById(R.id.btn_end).performClick();
		confirm();
		// Ending asks for confirmation, and accepting it leads to the statistics page.
		return waitForPage(mActivity, NewAcitivityStatisticFragment.class).getView();
	}

	private View shareDialog() {
		// The share-choice dialog is found under its fragment tag.
		return ((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("social_share")).getView();
	}

	private void fix(double north) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Only the latitude varies, so each distance depends only on the northward offset.
		l.setLatitude(LAT + north);
		l.setLongitude(LNG);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		// Run the posted location callbacks before the caller asserts.
		idle();
	}

	private void minutes(int n) {
		// Advancing the main looper also moves the clock and fires any timer ticks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
	}

	private JsonObject lastWorkout() {
		JsonArray all = mServer.getState().getAsJsonArray("workouts");
		// The newest saved workout is the last element, since each save is appended.
		return all.get(all.size() - 1).getAsJsonObject();
	}

	/** A recreation, as on rotation, brings the start page back on top; back returns to the page before. */
	@Test
	public void workoutPagesOutliveRecreation() throws Exception {
		login();
		ActivityController<VMenuStyleActivity> controller = startPage(3);
		mActivity = controller.get();
		// This time the swim recorder is checked across recreation.
		waitForPage(mActivity, MyWorkoutFragment.class).getView().findViewById(R.id.myworkout_txt_newswim).performClick();
		recorder();
		mActivity = recreate(controller);
		mActivity.onBackPressed();
		View page = waitForPage(mActivity, WorkoutNewActivityFragment.class).getView();
		assertEquals("SWIM", text(page, R.id.myworkout_txt_activity));

		page.findViewById(R.id.btn_start).performClick();
		minutes(10);
		page.findViewById(R.id.btn_end).performClick();
		confirm();
		waitForPage(mActivity, NativeSwimFragment.class);
		// A second recreation, this time on the swim distance page.
		mActivity = recreate(controller);
		mActivity.onBackPressed();
		View swim = waitForPage(mActivity, NativeSwimFragment.class).getView();
		type(swim, R.id.editText1, "400");
		swim.findViewById(R.id.btn_cycle_submit).performClick();
		View stats = waitForPage(mActivity, NewAcitivityStatisticFragment.class).getView();
		assertEquals("SWIM 00:10:00 0.4 km", text(stats, R.id.myworkout_txt_activity) + " "
				+ text(stats, R.id.myworkout_txt_calories_large) + " " + text(stats, R.id.myworkout_txt_distance_value));

		// A final recreation on the statistics page must also complete without error.
		recreate(controller);
	}

	private VMenuStyleActivity recreate(ActivityController<VMenuStyleActivity> controller) throws Exception {
		// After recreation, the My Workout start page is on top, so it is awaited before the
		// activity is returned.
		VMenuStyleActivity activity = controller.recreate().get();
		waitForPage(activity, MyWorkoutFragment.class);
		return activity;
	}
}
