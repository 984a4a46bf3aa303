package com.privolio.android.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void paceIsMinutesPerKmAndZeroWithoutDistance() {
		assertEquals(6.0f, Utility.caculateSpeed(5f, 30 * 60000L), 0.001f);
		assertEquals(0f, Utility.caculateSpeed(0f, 5000L), 0f);
	}

	@Test
	public void paceToKmPerHour() {
		assertEquals(10f, Utility.parseToKm_h(6f), 0.001f);
		assertEquals(0f, Utility.parseToKm_h(0f), 0f);
	}

	@Test
	public void counterTimeIsHoursMinutesSeconds() {
		assertEquals("01:02:03", Utility.formatCounterTime(3723900L));
	}
}
