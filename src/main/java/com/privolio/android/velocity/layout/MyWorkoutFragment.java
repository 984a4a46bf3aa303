/*
 * Shows a workout summary screen that fills its text views from the newest two workouts the server
 * returns for the stored session. On each resume it either shows a login dialog or, once logged
 * in, starts a single workouts request. The downloader callback parses the JSON reply into
 * WorkoutActivity items, stores them in results and redraws the views. Tapping run, cycle or swim
 * first checks that the saved profile has a positive weight and height, then asks the host
 * VMenuStyleActivity to switch pages. The fields results, status, page and itemsPerPage are shared
 * between the parse step, the request and the redraw.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.ProfileItem;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the three activity labels and the history button, which
 * onClick tells apart by view id.
 */
public class MyWorkoutFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = MyWorkoutFragment.class.getSimpleName();

	/**
	 * Key in the default shared preferences for the session id sent with the workouts request;
	 * when the key is absent, sessionId keeps its previous value.
	 */
	private static final String PREKEY_SESSION_ID = "prekey_sessionId";

	private TextView mTextViewCalories;
	private TextView mTextViewTime;
	private TextView mTextViewRun;
	private TextView mTextViewCycle;
	private TextView mTextViewSwim;

	private TextView mTextViewLastActivity1;
	private TextView mTextViewLastActivity2;

	private TextView mTextViewavgCalories;

	private TextView mTextViewDistance;

	private TextView mTextViewavgPace;

	private Button mButton;
	private TextView mYesterdayCalories;

	/**
	 * Created on the first downloadData call and reused by later ones.
	 */
	private DataDownloader mTaskDownloader = null;
	private boolean isDownloadeding;
	/**
	 * Null until the first downloadData call, which replaces it with a new empty list;
	 * updateLayout checks for null before reading it.
	 */
	private ArrayList<WorkoutActivity> results = null;
	/**
	 * Taken from the last parsed response and read by isSucsess.
	 */
	private String status = null;

	private String sessionId = null;

	// variable request
	private int page = 1;
	/**
	 * Sent with page in each workouts request; parseActivityItems overwrites both from the
	 * response, so a later request uses the server's values.
	 */
	private int itemsPerPage = 2;
	private ProgressDialog mProgressDialog;
	/**
	 * Set in onDestroy so a reply that arrives later skips updateLayout.
	 */
	private boolean isDestroyed;

	/**
	 * Built on the first showDialogLogin call and shown again from onResume when not logged in.
	 */
	private VGUIRequestLoginDialog 	requestLoginDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");

		return initViewfragment(inflater);
	}

	private void showDialogLogin(){
		if(requestLoginDialog == null){
			requestLoginDialog = new VGUIRequestLoginDialog(getActivity());
			requestLoginDialog.setMessage(getResources().getString(R.string.dlg_requestlogin_content_my_workout));
		}
		
		requestLoginDialog.show(
				getActivity().getSupportFragmentManager(), "requestlogin-Challenge-board");
	}
	/**
	 * Enqueues one workouts request and shows a progress dialog that onCompleted dismisses; with
	 * no network it does neither and leaves results empty.
	 */
	private void downloadData(){
		results = new ArrayList<WorkoutActivity>();
		results.clear();
		if(mTaskDownloader== null)
			mTaskDownloader = getDataDownloader();

		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		if (sp.contains(PREKEY_SESSION_ID)) {
			sessionId = sp.getString(PREKEY_SESSION_ID, null);
		}
		
		// Set only when there is a network, so onResume() starts at most one download per fragment
		// instance, and a resume without network tries again at the next resume.
		isDownloadeding = Utility.isNetworkConnection(getActivity());
		if (isDownloadeding) {
			mTaskDownloader
					.addDownload(RequestDataFactory.makeGetWorkouts(
							sessionId, page, itemsPerPage));
			
			isDownloadeding = true;
			// show progress bar
			mProgressDialog = new ProgressDialog(
					getActivity());
			mProgressDialog
					.setMessage(getResources().getString(
							R.string.processing));
			mProgressDialog.show();

		}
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
		Dialog dial				=null;
		if(requestLoginDialog !=null)
			dial			= requestLoginDialog.getDialog();
		// The login dialog is shown only while it is not already showing; dial is null when the
		// dialog was never built or has no Dialog yet. A logged-in user gets at most one download
		// per fragment instance.
		if ((!hasLogin()) && (dial== null || !dial.isShowing())) {
			showDialogLogin();
		} else {
			if((hasLogin()) && !isDownloadeding)
				downloadData();
		}
		// Runs on every resume; before the first reply results is null or empty, so the views keep
		// their layout text.
		updateLayout();
	}
	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		super.onStop();
	}

	

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();
		// The flag is read by the download callback; the progress dialog is dismissed here so it
		// does not stay up after the fragment is gone.
		isDestroyed				= true;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	private View initViewfragment(LayoutInflater inflater) {
		// Inflated with no parent, so no layout params come from a container and full-size params
		// are set by hand.
		ViewGroup result	= (ViewGroup) inflater.inflate(R.layout.frag_myworkout, null);
		result.setLayoutParams(new  ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.MATCH_PARENT));

		mTextViewRun = (TextView) result.findViewById(R.id.myworkout_txt_newrun);
		mTextViewCycle = (TextView) result.findViewById(R.id.myworkout_txt_newcycle);
		mTextViewSwim = (TextView)result.findViewById( R.id.myworkout_txt_newswim);
		mTextViewavgCalories = (TextView) result.findViewById(R.id.myworkout_txt_calories_large);
		mTextViewDistance = (TextView) result.findViewById(R.id.myworkout_txt_distance_value);
		mTextViewavgPace = (TextView) result.findViewById(R.id.myworkout_txt_avgpace_value);
		mTextViewavgCalories = (TextView) result.findViewById(R.id.myworkout_txt_avgcalories_value);
		mYesterdayCalories = (TextView) result.findViewById(R.id.myworkout_txt_calories_normal);
		mButton = (Button) result.findViewById(R.id.myworkout_btn_view_history);

		// for 2 item
		mTextViewLastActivity1 = (TextView) result.findViewById(R.id.myworkout_txt_activity);
		mTextViewLastActivity2 = (TextView)result.findViewById( R.id.myworkout_txt_yesterday_activity);
		mTextViewTime = (TextView) result.findViewById(R.id.myworkout_txt_yesterday);
		mTextViewCalories = (TextView) result.findViewById(R.id.myworkout_txt_calories_large);

		// Only these four views get this fragment as listener, matching the four branches in
		// onClick.
		mTextViewRun.setOnClickListener(this);
		mTextViewCycle.setOnClickListener(this);
		mTextViewSwim.setOnClickListener(this);
		mButton.setOnClickListener(this);
		return result;
	}

	/**
	 * Does nothing unless the host is a VMenuStyleActivity; the chosen activity type is stored as
	 * page data before updatePage switches to the new-workout page.
	 */
	private void switchToNewActivityItem(String activity) {
		Activity previsous = getActivity();
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG + "=>switchToLeaderboardItem (23): " + activity);
			VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW, new ActivityType(activity));
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW);
		}
	}

	private void switchToWorkoutHistory() {
		Activity previsous = getActivity();
		if (previsous instanceof VMenuStyleActivity) {
			VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_WORKOUT_HISTORY);
		}
	}

	/**
	 * Casts the host without a check, so a host of any other class throws ClassCastException here,
	 * which onResume would hit first.
	 */
	private boolean hasLogin(){
		final VMenuStyleActivity activity 	= (VMenuStyleActivity)getActivity();
		return activity.hasLogin();
	}
		/**
		 * Reads the saved profile string, with "" when the key is missing, and requires weight and
		 * height to parse as floats above zero. For weight "70" and height "abc", weight becomes
		 * 70, height parsing throws, height stays 0 and the result is false.
		 */
		private boolean checkValidProfile(){		
			float weight = 0f;
			float height = 0f;
			
			final SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());
			
			String strProfile = sp.getString("prekey_profile", "");
			ProfileItem profileItem = ProfileItem.getProfile(strProfile);

			if(profileItem!=null){
				try{
					weight = Float.parseFloat(profileItem.getWeight());
					height = Float.parseFloat(profileItem.getHeight());
				}catch(Exception ex){		
				}
			}
	
			if(weight<=0 || height<=0){
				return false;
			}
			return true;
		}
		
		
		/**
		 * Passes true as the next-page data for the profile form before switching to it.
		 */
		private void switchToProfilePage() {
			
			Activity previsous = getActivity();
			if (previsous instanceof VMenuStyleActivity) {
				VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
				menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_MYPROFILE_FORM,true);
				menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_MYPROFILE_FORM);
			}
		}

		/**
		 * The dialog cannot be dismissed with back or an outside tap; YES opens the profile form
		 * and NO only closes the dialog.
		 */
		public void createRequestUpdateProfileDialog() {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());
			// set dialog message
			String message = getResources().getString(
					R.string.request_update_dialog);
			alertDialogBuilder.setMessage(message).setCancelable(false)
			// positive button
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							
							switchToProfilePage();
						}

						// negative buttons
					}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// Requested before show(), since window features must be set before the dialog's
			// content is created.
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
		}
		@Override
		public void onClick(View v) {
			if (v.getId() == mTextViewRun.getId()) {
				
				if(!checkValidProfile()){
					createRequestUpdateProfileDialog();
				}else{
				switchToNewActivityItem("run");
				}
			} else if (v.getId() == mTextViewCycle.getId()) {
				if(!checkValidProfile()){
					createRequestUpdateProfileDialog();
				}else{
				switchToNewActivityItem("cycle");
				}
			} else if (v.getId() == mTextViewSwim.getId()) {
				if(!checkValidProfile()){
					createRequestUpdateProfileDialog();
				}else{			
				switchToNewActivityItem("swim");	
				}
			} else if (v.getId() == mButton.getId()) 
			{
					switchToWorkoutHistory();
			} 
		}

		/*-----------------------------------DATA FOR VIEW-------------------------------*/
		private DataDownloader getDataDownloader() {
			// The listener reaches the fragment's fields, so replies go straight into results,
			// page, itemsPerPage and status.
			return new DataDownloader(getActivity(),
					new DataDownloader.OnDownloadCompletedListener() {
						@Override
						public String doInBackgroundDebug(Object... params) {
							return null;
						}

						@Override
						public void onCompleted(Object key, String result) {
							GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);
							// Dismissed before the empty-reply check, so a failed request also
							// clears the progress dialog.
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							// An empty or null reply leaves results untouched; the server-error
							// toast appears only in debug mode.
							if (result == null || result.length() == 0) {
							
								UIUtils.showToastOnDebugMode(getActivity(),
										Gravity.CENTER_VERTICAL,
										"Server error  now!");
								
								return;
							}
							// The key is the RequestData given to addDownload, and its type picks
							// the handler; other request types are ignored.
							RequestData rq 						= (RequestData) key;
							int type 							= rq.type;
							switch (type) {
							// workouts request
							case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GET_WORKOUT: {
								// add to member in class
								results.clear();
								// results is cleared first, so a reply with no usable workouts
								// leaves it empty and updateLayout changes no views.
								ArrayList<WorkoutActivity> parseItems 	= parseActivityItems(result);
								if (parseItems != null)
									results.addAll(parseItems);
								if(!isDestroyed)
									updateLayout();
							  }
							  break;			
							}// end switch

						}
					});

		}

		private void updateLayout() {
			// The first workout fills the main slot and the second fills the yesterday slot; with
			// one workout only the first block runs and the second slot keeps its old text.
			// Durations are multiplied by a long 1000 before formatting, so the product is
			// computed in long.
			if (results != null && results.size() > 0) {
				final WorkoutActivity lastActivity0 = results.get(0);
				Utility.updateLayoutTextActivity(mTextViewLastActivity1,
						new ActivityType(lastActivity0.getActivityName()), getResources(),false);
			
				mTextViewCalories.setText(""+ Utility.formatCounterTime(lastActivity0.getDuration()*1000l) );
				mTextViewDistance.setText(lastActivity0.getDistanceValue()+" km");
				mTextViewavgPace.setText(lastActivity0.getAvgPace()+" min/km");
				// The (int) cast drops any fractional part, so 123.9 calories would show as 123.
				mTextViewavgCalories.setText(""+(int)lastActivity0.getCaloriesValue());
			}
			if (results != null && results.size() > 1) {
				final WorkoutActivity lastActivity1 = results.get(1);
				Utility.updateLayoutTextActivity(mTextViewLastActivity2,
						new ActivityType(lastActivity1.getActivityName()), getResources(),false);
		        
				mYesterdayCalories.setText(""+Utility.formatCounterTime(lastActivity1.getDuration() * 1000l));
				mTextViewTime.setText(lastActivity1.getDate());
				
			}
		}
	/**
	 * Returns null when the reply is not a JSON object, has no workouts array, has an empty one,
	 * or parsing throws. Along the way it updates status, page and itemsPerPage from the reply.
	 * Each parsed workout has toArrayLocations called before it is added.
	 */
	protected ArrayList<WorkoutActivity> parseActivityItems(String jsonResult) {
			GKIMLog.lf(null, 0, TAG + "=>parseActivityItems");
			String msg = null;
			ArrayList<WorkoutActivity> parsedItems = null;
			try {
				JsonParser jp = new JsonParser();
				JsonElement jea = jp.parse(jsonResult);
				if (jea != null && jea.isJsonObject()) {
					final JsonObject jo = jea.getAsJsonObject();
					if (jo.has("status")) {
						status = jo.getAsJsonPrimitive("status")
								.getAsString();
					}
					if (jo.has("message")) {
						msg = jo.getAsJsonPrimitive("message").getAsString();
					}

					// When a reply has both fields, errorMessage replaces message because it is
					// read second.
					if (jo.has("errorMessage")) {
						msg = jo.getAsJsonPrimitive("errorMessage")
								.getAsString();
					}
					if (jo.has("page")) {
						page = jo.getAsJsonPrimitive("page").getAsInt();
					}
					if (jo.has("itemsPerPage")) {
						itemsPerPage = jo.getAsJsonPrimitive("itemsPerPage")
								.getAsInt();
					}

					if (jo.has("workouts")) {
						JsonArray ja = jo.getAsJsonArray("workouts");
						if (ja != null) {
							Gson gson = new Gson();
							int size = ja.size();
							if (size > 0) {
								ArrayList<WorkoutActivity> ai = new ArrayList<WorkoutActivity>();
								for (JsonElement je : ja) {
									WorkoutActivity wa = gson.fromJson(je,WorkoutActivity.class);
									if (wa != null) {
										wa.toArrayLocations();
										ai.add(wa);
									}
								}
								if (ai.size() > 0) {
									parsedItems = ai;
									GKIMLog.lf(
											null,
											0,
											TAG + "=>parsed succeed: "
													+ parsedItems.size() + " from: "
													+ ja.size());
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any exception, such as malformed JSON or a field that is not a primitive, is
				// only logged; workouts parsed before it are dropped because parsedItems is set
				// only after the loop.
				GKIMLog.lf(null, 0, TAG
						+ "=>parseEventItems exception: " + ex.getMessage());
			}

			// A message is always shown as a toast when the status is not a success, but only in
			// debug mode when it is.
			if (msg != null) {
				if (isSucsess())
					UIUtils.showToastOnDebugMode(getActivity(),
							Gravity.CENTER_VERTICAL, msg + ", get workouts sucessful");
				else
					UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			}
			return parsedItems;
		}

		/**
		 * Case-insensitive match on "SUCCESS" or "OK"; a null status gives false because
		 * equalsIgnoreCase returns false for null.
		 */
		private boolean isSucsess() {
			return (("SUCCESS".equalsIgnoreCase(status) || "OK"
					.equalsIgnoreCase(status)));
		}
}
