/*
 * Shows an agree or disagree page. The view is built in initViewfragment, which also points both
 * buttons at this fragment's onClick. The other lifecycle overrides only log with the instance
 * tag.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.dorteto.velocity.R;

/**
 * Agree moves the host VMenuStyleActivity to the profile page, and disagree acts as a back press.
 */
public class FilterPageFragment extends Fragment implements OnClickListener {
	private static final String TAG = FilterPageFragment.class.getSimpleName();
	/**
	 * This field is static, so all instances share it. Logs from onAttach and onCreate, written
	 * before the assignment, show "null" or the previous instance's tag.
	 */
	private static String mTAG;
	private Button mAgreeButton;
	private Button mNoAgreeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// The tag is the class name followed by the hash code, for example
		// "FilterPageFragment1234".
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
		ViewGroup result = (ViewGroup) inflater.inflate(
				R.layout.filterpage_layout, null);
		mAgreeButton = (Button) result.findViewById(R.id.fitterpage_btn_agree);
		mNoAgreeButton = (Button) result
				.findViewById(R.id.fitterpage_btn_noagree);
		// The listeners are set when the view is created, so they last as long as the view, unlike
		// fragments that attach them on resume.
		mAgreeButton.setOnClickListener(this);
		mNoAgreeButton.setOnClickListener(this);

		return result;
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by comparing view ids with the ids of the two buttons, and any other
		// id is ignored.
		if (v.getId() == mAgreeButton.getId()) {
			((VMenuStyleActivity) getActivity())
					.updatePage(VMenuStyleActivity.CONST_REQUEST_MYPROFILE_FORM);

		} else if (v.getId() == mNoAgreeButton.getId()) {
			((VMenuStyleActivity) getActivity()).onBackPressed();
		}

	}

}
