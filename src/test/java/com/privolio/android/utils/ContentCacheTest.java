package com.privolio.android.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentCacheTest {

	@Test
	public void addUpdateAndStoredTime() {
		ContentCache cache = new ContentCache(RuntimeEnvironment.getApplication());
		cache.closeAll();
		cache.getIntance();
		String shops3 = new RequestData("http://h/api", "/getShopsByCategory", "id=3", 18, "POST").toString();
		String shops4 = new RequestData("http://h/api", "/getShopsByCategory", "id=4", 18, "POST").toString();

		assertFalse(cache.isDBURLExist(shops3));
		cache.addDBURL(shops3, "[\"a\"]", "1000000");
		assertTrue(cache.isDBURLExist(shops3));
		assertFalse(cache.isDBURLExist(shops4));
		assertEquals(1000000L, cache.getTimeout(shops3));
		assertEquals("[\"a\"]", cache.getContentFromURL(shops3));

		cache.updateDBURL(shops3, "[\"b\"]", "4600000");
		assertEquals(4600000L, cache.getTimeout(shops3));
		assertEquals("[\"b\"]", cache.getContentFromURL(shops3));
		cache.closeAll();
	}
}
