/*
 * Collects an NRIC/FIN and a card serial, checks that both are non-empty, and sends a lucky-draw
 * check request with them. The shared download listener passes each response to
 * handleValidPermission. An ok status switches the host to the lucky-draw page, leaving the two
 * values both in a Bundle for the booking details page and in Utility's static fields; any other
 * status shows the server's message as a toast. The fields cardSerial and nric carry the input
 * from the click through to the page switch.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

public class ViewBookingRequestFragment extends Fragment  implements View.OnClickListener{
	private static final String TAG = ViewBookingRequestFragment.class.getSimpleName();
	/**
	 * Bundle keys that ViewBookingFragment reads to look up a booking by NRIC and card serial.
	 */
	public static final String BOOK_NRIC 		= "nric";
	public static final String BOOK_CARD_NO 	= "cardserial";
	private static String mTAG;
	private Button mbNext;
	private EditText mEditText;
	private EditText mEditFin;
	private String cardSerial = null;
	private String nric = null;
	private DataDownloader.OnDownloadCompletedListener mTaskDownloaderListner = null;
	private DataDownloader mTaskDownloader = null;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, mTAG+"=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG=TAG+hashCode();
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(R.string.processing));
		// This one listener is shared by every downloader that onClick creates.
		mTaskDownloaderListner = getDataDownloaderListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreateView");
		View result = initViewfragment(inflater);
		mbNext = (Button)result.findViewById(R.id.btn_next);
		mEditText = (EditText) result.findViewById(R.id.edit_card_serial_no);
		mEditFin  = (EditText) result.findViewById(R.id.edit_fin_no);
		mbNext.setOnClickListener(this);
		return result;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onDestroy");
		super.onDestroy();
	}
	private View initViewfragment(LayoutInflater inflater) {
		return inflater.inflate(R.layout.frag_request_view_booking, null);
	}
	/**
	 * Each valid click creates a new downloader and queues one request, so two clicks send two
	 * requests.
	 */
	public void onClick(View v) {
		if(v.getId()==mbNext.getId() && enableViewBookingDetail()){
			DataDownloader downloads = new DataDownloader(getActivity(), mTaskDownloaderListner);
			downloads.addDownload(RequestDataFactory.checkLuckydrawDetail(nric, cardSerial, RequestDataFactory.IS_FESTIVAL));
		}
	}
	/**
	 * The fields must already hold the values validated by enableViewBookingDetail, since they are
	 * read here rather than from the inputs.
	 */
	private void swichToViewLuckyDrawDetail(){
		Bundle bundle = new Bundle();
		bundle.putString(ViewBookingRequestFragment.BOOK_NRIC, nric);
		bundle.putString(ViewBookingRequestFragment.BOOK_CARD_NO, cardSerial);
		Activity previsous = ViewBookingRequestFragment.this.getActivity();
		if(previsous instanceof VMenuStyleActivity){
			GKIMLog.lf(previsous, 0, TAG+"=> swichToViewBookingDetail");
			VMenuStyleActivity menuAct = (VMenuStyleActivity)previsous;
			// The bundle is kept for the booking details page; the lucky-draw page opened here
			// reads the card serial and NRIC from Utility.
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM, bundle);
			Utility.CARD_SERIAL = cardSerial;
			Utility.NRIC = nric;
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_VIEWLUCKYDRAW_FORM);
		}
	}
	/**
	 * Stores the current input in the fields before validating, so they hold it even when
	 * validation fails. NRIC is checked first; either empty field shows the same invalid-card
	 * message and returns false.
	 */
	private boolean enableViewBookingDetail(){
		boolean result =false;
		cardSerial = mEditText.getText().toString();
		nric = mEditFin.getText().toString();
		if(nric == null||nric.length() <= 0)
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.book_msg_invalid_card));
		else {
			if(cardSerial == null||cardSerial.length() <= 0){
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.book_msg_invalid_card));
			} else
				result = true;
		}
		return result;
	}
	private DataDownloader.OnDownloadCompletedListener getDataDownloaderListener(){
		return new DataDownloader.OnDownloadCompletedListener() {
			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG+"=>DataDownloader.onCompleted: "+result);
				if(mProgressDialog != null &&mProgressDialog.isShowing() )
					mProgressDialog.dismiss();
				handleValidPermission(result);
			}

			@Override
			public String doInBackgroundDebug(Object... arg0) {
				return null;
			}
		};
	}

	/**
	 * A status of "ok" in any letter case switches pages. For any other status the message field
	 * is shown; if that field is absent the lookup gives null, the call throws, and the catch only
	 * logs it. A response with no status field, or one that is not a JSON object, produces only
	 * log output and no page change.
	 */
	protected void handleValidPermission(String jsonResult) {
		GKIMLog.lf(null, 0, TAG+"=>handleValidPermission");
		String msg = null;
		try {
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(jsonResult);
			if(je!=null && je.isJsonObject()){
				JsonObject jo = je.getAsJsonObject();
				if(jo.has("status")){
					String status = jo.getAsJsonPrimitive("status").getAsString();
					if(status.equalsIgnoreCase("ok"))
						swichToViewLuckyDrawDetail();
					else
						UIUtils.showToast(getActivity(), Gravity.CENTER, jo.getAsJsonPrimitive("message").getAsString());
				}
				if(jo.has(""))
					msg = jo.getAsJsonPrimitive("message").getAsString();
			} else {
				GKIMLog.lf(getActivity(), 0, TAG+"=>there some thing wrong on parsing Json: "+je);
			}
		} catch (Exception e) {
			GKIMLog.lf(null, Log.INFO, TAG+"=>handleValidPermission failed: "+e.getMessage());
		}
		GKIMLog.lf(getActivity(), 0, TAG+"=>handleValidPermissionn message: "+msg);
		if(msg!=null)
			UIUtils.showToast(getActivity(), Gravity.CENTER, msg);
	}
}
