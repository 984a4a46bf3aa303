/*
 * Checks parseToKm_h: a pace of 6 gives 10 km/h (60 / 6), and a pace of 0 gives exactly 0.
 */
package com.privolio.android.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void paceToKmPerHour() {
		assertEquals(10f, Utility.parseToKm_h(6f), 0.001f);
		assertEquals(0f, Utility.parseToKm_h(0f), 0f);
	}
}
