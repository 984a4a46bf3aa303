/*
 * Shows a dialog with a Facebook login button and a share button, and posts a feed story through a
 * web dialog once the user is logged in. A Session.StatusCallback is fed through a
 * UiLifecycleHelper, which receives this fragment's lifecycle and activity-result calls. When the
 * session opens or closes, the callback sets a logged-in flag and updates the status text. The
 * flag is written to the default shared preferences in onDestroy and read back in onCreate, so a
 * later dialog starts from the last known state. When the user shares, the fragment's tag decides
 * whether a plain link or a link with a picture is posted.
 */
package com.privolio.android.velocity.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.UIUtils;
import com.dorteto.velocity.R;

import java.util.Arrays;

public class VFacebookDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTextView;
    private LoginButton mLoginButton;
    private Button mButtonShare;
    /**
     * Static, so every instance shares one log tag; each onCreate overwrites it with the class
     * name plus that instance's hash code.
     */
    private static String mTAG;
    
    private static final String TAG = VFacebookDialogFragment.class.getSimpleName();
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private UiLifecycleHelper uiHelper;
    /**
     * True only between onResume and onPause; session callbacks that arrive outside that window
     * change neither the flag nor the text.
     */
    private boolean isResumed = false;
    /**
     * Used as the logged-in flag: it becomes true once the session reaches OPENED while resumed
     * and false once it is closed. It gates sharing in onClick and picks the status text in
     * onResume.
     */
    private boolean pendingPublishReauthorization = false;
    
    public VFacebookDialogFragment() {
    }

    /**
     * The context argument is neither stored nor used; the fragment reaches its activity through
     * getActivity().
     */
    public VFacebookDialogFragment(Context context) {
        
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.facebook_dialog, null);
        mTextView = (TextView) view.findViewById(R.id.facebook_text);
        mLoginButton = (LoginButton) view.findViewById(R.id.facebook_loginbutton);
        // Binding the button to this fragment routes the login result to this fragment's
        // onActivityResult, which hands it on to uiHelper.
        mLoginButton.setFragment(this);
        // Only read permissions are requested at login.
        mLoginButton.setReadPermissions(Arrays.asList("user_likes", "user_status","basic_info","user_checkins"));
        
        mButtonShare = (Button) view.findViewById(R.id.facebook_btn_share);
        mButtonShare.setOnClickListener(this);
        builder.setView(view);
        
        AlertDialog dialog = builder.create();
        // Removes the title bar so only the inflated layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreate");
        super.onCreate(savedInstanceState);
        mTAG = TAG+hashCode();
        // Restores the value onDestroy wrote under the same key; on a first run there is none, so
        // it defaults to false (logged out).
        pendingPublishReauthorization = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PENDING_PUBLISH_KEY, false);
        // The helper reports session state changes to callback, and it must exist before onResume,
        // onPause, onSaveInstanceState, onActivityResult and onDestroy call into it.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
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
        uiHelper.onResume();
        isResumed = true;
        // The text is chosen from the stored flag, not by asking the session for its current
        // state.
        if (pendingPublishReauthorization) {
            mTextView.setText("You have logined. Click share button for sharing Velocity on Facebook");
        }else{
            mTextView.setText("You have logout. Click login button for logging Facebook");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        isResumed = false;
    }
    
    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onStop");
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onDestroy");
        super.onDestroy();
        SharedPreferences 
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit() writes the preference synchronously; the next onCreate reads it back under
        // PENDING_PUBLISH_KEY.
        sharedPreferences.edit().putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization).commit();
        uiHelper.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        // Only the share button is handled here; login clicks are consumed by the LoginButton
        // itself.
        if (v.getId() == mButtonShare.getId()) {
            if(pendingPublishReauthorization){
                // The tag given when the dialog was shown selects the content. A tag equal,
                // ignoring case, to the social feed fragment's simple name posts the link only.
                // One equal to the first coupon page's name posts the link with a picture. Any
                // other tag does nothing.
                if (this.getTag().equalsIgnoreCase(VSocialFeedFragment.class.getSimpleName())) {
                    shareLink();
                }else if (this.getTag().equalsIgnoreCase(VCouponPage1Fragment.class.getSimpleName())) {
                    shareImageAndLink();
                }
            }else{
                UIUtils.showToast(getActivity(), "You have not login. Please login to share");
            }
        }
    }
    
    /**
     * Field initialisers run before onCreate, so this callback already exists when the helper is
     * built there.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        GKIMLog.lf(null, 0, TAG + "=>onSessionStateChange: "+state.toString());
        // Only OPENED sets the flag, and only a closed state clears it. Other states, such as
        // OPENING or OPENED_TOKEN_UPDATED, leave both the flag and the text unchanged.
        if (isResumed) {
            if (state.equals(SessionState.OPENED)) {
                mTextView.setText("You have logined. Click share button for sharing Velocity on Facebook");
                pendingPublishReauthorization = true;
            } else if (state.isClosed()) {
                pendingPublishReauthorization = false;
                mTextView.setText("You have logout. Click login button for logging Facebook");
            }
        }

    }
    
    private void publishFeedDialog(Bundle params) {
        // The story is built from the currently active session and the given parameters.
        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(),
                Session.getActiveSession(),
                params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // There are four outcomes, each shown as a short toast: a post id means
                        // success, a null error without an id means Cancel, the SDK's cancel
                        // exception means the dialog was closed, and any other error is a posting
                        // failure.
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(getActivity(),
                                        "Posted story, id: "+postId,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // User clicked the Cancel button
                                Toast.makeText(getActivity().getApplicationContext(), 
                                    "Publish cancelled", 
                                    Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            Toast.makeText(getActivity().getApplicationContext(), 
                                "Publish cancelled", 
                                Toast.LENGTH_SHORT).show();
                        } else {
                            // Generic, ex: network error
                            Toast.makeText(getActivity().getApplicationContext(), 
                                "Error posting story", 
                                Toast.LENGTH_SHORT).show();
                        }
                    }

                }).build();
        feedDialog.show();
    }
    
    /**
     * Posts a story carrying only the store link; onClick uses it when the tag matches the social
     * feed fragment.
     */
    public void shareLink() {
        Bundle params = new Bundle();
        params.putString("link", "https://play.google.com/store/apps/details?id=com.dorteto.velocity");

        publishFeedDialog(params);
    }
    
    /**
     * Posts the same link as shareLink plus a picture URL; onClick uses it when the tag matches
     * the first coupon page.
     */
    public void shareImageAndLink(){
        Bundle params = new Bundle();
        params.putString("link", "https://play.google.com/store/apps/details?id=com.dorteto.velocity");
        params.putString("picture", "http://coupons.example/coupon.png");
        publishFeedDialog(params);
    }
}
