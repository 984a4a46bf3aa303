package com.privolio.android.velocity.layout;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privolio.android.velocity.AppTestSupport;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits as AppTestSupport does, but lets the UI clock run too, for the pages' delayed handler messages. */
public abstract class MemberTestSupport extends AppTestSupport {

	@Override
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	protected static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}
}
