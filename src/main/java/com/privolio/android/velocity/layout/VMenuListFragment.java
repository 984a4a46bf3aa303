/*
 * Builds the side menu as a list whose rows come from a string array and a matching icon array,
 * and shows live state in some rows. Row 0 switches between a login and a logout title depending
 * on whether a session id is saved in the default shared preferences, and a preference listener
 * redraws the list when that key changes. Incoming pushes are collected by notifyPush into event,
 * promotion and coupon id lists; row 1 shows the event plus promotion count and row 6 the coupon
 * count, until setProcessedNotification clears them.
 */
package com.privolio.android.velocity.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privolio.android.utils.GKIMLog;
import com.dorteto.velocity.R;

import java.util.ArrayList;
import java.util.List;

public class VMenuListFragment extends ListFragment {
	
	private static final String TAG = VMenuListFragment.class.getSimpleName();
	/**
	 * Preference key for the saved session id; hasLogin reads it and the listener redraws the list
	 * when it changes.
	 */
	private static final String PREKEY_SESSION_ID = "prekey_sessionId";
	/**
	 * Rows that get a pending-count suffix; the counts attach to these positions, so they depend
	 * on the order of string_array_menuitem.
	 */
	private static final int MENU_POSITION_HAPPENING = 1;
	private static final int MENU_POSITION_COUPON = 6;
	private VMenuListAdapter mAdapter;
	private ArrayList<VMenuItem> mLMenuItems;
	/**
	 * Kept in a field so the same instance is unregistered in onDestroy; the default
	 * SharedPreferences implementation holds listeners only weakly, so this reference also keeps
	 * it alive.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = null;
	private String mStrLogout;
	private ArrayList<String> mListCoupon = new ArrayList<String>();
	private ArrayList<String> mListEvent = new ArrayList<String>();
	private ArrayList<String> mListPromo = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(VMenuListFragment.this.getActivity(), 1, TAG+"=>onCreateView");

		return inflater.inflate(R.layout.menu_listview, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GKIMLog.lf(VMenuListFragment.this.getActivity(), 1, TAG+"=>onActivityCreated");
		
		super.onActivityCreated(savedInstanceState);

		createMenuItemList();
		mAdapter = new VMenuListAdapter(getActivity(), R.layout.menu_row, mLMenuItems);
		setListAdapter(mAdapter);
		
		if (mSharedPreferenceChangeListener == null) { mSharedPreferenceChangeListener = getSharePreferenceChangeListener(); }
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		sp.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
	}

	@Override
	public void onDestroy() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		sp.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
		
		super.onDestroy();
	}

	private void createMenuItemList() {
		mLMenuItems = new ArrayList<VMenuItem>();
		
		String[] strMenuItems = getResources().getStringArray(R.array.string_array_menuitem);
		mStrLogout = getResources().getString(R.string.menu_item_title_logout);
		TypedArray icons = getResources().obtainTypedArray(R.array.menuitem_icons);
		if(strMenuItems != null && strMenuItems.length > 0) {
			VMenuItem vMenuItem;
			
			// Row 0's icon is picked once, when the list is built; later login changes only swap
			// its title in getView.
			if (hasLogin()) { vMenuItem = new VMenuItem(strMenuItems[0], R.drawable.menu_login); }
			else { vMenuItem = new VMenuItem(strMenuItems[0], R.drawable.menu_logout); }
			mLMenuItems.add(vMenuItem);
			
			// Icons are read at the same index as their titles, so entry 0 of menuitem_icons is
			// skipped; a missing entry yields resource id 0, which sets no icon.
			for(int i = 1 ; i < strMenuItems.length ; i++) {
				vMenuItem = new VMenuItem(strMenuItems[i], icons.getResourceId(i, 0));
				mLMenuItems.add(vMenuItem);
			}
		}
	}
	
	private class VMenuItem {
		public String title;
		public int iconRes;
		public VMenuItem(String tag, int icRes) {
			title = tag; 
			iconRes = icRes; 
		}
	}
	
	public class VMenuListAdapter extends ArrayAdapter<VMenuItem> {
		
		private List<VMenuItem> mMenuItems;

		public VMenuListAdapter(Context context, int textViewResourceId , List<VMenuItem> objects) {
			super(context, textViewResourceId, objects);
			mMenuItems = objects;
		}

		/* view holder class */
		public class ViewHolder {
			public ImageView mIvIcon;
			public TextView mTvTitle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GKIMLog.lf(null, 1, TAG+"=>getView: "+position);
			
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, null);
				
				vh = new ViewHolder();
				vh.mIvIcon = (ImageView) convertView.findViewById(R.id.menu_row_icon);
				vh.mTvTitle = (TextView) convertView.findViewById(R.id.menu_row_title);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			VMenuItem mi = getItem(position);
			if(vh != null && mi != null) {
				vh.mIvIcon.setBackgroundResource(mi.iconRes);
				String title = mi.title;
				int size = 0;
				
				// Example: with 2 event ids and 1 promotion id, row 1 shows its title followed by
				// " (3)"; a count of zero leaves the title bare.
				switch(position) {
					case 0:
						if (hasLogin()) { title = mStrLogout; }
						break;
					case MENU_POSITION_HAPPENING:
						size = getHappeningCount();
						if (size > 0) { title += " (" + size + ")"; }
						break;
					case MENU_POSITION_COUPON:
						size = mListCoupon.size();
						if (size > 0) { title += " (" + size + ")"; }
						break;
				}
				
				vh.mTvTitle.setText(title);
			}

			return convertView;
		}

		@Override
		public VMenuItem getItem(int position) {
			// Returns null for an empty list; otherwise the position must be in range.
			return (mMenuItems != null && mMenuItems.size() > 0) ? mMenuItems.get(position) : null;
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	private SharedPreferences.OnSharedPreferenceChangeListener getSharePreferenceChangeListener() {
		return new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				GKIMLog.lf(VMenuListFragment.this.getActivity(), 1, TAG+"=>onSharedPreferenceChanged: "+key);
				
				// Only session changes redraw the rows, and that redraw is what makes row 0 switch
				// its title.
				if (PREKEY_SESSION_ID.equals(key)) {
					((VMenuListAdapter)getListAdapter()).notifyDataSetChanged();
				}
			}
		};
	}

	protected boolean hasLogin() {
		boolean result = false;
		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		String sessionid = appPreferences.getString(PREKEY_SESSION_ID, null);
		// Any stored value counts as logged in; only a missing key means logged out.
		if (sessionid != null) {
			result = true;
		}
		return result;
	}
	
	public void notifyPush(String type, String id) {
		GKIMLog.lf(getActivity(), 0, TAG+"=>notifyPush: "+type+" id: "+id);
		
		// Types match ignoring case; an unknown type stores nothing but still redraws. The same id
		// sent twice counts twice. type must not be null, and the list adapter must already be set
		// by onActivityCreated.
		if(type.equalsIgnoreCase("event")) {
			mListEvent.add(id);
		} else if (type.equalsIgnoreCase("promotion")) {
			mListPromo.add(id);
		} else if (type.equalsIgnoreCase("coupon")) {
			mListCoupon.add(id);
		}
		
		((VMenuListAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
	private int getHappeningCount() {
		return mListEvent.size() + mListPromo.size();
	}

	/**
	 * With processAll false the counts stay and the rows are only redrawn; positions other than 1
	 * and 6 do nothing.
	 */
	public void setProcessedNotification(int position, boolean processAll) {
		switch(position) {
			case MENU_POSITION_HAPPENING:
				if(processAll) {
					mListEvent.clear();
					mListPromo.clear();
				}
				mAdapter.notifyDataSetChanged();
				break;
			case MENU_POSITION_COUPON:
				if(processAll) {
					mListCoupon.clear();
				}
				mAdapter.notifyDataSetChanged();
				break;
		}
	}
}
