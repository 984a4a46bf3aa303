/*
 * Shows a full-screen, untitled dialog that previews a workout's figures and image beside a text
 * box, and reports either the typed text or a cancel to a listener. The workout comes from the
 * constructor or, after re-creation, from JSON in the arguments. onCreate restores it, along with
 * the listener taken from the target fragment. onCreateDialog finds the views, onResume fills them
 * through updateLayout, and a button click informs the listener before dismissing.
 */
package com.privolio.android.velocity.facebook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

public class FacebookShareDialog extends DialogFragment implements View.OnClickListener {

	private TextView mTextViewActivity;

	// Process

	private TextView mDate1, mDate2, mDuration1, mDuration2, mDistance1,
			mDistance2, mSpeed1, mSpeed2, mCalories1, mCalories2;

	// Fb
	private Button mButtonCancel, mButtonShare;
	private EditText mEditText;
	private WorkoutActivity mWorkoutActivity;
	private ImageView mImageView;


	private static final String ARG_WORKOUT = "workout";

	/** Used by the system when it re-creates the dialog; the workout comes back from the arguments. */
	public FacebookShareDialog() {
	}

	/**
	 * The constructor is the one place the workout is set. It is also kept as JSON in the arguments,
	 * so a re-created dialog shows it too. When it is null, updateLayout leaves every text field
	 * unbound.
	 */
	@SuppressLint("ValidFragment")
	public FacebookShareDialog(WorkoutActivity workoutActivity) {
		mWorkoutActivity = workoutActivity;
		Bundle args = new Bundle();
		args.putString(ARG_WORKOUT, new Gson().toJson(workoutActivity));
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog built with the no-arg constructor reaches this point with no workout, so the
		// workout is decoded from the stored JSON.
		if (mWorkoutActivity == null && getArguments() != null) {
			mWorkoutActivity = new Gson().fromJson(getArguments().getString(ARG_WORKOUT), WorkoutActivity.class);
		}
		// The listener field does not survive re-creation, so it is taken back from the target
		// fragment. That fragment must implement OnActionListerner, or the cast throws
		// ClassCastException.
		if (getTargetFragment() != null) {
			mOnActionListerner = (OnActionListerner) getTargetFragment();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.layout_custom_share_facebook, null);

		mButtonShare = (Button) view.findViewById(R.id.bt_share_fb);
		mButtonCancel = (Button) view.findViewById(R.id.bt_cancel_fb);
		mEditText = (EditText) view.findViewById(R.id.etext_fb);
		mImageView = (ImageView) view.findViewById(R.id.imageView1);

		// process view
		mDate1 = (TextView) view.findViewById(R.id.textView1);
		mDate2 = (TextView) view.findViewById(R.id.textView2);

		mDuration1 = (TextView) view.findViewById(R.id.textView3);
		mDuration2 = (TextView) view.findViewById(R.id.textView4);

		mDistance1 = (TextView) view.findViewById(R.id.textView5);
		mDistance2 = (TextView) view.findViewById(R.id.textView6);

		mSpeed1 = (TextView) view.findViewById(R.id.textView7);
		mSpeed2 = (TextView) view.findViewById(R.id.textView8);

		mCalories1 = (TextView) view.findViewById(R.id.textView9);
		mCalories2 = (TextView) view.findViewById(R.id.textView10);

		// Text activity
		mTextViewActivity = (TextView) view
				.findViewById(R.id.myworkout_txt_activity);

		mButtonCancel.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);

		// A background with alpha 0 replaces the window's default one, so only the inflated layout
		// is visible.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.argb(0, 255, 255, 255)));
		// The no-title feature has to be requested before setContentView below; requesting it
		// afterwards throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(view);

		// Width and height are set after the content, so the dialog fills the screen instead of
		// wrapping the layout.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);

		return dialog;
	}

	@Override
	public void onResume() {

		super.onResume();

		updateLayout();
	}

	@Override
	public void onClick(View v) {

		// With no listener set, neither button does anything and the dialog stays open; it is
		// dismissed only after the listener has been called.
		if (v.getId() == mButtonCancel.getId()) {

			if (mOnActionListerner != null) {

				mOnActionListerner.onCancelAction();
				dismiss();
			}

		} else if (v.getId() == mButtonShare.getId()) {

			if (mOnActionListerner != null) {

				mOnActionListerner.onShareAction(mEditText.getText().toString());
				dismiss();
			}
		}
	}

	/**
	 * Only the second text view of each pair is filled here. The activity label is formatted by
	 * Utility from the activity name, and the image is loaded from the workout's post URL.
	 */
	private void updateLayout() {

		if (mWorkoutActivity != null) {

			Utility.updateLayoutTextActivity(mTextViewActivity,
					new ActivityType(mWorkoutActivity.getActivityName()),
					getResources(), false);

			mDate2.setText(mWorkoutActivity.getDate());

			// A workout from history has its duration multiplied by 1000 as a long before
			// formatting, so 90 becomes 90000; other workouts are formatted unchanged.
			if (mWorkoutActivity.isIsfromHistory()) {
				mDuration2.setText(""
						+ Utility.formatCounterTime(mWorkoutActivity
								.getDuration() * 1000L));
			} else {
				mDuration2.setText(""
						+ Utility.formatCounterTime(mWorkoutActivity
								.getDuration()));
			}

			// Values are shown as stored with fixed suffixes, so a distance of 5.2 reads "5.2 km".
			mDistance2.setText(mWorkoutActivity.getDistanceValue() + " km");

			mSpeed2.setText(mWorkoutActivity.getAvgPace() + " min/km");

			mCalories2.setText(mWorkoutActivity.getCaloriesValue() + " Cal");

			 UrlImageViewHelper.setUrlDrawable(mImageView,
			 mWorkoutActivity.getWorkoutImagePost());

		}

	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	/**
	 * Set by setActionListerner or restored from the target fragment in onCreate.
	 */
	public OnActionListerner mOnActionListerner;

	/**
	 * A listening fragment is also kept as the target fragment, so a re-created dialog reports to
	 * it again.
	 */
	public void setActionListerner(OnActionListerner onActionListerner) {
		this.mOnActionListerner = onActionListerner;
		if (onActionListerner instanceof Fragment) {
			setTargetFragment((Fragment) onActionListerner, 0);
		}
	}

	/**
	 * Both methods are called on the UI thread from onClick. onShareAction gets the text box
	 * content, which may be empty.
	 */
	public interface OnActionListerner {

		public void onShareAction(String text);

		public void onCancelAction();

	}

}
