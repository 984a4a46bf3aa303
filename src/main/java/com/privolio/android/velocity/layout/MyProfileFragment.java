/*
 * Shows and edits the signed-in user's profile. On resume it either asks the user to log in or
 * queues a profile fetch through a DataDownloader, and it also fills the form at once from the
 * profile JSON cached in default shared preferences. Fetch replies are parsed, cached again and
 * passed to a main-thread Handler that refreshes the form half a second later. The date-of-birth
 * buttons open list dialogs whose picks come back through onItemListClick, routed by the
 * remembered action id. Saving runs every field check, merges the form with name and NRIC from the
 * cached profile, and on an ok reply refetches and may close the screen.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.ProfileItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyProfileFragment extends Fragment implements View.OnClickListener,DateDialogFragment.NoticeDialogListener {
	
	static private final String TAG =  MyProfileFragment.class.getSimpleName();
	
	/**
	 * Static, so every instance shares it; onCreate overwrites it with TAG plus this instance's
	 * hashCode, and the lifecycle log lines use whichever value was set last.
	 */
	static private String mTAG;
	
	
	/**
	 * Created only inside downloadData, so the update button sends nothing until a fetch has been
	 * attempted at least once.
	 */
	private DataDownloader mTaskDownloader = null;
	/**
	 * Built while fields initialise: mHandler is still null then, so getHandler creates the
	 * Handler, bound to the looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = getHandler();

	/**
	 * Created in onCreate, shown before a fetch or save, and dismissed by the download callback or
	 * in onDestroy.
	 */
	private ProgressDialog mProgressDialog;
	
	private Button mChangePassButton;
	private Button mUpdateProfileButton;
	/**
	 * The text of these three buttons is both the visible date part and the value read back by
	 * isDateValid and the save request.
	 */
	private Button mImageViewDay;
	private Button mImageViewMonth;
	private Button mImageViewYear;
	private Spinner mGender;
	/**
	 * Each dialog is created on its first open and reused after that.
	 */
	private DateDialogFragment mPopupMenuDay;
	private DateDialogFragment mPopupMenuMonth;
	private DateDialogFragment mPopupMenuYear;
	
	/**
	 * Holds which date part the open list dialog belongs to; onItemListClick uses it to pick the
	 * button to fill.
	 */
	private int mActionid;
	private static final int ACTION_SELECTED_DAY   = 1;
	private static final int ACTION_SELECTED_MONTH = 2;
	private static final int ACTION_SELECTED_YEAR = 3;
	
	private EditText etEmail;
	private EditText etTel;
	private EditText etAddr;
	private EditText etHeight;
	private EditText etWeight;
	
	/**
	 * Placeholders stay on the buttons until a profile with a three-part date arrives or the user
	 * picks values; "DD/MM/YYYY" fails the strict parse, so saving needs real picks.
	 */
	private String mDay = "DD"; 
	private String mMonth = "MM"; 
	private String mYear = "YYYY";
	
	/**
	 * Holds the status string from the last ok reply; read by isSucsess.
	 */
	private String status;
	/**
	 * Set only when the preference key exists, so a value read earlier remains if the key is later
	 * absent.
	 */
	private String sessionid;
	
	/**
	 * Once true, the Handler calls onBackPressed after it applies the next profile update.
	 */
	private boolean isRequestBacPressed;
	
	/**
	 * Key for the cached profile JSON; pushSharedPreferenceProfile writes the same literal string.
	 */
	public static final String PREKEY_PROFILE = "prekey_profile";
	/**
	 * In the shown code this key is only read, both for fetching and for saving.
	 */
	private static final String PREKEY_SESSION_ID = "prekey_sessionId";
	
	private VGUIRequestLoginDialog requestLoginDialog;
	
	
	
	public void onCreate(Bundle savedInstanceState){
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		
		super.onCreate(savedInstanceState);
		
		// Set only after the first log call, so that call prints whatever mTAG held before.
		mTAG = TAG + hashCode();
		// A date picker the system recreates reports back here, so the button it was opened for is kept.
		if (savedInstanceState != null) {
			mActionid = savedInstanceState.getInt("actionid");
		}
        // Created here rather than per request so that the fetch, the save and onDestroy all act
        // on the same dialog.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.processing));
        
	}
	
	/**
	 * Builds the dialog and sets its message only on first use, then shows it under a fixed tag
	 * each time.
	 */
	private void showDialogLogin() {
		if (requestLoginDialog == null) {
			requestLoginDialog = new VGUIRequestLoginDialog(getActivity());
			requestLoginDialog.setMessage(getResources().getString(R.string.dlg_requestlogin_content_myprofile));
		} 
		requestLoginDialog.show(getFragmentManager(), "requestlogin-myprofile");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
		
		return initViewfragment(inflater);
	}
	
	
	
	

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroyView");
		
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onAttach");
		
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
		
		super.onStart();
	}
	
	
	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
		super.onResume();
		
		// getDialog stays null until the dialog has been shown, so a null here counts as not
		// showing.
		Dialog dialogLogin = null;
		if (requestLoginDialog != null) {
			dialogLogin = requestLoginDialog.getDialog();
		}
		VMenuStyleActivity activity = (VMenuStyleActivity)getActivity();
		// onResume runs every time the fragment returns, so the login prompt is re-shown only when
		// it is not already on screen.
		if (activity != null && !activity.hasLogin() && (dialogLogin == null || !dialogLogin.isShowing())) {
			showDialogLogin();
		} else if (activity != null && activity.hasLogin() && !isDownloadeding) {
			downloadData();
		}
		
		
		// The cached copy fills the form straight away; the fetched profile replaces it later
		// through the Handler.
		ProfileItem pi = getSharedPreferenceProfile();
		if (pi != null) {
			updateUIProfile(pi);
		}
	}
	
	/**
	 * Stays false if downloadData found no session id, so the next resume tries again.
	 */
	private boolean isDownloadeding;
	
	/**
	 * Does nothing beyond creating the downloader when no session id is stored; then no dialog is
	 * shown and no request is queued.
	 */
	private void downloadData() {

		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			if (sp.contains(PREKEY_SESSION_ID)){
				sessionid = sp.getString(PREKEY_SESSION_ID, null);
			}
			
			if (sessionid != null && mTaskDownloader != null) {
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				mTaskDownloader.addDownload(RequestDataFactory.makeGetProfileRequest(sessionid));
				isDownloadeding = true;
			}
		
	}
	
	
	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("actionid", mActionid);
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private View initViewfragment(LayoutInflater inflater){
		// Inflated with no parent, so the root's layout parameters from the XML are not applied.
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.layout_myprofile, null); 
		
		mChangePassButton = (Button) result.findViewById(R.id.btn_change_password);
		mUpdateProfileButton = (Button) result.findViewById(R.id.btn_update_profile);
		mImageViewDay = (Button) result.findViewById(R.id.register_imagerview_day);
		mImageViewMonth = (Button) result.findViewById(R.id.register_imagerview_month);
		mImageViewYear = (Button) result.findViewById(R.id.register_imagerview_year);
		
		mGender  = (Spinner) result.findViewById(R.id.register_spinner_gender);
		
		
		mImageViewDay.setOnClickListener(this);
		mImageViewMonth.setOnClickListener(this);
		mImageViewYear.setOnClickListener(this);
		mChangePassButton.setOnClickListener(this);
		mUpdateProfileButton.setOnClickListener(this);
		mChangePassButton.setMovementMethod(LinkMovementMethod.getInstance());
		
		etEmail = (EditText)result.findViewById(R.id.profile_edit_email);
		etTel = (EditText)result.findViewById(R.id.profile_edit_phone);
		etAddr = (EditText)result.findViewById(R.id.profile_edit_address);
		etHeight = (EditText)result.findViewById(R.id.profile_edit_height);
		
		etWeight = (EditText)result.findViewById(R.id.profile_edit_weight);
		
		// Each field has an error label and a companion view that the validators show or hide; the
		// validators skip them when they are null.
		tvValidateDate = (TextView)result.findViewById(R.id.validate_profile_date);
		tvValidateEmail = (TextView)result.findViewById(R.id.validate_profile_email);
		tvValidatePhone = (TextView)result.findViewById(R.id.validate_profile_phone);
		tvValidateAddress = (TextView)result.findViewById(R.id.validate_profile_address);
		tvValidateHeight = (TextView)result.findViewById(R.id.validate_profile_height);
		tvValidateWeight = (TextView)result.findViewById(R.id.validate_profile_weight);
		
		vValidateDate = result.findViewById(R.id.view_profile_date);
		vValidateEmail = result.findViewById(R.id.view_profile_email);
		vValidatePhone = result.findViewById(R.id.view_profile_phone);
		vValidateAddress = result.findViewById(R.id.view_profile_address);
		vValidateHeight = result.findViewById(R.id.view_profile_height);
		vValidateWeight = result.findViewById(R.id.view_profile_weight);

		return result;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id.
		if(v.getId()==mChangePassButton.getId()){
			((VMenuStyleActivity)getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_CHANGE_PASSWORD_FORM);
		} else if(v.getId()==mImageViewDay.getId()) {
			// The id is stored before the dialog opens, so the reply in onItemListClick goes to
			// this button.
			mActionid = ACTION_SELECTED_DAY;
			showDialog(mActionid);
		} else if(v.getId()==mImageViewMonth.getId()) {
			mActionid = ACTION_SELECTED_MONTH;
			showDialog(mActionid);
		} else if(v.getId()==mImageViewYear.getId()) {
			mActionid = ACTION_SELECTED_YEAR;
			showDialog(mActionid);
		} else if (v.getId()==mUpdateProfileButton.getId()) {
				// Requires a profile already cached in preferences, because first name, last name
				// and NRIC come from it rather than from the form. Without one nothing is sent.
				if (checkvalidate() && mTaskDownloader != null && getSharedPreferenceProfile() != null) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					// Rebuilds the date as day/month/year from the button texts, for example "05",
					// "11", "1990" becoming "05/11/1990", the same form isDateValid just accepted.
					mDay = mImageViewDay.getText().toString();
					mMonth = mImageViewMonth.getText().toString();
					mYear = mImageViewYear.getText().toString();
					String dateToValidate = mDay +"/" +mMonth +"/" +mYear;
					// Sends the spinner's visible text, the same strings updateUIProfile matches
					// against.
					String gender =  mGender.getSelectedItem().toString();
					String sessionid = null;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			    	if (sp.contains(PREKEY_SESSION_ID)){
			    		sessionid = sp.getString(PREKEY_SESSION_ID, null);
			    	}
			    	ProfileItem proitem = getSharedPreferenceProfile();
					// Values are passed by position in this order: first name, last name, email,
					// the literal "password", phone, date of birth, NRIC, session id, a fixed
					// photo URL, gender, address, height and weight; reordering changes which
					// value lands in which slot.
					mTaskDownloader.addDownload(RequestDataFactory.makesaveProfileRequest(new String[] {proitem.getFirstname(), proitem.getLastname(), etEmail.getText().toString().trim(),
			        		"password",etTel.getText().toString().trim(), dateToValidate,proitem.getNric(),
			        		sessionid, "http://www.photoshoppix.com/modules/coppermine/albums/userpics/10009/barcode-human.jpg",gender, etAddr.getText().toString().trim(), etHeight.getText().toString().trim(),
			        		etWeight.getText().toString().trim()}));
				}
		}


	}
	
	/**
	 * The key handed back to onCompleted is the RequestData given to addDownload, and its type
	 * field selects the handler for the reply.
	 */
	private DataDownloader getDataDownloader() {

		return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(MyProfileFragment.this.getActivity(), 0, TAG + "=>DataDownloader.onCompleted: "+ result);
				// An empty or null reply counts as a server error for either request type.
				if (result == null || result.length() == 0) {
					if(mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// The reply can arrive after the fragment has left its activity, so the toast
					// is skipped then.
					if (getActivity() != null && getResources() != null) {
						UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
					}
				} else {
					int type = ((RequestData)key).type;
					switch (type) {
						case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETPROFILE:
							MyProfileFragment.this.handleProfileResult(result);
							if(mProgressDialog != null && mProgressDialog.isShowing()) {
								 mProgressDialog.dismiss();
							 }
							// After a successful save, the dialog opened for the save stays up
							// through the refetch that downloadData queues, until that refetch's
							// profile result arrives here.
							break;
						case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_SAVEPROFILE:
							MyProfileFragment.this.handleSaveProfileResult(result);
							// A failed save queues no refetch, so its dialog is dismissed here.
							if (!isSucsess() && mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							break;
					}
				}
			}
			
			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}
		});
	}
	
	/**
	 * Message code 1 carries a ProfileItem; it is the only code handled.
	 */
	private Handler getHandler() {
    	if (mHandler == null) {
    		mHandler = new Handler() {
        		public void handleMessage(Message msg) {
        			GKIMLog.lf(null, 0, TAG + "=>handleMessage: " + msg.what);
        			switch (msg.what) {
        				case 1:
        					MyProfileFragment.this.updateUIProfile((ProfileItem)msg.obj);
        					// A successful save may set this flag so the screen closes only after
        					// the refetched profile is on the form.
        					if (isRequestBacPressed && getActivity() != null){
        						getActivity().onBackPressed();
        					}
        					break;
        			}
        		}
        	};
    	}
    	return mHandler;
    }
	
	/**
	 * Accepts a reply only when it is an object with a "profile" member and a "status" equal to
	 * "ok" in any case; otherwise jeProfile stays null.
	 */
	protected void handleProfileResult(String jsonresult) {
		GKIMLog.lf(null, 0, TAG + "=>handleProfileResult");
		
		try {
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(jsonresult);
			JsonElement jeProfile = null;
			if (je != null && je.isJsonObject()) {
				JsonObject jo = je.getAsJsonObject();
				if (jo.has("status") && jo.has("profile") && jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")) {
					status = jo.getAsJsonPrimitive("status").getAsString();
					jeProfile = jo.get("profile");
				} else {
					// If the reply has no "message" member this line throws, and the outer catch
					// logs it instead.
					GKIMLog.lf(getActivity(), 0, TAG + "=>login failed: " + jo.getAsJsonPrimitive("message").getAsString() );
				}
			} else {
				GKIMLog.lf(getActivity(), 0, TAG +"=>there some thing wrong on parsing Json: " + je);
			}
			
			// A null profile element is ignored here, so a failed fetch leaves the cached profile
			// as it was.
			pushSharedPreferenceProfile(jeProfile);
			
			// Gson returns null for a null element, so a failed fetch sends no message to the
			// Handler.
			ProfileItem pi = getProfile(jeProfile);
			if (pi != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = pi;
				// Posted 500 ms later on the Handler's thread, which is where updateUIProfile
				// touches the views.
				mHandler.sendMessageDelayed(msg, 500);
			}
			
		} catch (Exception e) {
			GKIMLog.lf(null, Log.INFO, TAG + "=>handleLoginResult login result failed: " + e.getMessage());
		}
	}
	
	private boolean isSucsess() {
		// Accepts "SUCCESS" or "OK" in any case. status is set only by the two result handlers,
		// and only on an ok reply. handleSaveProfileResult clears it first, so an ok from an
		// earlier profile fetch does not count as a saved profile.
		return status != null && (status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("OK"));
	}
	
	protected void handleSaveProfileResult(String jsonresult) {
		GKIMLog.lf(null, 0, TAG + "=>handleSaveProfileResult");
		 // Cleared first so an ok status from an earlier fetch cannot pass as a successful save.
		 status = null;
		 String msg = null;
		 try{
		 	JsonParser jp = new JsonParser();
	        JsonElement je = jp.parse(jsonresult);
	        if(je!=null && je.isJsonObject()) {
	        	JsonObject jo = je.getAsJsonObject();
        		// Read before the status check; an ok status then clears it, so a toast appears
        		// only for a failed save that carried an error message.
        		if (jo.has("errorMessage")) {
        			msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
        		}
	        	if(jo.has("status") && jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")){
	        		GKIMLog.lf(getActivity(), 0, TAG + "=>save profile succeed.");
	        		status = jo.getAsJsonPrimitive("status").getAsString();
	        		msg = null;
	        	} else {
	        		GKIMLog.lf(getActivity(), 0, TAG + "=>save profile failed.");
	        	}
	        } else {
	          GKIMLog.lf(null, 0, TAG + "=>json element is null or not a simple json object");
	        }
		 }catch(Exception e){
			 GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());
		 }
		 if (msg != null) {
			 UIUtils.showToast(getActivity(), Gravity.CENTER, msg);
		 }
		 // A successful save triggers a profile refetch. If the activity's page data for this page is
		 // Boolean true, the screen is closed once the refetch has updated the UI.
		 if (isSucsess()) {
			downloadData();
			if (isSucsess() && getActivity() != null) {
				// Only a Boolean true in the profile page's data asks for the screen to close; any
				// other value or null leaves it open.
				Object obj = ((VMenuStyleActivity)getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_MYPROFILE_FORM);
				if (obj != null && obj instanceof Boolean) {
					if (((Boolean)obj).booleanValue()) {
						isRequestBacPressed = true;
					}
				}
			} 
		 }
		 
	}
	
	private void pushSharedPreferenceProfile(JsonElement jeProfile) {
		if (jeProfile != null) {
			Gson gson = new Gson();
	        // The element is written back to a JSON string, the form getSharedPreferenceProfile
	        // reads.
	        String strProfile = gson.toJson(jeProfile);
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			// commit writes synchronously, so the next getSharedPreferenceProfile call sees the
			// new profile.
			sp.edit().putString("prekey_profile", strProfile).commit();
		}
	}
	
	private ProfileItem getProfile(String jsonProfile) {
		return new Gson().fromJson(jsonProfile, ProfileItem.class);
	}
	
	private ProfileItem getProfile(JsonElement jeProfile) {
		return new Gson().fromJson(jeProfile, ProfileItem.class);
	}
	
	/**
	 * Returns null when nothing has been cached; callers treat null as no profile and skip their
	 * work.
	 */
	private ProfileItem getSharedPreferenceProfile() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		if (sp.contains(PREKEY_PROFILE)) {
			return getProfile(sp.getString("prekey_profile", ""));
		}
		return null;
	}
	
	protected void updateUIProfile(ProfileItem profile) {
		GKIMLog.lf(null, 0, TAG + "=>updateUIProfile");
		
		// The delayed Handler message can land after the view is gone, and then nothing is
		// updated.
		View v = MyProfileFragment.this.getView();
		if (v == null) {
			GKIMLog.lf(null, 0, TAG + "=>fail to get fragment's view.");
		} else {
			
			TextView tvName = (TextView)v.findViewById(R.id.profile_name);
			TextView tvPassport = (TextView)v.findViewById(R.id.profile_passport);
			ImageView ivPhoto = (ImageView)v.findViewById(R.id.profile_image_man);
			
			if (tvName != null) {
				tvName.setText("Name: " + profile.getFullname());
			}
			
			if (tvPassport != null) {
				tvPassport.setText("IC/FIN/Passport: " + profile.getNric());
			}
			
			String dob = profile.getDOB();
			if (dob != null && dob.length() > 0) {
				// Only a value with exactly three parts replaces the stored date parts; for
				// example "5/11/1990" gives "5", "11" and "1990", while any other shape keeps the
				// earlier values.
				String [] strs = dob.split("/");
				if (strs != null && strs.length > 0 && strs.length == 3) {
					mDay = strs[0];
					mMonth = strs[1];
					mYear = strs[2];
				}
			}
			
			if (mImageViewDay != null) {
				mImageViewDay.setText(mDay);
			}
			
			if (mImageViewMonth != null) {
				mImageViewMonth.setText(mMonth);
			}
			
			if (mImageViewYear != null) {
				mImageViewYear.setText(mYear);
			}
			if (mGender != null) {
				String gender = profile.getGender();
				// The gender is matched against the spinner's string array in any case; with no
				// match the current selection stays.
				String[] genders = getResources().getStringArray(R.array.string_array_gender);
				if (gender != null && genders != null && genders.length > 0) {
					for (int i = 0; i < genders.length ; i++){
						if (gender.equalsIgnoreCase(genders[i])){
							mGender.setSelection(i);
							break;
						}
					}
				} 
			}
		
			
			if (etEmail != null) {
				etEmail.setText(profile.getEmailaddress());
			}
			if (etTel != null) {
				etTel.setText(profile.getTelephone());
			}
			if (etAddr != null) {
				etAddr.setText(profile.getAddress());
			}
			if (etHeight != null) {
				etHeight.setText(profile.getHeight());
			}
			if (etWeight != null) {
				etWeight.setText(profile.getWeight());
			}
			
			// An empty or missing photo address leaves the current image in place.
			if (ivPhoto != null && profile.getPhoto() != null && profile.getPhoto().length() > 0) {
				UrlImageViewHelper.setUrlDrawable(ivPhoto, profile.getPhoto());
			}
		}
	}
	
	
	/**
	 * Builds year strings from the current year minus 70 up to the current year inclusive, so a
	 * current year Y gives Y-70 through Y, 71 entries, oldest first.
	 */
	private String[] getArrayYear() {
		int minimum = Calendar.getInstance().get(Calendar.YEAR) - 70;
		int maximum = Calendar.getInstance().get(Calendar.YEAR);
		String[] strs = new String[maximum - minimum +1];
		int j = 0;
		for (int i = minimum ; i <= maximum ; i++){
			strs[j] = ""+i;
			j++;
		}
		return strs;
	}
	/**
	 * Each dialog is built on first use and reused, so the year list is computed once, when the
	 * year dialog first opens.
	 */
	public void showDialog(int actionid) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	    if (actionid == ACTION_SELECTED_DAY) {
	    	if (mPopupMenuDay == null) {
				mPopupMenuDay = new DateDialogFragment(MyProfileFragment.this, getResources().getStringArray(R.array.string_array_spinner_day));
			}
	    	mPopupMenuDay.show(fragmentManager, "DayDialog");
	    } else if (actionid == ACTION_SELECTED_MONTH) {
	    	if (mPopupMenuMonth == null) {
	    		mPopupMenuMonth = new DateDialogFragment(MyProfileFragment.this, getResources().getStringArray(R.array.string_array_spinner_month));
			}
	    	mPopupMenuMonth.show(fragmentManager, "MonthDialog");
	    } else if (actionid == ACTION_SELECTED_YEAR) {
	    	if (mPopupMenuYear == null) {
	    		mPopupMenuYear = new DateDialogFragment(MyProfileFragment.this, getArrayYear());
			}
	    	mPopupMenuYear.show(fragmentManager, "YearDialog");
	    } 
	}
	
	@Override
	public void onItemListClick(String data) {
		if(mActionid == ACTION_SELECTED_DAY) {
					if (mImageViewDay != null) {
						mImageViewDay.setText(data);
					}
		}else if(mActionid == ACTION_SELECTED_MONTH) {
								if (mImageViewMonth != null) {
									mImageViewMonth.setText(data);
								}
		}else if(mActionid == ACTION_SELECTED_YEAR) {
									if (mImageViewYear != null) {
										mImageViewYear.setText(data);
									}
		}
		
	}
	private boolean isEmailValid() {
	 CharSequence email = etEmail.getText().toString();
	 boolean isValid;
	// On Froyo and later the platform email pattern is used; older systems fall back to the local
	// regex.
	if(UIUtils.hasFroyo()){
		isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
	} else {
	String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	Pattern pattern = Pattern.compile(EMAIL_PATTERN);
	Matcher matcher = pattern.matcher(email);
	isValid = matcher.matches();
	}
	// Shows the message and both error views on failure and clears them on success, so a corrected
	// field drops its error on the next check.
	if (tvValidateEmail != null && vValidateEmail != null) {
		if (!isValid) {
			tvValidateEmail.setText("Please enter a valid email.");
			setLoadingView(tvValidateEmail, true);
			setLoadingView(vValidateEmail, true);
			} else {
				tvValidateEmail.setText("");
				setLoadingView(tvValidateEmail, false);
				setLoadingView(vValidateEmail, false);
			}
	}
	return isValid;
	   }
	
	private boolean isTelephoneValid() {
		CharSequence tel = etTel.getText().toString();
		// Uses the platform's check for a global phone number on the trimmed-off raw text of the
		// field.
		boolean isValid = PhoneNumberUtils.isGlobalPhoneNumber(tel.toString());
       
		if (tvValidatePhone != null && vValidatePhone != null) {
			if (!isValid) {
				tvValidatePhone.setText("Please enter a valid telephone number.");
				setLoadingView(tvValidatePhone, true);
				setLoadingView(vValidatePhone, true);
				} else {
					tvValidatePhone.setText("");
					setLoadingView(tvValidatePhone, false);
					setLoadingView(vValidatePhone, false);
		    }
		}
		return isValid;
	   }
	
	private boolean isDateValid() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		   // With leniency off, impossible dates such as "31/02/1990" and the "DD" placeholders
		   // fail to parse.
		   sdf.setLenient(false);
		  
		       
		
		   boolean isValid = true;
			try {
				// Also copies the button texts into mDay, mMonth and mYear as a side effect.
				mDay = mImageViewDay.getText().toString();
				mMonth = mImageViewMonth.getText().toString();
				mYear = mImageViewYear.getText().toString();
				String dateToValidate = mDay +"/" +mMonth +"/" +mYear;
				sdf.parse(dateToValidate);
			} catch (ParseException e) {
				e.printStackTrace();
		       isValid = false;
			}
			
			if (tvValidateDate != null && vValidateDate != null) {
				if (!isValid) {
					tvValidateDate.setText("Please enter a valid your date of birth.");
					setLoadingView(tvValidateDate, true);
					setLoadingView(vValidateDate, true);
					} else {
						tvValidateDate.setText("");
						setLoadingView(tvValidateDate, false);
						setLoadingView(vValidateDate, false);
					}
			}
				
				return isValid;
    }
	
	private boolean isAdressValid() {
		String error;
		boolean isValid = true;
		// An address that is empty after trimming counts as invalid; any other text passes.
		if (etAddr.getText().toString().trim() == null || etAddr.getText().toString().trim().length() <= 0){
			isValid = false;
		}
		if (tvValidateAddress != null && vValidateAddress != null) {
			if (!isValid) {
				error = "Please enter a valid address.";
				tvValidateAddress.setText(error);
				setLoadingView(tvValidateAddress, true);
				setLoadingView(vValidateAddress, true);
			} else {
				tvValidateAddress.setText("");
				setLoadingView(tvValidateAddress, false);
				setLoadingView(vValidateAddress, false);
			}
		}
		return isValid;
		
	}
	private boolean isHeighValid() {
		String error;
		boolean isValid = true;
		String txt = etHeight.getText().toString();
		try {
			// The value must parse as a positive whole number: "170" passes, while "0", "-5" and
			// "170.5" fail.
			if(txt.trim() == null || txt.trim().length() <= 0 || Integer.parseInt(txt.trim()) <=0){
				isValid = false;
			}
		} catch (NumberFormatException e) {
			// non-numeric input is just an invalid height
			isValid = false;
		}
		if (tvValidateHeight != null && vValidateHeight != null) {
			if (!isValid) {
				error = "Please enter a valid height.";
				tvValidateHeight.setText(error);
				setLoadingView(tvValidateHeight, true);
				setLoadingView(vValidateHeight, true);
			} else {
				tvValidateHeight.setText("");
				setLoadingView(tvValidateHeight, false);
				setLoadingView(vValidateHeight, false);
			}
		}
		return isValid;
		
	}
	
	private boolean isWeightValid() {
		String error;
		boolean isValid = true;
		String txt = etWeight.getText().toString();
		try {
			// Same rule as height: a positive whole number such as "65" passes, while "65.5" or an
			// empty field fails.
			if (txt.trim() == null || txt.trim().length() <= 0 || Integer.parseInt(txt.trim()) <=0){
				isValid = false;
			}
		} catch (NumberFormatException e) {
			// non-numeric input is just an invalid weight
			isValid = false;
		}
		if (tvValidateWeight != null && vValidateWeight != null) {
			if (!isValid) {
				error = "Please enter a valid weight.";
				tvValidateWeight.setText(error);
				setLoadingView(tvValidateWeight, true);
				setLoadingView(vValidateWeight, true);
			} else {
				tvValidateWeight.setText("");
				setLoadingView(tvValidateWeight, false);
				setLoadingView(vValidateWeight, false);
			}
		}
		return isValid;
		
	}
	
    /**
     * Looked up in initViewfragment; the validators write error text into these labels.
     */
    private TextView tvValidateEmail;
    private TextView tvValidatePhone;
    private TextView tvValidateAddress;
    private TextView tvValidateHeight;
    private TextView tvValidateWeight;
    private TextView tvValidateDate;
	 /**
	  * Shown with their matching label on a failed check and hidden on a passed one.
	  */
	 private View vValidateEmail;
	  private View vValidatePhone;
	  private View vValidateAddress;
	  private View vValidateHeight;
	  private View vValidateWeight;
	  private View vValidateDate;
	 
	/**
	 * The checks run in order and stop at the first failure, so later fields keep whatever error
	 * state their previous check left.
	 */
	public boolean checkvalidate(){
		
		return isDateValid()
		        && isEmailValid()
		        && isTelephoneValid()
				&& isAdressValid()
				&& isHeighValid()
				&& isWeightValid();
	}
	
	/**
	 * GONE removes the view from layout entirely, so hidden error rows take no space.
	 */
	private void setLoadingView(View v, boolean visible) {
		if (v != null) {
			if (visible) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}
}
