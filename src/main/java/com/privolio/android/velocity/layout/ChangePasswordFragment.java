/*
 * Lets a logged-in user set a new password. processChangePassword reads the session id from shared
 * preferences, validates the new password and its confirmation, and queues a change-password
 * request. The downloader callback reduces the reply to an error message or null. handleFinish
 * shows any message, waits two seconds on a background thread, then goes back on the UI thread
 * unless state was saved in the meantime. The downloader is made in onAttach and the progress
 * dialog in onCreateView, and the submit path checks for both before using them.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

public class ChangePasswordFragment extends Fragment implements
        View.OnClickListener {
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();
    /**
     * Because it is static, it reflects the most recently created instance, and onCreate logs
     * before setting it.
     */
    private static String mTAG;
    /**
     * Preference key for the session id; an empty or absent value stops the submit before any
     * request is sent.
     */
    private static final String PREKEY_SESSIONID = "prekey_sessionId";
    private EditText mConfirmEditText, mNewpassEditText;
    private DataDownloader mTaskDownloader = null;
    private ProgressDialog mProgressDialog;
    private Button mBtnSubmit;
    /**
     * Only touched on the UI thread, by lifecycle callbacks and the runnable posted from
     * handleFinish.
     */
    private boolean isOnSaveInstance = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
        super.onCreate(savedInstanceState);
        
        mTAG = TAG + "(" + hashCode() + ")";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");

        View result = initViewfragment(inflater);
        // A new dialog is made each time the view is built, and onDestroyView dismisses it so it
        // does not outlive the view.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(
                R.string.processing));
        
        return result;
    }

    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroyView");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onAttach");
        super.onAttach(activity);
        // Created after super.onAttach, so getActivity returns the attaching activity for the
        // downloader; the null check keeps one downloader across re-attachments of this instance.
        if (mTaskDownloader == null) {
            mTaskDownloader = getDataDownloader();
        }
    }

    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
        isOnSaveInstance = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        
        super.onPause();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
        super.onStop();
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Checked by the delayed back navigation in handleFinish. Once state is saved,
        // onBackPressed is skipped, because fragment transactions after onSaveInstanceState throw
        // IllegalStateException. A skip or the next resume clears the flag, so each save
        // suppresses at most one navigation.
        isOnSaveInstance = true;
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
        super.onDestroy();
    }

    private View initViewfragment(LayoutInflater inflater) {

        ViewGroup result = (ViewGroup) inflater.inflate(
                R.layout.change_password_layout, null);

        mNewpassEditText = (EditText) result
                .findViewById(R.id.changepass_new_password);
        mConfirmEditText = (EditText) result
                .findViewById(R.id.changepass_confirm_password);
        mBtnSubmit = (Button) result.findViewById(R.id.changepass_btn_submit);
        mBtnSubmit.setOnClickListener(this);
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changepass_btn_submit) {
            processChangePassword();
        }

    }

    private void processChangePassword() {
        String sesid = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext()).getString(
                PREKEY_SESSIONID, "");

        // Without a session id, the submit is only logged and the user sees no error.
        if (sesid == null || sesid.length() <= 0) {
            GKIMLog.lf(null, 0, mTAG + "=>processChangePassword failed, need login");
            return;
        }
        String newpass = mNewpassEditText.getText().toString();
        // Checks run in order and stop at the first failure. An empty new password, or one
        // UIUtils.validPassword rejects, flags the first field; otherwise a mismatch flags the
        // confirmation. Passing a check clears that field's earlier error.
        if (newpass == null || newpass.length() == 0
                || !UIUtils.validPassword(newpass)) {
            mNewpassEditText.setError(getResources().getString(
                    R.string.change_password_invalid_password));
            return;
        } else {
            mNewpassEditText.setError(null);
        }

        String confirm = mConfirmEditText.getText().toString();
        if (!newpass.equals(confirm)) {
            mConfirmEditText.setError(getResources().getString(
                    R.string.change_password_notmatch));
            return;
        } else {
            mConfirmEditText.setError(null);
        }

        // The request needs the downloader from onAttach, and the dialog is shown only if it is
        // not already showing, so repeated taps reuse the one dialog.
        if (mTaskDownloader != null) {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            
            UIUtils.hideKeyboardIfNeed(mNewpassEditText);

            mTaskDownloader
                    .addDownload(RequestDataFactory.makeChangePasswordRequest(
                            sesid, newpass));

        }

    }

    private DataDownloader getDataDownloader() {
        return new DataDownloader(getActivity(),
                new DataDownloader.OnDownloadCompletedListener() {

                    @Override
                    public void onCompleted(Object key, String result) {
                        GKIMLog.lf(getActivity(), 0, TAG
                                + "=>DataDownloader.onCompleted: " + result);

                        if (mProgressDialog != null
                                && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        String msg = null;
                        // An empty reply, or a reply to another request type, leaves msg null. No
                        // toast appears, but the screen still closes via handleFinish.
                        if (result == null || result.length() == 0) {

                        } else {
                            if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_CHANGEPASSWORD == ((RequestData) key).type) {
                                try {

                                    JsonParser jp = new JsonParser();
                                    JsonElement je = jp.parse(result);

                                    if (je != null && je.isJsonObject()) {
                                        JsonObject jo = je.getAsJsonObject();
                                        // errorMessage is read first and discarded on status ok,
                                        // so a success never toasts even if the reply carries one.
                                        // Any other or missing status keeps it, and it may be
                                        // null.
                                        if (jo.has("errorMessage")) {
                                            msg = jo.getAsJsonPrimitive(
                                                    "errorMessage").getAsString();
                                        }
                                        if (jo.has("status")
                                                && "ok".equalsIgnoreCase(jo.getAsJsonPrimitive(
                                                        "status")
                                                        .getAsString())) {
                                            GKIMLog.lf(getActivity(), 0, TAG
                                                    + "=>request change password succeed: "
                                                    + msg);
                                            msg = null;
                                        } else {
                                            
                                            GKIMLog.lf(getActivity(), 0, TAG
                                                    + "=>request change password failed: "
                                                    + msg);
                                        }
                                    } else {
                                        // A reply that parses to something other than a JSON
                                        // object gives no message.
                                        msg = null;
                                        GKIMLog.lf(getActivity(), 0, TAG
                                                + "=>there some thing wrong on parsing Json: "
                                                + je);
                                    }

                                } catch (Exception e) {
                                    // A malformed reply is treated like an empty one: there is no
                                    // toast, but the screen still closes.
                                    msg = null;
                                    GKIMLog.lf(null, Log.INFO, TAG+"=>"
                                            + "handleChangePassword result failed: "
                                            + e.getMessage());
                                }
                            }
                        }

                        // Every reply reaches this call, success or failure, so the screen leaves
                        // after the delay in each case.
                        handleFinish(msg);

                    }

                    @Override
                    public String doInBackgroundDebug(Object... params) {
                        return null;
                    }

                });
    }

    protected void handleFinish(final String message) {
        if (message != null) {
            UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, message);
        } 
        {
            // The unconditional block above makes this step run whether or not a message was
            // shown. For example, a failed reply with errorMessage shows its toast, and the screen
            // goes back two seconds later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The wait runs off the UI thread so the toast stays visible before the
                        // screen leaves; an interrupt is only logged, and navigation goes ahead
                        // sooner.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        
                        GKIMLog.lf(null, Log.INFO, TAG+"=>"
                                + "handleFinish InterruptedException: "
                                + e.getMessage());
                    }
                    
                    // If the fragment was detached during the wait, or before the posted step
                    // runs, getActivity is null and no navigation happens.
                    Activity act = getActivity();
                    if(act!=null){
                        act.runOnUiThread(new Runnable() {                            
                            @Override
                            public void run() {
                                if(!isOnSaveInstance){
                                    // The fragment may have been detached since the check above.
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                }else{
                                    isOnSaveInstance = false;
                                }                                
                            }
                        });
                    }                    
                }                
            }).start();

        }
    }
    
    /**
     * Delegates to the host activity, which must be a VMenuStyleActivity or the cast throws
     * ClassCastException.
     */
    protected boolean hasLogin() {
        return ((VMenuStyleActivity) getActivity()).hasLogin();
    }

}
