/*
 * Sends push broadcasts carrying a type in "values" and an id, and checks the two paths the
 * receiver takes depending on the running-task list. With no task of the app's in front, or a task
 * with no top activity, it posts a notification under NOTIFICATION_ID whose intent opens
 * VMenuStyleActivity. With the activity in front, it starts VMenuStyleActivity single-top, so the
 * open activity gets the push as a new intent. Either way the menu row for the pushed type shows a
 * count until that page is opened.
 */
package com.privolio.android.velocity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorteto.velocity.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class VPNSBroadcastReceiverTest extends AppTestSupport {

	/**
	 * The context used to send broadcasts and to look up the activity and notification managers
	 * whose shadows the tests set and read.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** The running-task list as a device gives it: the task in front, or none of this app's. */
	private void taskInFront(ComponentName top) {
		// No component gives an empty task list; otherwise one task whose top activity is the
		// given component.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				top == null ? Collections.<ActivityManager.RunningTaskInfo> emptyList() : Collections.singletonList(task));
	}

	private void push(String type, String id) {
		mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dorteto.velocity")
				.putExtra("values", type).putExtra("id", id));
		// The broadcast is delivered through the main looper, so idling lets the receiver run
		// before the test checks its effects.
		idle();
	}

	private static String menuRow(VMenuStyleActivity activity, int row) {
		ListView list = activity.mFrag.getListView();
		// The row view is built fresh from the adapter, so it shows the current count.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.menu_row_title)).getText().toString();
	}

	@Test
	public void pushInBackgroundPostsNotificationThatOpensMenuWithCount() {
		taskInFront(null);
		push("event", "E1");
		Notification n = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(VPNSBroadcastReceiver.NOTIFICATION_ID);
		// The notification text is "New " followed by the pushed type, e.g. "New event" for
		// "event".
		assertEquals("New event", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(VMenuStyleActivity.class.getName(), open.getComponent().getClassName());

		VMenuStyleActivity activity = Robolectric.buildActivity(VMenuStyleActivity.class, open).setup().get();
		idle();
		// Row 1 is the events row; one pending event push adds " (1)" to its title.
		assertEquals(activity.getString(R.string.page_title_events) + " (1)", menuRow(activity, 1));

		push("coupon", "CP002");
		n = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(VPNSBroadcastReceiver.NOTIFICATION_ID);
		// Later pushes replace the notification under the same id, and its intent now carries the
		// newest type.
		assertEquals("coupon", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("values"));

		// A running task with no top activity: the app is not in front either.
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				Collections.singletonList(new ActivityManager.RunningTaskInfo()));
		push("promotion", "P1");
		n = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(VPNSBroadcastReceiver.NOTIFICATION_ID);
		assertEquals("New promotion", shadowOf(n).getContentText().toString());
	}

	@Test
	public void pushInFrontCountsOnMenuUntilPageOpens() {
		Intent start = new Intent(mApp, VMenuStyleActivity.class).putExtra(VMenuStyleActivity.REQUEST_FORM, 2);
		ActivityController<VMenuStyleActivity> controller = Robolectric.buildActivity(VMenuStyleActivity.class, start).setup();
		VMenuStyleActivity activity = controller.get();
		idle();
		taskInFront(activity.getComponentName());
		push("coupon", "CP002");
		Intent forward = shadowOf(mApp).getNextStartedActivity();
		assertEquals(VMenuStyleActivity.class.getName(), forward.getComponent().getClassName());
		// Masking with the flag checks single-top without caring about any other flags set.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, forward.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Delivers the forwarded intent to the running activity, as the system does for a
		// single-top start.
		controller.newIntent(forward);
		idle();
		String coupon = activity.getString(R.string.page_title_coupon);
		// Row 6 is the coupon row; the one coupon push shows as " (1)".
		assertEquals(coupon + " (1)", menuRow(activity, 6));

		clickMenuRow(activity, 6);
		idle();
		// Opening the page clears the count, so the row reads its plain title again.
		assertEquals(coupon, menuRow(activity, 6));
	}
}
