/*
 * Tests GoogleMapHelper's workout tracking under Robolectric. Each test builds a helper with a
 * stored profile weight of 70 and starts a workout. It then feeds GPS fixes that lie due north of
 * one another, advancing the main looper's clock between them where time matters. Finally it
 * checks the distance, the kept fixes and the calories.
 */
package com.privolio.android.velocity.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.privolio.android.velocity.models.ActivityType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The workout timer reads System.currentTimeMillis; instrumenting this package puts it on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.privolio.android.velocity.util")
public class GoogleMapHelperTest {

	/**
	 * One km north is 1/110.6 ≈ 0.00904 degrees, so at(0.006) lies about 6 m north of at(0).
	 */
	private static final double KM_NORTH = 1 / 110.6; // degrees of latitude per km near the equator

	private GoogleMapHelper startWorkout(String type) {
		return startWorkout(type, false);
	}

	private GoogleMapHelper startWorkout(String type, boolean enableMap) {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes at once, so the weight of 70 that the calorie figures assume is stored
		// before the helper is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prekey_profile", "{\"weight\":\"70\"}").commit();
		GoogleMapHelper helper = new GoogleMapHelper(app, null, enableMap, true);
		helper.setActivityType(new ActivityType(type));
		helper.setUpdaterViewOnLOcationChangeLister(new GoogleMapHelper.UpdaterViewOnLOcationChangeLister() {
			public void updateViewOnLocationChange() {
			}
		});
		helper.onStartWorkoutActivity(new TextView(app));
		return helper;
	}

	private static Location at(double km) {
		Location l = new Location("gps");
		// The longitude stays fixed, so each distance runs purely north near the equator, where
		// KM_NORTH holds.
		l.setLatitude(1.3 + km * KM_NORTH);
		l.setLongitude(103.8);
		return l;
	}

	private static void minutes(int n) {
		// Advances Robolectric's clock, which the instrumented timer reads, so the time between
		// fixes is exact.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
	}

	@Test
	public void movesUnderTenMetresAddUpFromTheLastKeptFix() {
		GoogleMapHelper helper = startWorkout("run");
		helper.onLocationChanged(at(0));
		// This fix is 6 m away, under 10 m, so it adds no distance; the 12 m fix is then measured
		// from at(0) and kept, giving two fixes.
		helper.onLocationChanged(at(0.006));
		assertEquals(0f, helper.getDistance(), 0f);
		helper.onLocationChanged(at(0.012));
		assertEquals(0.012f, helper.getDistance(), 0.0005f);
		assertEquals(2, helper.getGpsDatas().size());
	}

	@Test
	public void caloriesFollowTheMetOfTheSpeedAndTheWeight() {
		GoogleMapHelper run = startWorkout("run");
		run.onLocationChanged(at(0));
		minutes(30);
		// 5 km in 30 minutes is 10 km/h.
		run.onLocationChanged(at(5)); // 10 km/h: MET 9.8
		assertEquals(360, run.getCalories());

		GoogleMapHelper cycle = startWorkout("cycle");
		cycle.onLocationChanged(at(0));
		minutes(60);
		cycle.onLocationChanged(at(20)); // 20 km/h: MET 8
		assertEquals(588, cycle.getCalories());
	}

	@Test
	public void fixesCountWhileTheMapIsNotReady() {
		// The map is enabled but none is passed, so fixes arrive while it is not ready.
		GoogleMapHelper helper = startWorkout("run", true);
		helper.onLocationChanged(at(0));
		helper.onLocationChanged(at(0.012));
		assertEquals(0.012f, helper.getDistance(), 0.0005f);
	}
}
