/*
 * Runs sign-in for the hosting VMenuStyleActivity. A login tap checks both fields and queues a
 * request on a DataDownloader. That downloader's single completion listener routes each reply by
 * its request type, either to the login handler or to the profile handler. The stored session id
 * does two jobs: hasLogin reads it back as the login state, and onResume closes the page when it
 * is already present. The register and forgot-password buttons only ask the activity to show
 * another page.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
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
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login screen. A successful login stores the session id in the default SharedPreferences,
 * requests the profile 500 ms later, stores that too, then removes this page (unless it is the
 * first one) and opens the filter page.
 */
public class LoginFragment extends Fragment {
    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Per-instance log tag built in onCreate from TAG and hashCode. Being static, it holds the
     * value of whichever instance ran onCreate last.
     */
    private static String mTAG;
    /**
     * Key under which the profile is stored as JSON text.
     */
    private static final String PREKEY_PROFILE = "prekey_profile";
    /**
     * Key for the session id. hasLogin treats the mere presence of this key as being logged in.
     */
    private static final String PREKEY_SESSION_ID = "prekey_sessionId";

    /**
     * Created once in onAttach and kept across re-attachment, so one downloader and one listener
     * serve both the login and the profile request.
     */
    private DataDownloader mTaskDownloader = null;
    private ProgressDialog mProgressDialog;

    private Button mButtonRegister;
    private Button mButtonForgetPass;
    private Button mLoginButton;
    private EditText mEtUserName;
    private EditText mEtPassword;
    private boolean isBackPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
        super.onCreate(savedInstanceState);
        mTAG = TAG + "(" + hashCode() + ")";

        // The same dialog is reused for every attempt. The completion listener dismisses it on any
        // reply, and onDestroy dismisses it if no reply came.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.processing));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
        View result = initViewfragment(inflater);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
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
        // The null check keeps the first downloader, so attaching again does not replace the
        // listener that pending requests report to.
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
        super.onResume();
        // A stored session means there is nothing to ask for, so a resumed login page closes
        // itself through the activity's back handling.
        if (hasLogin()) {
            getActivity().onBackPressed();        }
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        super.onDestroy();
    }

    private View initViewfragment(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout attributes are dropped; onCreateView
        // sets fill-parent params to make up for that.
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.layout_login, null);

        mButtonRegister = (Button) result.findViewById(R.id.btn_register);
        mButtonForgetPass = (Button) result.findViewById(R.id.btn_forget_password);
        mLoginButton = (Button) result.findViewById(R.id.btn_login);

        mButtonRegister.setOnClickListener(mOnClickListener);
        mButtonForgetPass.setOnClickListener(mOnClickListener);
        // Lets link spans in the forgot-password button's text react to touches.
        mButtonForgetPass.setMovementMethod(LinkMovementMethod.getInstance());
        mLoginButton.setOnClickListener(mOnClickListener);

        mEtUserName = (EditText) result.findViewById(R.id.editusername);
        mEtPassword = (EditText) result.findViewById(R.id.editpassword);

        return result;
    }

    private DataDownloader getDataDownloader() {
        return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
            @Override
            public void onCompleted(Object key, String result) {
                GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: "
                        + (result == null ? "null" : result.length() + " chars"));
                // The dialog is dismissed before any check, so empty replies and profile replies
                // also clear it.
                if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                // A null or empty reply ends here with a server-error toast. The activity check
                // covers a reply that arrives after the fragment has detached.
                if (result == null || result.length() == 0) {
                    if (getActivity() != null && getResources() != null)
                        UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
                    return;
                }

                // The key is the RequestData that was queued, and its type picks the handler.
                // Replies of any other type are ignored after the dialog closes.
                int type = ((RequestData) key).type;
                if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_LOGIN == type)
                    handleLoginResult(result);
                else if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETPROFILE == type)
                    handleProfileResult(result);

            }

            @Override
            public String doInBackgroundDebug(Object... params) {
                return null;
            }
        });

    }

    /**
     * Only presence matters: any stored string counts as a session, and an absent key returns
     * false.
     */
    protected boolean hasLogin() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String sessionid = settings.getString(PREKEY_SESSION_ID, null);
        return (sessionid != null);
    }

    private boolean isPasswordValid() {
        String p = mEtPassword.getText().toString();
        // The length range is inclusive: 3 characters fail, while 4 to 15 characters go on to the
        // character check, and 16 characters fail.
        boolean isValid = p != null && p.length() >= 4 && p.length() <= 15;
        if (isValid) {
            //OK, password length correct...
            Pattern pattern = Pattern.compile("^[A-Za-z0-9!#$%&'*+-/=?^_{|}~.`]*$");
            Matcher matcher = pattern.matcher(p);
            if (!matcher.matches()) isValid = false;
        }

        // The toast is shown here, so processLogin only has to branch on the result.
        if (!isValid) UIUtils.showToast(getActivity(), Gravity.CENTER, "Please enter a valid password.");
        return isValid;
    }

    protected void processLogin() {
        // Without a network or a downloader the tap does nothing and shows no message.
        if (!Utility.isNetworkConnection(getActivity()) || mTaskDownloader == null) return;

        String un = mEtUserName.getText().toString();
        String p = mEtPassword.getText().toString();
        // The user name is checked first, so at most one toast appears per tap.
        if (un == null || un.length() <= 0) {
            UIUtils.showToast(getActivity(), Gravity.CENTER, "Please enter a valid NRIC/PIN.");
            return;
        }

        if (isPasswordValid()) {
            if (!mProgressDialog.isShowing()) mProgressDialog.show();

            //hide KB
            UIUtils.hideKeyboardIfNeed(mEtPassword);
            // Both the user name and the password go into the request; the reply comes back
            // through onCompleted.
            mTaskDownloader.addDownload(RequestDataFactory.makeLoginRequest(un, p));
        }
    }

    protected void handleLoginResult(String result) {
        GKIMLog.lf(null, 0, TAG + "=>handleLoginResult");
        String msg = null;
        try {
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(result);
            String sessionId = null;
            if (je != null && je.isJsonObject()) {
                JsonObject jo = je.getAsJsonObject();
                // Any errorMessage is kept as the toast text. A successful reply clears it below,
                // so success never toasts even if the field is present.
                if (jo.has("errorMessage"))
                    msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
                // Success needs both keys and a status of "ok" in any letter case.
                // {"status":"OK","sessionId":"s1"} yields s1, while a reply without sessionId
                // counts as a failure.
                if (jo.has("status") && jo.has("sessionId")
                  && jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")) {
                    sessionId = jo.getAsJsonPrimitive("sessionId").getAsString();
                    GKIMLog.lf(getActivity(), 0, TAG + "=>login failed: " + msg);
                    msg = null;
                } else {
                    GKIMLog.lf(getActivity(), 0, TAG + "=>login failed: " + msg);
                }
            } else {
                GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
            }
            // On failure this passes null, which handleLoginFinish ignores.
            handleLoginFinish(sessionId);
        } catch (Exception e) {
            // Malformed JSON, or a field that is not a primitive, throws and lands here.
            GKIMLog.lf(null, Log.INFO, TAG + "=>handleLoginResult login result failed: " + e.getMessage());
            // An unreadable reply gets the same message as an empty one.
            if (msg == null && getActivity() != null)
                msg = getActivity().getString(R.string.server_message_error);
        }
        // Shows either the server's errorMessage or the fallback set in the catch block.
        if (msg != null) UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);

    }

    private void handleLoginFinish(String sessionId) {
        if (sessionId != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // commit writes synchronously, so hasLogin sees the session as soon as this returns.
            settings.edit().putString(PREKEY_SESSION_ID, sessionId).commit();
            GKIMLog.lf(getActivity(), 0, TAG + "=>login succeed");
            Message msg = new Message();
            msg.what = 1;
            msg.obj = sessionId;
            // request the profile shortly after the session is stored
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    GKIMLog.lf(null, 0, TAG + "=>handleMessage: " + msg.what);
                    switch (msg.what) {
                        case 1:
                            if (mTaskDownloader != null) {
                                mTaskDownloader.addDownload(RequestDataFactory.makeGetProfileRequest((String) msg.obj));
                            }
                            break;
                    }
                }
            }.sendMessageDelayed(msg, 500);
        }
    }


    /**
     * Parses the profile reply and then always moves on to the filter page. The profile is stored
     * only on success, yet a failed reply or a parse exception still navigates.
     */
    protected void handleProfileResult(String jsonresult) {
        GKIMLog.lf(null, 0, TAG + "=>handleProfileResult");
        String msg = null;
        JsonElement jeProfile = null;
        try {
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jsonresult);
            if (je != null && je.isJsonObject()) {
                JsonObject jo = je.getAsJsonObject();
                if (jo.has("errorMessage"))
                    msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
                // Same rule as the login reply: status "ok" in any case, plus a profile key. The
                // profile element may be an object, an array or a primitive.
                if (jo.has("status") && jo.has("profile")
                  && jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")) {
                    jeProfile = jo.get("profile");
                    GKIMLog.lf(getActivity(), 0, TAG + "=>request profile succeed: " + msg);
                } else {
                    GKIMLog.lf(getActivity(), 0, TAG + "=>request profile failed: " + msg);
                }
            } else {
                GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
            }
            // A null profile writes nothing, so a profile stored earlier stays in place.
            pushSharedPreferenceProfile(jeProfile);
        } catch (Exception e) {
            GKIMLog.lf(null, Log.INFO, TAG + "=>handleLoginResult login result failed: " + e.getMessage());
        }

        // A detached fragment has no activity, and then navigation is skipped.
        VMenuStyleActivity vmenuAct = (VMenuStyleActivity) getActivity();
        if (vmenuAct != null) {
            // Opened as the first page, login stays under the filter page: popping the only entry closes the activity.
            if (vmenuAct.getSupportFragmentManager().getBackStackEntryCount() > 1)
                vmenuAct.removeCurrentPage(this);
            vmenuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_FILTERPAGE_FORM);
        }
    }

    private void pushSharedPreferenceProfile(JsonElement jeProfile) {
        if (jeProfile != null) {
            Gson gson = new Gson();
            // Serialises the element back to JSON text for storage as a plain string.
            String strProfile = gson.toJson(jeProfile);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            settings.edit().putString(PREKEY_PROFILE, strProfile).commit();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by id against the three buttons. Only the login button validates
            // input; the other two delegate straight to the activity.
            if (v.getId() == mButtonRegister.getId()) {
                ((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_REGISTRATION_FORM);
            } else if (v.getId() == mButtonForgetPass.getId()) {
                ((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_FORGET_PASSWORD_FORM);
            } else if (v.getId() == mLoginButton.getId()) {
                processLogin();
            }
        }
    };
}
