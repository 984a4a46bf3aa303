/*
 * Builds a row of equal-width text tabs, one per pager page, inside a horizontal scroll view, and
 * keeps the selected tab in step with the pager both ways. setViewPager registers this view as the
 * pager's page-change listener and rebuilds the tabs through notifyDataSetChanged. A tab tap sets
 * the pager's page, and onPageSelected then calls setCurrentItem, which colors and centers the
 * selected tab. mSelectedTabIndex carries the selection across rebuilds. The pager's adapter must
 * implement IconPagerAdapter, since each rebuild casts it.
 */
package com.privolio.android.velocity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip of a ViewPager whose adapter is an IconPagerAdapter: one tab per page with the page
 * title and icon. Tapping a tab shows its page; the tab of the current page is selected. It takes
 * the pager's OnPageChangeListener to follow the page shown.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Background of the selected tab; every other tab is transparent.
	 */
	private static final int COLOR_TAB_SELECTED = 0xFF2B5797;

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private int mSelectedTabIndex;
	private float mTitleTextSize;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The tag is the tab's page index, set when the tab is made.
			mViewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the tab row to the full width when the tabs are narrower than the view, so the
		// weights share that width.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Size of the tab titles in pixels; set before setViewPager, which makes the tabs.
	 */
	public void setTitleTextSize(float size) {
		// Read only when notifyDataSetChanged builds tabs, so a later change shows at the next
		// rebuild; 0 or less leaves the TextView's default size.
		mTitleTextSize = size;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// The pager keeps one such listener, so any listener set on it earlier is replaced.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The tabs must exist before a selection is applied, so setViewPager runs first.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = (i == item);
			tab.setSelected(selected);
			tab.setBackgroundColor(selected ? COLOR_TAB_SELECTED : Color.TRANSPARENT);
			if (selected) {
				tab.setTextColor(Color.WHITE);
				// Centers the selected tab: e.g. a tab at left 300, 100 wide, in a 400-wide view
				// scrolls to 300 - (400 - 100) / 2 = 150. Tabs just added report 0 for left and
				// width until they are laid out.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			} else {
				tab.setTextColor(Color.DKGRAY);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
	}

	@Override
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch each time, so their tags and count match the adapter;
		// setViewPager must have run first.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// Throws ClassCastException if the adapter does not implement IconPagerAdapter.
		IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(16, 8, 16, 8);
			tab.setText(adapter.getPageTitle(i));
			if (mTitleTextSize > 0) {
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
			}
			// The icon goes left of the title; a resource id of 0 means no icon.
			tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 gives every tab an equal share of the row.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Keeps the selection inside the new count, e.g. index 4 with 3 pages becomes 2; with 0
		// pages it becomes -1 and no tab is selected.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step when the user swipes the pager.
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
