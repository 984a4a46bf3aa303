package com.privolio.android.velocity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dorteto.velocity.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VLauncherActivityTest extends AppTestSupport {

	@Test
	public void showsFirstTipFromServer() throws Exception {
		final VLauncherActivity activity = Robolectric.buildActivity(VLauncherActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.ll_vlan_tod_loading).getVisibility() != View.VISIBLE;
			}
		});
		String tip = mServer.getState().getAsJsonArray("tips").get(0).getAsString();
		assertEquals(tip, ((TextView) activity.findViewById(R.id.tv_vlan_tod)).getText().toString());
	}
}
