package com.privolio.android.velocity.layout;

import android.view.View;
import android.widget.TextView;

import com.privolio.android.velocity.AppTestSupport;

/** Member pages' tests: fill a form field. */
public abstract class MemberTestSupport extends AppTestSupport {

	protected static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}
}
