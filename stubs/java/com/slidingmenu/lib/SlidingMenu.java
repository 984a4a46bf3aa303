// Stand-in for SlidingMenu's com.slidingmenu.lib.SlidingMenu (not served by any registry here): holds the content
// and, above it, the behind view (the side menu), which toggle() shows or hides. It has no slide or swipe gestures.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_NONE = 2;

	private View mContent;
	private View mBehind;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, 0);
	}

	/** The behind view starts hidden. */
	public void setMenu(View behind) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = behind;
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (isMenuShowing()) {
			mBehind.setVisibility(View.GONE);
		} else if (mBehind != null) {
			mBehind.setVisibility(View.VISIBLE);
		}
	}

	public boolean isMenuShowing() {
		return mBehind != null && mBehind.getVisibility() == View.VISIBLE;
	}

	// The touch mode shapes the slide, which this stand-in does not draw.
	public void setTouchModeAbove(int mode) {
	}
}
