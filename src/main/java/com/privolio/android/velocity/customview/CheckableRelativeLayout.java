package com.privolio.android.velocity.customview;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that a single-choice ListView can check. The checked state is passed on to its
 * Checkable children (e.g. a RadioButton).
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private boolean mChecked;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

}
