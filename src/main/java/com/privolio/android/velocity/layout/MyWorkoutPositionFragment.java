/*
 * Shows the signed-in user's challenge board positions for run, cycle and swim, and the current
 * challenge's minimum distances, both fetched from a server. onCreate queues a workout
 * configuration download. onResume either asks the user to log in or queues a positions download
 * that carries the stored session id. Both requests share one DataDownloader, whose completion
 * listener routes each result by request type to parseResults or parseConfigurationResults. Those
 * methods store the parsed models in fields and write them into the text views. Results can arrive
 * before or after the view exists, so the update methods check for views and initViewfragment
 * applies a configuration that came early.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.DataDownloader.OnDownloadCompletedListener;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.ChallengeBoard;
import com.privolio.android.velocity.models.ChallengeBoard.ChalengeBoardPos;
import com.privolio.android.velocity.models.WorkoutConfigurations;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.util.ArrayList;

public class MyWorkoutPositionFragment extends Fragment implements OnClickListener
{
	
	// variable
	private static final String TAG = MyWorkoutPositionFragment.class.getSimpleName();
	/**
	 * Key in the default shared preferences holding the session id; when the key is absent, the
	 * positions request is built with a null session id.
	 */
	private static final String PREKEY_SESSION_ID = "prekey_sessionId";
	private TextView mTextViewSwim;
    private TextView mTextViewRun;
    private TextView mTextViewCycle;
    /**
     * Created on first need and kept, so onResume can ask whether its dialog is already on screen
     * before showing it again.
     */
    private VGUIRequestLoginDialog requestLoginDialog = null;
    private Button mButtonSwim;
    private Button mButtonTandC;
    // download Task. 
    private boolean isDownloaded;
    /**
     * Shared by both downloads and created by whichever of downloadWorkoutConfiguration or
     * downloadData runs first, so one completion listener handles both request types.
     */
    private DataDownloader mTaskDownloader = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Last "status" string read from either response; both parsers write it and isSucsess reads
     * it, so a later configuration response can overwrite a positions status.
     */
    private String status = null;
    private TextView mTxtChallengeInfo;
    private ArrayList<ChallengeBoard> challengeBoards;
    /**
     * Positions per sport; replaced only when a non-empty positions array arrives, so an empty
     * array keeps the previous values on screen.
     */
    private ArrayList<ChalengeBoardPos> mChalengeBoardPos;
    private boolean isHasVelocityChallenge;
    /**
     * Set by parseConfigurationResults; until then the terms button does nothing and the challenge
     * text keeps its placeholder numbers.
     */
    private WorkoutConfigurations mWorkoutConfigurations;
    private TermConditionDialog mTermConditionDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The configuration request is queued here, not in onResume, so it runs once per fragment
    	// creation and may finish before onCreateView inflates the view.
    	GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");    	
    	super.onCreate(savedInstanceState);
    	//
    	// automatic load data downloads.
    	//
    	downloadWorkoutConfiguration();
    }
    
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
    	return initViewfragment(inflater);
    }
    
    /**
     * the method is called when the fragment be initialized.
     */
    public void onStart(){
    	GKIMLog.lf(getActivity(), 1, TAG + "=>onStart"); 
    	super.onStart();
    }
    
    /**
     * the method is called when the fragment be resume.
     */
    public void onResume(){
    	GKIMLog.lf(getActivity(), 1, TAG + "=>onResume"); 
    	super.onResume();    
    	// The dialog stays null until the login dialog fragment has one, so a login dialog that
    	// was never created or is not shown counts as not visible.
    	Dialog dialog = null;
    	if(requestLoginDialog!= null){
    		dialog = requestLoginDialog.getDialog();
    	}
    	
    	// Logged out with the login dialog already visible matches neither branch, so no second
    	// dialog is shown; logged in with positions not yet requested queues the download.
    	if(!hasLogin() && !(dialog != null && dialog.isShowing())){
	    	showDialogLogin();
    	}else if(hasLogin() && !isDownloaded){
    		downloadData();
    	}
    	// Writes stored positions into the views on every resume, so views that were inflated
    	// again show the last result instead of the layout defaults.
    	updateLayoutOnResult();
    }
   
    /**
     * the method is called when the fragment be stoped.
     */
    public void onStop(){
    	GKIMLog.lf(getActivity(), 1, TAG + "=>onStop"); 
    	super.onStop();
    }
    
    /**
     * the method is called when the fragment be destroyed.
     */
    public void onDestroy(){
    	GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy"); 
    	super.onDestroy();
    }
    
    /**
     * Request the user login.
     */
    private void showDialogLogin(){
    	//
		// If dialog is empty then request create request login dialog.
		//
		if(requestLoginDialog == null){
			// The message is set only when the dialog is created; later calls reuse the same
			// instance.
			requestLoginDialog = new VGUIRequestLoginDialog(getActivity());
			requestLoginDialog.setMessage(getResources().getString(R.string.dlg_requestlogin_content_challenge_board));					
		}
		requestLoginDialog.show(getActivity().getSupportFragmentManager(), "requestlogin-Challenge-board");
		
    }
    
    
    /**
     * Download challenge data challenge board from server.
     */
    private void downloadData(){
    	if(mTaskDownloader == null){
    		mTaskDownloader = getDataDownloader();
    	}
    	// The session id is read on each call, so a login completed since the last resume is
    	// picked up.
    	SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    	String sessionId = null;
    	//
    	// Load sessionID from user's setting.
    	//
    	if(preferences.contains(PREKEY_SESSION_ID)){
    		sessionId = preferences.getString(PREKEY_SESSION_ID, null);	
    	}
    	// Set only when there is a network, so later resumes do not request positions again for
    	// this fragment instance, and a resume without network tries again at the next resume.
    	isDownloaded = Utility.isNetworkConnection(getActivity());
    	if(isDownloaded){
    		// The completion listener recognises this request by its type, both to dismiss the
    		// progress dialog and to choose parseResults.
    		mTaskDownloader.addDownload(RequestDataFactory.makeGetChallengeBoardPositions(sessionId));
    		//
    		// Define progress dialog means search data from server.
    		//
    		if(mProgressDialog == null){
    			mProgressDialog = new ProgressDialog(getActivity());
    			mProgressDialog.setMessage(getResources().getString(R.string.processing));
    		}
    		// The isShowing check keeps repeated resumes from calling show on a dialog already
    		// displayed.
    		if( mProgressDialog != null && !mProgressDialog.isShowing()){
    			mProgressDialog.show();
    		}
    	}
    }
    
    /**
     * View initialize call when the fragment creates its view.
     * @return View local view
     */
	private View initViewfragment(LayoutInflater inflater){
		
		
		//
		// Initialize Buttons.
		//
		View contentView = inflater.inflate(R.layout.frag_myworkout_position, null );
		// The layout is inflated without a parent, so layout params are set here to fill the
		// container.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		mTextViewSwim = (TextView)contentView.findViewById(R.id.myworkout_txt_swim_calories);
		mTextViewRun   = (TextView)contentView.findViewById(R.id.myworkout_txt_newrun);
		mTextViewCycle = (TextView)contentView.findViewById(R.id.myworkout_txt_cycle_calories);
		mTxtChallengeInfo = (TextView)contentView.findViewById(R.id.challenge_info);
		// Placeholder values shown until the configuration arrives and
		// updateLayoutOnConfigurationResult replaces them, at once if it arrived before this view.
		String textContentChallengeInfo = String.format(getResources().getString(R.string.challenge_info), 5,20,200);
		mTxtChallengeInfo.setText(textContentChallengeInfo);
		if(mWorkoutConfigurations != null){
			updateLayoutOnConfigurationResult();
		}
		mButtonSwim = (Button)contentView.findViewById(R.id.workout_btn_swim_lead);
		mButtonTandC =(Button)contentView.findViewById(R.id.workout_btn_event);
		// All five views share this fragment as listener; onClick acts only on the two buttons, so
		// taps on the three text views match neither branch.
		mTextViewRun.setOnClickListener(this);
		mTextViewCycle.setOnClickListener(this);
		mTextViewSwim.setOnClickListener(this);
		mButtonSwim.setOnClickListener(this);
		mButtonTandC.setOnClickListener(this);
		return contentView;
	}
	
	/**
	 * Asks the host to switch to the leaderboard page; with a host of any other type nothing
	 * happens.
	 */
	private void switchToLeaderboardItem(){
		Activity activity = getActivity();
		if(activity instanceof VMenuStyleActivity){
			((VMenuStyleActivity)activity).updatePage(VMenuStyleActivity.CONST_REQUEST_MY_WORKOUT_LEADERBOARD);
		}
	}
	
	/**
	 * Return the value which identified if the user are logging or not logged.
	 * @return true only the user logged.
	 */
	private boolean hasLogin(){
		// The cast requires the host to be a VMenuStyleActivity; any other host throws
		// ClassCastException here, which onResume reaches on every resume.
		return ((VMenuStyleActivity)getActivity()).hasLogin();
	}


	@Override
	public void onClick(View v) {
		// Views are matched by id, so the id of the clicked view decides the branch.
		if(v.getId() == mButtonSwim.getId()){
			switchToLeaderboardItem();
		}else if(v.getId() == mButtonTandC.getId() && 
				 mWorkoutConfigurations != null){
			// The terms dialog reads its text from the configuration, hence the null check on
			// mWorkoutConfigurations above.
			createTandCDialog();
		}
		
	}

	private void downloadWorkoutConfiguration() {
		if(mTaskDownloader == null){
    		mTaskDownloader = getDataDownloader();
    	}
		// Without network the configuration request is not queued, and since only onCreate calls
		// this method, the challenge text keeps its placeholders for this fragment instance.
		if(Utility.isNetworkConnection(getActivity())){
			mTaskDownloader.addDownload(RequestDataFactory.getWorkoutConfiguration());
		}	
	}

	private DataDownloader getDataDownloader() {
		// The key given to onCompleted is the RequestData passed to addDownload, cast here to read
		// its type.
		return  new DataDownloader(getActivity(), new OnDownloadCompletedListener() {
			
			@Override
			public void onCompleted(Object key, String result) {
				// Log results.
				//
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: "+ result);
				//
				// Dismiss progress dialog, which only the positions request shows.
				//
				if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GET_CHALLENGE_BOARD == ((RequestData)key).type && mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				// Parse results
				if(result == null || result.length() == 0){
					// An empty or null result changes no field; isDownloaded stays true, so later
					// resumes do not request positions again.
					UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "Server error now");
					return; 
				}
				int requestType = ((RequestData)key).type;
				//Show information.
				//
				if( RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GET_CHALLENGE_BOARD == requestType){
					parseResults(result);
				}else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GET_WORKOUT_CONFIGURATION == requestType){
					parseConfigurationResults(result);
				}
				
			}
			
			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}
		});
	}

	 /**
     * Return true only the status identified success or Ok.
     * @return true if success or ok otherwise.
     */
    private boolean isSucsess(){
		// Case-insensitive, so "ok" and "Success" both pass; a null status, or one never received,
		// gives false.
		return status != null && (status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("OK")); 
	}
    
    
    private void createTandCDialog() {
		// Built once with the terms present at the first tap; a configuration that arrives later
		// does not change an existing dialog's text.
		if(mTermConditionDialog == null){
			mTermConditionDialog = new TermConditionDialog();
			// The terms go in the arguments, so a dialog the system recreates still shows them.
			Bundle arguments = new Bundle();
			arguments.putString("tnc", mWorkoutConfigurations.getChallenge_tnc());
			mTermConditionDialog.setArguments(arguments);
		}
		if(mTermConditionDialog != null){
			mTermConditionDialog.show(getActivity().getSupportFragmentManager(), "request_show_term");
		}
	}


	/**
     * Synchonise result download from server.
     */
	@SuppressWarnings("unused")
	private void updateLayoutOnResult(){
		// Names match case-insensitively and unknown names are skipped; if two entries share a
		// sport, the later one wins.
		if(mChalengeBoardPos != null && mChalengeBoardPos.size() >0){
    		for (ChalengeBoardPos boardPos : mChalengeBoardPos) {
    			if(boardPos.getName().equalsIgnoreCase("run")){
    				mTextViewRun.setText(""+boardPos.getPosition());
    			}else if(boardPos.getName().equalsIgnoreCase("cycle")){
    				mTextViewCycle.setText(""+boardPos.getPosition());
    			}else if(boardPos.getName().equalsIgnoreCase("swim")){
    				mTextViewSwim.setText(""+boardPos.getPosition());
    			}
			}
    	}
	}
	
	/**
     * Synchonise result configuration value the download from server.
     */
	@SuppressWarnings("unused")
	private void updateLayoutOnConfigurationResult(){
		// The configuration download starts in onCreate, so its result can arrive before the view
		// is inflated; initViewfragment then applies it.
		if(mTxtChallengeInfo != null){
			// Casts truncate toward zero: runMinDist 5.9 shows 5, and the swim value is scaled by
			// 1000 first, so 0.2 shows 200.
			String textContentChallengeInfo = String.format(getResources().getString(R.string.challenge_info),
														   (int)mWorkoutConfigurations.getRunMinDist(),
														   (int)mWorkoutConfigurations.getCycleMinDist(),
														   (int)(mWorkoutConfigurations.getSwimMinDist()*1000.0F));
			mTxtChallengeInfo.setText(textContentChallengeInfo);
		}
	}
	
	
    /**
     * Parse result from server's response.
     * @param result
     */
	@SuppressWarnings("unused")
	private void parseConfigurationResults(String result){
		GKIMLog.lf(null, 0, TAG + "=>parseConfigurationResults: "+result);
		try {
			JsonParser jsonParser = new JsonParser();
			// Malformed JSON throws here and is handled by the catch below, which shows the
			// generic server error.
			JsonElement jsonElement = jsonParser.parse(result);	
			
			if(jsonElement != null && jsonElement.isJsonObject()){
				JsonObject jsonObjectResults = jsonElement.getAsJsonObject();
				Gson gson = new Gson();
				
				// Gson maps the top-level object onto WorkoutConfigurations; status is read
				// separately below from the same object.
				mWorkoutConfigurations = gson.fromJson(jsonElement, WorkoutConfigurations.class);
				if(mWorkoutConfigurations != null){
					// The configuration is saved before the view update, so it persists even when
					// mTxtChallengeInfo is not yet inflated.
					mWorkoutConfigurations.saveWorkoutConfiguration(getActivity());
					updateLayoutOnConfigurationResult();
				}
				if(jsonObjectResults.has("status")) 
					status = jsonObjectResults.getAsJsonPrimitive("status").getAsString();	
				// Shown for any JSON object response, whatever its status value.
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "get Workout Configuration sucessfull!");
			}
		} catch (Exception e) {
			// Any exception here, including one from Gson mapping, ends in a toast; the
			// getActivity check covers a result that arrives after the fragment has left its
			// activity.
			GKIMLog.lf(null, 0, TAG + "=>parse exception: "+e.getMessage());
			//Show information.
			// Server's message are empty.
			//
			if(getActivity() !=null && getResources() != null)
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
		}	
	}
	
    /**
     * Parse result from server's response.
     * @param result
     */
	@SuppressWarnings("unused")
	private void parseResults(String result){
		GKIMLog.lf(null, 0, TAG + "=>parseResults: "+result);
		String message = null;
		// Exceptions in this block are swallowed; message keeps whatever was read before the
		// failure, and the toast logic below still runs.
		try {
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonElement = jsonParser.parse(result);	
			
			if(jsonElement != null && jsonElement.isJsonObject()){
				JsonObject jsonObjectResults = jsonElement.getAsJsonObject();
				// From getch message.
				//
				if(jsonObjectResults.has("status")) 
					status = jsonObjectResults.getAsJsonPrimitive("status").getAsString();				
				// An errorMessage, when present, replaces message because it is read afterwards.
				if(jsonObjectResults.has("message")) 
					message = jsonObjectResults.getAsJsonPrimitive("message").getAsString();
				// Get erro message.
				//
				if(jsonObjectResults.has("errorMessage")) 
					message = jsonObjectResults.getAsJsonPrimitive("errorMessage").getAsString();
				if(jsonObjectResults.has("challenges")) {
					JsonArray array = jsonObjectResults.getAsJsonArray("challenges");
					if(array != null){
						Gson gson = new Gson();
						// Only a non-empty array clears and refills the list; an empty one leaves
						// earlier boards in place.
						if(array.size() > 0){
							if(challengeBoards == null){
								challengeBoards = new ArrayList<ChallengeBoard>();
							}
							challengeBoards.clear();
							ChallengeBoard challengeBoard; 
							for (JsonElement jsonElement2 : array) {
								challengeBoard =  gson.fromJson(jsonElement2, ChallengeBoard.class);
								// Elements that Gson maps to null, such as JSON nulls, are
								// skipped.
								if(challengeBoard != null){
									challengeBoards.add(challengeBoard);
								}
							}
						}
					}
				}
				if(jsonObjectResults.has("positions")) {
					JsonArray array = jsonObjectResults.getAsJsonArray("positions");
					if(array != null){
						Gson gson = new Gson();
						if(array.size() > 0){
							if(mChalengeBoardPos == null){
								mChalengeBoardPos = new ArrayList<ChalengeBoardPos>();
							}
							mChalengeBoardPos.clear();
							
							ChalengeBoardPos chalengeBoardPos; 
							for (JsonElement jsonElement2 : array) {
								chalengeBoardPos =  gson.fromJson(jsonElement2, ChalengeBoardPos.class);
								if(chalengeBoardPos != null){
									mChalengeBoardPos.add(chalengeBoardPos);
								}
							}
							// Views are refreshed only when a non-empty positions array was
							// parsed.
							updateLayoutOnResult();
						}
					}
				}
			}
		} catch (Exception e) {}
		
		//Show information.
		//
		if(message != null){
			//Get Challenge Board Positions sucessfull.
			//
			if(isSucsess()){
				// A success status with a message gives only a debug toast; any other status shows
				// the server message to the user, and a null message falls through to the generic
				// error text.
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, message +". Get Challenge Board Positions sucessful");
			}else{
				
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, message);
			}
		}else{
			//Server's message are empty.
			//
			if(getActivity() !=null && getResources() != null)
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
		}
		
	}
	
	
	/**
	 * Static, so the system can recreate it; the terms text comes from its arguments.
	 */
	public static class TermConditionDialog extends DialogFragment{

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	    	
	    	super.onCreate(savedInstanceState);
	    }
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View contentView = inflater.inflate(R.layout.lay_tandc, null );
			TextView tandc = (TextView)contentView.findViewById(R.id.velocity_info);
			// The terms are read from the arguments set in createTandCDialog and rendered as HTML
			// markup.
			tandc.setText(Html.fromHtml(getArguments().getString("tnc")));
			Button buton = (Button)contentView.findViewById(R.id.btn_close_tandc);
			buton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes the dialog; createTandCDialog keeps the instance, so the next tap
					// shows it again with the same text.
					dismiss();
				}
			});
			// Called here, before the dialog fragment sets its content, since requestFeature is
			// not accepted once content has been added.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			return contentView;
		}
		
		
		
	}
	

}
