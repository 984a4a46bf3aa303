/*
 * Shows terms-and-conditions HTML in a dialog with no title, holding agree and disagree radio
 * buttons, a confirm button, a close text and the mTextViewRed view. Tapping close reports (false,
 * false) to the listener when one is set, then dismisses. Confirming with agree checked reports
 * (true, true) and dismisses; otherwise it makes mTextViewRed visible and the dialog stays open.
 * The listener is kept in a field and, when it is a fragment, also as the target fragment so it
 * can be restored in onCreate.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privolio.android.utils.GKIMLog;
import com.dorteto.velocity.R;

public class VGUITermConditionDialog extends DialogFragment implements View.OnClickListener {
	private static final String TAG = VGUITermConditionDialog.class.getSimpleName();
	private Activity mActivity;
	private String mTAG = TAG ;
	private String mMessage;
	private TextView mTextViewClose, mTextViewRed, mTextViewTnc;
	private RadioButton mRadioButtonAgree, mRadioButtonNoAgree;
	private Button mButton;
	private OnConfirmActionListener mOnConfirmActionListener;
	/**
	 * isConfirm is false for a close tap; isAgree is true only together with a confirmed agree.
	 */
	public interface OnConfirmActionListener {
		
		public void receivedConfirmValue(boolean isConfirm, boolean isAgree);
	}
	
	public VGUITermConditionDialog(Activity activity) {
		mActivity = activity;
	}

	public VGUITermConditionDialog() {
		mTAG = TAG + "(" + this.hashCode() + ")";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Needs setMessage to have run first; without it getArguments() returns null.
	    mMessage = getArguments().getString("message");
	    // Rebuilds the listener from the target fragment, so after recreation only a listener that
	    // is a Fragment is found again; any other listener lives only in the field.
	    if (getTargetFragment() != null) {
	    	mOnConfirmActionListener = (OnConfirmActionListener) getTargetFragment();
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.term_condition, null);
		mTextViewClose = (TextView) result.findViewById(R.id.textView1);
		mTextViewRed = (TextView)result.findViewById(R.id.textView2);
		mTextViewTnc = (TextView)result.findViewById(R.id.txt_tnc);
		// Html.fromHtml turns the message markup into styled text before it is shown.
		mTextViewTnc.setText(Html.fromHtml(mMessage));
		mButton = (Button)result.findViewById(R.id.button1);
		mRadioButtonAgree = (RadioButton)result.findViewById(R.id.radioButton1);
		mRadioButtonNoAgree = (RadioButton)result.findViewById(R.id.radioButton2);
		mButton.setOnClickListener(this);
		mTextViewClose.setOnClickListener(this);
		// The window feature has to be requested before the dialog's content is set, and
		// DialogFragment sets that content only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return result;
	}
	
	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
		super.onStart();
	}
	
	@Override
    public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		super.onStop();
	}
	
	@Override
    public void dismiss() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>dismiss");
		super.dismiss();
	}

	/**
	 * The message is also kept in the arguments, so a dialog the system recreates shows it again.
	 */
	public void setMessage(String message) {
		mMessage = message;
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		setArguments(bundle);
	}
	@Override
	public void onClick(View v) {
		// Views are told apart by id, matched against the two that were given this listener.
		if (v.getId() == mTextViewClose.getId()) {
			if(mOnConfirmActionListener != null) {
			  mOnConfirmActionListener.receivedConfirmValue(false,false);
			}
			this.dismiss();
		} else if(v.getId() == mButton.getId()) {
			boolean isAgree = mRadioButtonAgree.isChecked();
			if(!isAgree) {//show red color
				mTextViewRed.setVisibility(View.VISIBLE);
			} else {
				mOnConfirmActionListener.receivedConfirmValue(true, isAgree);
				this.dismiss();
			}
		}
	}
	
	/**
	 * A listening fragment is also kept as the target fragment, so a dialog the system recreates
	 * reports to it again.
	 */
	public void setOnConfirmActionListener(OnConfirmActionListener onConfirmActionListener) {
		mOnConfirmActionListener = onConfirmActionListener;
		if (onConfirmActionListener instanceof Fragment) {
			setTargetFragment((Fragment) onConfirmActionListener, 0);
		}
	}

	

}
