// Stand-in for SlidingMenu's com.slidingmenu.lib.SlidingMenu (not served by any registry here): holds the content
// and, above it, the behind view (the side menu), which toggle() shows or hides. It has no slide or swipe gestures.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mContent;
	private View mBehind;
	private int mBehindOffset;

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

	/** The behind view starts hidden and leaves the behind offset of the content uncovered. */
	public void setMenu(View behind) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = behind;
		behind.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBehindOffset;
		addView(behind, lp);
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

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mBehind != null) {
			((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
			mBehind.requestLayout();
		}
	}

	// Shadow, fade and touch mode shape the slide, which this stand-in does not draw.
	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}
}
