/*
 * Collects a card serial and an identity number on a booking entry screen and, once the terms box
 * is ticked, sends the host activity to the booking notes page. On creation it queues a request
 * for the terms text on a DataDownloader and shows a progress dialog. The downloader's completion
 * callback closes the dialog and routes the reply by request type to one of two JSON parsers. The
 * terms parser stores HTML that updateView renders; onStart also calls updateView, so the text
 * appears whether the reply comes before or after the view exists. The login parser stores a
 * registration id and notice and, on success, hands all four values to the first booking form
 * page. Both parsers write the shared status field that isSucsess reads.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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

public class MakeBookingFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = MakeBookingFragment.class.getSimpleName();
	public static final String BOOK_NOTICE = "notice";
	public static final String BOOK_REGISTERID = "registrationId";
	public static final String BOOK_CARD_NO = "cardserial";
	public static final String BOOK_NRIC = "nric";

	private static String mTAG;
	private Button mbNext;
	private EditText mEditText;
	private EditText mEditFin;
	private TextView mTextView;
	private CheckBox mCheckBox;
	private boolean isDownloading;
	private DataDownloader mTaskDownloader = null;
	private ProgressDialog mProgressDialog;

	private String mTnc = null;
	private String status = null;
	private String registrationId = null;
	private String notice = null;
	private String cardSerial = null;
	private String nric = null;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// Set after the log call above, so that first log line uses whatever value the static
		// field held before this point.
		mTAG = TAG + hashCode(); 

		// Created lazily here and reused by bookingLogin, which performs the same null check.
		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}

		// Request the terms and conditions text
		if (Utility.isNetworkConnection(getActivity())) {
			mTaskDownloader.addDownload(RequestDataFactory.bookingGetTnc());
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getResources().getString(R.string.processing));
			mProgressDialog.show();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
		View result = initViewfragment(inflater);
		mbNext = (Button) result.findViewById(R.id.btn_next);
		mEditText = (EditText) result.findViewById(R.id.edit_card_serial_no);
		mEditFin = (EditText) result.findViewById(R.id.edit_fin_no);
		mTextView = (TextView) result.findViewById(R.id.tv_makebooking_tnc);
		mCheckBox = (CheckBox) result.findViewById(R.id.chkbox);
		mbNext.setOnClickListener(this);
		return result;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroyView");
		super.onDestroyView();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onAttach");
		super.onAttach(activity);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
		super.onStart();
		// Renders terms that arrived while no view existed yet; this does nothing until both the
		// view and mTnc are set.
		updateView();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		super.onStop();
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		// Closes a dialog that is still showing because no reply arrived before the fragment was
		// destroyed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}




	private View initViewfragment(LayoutInflater inflater) {
		// Inflated with a null parent, so the root is not attached here and the fragment manager
		// adds the returned view itself.
		return inflater.inflate(R.layout.frag_makebooking, null);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the Next button has this fragment as its listener, but the id check keeps other
		// views from starting the switch.
		if (v.getId()==mbNext.getId()) {
			if (enableBookingLogin()) {
				// Both fields may hold focus, so the keyboard is hidden for each window token
				// before the page changes.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mEditFin.getWindowToken(), 0);
				swichToBookingNotes();
			}
		}
	}
	
	/**
	 * Only nric and card serial go forward here; registrationId and notice are sent only by
	 * swichToMakeBooking1.
	 */
	private void swichToBookingNotes() {
		Bundle bundle =new Bundle ();
		bundle.putString(BOOK_NRIC, nric);
		bundle.putString(BOOK_CARD_NO, cardSerial);
		Activity previsous=  getActivity();
		// Page switching goes through VMenuStyleActivity; with any other host activity this method
		// does nothing.
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG + "=>swichToMakeBooking1  VMenuStyleActivity.CONST_REQUEST_BOOKINGNOTES");
			VMenuStyleActivity menuAct = (VMenuStyleActivity ) previsous;
			// The bundle is stored under the page constant first, and then that page is requested.
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_BOOKINGNOTES, bundle);
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_BOOKINGNOTES);	
		} 
	}

	private void swichToMakeBooking1() {
		Bundle bundle =new Bundle ();
		bundle.putString(BOOK_NRIC, nric);
		bundle.putString(BOOK_CARD_NO, cardSerial);
		bundle.putString(BOOK_REGISTERID, registrationId);
		bundle.putString(BOOK_NOTICE, notice);

		Activity previsous=  getActivity();
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG + "=>swichToMakeBooking1  VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1");
			VMenuStyleActivity menuAct = (VMenuStyleActivity ) previsous;
			// The same bundle is stored for two pages, but only the first booking form is opened.
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1, bundle);
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM, bundle);
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1);
		}
	}

	/**
	 * Stores both field values even when validation fails, then checks the rules in order:
	 * identity number, card serial, terms box. The first rule that fails shows its toast. Both
	 * empty-field cases use the same invalid-card message.
	 */
	private boolean enableBookingLogin(){
		boolean result = false;
		cardSerial = mEditText.getText().toString();
		nric = mEditFin.getText().toString();
		if (nric==null || nric.length() <= 0) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.book_msg_invalid_card));
		}else if (cardSerial==null || cardSerial.length() <= 0){
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.book_msg_invalid_card));
		}else if (!mCheckBox.isChecked()) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.book_msg_term));
		}else {
			result = true;
		}
		return result;
	}

	/**
	 * Queues a login with the cardSerial and nric that enableBookingLogin stored, and marks a
	 * download in progress. When offline it does nothing and shows no message.
	 */
	private void bookingLogin(){

		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
		if (Utility.isNetworkConnection(getActivity())) {
			mTaskDownloader.addDownload(RequestDataFactory.bookingLogin(cardSerial,nric));
			isDownloading = true;
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getResources().getString(R.string.processing));
			mProgressDialog.show();
		}
	}


	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(),
				new DataDownloader.OnDownloadCompletedListener () {

			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}
			/** 
			 * @param key parameter to distinguish request
			 * @param result data string,can be Json type,HTML
			 **/	
			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);

				// Runs for every reply, including an empty one, so a dialog from either request is
				// closed here.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				isDownloading = false;
				// The null checks skip the toast when the fragment is detached. An empty reply is
				// still passed on to its parser below.
				if ((result == null || result.length() == 0)
						&& (getActivity() != null && getResources() != null)) {
					UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL,
							getResources().getString(R.string.server_message_error));
				}
				// The key is the RequestData that was queued, and its type selects the parser;
				// replies of any other type are ignored.
				int type = ((RequestData) key).type;
				if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_LOGIN == type) {
					parseResults(result);
				}
				else if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_TNC == type) {
					parseTncResults(result);
				}


			}
		});
	}

	private boolean isSucsess() {
		// Compared case-insensitively, so "ok" and "Success" both pass; a null status fails.
		return status != null &&(status.equalsIgnoreCase("SUCCESS")||status.equalsIgnoreCase("OK"));
	}

	private void parseTncResults(String result) {
		GKIMLog.lf(null, 0, TAG + "=>parseTncResults: " + result);
		String msg = null;
		try {


			JsonParser  jp = new JsonParser();  
			JsonElement jea = jp.parse(result);
			if (jea != null && jea.isJsonObject()) {
				JsonObject jo = jea.getAsJsonObject();
				if (jo.has("status")) {
					status = jo.getAsJsonPrimitive("status").getAsString();
				}
				if (jo.has("message")) {
					msg = jo.getAsJsonPrimitive("message").getAsString();
				}
				// Checked after "message", so errorMessage wins when a reply has both.
				if (jo.has("errorMessage")) {
					msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
				}
				if (jo.has("notice")) {
					mTnc = jo.getAsJsonPrimitive("notice").getAsString();
				}
			}
		}catch (Exception e) {
			// Clearing msg keeps the toast branch below from showing partial data, but status
			// keeps any value assigned before the exception.
			msg = null;
			GKIMLog.lf(null, 0, TAG + "=>parseResults " + e.getMessage());
			if (getActivity() != null && getResources() != null) {
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL,
						"parseResults Exception");
			} 
		}	
		// A successful reply shows its terms with or without a message. A failure shows its
		// message, if it has one.
		if (msg != null || isSucsess()) {
			// The guard above lets through either a message or a success status, so this branch
			// can be reached with a null msg only when the status is a success.
			if (!isSucsess()) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			}else {
				updateView();
			}
		}
	}

	private void updateView() {
		if (mTextView != null && mTnc != null) {
			// The notice is treated as HTML markup, not plain text.
			mTextView.setText(Html.fromHtml(mTnc));
		}
	}

	private void  parseResults(String result) {
		GKIMLog.lf(null, 0, TAG + "=>parseResults: " + result);
		String msg = null;
		try {
			JsonParser  jp = new JsonParser();  
			JsonElement jea = jp.parse(result);
			if (jea != null && jea.isJsonObject()) {
				JsonObject jo = jea.getAsJsonObject();
				if (jo.has("status")) {
					status = jo.getAsJsonPrimitive("status").getAsString();
				}
				if (jo.has("message")) {
					msg = jo.getAsJsonPrimitive("message").getAsString();
				}
				if (jo.has("errorMessage")) {
					msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
				}
				if (jo.has("registrationId")) 
				{
					registrationId = jo.getAsJsonPrimitive("registrationId").getAsString();
				}
				if (jo.has("notice")) 
				{
					notice = jo.getAsJsonPrimitive("notice").getAsString();
				} 
			} 

		}catch (Exception e) {
			msg = null;
			GKIMLog.lf(null, 0, TAG + "=>parseResults " + e.getMessage());
			if (getActivity() != null && getResources() != null) {
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL,
						"parseResults Exception");
			} 
		}	
		// Unlike the terms parser, this one needs a message even on success. For example,
		// {"status":"OK","registrationId":"7"} with no message or errorMessage stores the id but
		// neither switches page nor shows a toast.
		if (msg != null) {
			if (!isSucsess()) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			}else {
				// Moves on only when the reply both carries a message and has a status of SUCCESS
				// or OK.
				swichToMakeBooking1();
			}
		}
	}
}
