/*
 * Runs the first booking form page. On creation it takes the registration bundle handed over by
 * the menu activity (or restores it from saved state) and reads a stored profile, which refills
 * the five text fields on every resume. Pressing Next copies the fields and bundle values into
 * instance fields, validates them, and posts a major registrant request through a lazily built
 * DataDownloader while a progress dialog is shown. The completion listener parses the JSON reply
 * into BookingSessions and sets status. Depending on the result it shows the server message,
 * leaves when there are no passes or sessions, or hands the sessions to the second booking page.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.BookingSessions;
import com.privolio.android.velocity.models.ProfileItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakeBooking1Fragment extends Fragment implements View.OnClickListener {
	private static final String TAG = MakeBooking1Fragment.class.getSimpleName();
	/**
	 * Static, so every instance shares it and it holds the tag of the most recently created page.
	 */
	private static String mTAG;

	private Button mbNext;
	private Button mBCancel;
	private Bundle mBundle;
	private EditText mEditTextName;
	private EditText mEditTextNricNo;
	private EditText mEditTextAdress;
	private EditText mEditTextEmailAdress;
	private EditText mEditTextContactNo;

	/**
	 * These seven values are captured together when Next is pressed and are sent unchanged in the
	 * registration request.
	 */
	String registrationId;
	String cardSerial;
	String name;
	String nric;
	String address;
	String email;
	String telephone;
	/**
	 * Built on the first submission and reused for later ones, so every request shares the same
	 * completion listener.
	 */
	private DataDownloader mTaskDownloader = null;
	private ProgressDialog mProgressDialog;

	/**
	 * Written by parseResults and read by isSucsess; parseResults resets it to null before each
	 * parse so an old reply cannot count as success.
	 */
	private String status = null;
	private BookingSessions mBookingSessions;
	private ProfileItem mProfileItem;

	public MakeBooking1Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG = TAG + this.hashCode();

		// The previous page's data must be a Bundle with "registrationId" and "cardserial"; both
		// are read only when Next is pressed. A recreated page takes it back from its saved state.
		mBundle = savedInstanceState != null ? savedInstanceState.getBundle("page") : getBundle();
		// profile
		String strProfile = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
				.getString("prekey_profile", "");
		mProfileItem = ProfileItem.getProfile(strProfile);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		// Runs on every resume, so text typed before the page was paused is replaced by the
		// profile values whenever a profile was read.
		updateView();

		super.onResume();

	}

	private void updateView() {
		// With no stored profile the fields keep whatever they hold.
		if (mProfileItem != null) {
			mEditTextName.setText(mProfileItem.getFirstname());
			mEditTextNricNo.setText(mProfileItem.getNric());
			mEditTextAdress.setText(mProfileItem.getAddress());
			mEditTextEmailAdress.setText(mProfileItem.getEmailaddress());
			mEditTextContactNo.setText(mProfileItem.getTelephone());
		}

	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		super.onStop();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeping the bundle here lets a recreated page restore it from saved state instead of
		// asking the activity for it again.
		outState.putBundle("page", mBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");

		super.onDestroy();

	}

	private Bundle getBundle() {
		// The cast requires the host to be a VMenuStyleActivity. Data of any other type gives a
		// null bundle.
		Object obj = ((VMenuStyleActivity) this.getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1);
		return (obj instanceof Bundle) ? (Bundle) obj : null;
	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_makebooking1, null);
		mbNext = (Button) result.findViewById(R.id.btn_next);
		mBCancel = (Button) result.findViewById(R.id.btn_cancel);
		mEditTextName = (EditText) result.findViewById(R.id.edit_name);
		mEditTextNricNo = (EditText) result.findViewById(R.id.edit_nric_no);
		mEditTextAdress = (EditText) result.findViewById(R.id.edit_address);
		mEditTextEmailAdress = (EditText) result.findViewById(R.id.edit_email_address);
		mEditTextContactNo = (EditText) result.findViewById(R.id.edit_contact_no);

		mbNext.setOnClickListener(this);
		mBCancel.setOnClickListener(this);

		return result;
	}

	@Override
	public void onClick(View v) {
		// Ids are compared, so both buttons share this one listener.
		if (v.getId() == mbNext.getId()) {
			checkValidAndDialogConfirm();
		} else if (v.getId() == mBCancel.getId()) {
			backToBookingMainPage();
		}
	}

	private void backToBookingMainPage() {
		VMenuStyleActivity activity = (VMenuStyleActivity) this.getActivity();
		if (activity != null)
			activity.switchBackToPageImmediate(MakeBookingFragment.class.getSimpleName());
	}

	/**
	 * Reads the email field captured in checkValidAndDialogConfirm and shows its own toast, so
	 * callers only need to stop on false.
	 */
	private boolean isEmailValid() {
		boolean isValid;
		if (UIUtils.hasFroyo())
			isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		else {
			String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(email);
			isValid = matcher.matches();
		}
		if (!isValid)
			UIUtils.showToast(getActivity(), Gravity.CENTER, "Invalid email format");
		return isValid;
	}

	private boolean isTelephoneValid() {
		boolean isValid;
		isValid = PhoneNumberUtils.isGlobalPhoneNumber(telephone);
		// The toast text is fixed whatever part of the number failed the platform check.
		if (!isValid)
			UIUtils.showToast(getActivity(), Gravity.CENTER, "Contact No. should be all numbers");
		return isValid;
	}

	/**
	 * The checks run in order and the first failure shows one toast and stops. Format checks for
	 * email and telephone come before their emptiness checks, so an empty email gets the "Invalid
	 * email format" toast.
	 */
	private void checkValidAndDialogConfirm() {

		// mBundle must be non-null here. A missing key gives null, and that null is sent in the
		// request.
		registrationId = mBundle.getString("registrationId");
		cardSerial = mBundle.getString("cardserial");
		name = mEditTextName.getText().toString();
		nric = mEditTextNricNo.getText().toString();
		address = mEditTextAdress.getText().toString();
		email = mEditTextEmailAdress.getText().toString();
		telephone = mEditTextContactNo.getText().toString();

		if (name == null || name.length() <= 0) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing Name");
			return;
		} else if (nric == null || nric.length() <= 0) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing NRIC/ FIN / Passport No.");
			return;
		} else if (address == null || address.length() <= 0) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing Address");
			return;
		} else if (!isEmailValid()) {
			return;
		} else if (email == null || email.length() <= 0) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing email address");
			return;
		} else if (!isTelephoneValid()) {
			return;
		} else if (telephone == null || telephone.length() <= 0) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing Contact No.");
			return;
		}

		showDialogConfirm();

	}

	private void showDialogConfirm() {
		// No confirmation dialog is shown; validation leads straight to the request.
		bookingRegisterMajor();
	}

	private void bookingRegisterMajor() {
		if (mTaskDownloader == null)
			mTaskDownloader = getDataDownloader();
		// Without a connection nothing is queued and no message is shown.
		if (Utility.isNetworkConnection(getActivity())) {
			mTaskDownloader.addDownload(RequestDataFactory.bookingRegisterMajor(registrationId, cardSerial, name, nric,
					address, email, telephone));

			// show Progress dialog
			mProgressDialog = new ProgressDialog(this.getActivity());
			// The dialog is dismissed in onCompleted whatever the reply.
			mProgressDialog.setMessage(getResources().getString(R.string.processing));
			mProgressDialog.show();
		}
	}

	private DataDownloader getDataDownloader() {
		// The listener handles each reply: it closes the dialog, warns on an empty reply, then
		// dispatches on the request type.
		return new DataDownloader(this.getActivity(), new DataDownloader.OnDownloadCompletedListener() {

			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);

				// hide Progress dialog
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				// The toast is only a warning; an empty booking reply still goes on to
				// parseResults.
				if ((result == null || result.length() == 0) && getActivity() != null && getResources() != null)
					UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
				// Only replies to major registrant requests are parsed. Other types stop after the
				// dialog and the toast.
				int type = ((RequestData) key).type;
				switch (type) {
				case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_REGISTER_MAJOR:
					parseResults(result);
					break;
				}
			}

			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}

		});
	}

	private boolean isSucsess() {
		// Matching ignores case, so "success", "Ok" and "OK" all count.
		return (status != null) && (status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("OK"));
	}

	private void parseResults(String result) {
		GKIMLog.lf(null, 0, TAG + "=>parseResults: " + result);

		// msg and status stay null if parsing throws or the reply is not a JSON object, and then
		// nothing after the try block acts.
		String msg = null;
		status = null;
		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(result);
			if ((jea != null) && jea.isJsonObject()) {
				Gson gson = new Gson();
				mBookingSessions = gson.fromJson(jea, BookingSessions.class);
				if (mBookingSessions != null) {
					status = mBookingSessions.getStatus();
					msg = mBookingSessions.getErrorMessage();
				}
			}
		} catch (Exception e) {
			msg = null;
			GKIMLog.lf(null, 0, TAG + "=>parseResults " + e.getMessage());
			if (getActivity() != null && getResources() != null) {
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "parseResults Exception");
			}
		}

		// A success goes on with or without an error message. A failure needs one to be shown.
		if (msg != null || isSucsess()) {
			if (!isSucsess()) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			} else if (mBookingSessions != null && ((mBookingSessions.getPasses() <= 0) ||
					(mBookingSessions.getSessions() == null) ||
					(mBookingSessions.getSessions().size() <= 0))) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "You have no Passes to book with card serial: " + cardSerial);
				// A page the user has already left is not attached, and there is nothing to go back from.
				if (getActivity() != null)
					getActivity().onBackPressed();
			} else
				swichToMakeBooking2();
		}
	}

	private void swichToMakeBooking2() {
		Activity previsous = getActivity();
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG
					+ "=>swichToMakeBooking1  VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING2");
			VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
			// This is the key MakeBooking2Fragment reads its sessions from.
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING2, mBookingSessions);
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING2);
		}
	}

}
