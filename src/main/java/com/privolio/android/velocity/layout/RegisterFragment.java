/*
 * Collects a sign-up form (names, passport number, password twice, email, phone, a birth date
 * picked through three list dialogs, and an agreement checkbox), checks it field by field and
 * sends it to the server. Tapping the register button runs the validators in order, and each one
 * shows a toast when it fails. Only when all of them pass does processRegister queue a sign-up
 * request on the DataDownloader built in onAttach. The downloader's completion callback routes
 * sign-up responses to handleRegisterResult, which parses the JSON and, on success, passes the
 * session id to handleRegisterFinish to save it and leave the screen. The day, month and year
 * buttons open DateDialogFragment lists, and the shared actionid field tells onItemListClick which
 * button to fill with the chosen value.
 */
package com.privolio.android.velocity.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both as the click listener for its own buttons and as the listener DateDialogFragment
 * reports selections to, so both kinds of callback land in this one instance.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener,
		DateDialogFragment.NoticeDialogListener {
	private static final String TAG = RegisterFragment.class.getSimpleName();
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with TAG plus that
	 * instance's hash code, and the log call before that assignment sees the previous value or
	 * null.
	 */
	private static String mTAG;

	/**
	 * Regular expression pattern for the password
	 */
	public static final String PASSWORD_PATTERN = "^[A-Za-z0-9!#$%&'*+-/=?^_{|}~.`]*$";
	/**
	 * Matches the order in which isDateValid and processRegister join day, month and year with
	 * slashes, so a date that passes the non-lenient parse is sent in that same shape.
	 */
	public static final String DATE_FORMAT = "dd/MM/yyyy";
	public static final String SPLIT_DATE = "/";

	/**
	 * Key under which handleRegisterFinish stores the server session id in the default shared
	 * preferences.
	 */
	public static String PREKEY_REGISTER_SESSION_ID = "prekey_sessionId";
	private ProgressDialog mProgressDialog;

	private EditText mFirtNameEditText;
	private EditText mLastNameEditText;
	private EditText mPassPortEditText;
	private EditText mCreatePassword;
	private EditText mConfirmPassword;
	private EditText mEmailEditText;
	private EditText mPhoneEditText;
	private Button mImageViewDay;
	private Button mImageViewMonth;
	private Button mImageViewYear;
	private CheckBox mCbxAgree;
	/**
	 * Created once in onAttach and kept for the fragment's life; processRegister skips sending
	 * while it is null.
	 */
	private DataDownloader mTaskDownloader = null;
	/**
	 * Filled from the picker buttons by isDateValid and then read by processRegister, so these
	 * hold the submitted date only after a full validation pass.
	 */
	private String mDay;
	private String mMonth;
	private String mYear;
	/**
	 * Values stored in actionid to record which of the three picker buttons opened the current
	 * dialog.
	 */
	private static int ACTION_SELECTED_DAY = 1;
	private static int ACTION_SELECTED_MONTH = 2;
	private static int ACTION_SELECTED_YEAR = 3;
	private Button mRegisterButton;
	/**
	 * Built on first use and then reused, so each list dialog is created at most once per fragment
	 * instance.
	 */
	private DateDialogFragment mPopupMenuDay, mPopupMenuMonth, mPopupMenuYear;
	private int actionid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG = TAG + this.hashCode();
		// A date picker the system recreates reports back here, so the button it was opened for is kept.
		if (savedInstanceState != null) {
			actionid = savedInstanceState.getInt("actionid");
		}
		// One dialog is reused for every request; processRegister shows it, and the downloader
		// callback or onDestroy dismisses it.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources()
				.getString(R.string.processing));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		// The null guard keeps the same downloader when the fragment is detached and attached
		// again.
		if (mTaskDownloader == null)
			mTaskDownloader = getDataDownloader();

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
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("actionid", actionid);
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		// Dismissed here so the dialog isn't left attached to the activity window after the
		// fragment is destroyed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDetach");
		super.onDetach();
	}

	@SuppressLint("InflateParams")
	private View initViewfragment(LayoutInflater inflater) {
		// Inflated without a parent, so layout parameters on the root element are not applied,
		// which is what the lint suppression covers. The agreement checkbox gets no listener and
		// is only read when the request is built.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.registration_layout, null);		
		mFirtNameEditText = (EditText) root.findViewById(R.id.registration_firstname);
		mLastNameEditText = (EditText) root.findViewById(R.id.registration_lastname);
		mPassPortEditText = (EditText) root.findViewById(R.id.registration_passport);
		mCreatePassword = (EditText) root.findViewById(R.id.registration_create_password);
		mConfirmPassword = (EditText) root.findViewById(R.id.registration_confirm_password);
		mEmailEditText = (EditText) root.findViewById(R.id.registration_email);
		mPhoneEditText = (EditText) root.findViewById(R.id.registration_telephone);

		mRegisterButton = (Button) root.findViewById(R.id.register_btn_regist);
		mImageViewDay = (Button) root.findViewById(R.id.register_imagerview_day);
		mImageViewMonth = (Button) root.findViewById(R.id.register_imagerview_month);
		mImageViewYear = (Button) root.findViewById(R.id.register_imagerview_year);
		mCbxAgree = (CheckBox) root.findViewById(R.id.cbx_register);

		mImageViewDay.setOnClickListener(this);
		mImageViewMonth.setOnClickListener(this);
		mImageViewYear.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		return root;
	}

	/**
	 * Validate your full name. First and last name could be anything. Length
	 * of each should be greater then or equal to 1
	 * 
	 * @return true for Valid name, false for Invalid name
	 */
	private boolean isNameValid() {
		// Checks only that both fields are non-empty, so a single space counts as a name.
		boolean isValid = mFirtNameEditText.getText().length() > 0 && mLastNameEditText.getText().length() > 0;
		if (!isValid)
			UIUtils.showToast(getActivity(), Gravity.CENTER, "Please enter your name.");
		return isValid;
	}

	/**
	 * Validate the NRIC/FIN/passport number. Length should be greater then or
	 * equal to 1
	 * 
	 * @return true for Valid number, false for Invalid number
	 */
	private boolean isPassportValid() {
		boolean isValid = mPassPortEditText.getText().length() > 0;
		if (!isValid)
			UIUtils.showToast(getActivity(), Gravity.CENTER, "Please enter a valid NRIC/FIN/Passport eg.S1234567X, G1234567X ");
		return isValid;
	}

	/**
	 * Validate the password against PASSWORD_PATTERN
	 * 
	 * @return true For Valid password, false for Invalid password
	 */
	private boolean isPasswordValid() {
		// The character class holds a range from '+' to '/', which also admits ',', '-' and '.'.
		// The '*' lets an empty password match, so this rejects only characters outside the set,
		// such as spaces or non-ASCII letters.
		Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
		Matcher matcher = pattern.matcher(mCreatePassword.getText().toString());
		boolean isValid = matcher.matches();
		if (!isValid)
			UIUtils.showToast(getActivity(), Gravity.CENTER, "Please enter a valid password.");
		return isValid;
	}

	private boolean isConfirmPasswordValid() {
		// Because an empty password passes isPasswordValid, this length check is what rejects two
		// empty fields that would otherwise compare equal.
		boolean isValid = mConfirmPassword.getText().length() > 0
				&& mConfirmPassword.getText().toString().equals(
						mCreatePassword.getText().toString());
		if (!isValid)
			UIUtils.showToast(getActivity(), Gravity.CENTER,
					"Details entered in create password and confirm password does not match.");
		return isValid;
	}

	@SuppressLint("NewApi")
	private boolean isEmailValid() {
		boolean isValid = false;
		if (UIUtils.hasFroyo()) {
			isValid = android.util.Patterns.EMAIL_ADDRESS.matcher(
					mEmailEditText.getText().toString()).matches();
		} else {
			String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(mEmailEditText.getText()
					.toString());
			isValid = matcher.matches();
		}
		if (!isValid)
			UIUtils.showToast(getActivity(), Gravity.CENTER, "Please enter a valid email.");
		return isValid;
	}

	private boolean isTelephoneValid() {
		// The format check is left entirely to PhoneNumberUtils.isGlobalPhoneNumber; this method
		// adds only the toast.
		boolean isValid = android.telephony.PhoneNumberUtils
				.isGlobalPhoneNumber(mPhoneEditText.getText().toString());
		if (!isValid)
			UIUtils.showToast(getActivity(), Gravity.CENTER, "Please enter a valid telephone number.");
		return isValid;
	}

	private boolean isDateValid() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		/*
		 * Set the date validator to be not lenient
		 */
		sdf.setLenient(false);
		boolean isValid = true;

		try {
			// These reads also set the fields processRegister later sends, which is why
			// processRegister must run only after checkCondition has passed, as onClick ensures.
			mDay = mImageViewDay.getText().toString();
			mMonth = mImageViewMonth.getText().toString();
			mYear = mImageViewYear.getText().toString();
			/*
			 * Trying to parse the String to Date object, throws ParseException
			 * if invalid
			 */
			String dateToValidate = mDay + "/" + mMonth + "/" + mYear;
			// Non-lenient parsing makes 31/02 of any year throw ParseException instead of rolling
			// over into March.
			sdf.parse(dateToValidate);
			// The age rule compares whole years only: with current year Y, a birth year of Y-24 is
			// rejected and Y-25 passes, whatever the day and month.
			if (cal.get(Calendar.YEAR) - Integer.parseInt(mYear) < 25) {
				isValid = false;
				UIUtils.showToast(getActivity(), Gravity.CENTER, "Can't register if the user is younger than 1988.");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			isValid = false;
			UIUtils.showToast(getActivity(), Gravity.CENTER, "Please enter a valid your date of birth.");
		}

		return isValid;
	}

	/**
	 * To check the all condition for all edit text
	 * 
	 * @return true if every field is valid
	 */
	private boolean checkCondition() {
		// check for all condition name, password, email , telephone, date, month, year
		return isNameValid() && isPassportValid() && isPasswordValid()
				&& isConfirmPasswordValid() && isEmailValid()
				&& isTelephoneValid() && isDateValid();
	}

	private String[] getArrayYear() {
		// Builds the year list from 70 years ago up to the current year inclusive, oldest first;
		// for a current year Y the array has 71 entries, Y-70 through Y.
		int start = Calendar.getInstance().get(Calendar.YEAR) - 70;
		int end = Calendar.getInstance().get(Calendar.YEAR);
		int size = end - start + 1;
		String[] arrayYear = new String[size];
		int i = 0;
		for (int year = start; year <= end; year++) {
			arrayYear[i] = year + "";
			i++;
		}
		return arrayYear;
	}

	/*********************** INTERNET CALL **************************************************/
	/**
	 * Function for register process to server
	 */
	protected void processRegister() {
		// With no connection or no downloader, nothing is sent, no message is shown and the
		// progress dialog stays hidden.
		if (Utility.isNetworkConnection(getActivity())) {
			if (mTaskDownloader != null) {
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				String agreeString;
				// check CheckBox
				if (mCbxAgree.isChecked()) {
					// The agreement goes to the server as the literal string yes or no; an
					// unchecked box does not block registration.
					agreeString = "yes";
				} else {
					agreeString = "no";
				}

				// Relies on mDay, mMonth and mYear, which isDateValid set during the checks that
				// gate this call from onClick.
				String birthDate = mDay + "/" + mMonth + "/" + mYear;

				mTaskDownloader.addDownload(RequestDataFactory
						.makeSignUpRequest(mFirtNameEditText
								.getEditableText().toString(), mLastNameEditText
								.getEditableText().toString(), mEmailEditText
								.getText().toString(), mCreatePassword
								.getText().toString(), mPhoneEditText.getText()
								.toString(), birthDate, mPassPortEditText
								.getText().toString(), agreeString));
			}
		}
	}

	/**
	 * Creates the downloader that receives the results from the server
	 * and passes register responses on to handleRegisterResult.
	 */
	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(),
				new DataDownloader.OnDownloadCompletedListener() {

					@Override
					public void onCompleted(Object key, String results) {
						GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + results);
						// The dialog is closed before the results are checked, so it disappears
						// for both filled and empty responses.
						if (mProgressDialog != null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();

						if (results != null && results.length() != 0) {
							// The key is the RequestData passed to addDownload. Only the sign-up type is
							// routed to the register handler; other types are ignored.
							RequestData rd = (RequestData) key;
							int commandCode = rd.type;
							switch (commandCode) {
							case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_SIGNUP:
								handleRegisterResult(results);
								break;
							default:
								break;
							}
						} else {
							// Guarded because the response can arrive after the fragment has left
							// its activity, when getActivity returns null.
							if (getActivity() != null && getResources() != null)
							UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources()
									.getString(R.string.server_message_error));
						}
					}

					@Override
					public String doInBackgroundDebug(Object... params) {
						return null;
					}
				});
	}

	protected void handleRegisterResult(String result) {
		GKIMLog.lf(null, 0, TAG + "=>handleRegisterResult");
		try {
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(result);
			String sessionId = null, msg = null;
			// A response that parses but isn't an object leaves sessionId and msg null, so no
			// toast appears and handleRegisterFinish does nothing.
			if (je != null && je.isJsonObject()) {
				JsonObject jo = je.getAsJsonObject();
				// "message" is optional, as "errorMessage" is at login.
				if (jo.has("message"))
					msg = jo.getAsJsonPrimitive("message").getAsString();
				// Success needs status equal to ok in any letter case plus a sessionId field; the
				// message is then only logged and cleared, so no toast is shown. On failure the
				// server message, if any, is shown.
				if (jo.has("status") && jo.has("sessionId")
						&& jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")) {
					sessionId = jo.getAsJsonPrimitive("sessionId").getAsString();
					GKIMLog.lf(getActivity(), 0, TAG + "=>Register succeed: " + msg);
					msg = null;
				}
				else {
					GKIMLog.lf(getActivity(), 0, TAG + "=>Register failed: " + msg);
				}
			} else
				GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
			if(msg != null)
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			handleRegisterFinish(sessionId);
		} catch (Exception e) {
			// Malformed JSON, or a field that isn't a primitive, ends here with only a log entry;
			// the user sees no toast and stays on the form.
			GKIMLog.lf(null, Log.INFO, TAG + "=>handleRegisterResult login result failed: " + e.getMessage());
		}
	}

	private void handleRegisterFinish(String sessionId){
		if(sessionId != null){
			// commit writes the preference synchronously before the back navigation below runs.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            sp.edit().putString(PREKEY_REGISTER_SESSION_ID, sessionId).commit();
            // The host must be a VMenuStyleActivity or the cast after this log throws; its back
            // handling then runs to leave the form after a successful sign-up.
            GKIMLog.lf(getActivity(), 0, TAG + "=>register succeed");
			((VMenuStyleActivity) getActivity()).onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// IDs are compared against the stored views, so a click from any other view does nothing.
		if (v.getId() == mRegisterButton.getId()) {
			if (checkCondition()) {
				processRegister();
			}
		}else if(v.getId() == mImageViewDay.getId()){
			// actionid is set before the dialog opens because onItemListClick receives only the
			// chosen string and uses this field to pick the target button.
			actionid = ACTION_SELECTED_DAY;
			showDialog(actionid);
		}else if(v.getId() == mImageViewMonth.getId()){
			actionid = ACTION_SELECTED_MONTH;
			showDialog(actionid);
		}else if(v.getId() == mImageViewYear.getId()){
			actionid = ACTION_SELECTED_YEAR;
			showDialog(actionid);
		}

	}

	public void showDialog(int actionid) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// Each dialog gets its own tag. The year array is computed only when the year dialog is
		// first built, so that range stays fixed for the fragment's life.
		if(actionid == ACTION_SELECTED_DAY){
			if (mPopupMenuDay == null) {
				mPopupMenuDay = new DateDialogFragment(
						this, getResources().getStringArray(R.array.string_array_spinner_day));
			}
			mPopupMenuDay.show(fragmentManager, "DayDialog");
		}else if(actionid == ACTION_SELECTED_MONTH){
			if (mPopupMenuMonth == null) {
				mPopupMenuMonth = new DateDialogFragment(
						this, getResources().getStringArray(R.array.string_array_spinner_month));
			}
			mPopupMenuMonth.show(fragmentManager, "MonthDialog");
		}else if(actionid == ACTION_SELECTED_YEAR){
			if (mPopupMenuYear == null) {
				mPopupMenuYear = new DateDialogFragment(
						this, getArrayYear());
			}
			mPopupMenuYear.show(fragmentManager, "YearDialog");
		}
	}

	@Override
	public void onItemListClick(String data) {
		// A selection arriving while actionid is still 0, before any picker button was tapped,
		// changes nothing; the null checks skip the update when no view has been inflated.
		if(actionid == ACTION_SELECTED_DAY){
			if(mImageViewDay != null){
				mImageViewDay.setText(data);
			}
		}else if(actionid == ACTION_SELECTED_MONTH){
			if(mImageViewMonth != null){
				mImageViewMonth.setText(data);
			}
		}else if(actionid == ACTION_SELECTED_YEAR){
			if(mImageViewYear != null){
				mImageViewYear.setText(data);
			}
		}
	}
}
