/*
 * Shows the lucky draw menu and decides, each time it starts, whether to offer the make-booking
 * button. The button and its separator start hidden. CheckStatus then queries the todayld endpoint
 * off the main thread and reveals both only on a positive answer. Click listeners live from
 * onResume to onStop, and every click asks the hosting VMenuStyleActivity for a page. When the
 * activity reports no login, onResume shows a request-login dialog, unless one is already showing.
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

public class LuckyDrawBookingFragment extends Fragment {
	private static final String TAG = LuckyDrawBookingFragment.class.getSimpleName();
	/**
	 * Static tag set in onCreate from TAG and hashCode with no separator. Every instance shares
	 * the last value.
	 */
	private static String mTAG;
	private Button mbRegiterLuckyDraw;
    private Button mbMakeBooking;
    private Button mbViewLuckyDrawBooking;
    private View mbSeperator;
    /**
     * Created on first need and reused, so its message is set only once.
     */
    private VGUIRequestLoginDialog requestLoginDialog;
    /**
     * A field initializer runs when the fragment is constructed, so the listener exists before any
     * view does.
     */
    private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
    /**
     * Shared by CheckStatus and onDestroyView. Whichever dismisses it sets it to null, so the
     * other skips it.
     */
    private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
        mTAG = TAG + hashCode();
	}

    private void showDialogLogin(){
        if(requestLoginDialog==null){

            requestLoginDialog = new VGUIRequestLoginDialog(getActivity());
            requestLoginDialog.setMessage(getResources().getString(R.string.dlg_requestlogin_content_changepassword));
        }

        // The tag names this dialog inside the fragment manager.
        requestLoginDialog.show(getFragmentManager(), "requestlogin-changepassword");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
		View result = initViewfragment(inflater);
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        mbRegiterLuckyDraw= (Button) result.findViewById(R.id.btn_register_lucky_draw);
        mbMakeBooking=(Button) result.findViewById(R.id.btn_make_booking);
        // Hidden by default: a failed or negative check leaves the booking button and separator
        // gone.
        mbMakeBooking.setVisibility(View.GONE);
        mbViewLuckyDrawBooking=(Button) result.findViewById(R.id.btn_view_lucky_draw_booking);
        mbSeperator = result.findViewById(R.id.seperator);
        mbSeperator.setVisibility(View.GONE);
		return result;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroyView");
		// The dialog of a status check still running goes with the view.
		if(pDialog != null){
			pDialog.dismiss();
			pDialog = null;
		}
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
        // Runs on every start, so each return to the page checks again and shows a fresh progress
        // dialog.
        new CheckStatus().execute();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
		// Attached here and cleared in onStop, so the buttons ignore taps while the fragment is
		// stopped.
		listenViewClick(mbRegiterLuckyDraw, mbMakeBooking, mbViewLuckyDrawBooking);
		super.onResume();
        Dialog dialog =null;
        if(requestLoginDialog!=null)
            dialog= requestLoginDialog.getDialog();

        // Prompts only when there is no login and no dialog is already showing, so resuming twice
        // does not stack prompts.
        if(!hasLogin() && (dialog == null || !dialog.isShowing())){
            showDialogLogin();
        }
    }


	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		removeViewClickListener(mbRegiterLuckyDraw, mbMakeBooking, mbViewLuckyDrawBooking);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		super.onDestroy();
	}

	private View initViewfragment(LayoutInflater inflater) {
		// Inflated without a parent; onCreateView sets the fill-parent layout params afterwards.
		return inflater.inflate(R.layout.layout_luckydrawbooking, null);
	}

    private void listenViewClick(View... vs) {
        if (vs != null && vs.length > 0) {
            for (View v : vs) {
                if (v != null) v.setOnClickListener(mDefaultOnClickListener);
            }
        }
    }

    private void removeViewClickListener(View... vs) {
        if (vs != null && vs.length > 0) {
            for (View v : vs) {
                if (v != null) v.setOnClickListener(null);
            }
        }
    }

    private boolean hasLogin() {
        // Login state comes from the activity, not from this fragment.
        return ((VMenuStyleActivity) getActivity()).hasLogin();
    }

    private View.OnClickListener getDefaultOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GKIMLog.lf(v.getContext(), 1, TAG + "=>onClick: " + v);
                // Any id other than the three buttons falls through and does nothing.
                switch (v.getId()) {
                    case R.id.btn_register_lucky_draw:
                        ((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_REGISTERLUCKYDRAW_FORM);
                        break;
                    case R.id.btn_make_booking:
                        ((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING);
                        break;
                    case R.id.btn_view_lucky_draw_booking:
                        ((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_REQUEST);
                        break;
                }
            }
        };
    }

    // Checks whether today's lucky draw booking is available
    public class CheckStatus extends AsyncTask<Void,Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and cancelable, so the user can dismiss it while the request runs.
            pDialog = ProgressDialog.show(getActivity(), "",
              "Loading...", true, true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean b;
            String fullUri = RequestDataFactory.DEFAULT_DOMAIN_SERVICE_API + "/todayld";
            HttpURLConnection conn = null;
            try {
                URL apiUrl = new URL(fullUri);
                conn = (HttpURLConnection) apiUrl.openConnection();
                conn.setRequestMethod("GET");
                // Connect and read time out after 10 s each; a timeout throws and ends up as
                // false.
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.connect();

                int responseCode = conn.getResponseCode();
                // Any status other than 200 counts as unavailable.
                if (HttpURLConnection.HTTP_OK != responseCode)
                    b = false;
                else {
                    InputStream inputStream = conn.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    if (inputStream != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line + "\n");
                        }
                        if (buffer.length() == 0) {
                            // An empty body returns null, which onPostExecute treats like false.
                            // The finally block still disconnects.
                            return null;
                        }
                        String responseMessage = buffer.toString();

                        // The body must be a JSON array whose first element is an object with a
                        // total field. [{"total":"false"}] gives false and [{"total":"2"}] gives
                        // true. An empty array or a missing field throws and gives false.
                        JSONArray availableTime = new JSONArray(responseMessage);
                        JSONObject status = (JSONObject) availableTime.get(0);
                        b = !status.getString("total").equals("false");
                    } else
                        b = null;
                }

            } catch (Exception e) {
                // Any failure, whether network, parsing or casting, hides the booking button.
                b = false;
            } finally {
                // Closes the connection and its stream on every path.
                if (conn != null) conn.disconnect();
            }
            // The result is true, false or null; only true shows the button.
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // pDialog may already be null if the view was destroyed while the request ran.
            if(pDialog != null){
                pDialog.dismiss();
                pDialog = null;
            }
            // The null check comes before unboxing, so a null result cannot throw here.
            if (aBoolean != null && aBoolean) {
                mbMakeBooking.setVisibility(View.VISIBLE);
                mbSeperator.setVisibility(View.VISIBLE);
            } else {
                mbMakeBooking.setVisibility(View.GONE);
                mbSeperator.setVisibility(View.GONE);
            }
        }

    }
}
