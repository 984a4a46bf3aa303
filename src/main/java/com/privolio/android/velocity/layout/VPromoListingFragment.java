/*
 * Shows a tabbed pager of promotion lists, with one page per title in a string-array resource.
 * initViewfragment inflates the layout and gives the pager a FragmentPagerAdapter that builds a
 * VPromotionListFragment for each title. It then links the tab indicator to the pager and opens on
 * the first tab. The events button gets its click listener in onResume and loses it in onStop, so
 * it responds only while the fragment is resumed. A click asks the host activity to switch to the
 * happening page.
 */
package com.privolio.android.velocity.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.adapter.IconPagerAdapter;
import com.privolio.android.velocity.adapter.TabPageIndicator;
import com.privolio.android.velocity.models.PromoItem;
import com.dorteto.velocity.R;

import java.util.ArrayList;

public class VPromoListingFragment extends Fragment {
	private static final String TAG = VPromoListingFragment.class.getSimpleName();
	private View.OnClickListener mDefaultOnClickListener;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private PromoListAdapter mListAdapter;
	
	private TabPageIndicator mTabIndicator;
	private ViewPager mPager;
	private Button mBtnEvents;
	
	

	public VPromoListingFragment() {
		// Both listeners are built once here and reused each time the view is rebuilt or the
		// button is registered again.
		mDefaultOnClickListener = getDefaultOnClickListener();
		mOnPageChangeListener = getOnPageChangeListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onCreateView");
		return initViewfragment(inflater);
	}
	
	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onResume");
		// mBtnEvents is assigned in onCreateView, which runs before onResume, so the button exists
		// by the time the listener is attached here.
		listenViewClick(mBtnEvents);
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onStop");
		// Clearing the listener here undoes the registration made in onResume, so the pair repeats
		// on every resume and stop.
		removeViewClickListener(mBtnEvents);
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onDestroy");
		super.onDestroy();
	}
	
	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_vpromo_listing, null);
		
		// The adapter is built only on the first view creation and kept afterwards. It uses the
		// child fragment manager, so the page fragments are nested under this fragment.
		if (mListAdapter == null) {
			mListAdapter = new PromoListAdapter(getChildFragmentManager());
		}
		mPager = (ViewPager)result.findViewById(R.id.pager);
		mPager.setAdapter(mListAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		
		mTabIndicator = (TabPageIndicator) result.findViewById(R.id.tabi_vpromolisting_indicator);
		mTabIndicator.setViewPager(mPager);
		// Position 0 selects the first title in the string array.
		mTabIndicator.setCurrentItem(0);
		
		mBtnEvents = (Button) result.findViewById(R.id.btn_promolist_events);
		return result;
	}
	
	/**
	 * A null or empty array is ignored, and null elements are skipped, so a view missing from the
	 * layout causes no error.
	 */
	private void listenViewClick(View... vs) {
		if (vs != null && vs.length > 0) {
			for (View v: vs) {
				if (v != null) {
					v.setOnClickListener(mDefaultOnClickListener);
				}
			}
		}
	}
	
	private void removeViewClickListener(View... vs) {
		if (vs != null && vs.length > 0) {
			for (View v: vs) {
				if (v != null) {
					v.setOnClickListener(null);
				}
			}
		}
	}
	
	/**
	 * A click on the events button switches the activity to the happening page.
	 */
	private View.OnClickListener getDefaultOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GKIMLog.lf(getActivity(), 1, TAG+"=>onClick");
				// The id check lets one listener serve several views, but only the events button
				// acts. The host activity must be a VMenuStyleActivity for the cast to succeed.
				if (v.getId() == R.id.btn_promolist_events){
					// the happening page lists the events
					((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_HAPPENING_FORM);
				}
			}
		};
	}
	
	private ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only page selection is logged; the scroll callbacks do nothing.
				GKIMLog.lf(getActivity(), 1, TAG+"=>onPageSelected: "+position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		};
	}
	
	/**
	 * The page count is the number of titles, and each page fragment receives its title as its
	 * promotion type.
	 */
	public class PromoListAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		private ArrayList<PromoItem> mArrayItems;
		/**
		 * Icons are looked up by page position.
		 */
		private int[] mArrIcon = {R.drawable.ic_promolist_velocity, R.drawable.ic_promolist_store};
		private String[] mArrayTitle;
			
		public PromoListAdapter(FragmentManager fm) {
			super(fm);
			// getResources comes from the enclosing fragment, which is attached when onCreateView
			// builds this adapter.
			mArrayTitle = getResources().getStringArray(R.array.array_promotions_title);
		}

		public void add(PromoItem promoItem) {
			if (mArrayItems == null) {
				mArrayItems = new ArrayList<PromoItem>();
			}
			mArrayItems.add(promoItem);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the fragment for a position is not already
			// held by the fragment manager. The title passed here becomes the page's request type.
			return new VPromotionListFragment(mArrayTitle[position]);
		}
		
		@Override
		public int getCount() {
			return mArrayTitle.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Out-of-range positions fall back to the first title; for example, position -1
			// returns mArrayTitle[0].
			return (position >= 0 && mArrayTitle != null && position < mArrayTitle.length) ? mArrayTitle[position] : mArrayTitle[0];
		}
		
		@Override
		public int getIconResId(int position) {
			// With two icons, position 3 falls outside the range and returns mArrIcon[0].
			return (position >= 0 && position < mArrIcon.length) ? mArrIcon[position] : mArrIcon[0];
		}
		
		protected class ViewHolder {
			ImageView image;
			TextView title;
			TextView time;
			TextView content;
		}
	}

}
