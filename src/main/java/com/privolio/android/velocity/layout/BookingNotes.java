/*
 * Requests the booking notes as soon as the page is created and shows their HTML once both the
 * reply and the view exist. Next then sends a booking login with the card serial and NRIC from the
 * page data. Both requests go through one DataDownloader, whose callback dismisses the shared
 * progress dialog and dispatches each reply by request type to a notes parser or a login parser.
 * The parsers share the status field, and a successful login reply passes its registration id and
 * notice, with the input values, to the first booking form.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.privolio.android.velocity.models.BookingSessions;
import com.privolio.android.velocity.models.ProfileItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

/**
 * Shows booking notes whose title and HTML content come from the server. Next sends a booking
 * login with the card serial and NRIC, and a successful reply moves on to the first booking form.
 */
public class BookingNotes extends Fragment implements View.OnClickListener {
	private static final String TAG = BookingNotes.class.getSimpleName();
	/**
	 * Because it is static, it holds the tag of the most recently created instance, and it is set
	 * only after the first log line in onCreate.
	 */
	private static String mTAG;
	private Bundle mBundle;
	private Button mbNext;
	private TextView mTextView, mTextViewtitle;
	private DataDownloader mTaskDownloader = null;
	/**
	 * Both parsers write it whenever a reply has a status, so a login reply without one is judged
	 * by the status left from the notes reply.
	 */
	private String status = null;
	private String mTnc = null;
	private String mTnctitle = null;
	private BookingSessions mBookingSessions;
	private boolean isDownloading;
	private ProgressDialog mProgressDialog;
	private EditText mEditTextName, mEditTextEmailAdress, mEditTextContactNo,
			mEditTextAdress, mEditTextNricNo;
	private ProfileItem mProfileItem;
	private Button mBCancel;
	public static final String BOOK_CARD_NO = "cardserial";
	public static final String BOOK_NRIC = "nric";
	public static final String BOOK_REGISTERID = "registrationId";
	public static final String BOOK_NOTICE = "notice";

	/**
	 * Card serial and NRIC are read from page data in onCreate, while registrationId and notice
	 * are filled from a login reply.
	 */
	private String cardSerial = null;
	private String nric = null;
	private String registrationId = null;
	private String notice = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG = TAG + hashCode();

		// get arg; a recreated page takes it back from its saved state
		mBundle = savedInstanceState != null ? savedInstanceState.getBundle("page") : getBundle();
		// A missing key leaves the value null.
		cardSerial = mBundle.getString(BOOK_CARD_NO);
		nric = mBundle.getString(BOOK_NRIC);

		// get prekey_profil
		String strProfile = PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).getString(
				"prekey_profile", "");
		mProfileItem = ProfileItem.getProfile(strProfile);

		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
		// Without a network connection, no request is made and no progress dialog appears, so the
		// notes stay blank.
		if (Utility.isNetworkConnection(getActivity())) {
			// get notes
			mTaskDownloader.addDownload(RequestDataFactory.bookingNotes());
			// show pd
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getResources().getString(
					R.string.processing));
			mProgressDialog.show();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");

		View result = initViewfragment(inflater);

		mTextView = (TextView) result.findViewById(R.id.tv_makebooking_tnc);
		mTextViewtitle = (TextView) result.findViewById(R.id.notestitle);

		return result;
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

		// This covers notes that arrived before the view existed; notes that arrive later are
		// shown from parseTncResults.
		updateView();

		super.onResume();
	}

	private void updateView() {
		// The title is applied only together with content, so a reply with a title but no content
		// changes neither view.
		if (mTextView != null && mTnc != null) {
			mTextView.setText(Html.fromHtml(mTnc));

			if (mTnctitle != null)
				mTextViewtitle.setText(Html.fromHtml(mTnctitle));
		}
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the key onCreate reads back, so a recreated page does not need the
		// activity's page data again.
		outState.putBundle("page", mBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		// Dismissing here stops a showing dialog from outliving the fragment.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private Bundle getBundle() {
		VMenuStyleActivity act = (VMenuStyleActivity) getActivity();
		// Any object stored for the booking-notes request that is not a Bundle yields null.
		Object obj = act.popPageDataObject(VMenuStyleActivity.CONST_REQUEST_BOOKINGNOTES);
		return (obj instanceof Bundle) ? (Bundle) obj : null;
	}

	private View initViewfragment(LayoutInflater inflater) {

		ViewGroup result = (ViewGroup) inflater.inflate(
				R.layout.frag_bookingnotes, null);

		mbNext = (Button) result.findViewById(R.id.btn_next);
		mbNext.setOnClickListener(this);

		mTextView = (TextView) result.findViewById(R.id.tv_makebooking_tnc);

		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mbNext.getId()) {

			bookingLogin();

		}
	}

	private void swichToMakeBooking1() {
		// It carries the four values under the public keys above. registrationId and notice hold
		// whatever the last login reply supplied, or null.
		Bundle bundle = new Bundle();
		bundle.putString(BOOK_NRIC, nric);
		bundle.putString(BOOK_CARD_NO, cardSerial);
		bundle.putString(BOOK_REGISTERID, registrationId);
		bundle.putString(BOOK_NOTICE, notice);

		Activity previsous = getActivity();
		// Navigation happens only inside VMenuStyleActivity; under any other host, a successful
		// login has no visible result.
		if (previsous instanceof VMenuStyleActivity) {

			GKIMLog.lf(previsous, 0, TAG
					+ "=>swichToMakeBooking1  "
					+ "VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1");

			{
				VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
				// The same bundle is stored for both pages before the first booking form is shown.
				menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1, bundle);
				menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM, bundle);
				menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1);
			}

		}
	}

	private void bookingLogin() {
		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
		// The login is sent only when a network is available; otherwise the tap does nothing.
		if (Utility.isNetworkConnection(getActivity())) {
			mTaskDownloader.addDownload(RequestDataFactory.bookingLogin(
					cardSerial, nric));

			isDownloading = true;

			// show pd
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getResources().getString(
					R.string.processing));
			mProgressDialog.show();
		}
	}

	/** Create Listener class to download data from server */
	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(),
				new DataDownloader.OnDownloadCompletedListener() {

					@Override
					public void onCompleted(Object key, String result) {
						GKIMLog.lf(getActivity(), 0, TAG
								+ "=>DataDownloader.onCompleted: " + result);

						// Both request types show the same dialog, so it is dismissed here
						// whichever reply arrives.
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						// An empty reply shows the server error toast but still goes on to the
						// parser for its type.
						if ((result == null
								|| result.length() == 0)
								&& (getActivity() != null && getResources() != null)) {
							UIUtils.showToast(
									getActivity(),
									Gravity.CENTER_VERTICAL,
									getResources().getString(
											R.string.server_message_error));
						}

						final RequestData requestData = (RequestData) key;

						// Dispatch is by request type: notes go to the notes parser and booking
						// login to the login parser. Any other type is ignored.
						if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_NOTES == requestData.type) {
							parseTncResults(result);

						} else if ((RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_LOGIN == requestData.type)) {

							parseResults(result);
						}

					}

					@Override
					public String doInBackgroundDebug(Object... params) {
						return null;
					}
				});
	}

	/**
	 * The comparison ignores case, so "ok" or "Success" both pass, while a null status fails.
	 */
	private boolean isSucsess() {
		return status != null
				&& (status.equalsIgnoreCase("SUCCESS") || status
						.equalsIgnoreCase("OK"));
	}

	private void parseResults(String result) {
		GKIMLog.lf(null, 0, TAG + "=>parseResults: " + result);

		String msg = null;

		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(result);

			if (jea != null && jea.isJsonObject()) {
				JsonObject jo = jea.getAsJsonObject();
				if (jo.has("status")) {
					status = jo.getAsJsonPrimitive("status")
							.getAsString();
				}
				// When both keys are present, errorMessage wins because it is read second.
				if (jo.has("message")) {
					msg = jo.getAsJsonPrimitive("message").getAsString();
				}

				if (jo.has("errorMessage")) {
					msg = jo.getAsJsonPrimitive("errorMessage")
							.getAsString();
				}

				if (jo.has(BOOK_REGISTERID)) {
					registrationId = jo.getAsJsonPrimitive(BOOK_REGISTERID)
							.getAsString();
				}
				if (jo.has(BOOK_NOTICE)) {
					notice = jo.getAsJsonPrimitive(BOOK_NOTICE).getAsString();
				}

			}
		} catch (Exception e) {
			// A parse failure clears msg, so after the debug toast nothing else happens.
			msg = null;
			GKIMLog.lf(null, 0, TAG + "=>parseResults "
					+ e.getMessage());
			if (getActivity() != null && getResources() != null) {
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL,
						"parseResults Exception");
			}
		}

		// Either outcome needs a message. A reply with status SUCCESS but neither message nor
		// errorMessage neither moves on nor shows anything.
		if (msg != null) {
			if (!isSucsess()) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			} else {
				swichToMakeBooking1();
			}

		}
	}

	private void parseTncResults(String result) {
		GKIMLog.lf(null, 0, TAG + "=>parseTncResults: " + result);

		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(result);

			if (jea != null && jea.isJsonObject()) {
				JsonObject jo = jea.getAsJsonObject();
				if (jo.has("status")) {
					status = jo.getAsJsonPrimitive("status")
							.getAsString();
				}
				if (jo.has("message")) {
					jo.getAsJsonPrimitive("message").getAsString();
				}
				if (jo.has("errorMessage")) {
					jo.getAsJsonPrimitive("errorMessage").getAsString();
				}
				if (jo.has("title")) {
					mTnctitle = jo.getAsJsonPrimitive("title")
							.getAsString();
				}
				// Title and content are kept in fields so updateView can apply them whenever the
				// view exists.
				if (jo.has("content")) {
					mTnc = jo.getAsJsonPrimitive("content").getAsString();
				}
			}
		} catch (Exception e) {
			GKIMLog.lf(null, 0, TAG + "=>parseResults "
					+ e.getMessage());
			if (getActivity() != null && getResources() != null) {
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL,
						"parseResults Exception");
			}
		}

		// updateView also checks for the view, so a reply that arrives before onCreateView is
		// shown later from onResume.
		if (mTnc != null) {
			updateView();
		}

	}
}
