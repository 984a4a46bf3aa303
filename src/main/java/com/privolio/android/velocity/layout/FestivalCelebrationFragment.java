/*
 * Shows the festival celebration screen with three buttons, each of which asks the host
 * VMenuStyleActivity to switch to a page. On each resume the fragment attaches the shared click
 * listener, shows a login dialog if the user is not logged in, and starts a CheckStatus task. The
 * festival booking button and its separator start hidden. They become visible only when the task
 * reports true from the remote "todayld" endpoint. The progress dialog field is shared by the task
 * and onDestroyView, and either one may dismiss it and clear it.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.dorteto.velocity.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class FestivalCelebrationFragment extends Fragment {
	private static final String TAG = FestivalCelebrationFragment.class
			.getSimpleName();
	/**
	 * This field is static, so every instance shares it and onCreate overwrites it. Logging in
	 * onAttach and onCreate, which runs before that assignment, prints "null" for the first
	 * instance and the previous instance's tag after that.
	 */
	private static String mTAG;
	private Button mbMakeBooking;
	private Button mbRegiterLuckyDraw;
	
	private Button mbMakeBookingFestival;
	private View mbSeperator;
	
	/**
	 * Created the first time it is needed and reused afterwards, so the same dialog object is
	 * shown again.
	 */
	private VGUIRequestLoginDialog requestLoginDialog;

	/**
	 * Built when the field is initialised, so one listener serves all three buttons for the life
	 * of this fragment.
	 */
	private OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
	/**
	 * Set in CheckStatus.onPreExecute. It is cleared by onPostExecute or onDestroyView, whichever
	 * runs first.
	 */
	private ProgressDialog pDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG = TAG + hashCode();
	}
	
	private void showDialogLogin() {
		if (requestLoginDialog == null) {
			requestLoginDialog = new VGUIRequestLoginDialog(this.getActivity());
			requestLoginDialog.setMessage(getResources().getString(
					R.string.dlg_requestlogin_content_changepassword));
		}
		requestLoginDialog.show(getFragmentManager(), "requestlogin-changepassword");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onCreateView");

		View result = initViewfragment(inflater);
		result.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		mbRegiterLuckyDraw = (Button) result
				.findViewById(R.id.btn_register_lucky_draw);

		mbMakeBooking = (Button) result
				.findViewById(R.id.btn_make_booking);
		
		mbMakeBookingFestival = (Button) result
				.findViewById(R.id.btn_make_booking_festival);
		
		mbSeperator = result.findViewById(R.id.seperator);
		// Hidden until a CheckStatus result of true turns them on.
		mbMakeBookingFestival.setVisibility(View.GONE);
		mbSeperator.setVisibility(View.GONE);
		
		return result;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onDestroyView");
		// The dialog of a status check still running goes with the view.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onResume");
		// Listeners are attached on every resume and removed in onStop, so the buttons respond
		// only while the fragment is started.
		listenViewClick(mbRegiterLuckyDraw,
				mbMakeBooking, mbMakeBookingFestival);

		super.onResume();
		Dialog dialog = null;
		if (requestLoginDialog != null) {
			dialog = requestLoginDialog.getDialog();
		}
		// The login dialog is shown only when there is no login and no earlier dialog is on
		// screen. For example, if the user is logged out and the dialog from a previous resume is
		// still showing, it is not shown a second time.
		if (!hasLogin() && (dialog == null || !dialog.isShowing())) {
			showDialogLogin();
		}
		
		// A new task is created on each resume because an AsyncTask instance can execute only
		// once.
		new CheckStatus().execute();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onStop");
		removeViewClickListener(mbRegiterLuckyDraw,
				mbMakeBooking, mbMakeBookingFestival);

		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onDestroy");
		super.onDestroy();
	}

	private View initViewfragment(LayoutInflater inflater) {
		return inflater.inflate(
				R.layout.layout_festivalcelebration, null);
	}

	/**
	 * A null or empty varargs array does nothing, and null entries are skipped.
	 */
	private void listenViewClick(final View... views) {
		if (views != null && views.length > 0) {
			for (View view : views) {
				if (view != null) {
					view.setOnClickListener(mDefaultOnClickListener);
				}
			}
		}
	}

	private void removeViewClickListener(final View... views) {
		if (views != null && views.length > 0) {
			for (View view : views) {
				if (view != null) {
					view.setOnClickListener(null);
				}
			}
		}
	}

	private boolean hasLogin() {
		// The cast throws ClassCastException if the host activity is not a VMenuStyleActivity.
		return ((VMenuStyleActivity) getActivity()).hasLogin();
	}

	private OnClickListener getDefaultOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				GKIMLog.lf(v.getContext(), 1, TAG + "=>onClick: " + v);

				// Any other view id does nothing.
				switch (v.getId()) {
				case R.id.btn_register_lucky_draw:
					((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_REGISTERLUCKYDRAW_FORM);
					break;
				case R.id.btn_make_booking_festival:
					((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING);
					break;
				case R.id.btn_make_booking:
					((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_REQUEST);
					break;

				}
			}
		};
	}
	
	/**
	 * Produces three results: true shows the festival button, while false and null both hide it.
	 * Null comes from an empty body or a null stream.
	 */
	public class CheckStatus extends AsyncTask<Void, Void, Boolean> {
		
		@Override
	    protected void onPreExecute() 
	    { 
	        super.onPreExecute();
	        // The dialog is indeterminate and cancelable, so the user can dismiss it while the
	        // request is still running.
	        pDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, true);
	    }
		
		@Override
		protected Boolean doInBackground(Void... params) {
	        String serviceFull = RequestDataFactory.DEFAULT_DOMAIN_SERVICE_API+"/todayld";
	        Boolean result = false;
	        HttpURLConnection conn = null;
	        try {
	        	URL url = new URL(serviceFull);
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setRequestMethod("GET");

	            // The connect and read timeouts are both 10 seconds. A timeout throws, and the
	            // catch turns that into false.
	            conn.setConnectTimeout(10000);
	            conn.setReadTimeout(10000);
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
	            
	            conn.connect();
	            int code = conn.getResponseCode();
	            // Any status other than 200, such as 404 or 500, gives false without reading the
	            // body.
	            if (HttpURLConnection.HTTP_OK != code) {
	                result = false;
	            } else {
	                InputStream is = conn.getInputStream();
	                StringBuffer buffer = new StringBuffer();
	                if (is != null) {

	                    BufferedReader reader = new BufferedReader(new InputStreamReader(
	                            is));

	                    String line;
	                    while ((line = reader.readLine()) != null) {
	                        // The line breaks are put back, but the JSON parser ignores them.
	                        buffer.append(line + "\n");
	                    }
	                    
	                    if (buffer.length() == 0) {
	                        // An empty body gives null, which onPostExecute treats the same as
	                        // false.
	                        return null;
	                    }
	                   
	                    String response = buffer.toString();
	                    JSONArray json = new JSONArray(response);
	                    // Only the "total" field of the first array element is read. An empty
	                    // array or a missing field throws, and the catch turns that into false.
	                    String total = ((JSONObject) json.get(0)).getString("total");
	                    
	                    // Only the exact string "false" gives false. Any other value, for example
	                    // "true" or "0", gives true.
	                    if (total.equals("false")) {
	                    	result = false;
	                    }
	                    else {
	                    	result = true;
	                    }
	                } else {
	                    result = null;
	                }
	            }
	        } catch (Exception e) {
	            result = false;
	        } finally {
	            // Closes the connection and its stream on every path.
	            if (conn != null) conn.disconnect();
	        }
			
			return result;
		}
		
		@Override
	    protected void onPostExecute(Boolean aBoolean) 
	    { 
	        super.onPostExecute(aBoolean);
	        if (pDialog != null)
	        {
	            pDialog.dismiss();
	            pDialog = null;
	        }
	        // The null check is needed before unboxing, because doInBackground can return null.
	        if (aBoolean != null && aBoolean)
	        {
				mbMakeBookingFestival.setVisibility(View.VISIBLE);
				mbSeperator.setVisibility(View.VISIBLE);
	        }
	        else
	        {
				mbMakeBookingFestival.setVisibility(View.GONE);
				mbSeperator.setVisibility(View.GONE);
	        }
	    }
	}
	
}
