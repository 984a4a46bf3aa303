/*
 * Collects a swim distance for a workout handed over by the hosting VMenuStyleActivity, fills in
 * its distance, calories and pace, and submits it to the server before opening the new-statistics
 * page. onCreate takes the WorkoutActivity from the activity's page data, or from saved state
 * after recreation. The submit button runs checkValid, getInfo and saveWorkout in that order.
 * Online, a DataDownloader request is queued and its completion callback parses the reply into the
 * status and id fields, then sets isSaved and switches page. Offline, the page switches at once
 * without server ids. If the reply is handled while no activity is attached, onResume performs the
 * switch later.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.ProfileItem;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.privolio.android.velocity.util.GoogleMapHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

public class NativeSwimFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = NativeSwimFragment.class.getSimpleName();
	
	private WorkoutActivity mWorkoutActivity;
	private Button mButtonSubmit;
	private EditText mEditText;
	private Button mButtonCancel;
	
	private TextView mTextViewSwim;
	
	/**
	 * Becomes true only when the user answers YES in the end dialog, and is read through
	 * isProcessed().
	 */
	private boolean isProcessed;
	
	private final static String PREKEY_SESSION_ID = "prekey_sessionId";
	
	/**
	 * Holds the action passed to creatEndDialog and is reset to the local-fragment constant when
	 * the user answers NO.
	 */
	public int mActionType = VMenuStyleActivity.CONST_ACTION_LOCAL_FRAG;
	
	/**
	 * Created lazily on the first save and reused for later saves.
	 */
	private DataDownloader mTaskDownloader = null;
	
	/**
	 * These four fields start null and are filled only by parseResults from the server reply.
	 */
	private String status = null;
	private String workoutId = null;
	private String workoutImagePost = null;
	private String workoutMessage = null;
	
	/**
	 * Set by parseResults so that onResume can finish the page switch if the reply arrived while
	 * the fragment had no activity.
	 */
	private boolean isSaved;
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		
		mWorkoutActivity = getActivityStatisticTypeData();
		// The swim page's data is popped on first creation and does not outlive the activity, so a
		// recreated fragment takes the workout it saved.
		if(mWorkoutActivity == null && savedInstanceState != null) {
			mWorkoutActivity = new Gson().fromJson(savedInstanceState.getString("workout"), WorkoutActivity.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
		super.onResume();
		
		// Needs mWorkoutActivity to be non-null, either popped from page data or restored from
		// saved state.
		Utility.updateLayoutTextActivity(mTextViewSwim, mWorkoutActivity.getActivityType(), getResources(), false);
		
		if(isSaved) {
			switchToNewActivityStaticsItem();
		}
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as JSON so that onCreate can rebuild the workout when it was no longer available
		// as page data.
		outState.putString("workout", new Gson().toJson(mWorkoutActivity));
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();
		// A save still running would leave its progress dialog on the finished activity.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	private View initViewfragment(LayoutInflater inflater) {
		// The view is inflated without a parent, so full-size layout params are set explicitly on
		// the next line.
		ViewGroup rootview = (ViewGroup) inflater.inflate( R.layout.frag_native_swim, null);
		rootview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		mTextViewSwim = (TextView)rootview.findViewById(R.id.myworkout_txt_activity);
		
		mEditText = (EditText) rootview.findViewById(R.id.editText1);
		mButtonSubmit = (Button) rootview.findViewById(R.id.btn_cycle_submit);
		mButtonCancel = (Button) rootview.findViewById(R.id.btn_cycle_cancle);
		mButtonSubmit.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		
		return rootview;
	}
	
	/*
	 * Get data from previous page
	 */
	private WorkoutActivity getActivityStatisticTypeData( ) {
		Object obj =((VMenuStyleActivity)getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NATIVE_SWIM);
		// Yields null when nothing was stored under the swim request key or the stored object is
		// not a WorkoutActivity.
		return (obj instanceof WorkoutActivity) ? (WorkoutActivity) obj : null;
	}
	
	@Override
	public void onClick(View v) {
		
		// getInfo must run before saveWorkout because the request reads the distance, calories and
		// pace that getInfo writes.
		if(v.getId() == mButtonSubmit.getId()) {
			if(checkValid()) {
				getInfo();
				saveWorkout();
			}
		} else if(v.getId() == mButtonCancel.getId()) {
			getActivity().onBackPressed();
		}
	}
	
	private void getInfo() {
		// checkValid has already required a positive integer, so the fallback of 0 is not reached
		// on this path. For example, "1500" metres gives 1.5 km below.
		int distance = 0;
		try{
			distance = Integer.parseInt(mEditText.getText().toString());
		}catch(Exception e) {}
		
		//convert m /km
		float fDistance = distance / 1000.0f;
		
		float speed = Utility.caculateSpeed(fDistance, mWorkoutActivity.getDuration());
		float weight = 0.0f;
		// Weight stays 0 when no profile is stored or its weight is not a number, and that 0 is
		// passed into the calorie formula.
		String strProfile = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("prekey_profile", "");
		
		ProfileItem profileItem = ProfileItem.getProfile(strProfile);
		if(profileItem != null ) {
			try{
				weight = Float.parseFloat(profileItem.getWeight());
			}catch(Exception e) {}
		}
		
		// The duration is converted to minutes for the calorie helper, while the speed above uses
		// the raw duration.
		int calories = GoogleMapHelper.caculateSwimCalories(fDistance, Utility.toMinute(mWorkoutActivity.getDuration()), weight);
		
		mWorkoutActivity.setDistanceValue(fDistance);
		mWorkoutActivity.setCaloriesValue(calories);
		// The value from caculateSpeed is stored as the average pace and converted by parseToKm_h
		// when it is sent.
		mWorkoutActivity.setAvgPace(speed);
				
	}
	
	private boolean checkValid() {
		boolean result = false;
		
		// Empty input is rejected here. Text such as "abc", "0", "-5" or a value beyond int range
		// fails the parse or the positive check and gets the same toast.
		if(mEditText.getText().toString().length() <= 0) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Please enter a valid distance");
		} else {
			int distance = 0;
			try{
				distance = Integer.parseInt(mEditText.getText().toString());
			}catch(Exception e) {}
			
			if(distance <= 0) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Please enter a valid distance");
			} else {
				result = true;
			}
		}
		return result;
	}
	
	private void saveWorkout() {
		if(mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
		// Stays null when no session id has been stored in preferences.
		String sessionId = null;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        if (sp.contains(PREKEY_SESSION_ID)) {
        	sessionId = sp.getString(PREKEY_SESSION_ID, null);
        }
        
        if(Utility.isNetworkConnection(getActivity())) {
        	// Calories are truncated to int and the date is sent as its string form. The reply is
        	// handled in the DataDownloader callback.
        	mTaskDownloader.addDownload(RequestDataFactory.makeSaveWorkout(sessionId, "swim", ""+mWorkoutActivity.getDate(), (int) mWorkoutActivity.getCaloriesValue(), mWorkoutActivity.getDistanceValue(), 
        			Utility.parseToKm_h(mWorkoutActivity.getAvgPace()),	mWorkoutActivity.getStartTime(), mWorkoutActivity.getEndTimeMinDist(), mWorkoutActivity.getEndTime(), mWorkoutActivity.getPathString()));
        	
        	mProgressDialog = new ProgressDialog(getActivity());
        	mProgressDialog.setMessage(getResources().getString(R.string.processing));
        	mProgressDialog.show();
        } else {
        	// Without a network the workout moves on unsaved, so workoutId and workoutImagePost
        	// are still null when copied onto it.
        	switchToNewActivityStaticsItem();
        }
	}
	
	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
			@Override 
			public void onCompleted(Object key, String result ) {
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);
				// The progress dialog is dismissed before anything else, so it closes even for
				// empty or unrelated replies.
				if(mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// An empty or null reply only shows a debug-mode toast and is still passed on
				// below.
				if (result == null || result.length() == 0 ) {
					UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "Server error now!" );
				}
				int type = ((RequestData) key).type;
				// Only the save-workout reply is parsed; responses to any other request only close
				// the progress dialog.
				if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_SAVE_WORKOUT == type) {
					parseResults(result);
				}
			}
			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}
		});
	}
	
	public boolean isProcessed () {
		return isProcessed;
	}
	

	/**
	 * Records the requested action and asks the user to confirm stopping. The dialog cannot be
	 * cancelled, so only YES or NO closes it.
	 */
	public void creatEndDialog(int actionType) {
		mActionType = actionType;
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		// set dialog message
		String message  = getResources().getString(R.string.stop_working_dialog);
		alertDialogBuilder.setMessage(message).setCancelable(false)
			.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Sets the processed flag before doUserAction, so isProcessed() reports true
					// while the activity acts on mActionType.
					isProcessed = true;
					((VMenuStyleActivity) getActivity()).doUserAction();
				}
			}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
					mActionType = VMenuStyleActivity.CONST_ACTION_LOCAL_FRAG;
					dialog.cancel();
				}
			});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}
	
	/*
	 * Switch to the new activity statistic page.
	 */
	private void switchToNewActivityStaticsItem() {
		// Runs only while hosted by VMenuStyleActivity. It copies the server ids onto the workout,
		// hands the workout to the statistics page, and removes this page before showing that one.
		Activity previsous = getActivity();
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG + "=>switchToLeaderboardItem (24): ");
			mWorkoutActivity.setWorkoutId(workoutId);
			mWorkoutActivity.setWorkoutImagePost(workoutImagePost);
			
			
			VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC, mWorkoutActivity);
			menuAct.removeCurrentPage(this);
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC);
		}	
	}
	
	private boolean isSucsess() {
		// Accepts "SUCCESS" or "OK" in any letter case. A missing status counts as failure.
		if(status != null && ( "SUCCESS".equalsIgnoreCase(status) || "OK".equalsIgnoreCase(status) )) {
			return true;
		}
		return false;
	}
	
	private void parseResults(String result) {
		GKIMLog.lf(null, 0, TAG + "=>parseResults: " + result);
		
		String msg = null;
		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(result);
			// A reply that parses but is not a JSON object leaves all fields as they were.
			if (jea != null && jea.isJsonObject()) {
				//only get one item
				JsonObject jo = jea.getAsJsonObject();
				
				if(jo.has("status")) {
					status = jo.getAsJsonPrimitive("status").getAsString();
				}
				if(jo.has("message")) {
					msg = jo.getAsJsonPrimitive("message").getAsString();
				}
				// When both keys are present, errorMessage replaces message.
				if(jo.has("errorMessage")) {
					msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
				}
				
				if(jo.has("workoutId")) {
					workoutId = jo.getAsJsonPrimitive("workoutId").getAsString();
				}
				
				if(jo.has("workoutImagePost")) {
					workoutImagePost = jo.getAsJsonPrimitive("workoutImagePost").getAsString();
				}
				
				if(jo.has("workoutMessage")) {
					workoutMessage = jo.getAsJsonPrimitive("workoutMessage").getAsString();
				}
			}
		} catch (Exception e) {
			// Clearing msg means only the generic server-error toast is shown for a malformed
			// reply.
			msg = null;
			GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());
			if(getActivity() != null && getResources() != null) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
			}
		}
		
		// Success messages appear only in debug mode, while failure messages are always shown to
		// the user. With no message, nothing is shown.
		if(msg != null) {
			if(isSucsess()) {
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, msg + ". Save workout sucessful");
			}else {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			}
			
		}
		
		// Set on every path through this method, whether or not the status was a success, so the
		// page always advances either here or in onResume.
		isSaved = true;
		
		if(getActivity() != null) {
			switchToNewActivityStaticsItem();
		}
	}
}
