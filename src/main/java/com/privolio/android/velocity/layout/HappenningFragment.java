/*
 * Shows the view inflated from R.layout.registration_layout and otherwise only logs each lifecycle
 * callback with its instance tag.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privolio.android.utils.GKIMLog;
import com.dorteto.velocity.R;

public class HappenningFragment extends Fragment {
	private static final String TAG = HappenningFragment.class.getSimpleName();
	/**
	 * Each instance keeps its own tag. onAttach and onCreate log before the assignment, so they
	 * print "null".
	 */
	private String mTAG;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// The tag is the class name followed by the hash code, for example
		// "HappenningFragment1234", so log lines from different instances can be told apart.
		mTAG = TAG + hashCode();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onCreateView");
		return initViewfragment(inflater);
	}
	
	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onStart() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onStart");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onResume");
		super.onResume();
	}
	
	@Override
	public void onStop() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onDestroy");
		super.onDestroy();
	}
	
	private View initViewfragment(LayoutInflater inflater) {
		// The inflate call is given no parent, so the layout's root params are not applied from
		// the container.
		return inflater.inflate(R.layout.registration_layout, null);
	}
}
