package com.privolio.android.velocity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.privolio.android.velocity.layout.VMenuListFragment;
import com.dorteto.velocity.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the page activity: the behind view holds the side menu, a VMenuListFragment kept in
 * mFrag.
 */
public class VBaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	protected ListFragment mFrag;

	public VBaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		setBehindContentView(R.layout.menu_frame);
		// On re-creation the fragment manager has already restored the menu into menu_frame.
		mFrag = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		if (mFrag == null) {
			mFrag = new VMenuListFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mFrag).commit();
		}
	}

}
