/*
 * Shows one finished workout: its duration, distance, pace, calories and activity type, with the
 * GPS track drawn on a map inside a sliding drawer. From the page the user can start a new workout
 * of the same type, share the workout through a social feed dialog, or submit it to a leaderboard.
 * onCreate takes the workout from the host activity's page data, or else from saved state, and
 * onResume copies it into the views. The leaderboard submit and the Facebook and Twitter post
 * reports all go through one lazily built DataDownloader. Its listener sends each response to a
 * parser chosen by request type, and every parser writes the shared status field that isSucsess
 * reads.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.privolio.android.velocity.slider.MultiDirectionSlidingDrawer;
import com.privolio.android.velocity.util.GoogleMapHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as click listener for its three buttons, as the terms dialog's confirm listener and as the
 * social feed's completion listener, so all of these callbacks lead back into this one instance.
 */
public class NewAcitivityStatisticFragment extends Fragment implements View.OnClickListener,
        VGUITermConditionDialog.OnConfirmActionListener, VSocialFeedFragment.FacebookTwiiterListerner {
    /**
     * Key in the default shared preferences for the server session id that is sent with every
     * request; when the key is absent, requests are built with a null id.
     */
    private static final String PREKEY_SESSION_ID = "prekey_sessionId";
    private static final String TAG = NewAcitivityStatisticFragment.class.getSimpleName();

    /**
     * Permission list that performPublish requests from the active Facebook session when
     * hasPublishPermission finds it missing.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * The workout on show, read by the display, share and submit paths; when neither the page data
     * nor saved state supplies one it stays null and updateView leaves the text views as inflated.
     */
    private WorkoutActivity mWorkoutActivity;

    /**
     * Created in onCreate and kept for the fragment's life; initViewfragment adds it as a child
     * fragment and onDestroyView removes it, so each new view reuses the same map fragment.
     */
    private SupportMapFragment mSupportMapFragment;

    private GoogleMapHelper mGoogleMapHelper;

    private TextView mTextViewCalories,
            mTextViewDistance,
            mTextViewavgPace,
            mTextViewavgCalories;

    private View mViewContent;

    private Button mbShareFacebook;

    private Button mButtonSubmit;

    private ImageView mButtonStart;

    private ImageView mImageViewStaticmap;

    /**
     * Formatted duration written by updateView and reused in both share texts, so sharing relies
     * on updateView having run during onResume.
     */
    private String mTime;

    /**
     * Receives the Facebook session lifecycle calls forwarded from this fragment's onCreate,
     * onResume, onPause, onDestroy and onSaveInstanceState.
     */
    private UiLifecycleHelper uiHelper;

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    }

    private MultiDirectionSlidingDrawer mSlidingDrawer;

    private ImageView mImageViewHandle;

    /**
     * Progress dialog of the most recently queued request; onCompleted dismisses it if it is still
     * showing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Built on the first YES answer with this fragment as its listener, then shown again on later
     * answers.
     */
    private VGUITermConditionDialog mTermConditionDialog;

    /**
     * Built with its share bundles on the first share tap and reused after that, so later shares
     * carry the texts from that first build.
     */
    private VSocialFeedFragment mSocialFeedFragment;

    /**
     * Created on first use by any of the three request methods; its single listener handles the
     * leaderboard, Facebook and Twitter responses alike.
     */
    private DataDownloader mTaskDownloader = null;

    /**
     * Read once in onCreate. When true, Submit asks for confirmation; otherwise Submit opens the
     * challenge board form page.
     */
    private boolean isHasVelocityChallenge;
    /**
     * Last status string read from a server response by any of the three parsers; it is
     * overwritten only when a response carries a status key.
     */
    private String status = null;

    /**
     * Set when a request is queued and cleared when its response arrives.
     */
    private boolean isDownloading;

    /**
     * Set after a successful leaderboard submit so that later updateView calls keep Submit hidden
     * even though the workout's own posted flag is not changed here.
     */
    private boolean isSubmitted;

    private TextView mTextViewActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        if (mSupportMapFragment == null) {
            mSupportMapFragment = new SupportMapFragment();
        }
        // The helper wraps the map fragment created just above, so that fragment has to exist
        // before this line runs.
        mGoogleMapHelper = new GoogleMapHelper(getActivity(), mSupportMapFragment, true, false);
        // Page data from the host takes priority; saved state is read only when the host supplies
        // no workout.
        mWorkoutActivity = getActivityStatisticTypeData();
        if (mWorkoutActivity != null) {
            mGoogleMapHelper.setGpsDatas(mWorkoutActivity.getLocations());
        } else if (savedInstanceState != null) {
            // The statistics page's data does not outlive the activity, so a recreated page takes
            // the workout and track that it saved.
            mWorkoutActivity = new Gson().fromJson(savedInstanceState.getString("workout"), WorkoutActivity.class);
            mGoogleMapHelper.setGpsDatas(savedInstanceState.<Location>getParcelableArrayList("locations"));
        }
        // Fixed for this fragment instance; onClick reads it to choose what Submit does.
        isHasVelocityChallenge = Utility.getHasVelocityChallengeStatus(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
        // Builds the view and queues the map fragment into it before the map helper's own
        // onCreateView runs.
        View result = initViewfragment(inflater);
        mGoogleMapHelper.onCreateView();
        showGPSDialogRequest();
        return result;
    }

    /**
     * Warns that location access is off unless the user set pref_disable_gps_warning; when that
     * preference is missing, the warning is shown.
     */
    private void showGPSDialogRequest() {
        boolean isDisable = false;
        
        SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        if (dPrefs != null) {
            isDisable = dPrefs.getBoolean("pref_disable_gps_warning", false);
        }

        if(!isDisable){
	        if (!Utility.isEnabledLocationAcess(getActivity())) {
	            Utility.buildAlertMessageNoLocationAcess(getActivity());
	        }
        }
    }

   

    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
        super.onResume();
        uiHelper.onResume();
        // Runs on every resume, so the values and the Submit button's visibility are refreshed
        // whenever the page comes back.
        updateView();
        mGoogleMapHelper.onResume();
    }

    private void updateView() {
        if (mWorkoutActivity != null) {
            Utility.updateLayoutTextActivity(mTextViewActivity, new ActivityType(mWorkoutActivity.getActivityName()),
                    getResources(), false);
            // Durations from history are multiplied by 1000 before formatting, and all other
            // durations are passed as they are; for example, a history value of 90 is formatted as
            // 90000.
            if (mWorkoutActivity.isIsfromHistory()) {
                mTime = Utility.formatCounterTime(mWorkoutActivity.getDuration() * 1000L);
            } else {
                mTime = Utility.formatCounterTime(mWorkoutActivity.getDuration());
            }
            // The formatted duration is shown in mTextViewCalories, and the calorie count goes to
            // mTextViewavgCalories below.
            mTextViewCalories.setText(mTime);

            mTextViewDistance.setText(mWorkoutActivity.getDistanceValue() + " km");

            mTextViewavgPace.setText(mWorkoutActivity.getAvgPace() + " min/km");

            // The int cast drops the fraction, so 123.9 calories is shown as "123".
            mTextViewavgCalories.setText(((int) (mWorkoutActivity.getCaloriesValue())) + "");

            // Submit stays hidden once the workout is marked as posted or has been submitted from
            // this page.
            if (mButtonSubmit != null && (mWorkoutActivity.isPostedLeaderboard() || isSubmitted)) {
                mButtonSubmit.setVisibility(View.INVISIBLE);
            } else {
                mButtonSubmit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        mGoogleMapHelper.onPause();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
        // The view's state may already be saved here, as on rotation; the map fragment is added
        // again when the view is next created, so losing this removal does no harm.
        getChildFragmentManager().beginTransaction().remove(mSupportMapFragment).commitAllowingStateLoss();
        mGoogleMapHelper.onDestroyView();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
        super.onDestroy();
        uiHelper.onDestroy();
        mGoogleMapHelper = null;
    }

    private View initViewfragment(LayoutInflater inflater) {
        // With a null root the inflater drops the layout's root layout params, so MATCH_PARENT on
        // both sides is set by hand.
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_new_activity_statistic, null);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mSlidingDrawer = (MultiDirectionSlidingDrawer) result.findViewById(R.id.drawer);
        mSlidingDrawer.setFocusable(true);
        mViewContent = result.findViewById(R.id.content);
        mImageViewHandle = (ImageView) result.findViewById(R.id.handle);
        mbShareFacebook = (Button) result.findViewById(R.id.btn_shareon_facebook);
        mButtonStart = (ImageView) result.findViewById(R.id.btn_start);
        mButtonSubmit = (Button) result.findViewById(R.id.btn_submit);

        mTextViewCalories = (TextView) result.findViewById(R.id.myworkout_txt_calories_large);
        mTextViewDistance = (TextView) result.findViewById(R.id.myworkout_txt_distance_value);
        mTextViewavgPace = (TextView) result.findViewById(R.id.myworkout_txt_avgpace_value);
        mTextViewavgCalories = (TextView) result.findViewById(R.id.myworkout_txt_avgcalories_value);

        mImageViewStaticmap = (ImageView) result.findViewById(R.id.imageView1);

        mTextViewActivity = (TextView) result.findViewById(R.id.myworkout_txt_activity);

        // replace, not add, keeps only one copy of the map in the container each time the view is
        // rebuilt.
        if (mSupportMapFragment != null) {
            FragmentTransaction ftGoogleMap = getChildFragmentManager().beginTransaction();
            ftGoogleMap.replace(R.id.replace_map, mSupportMapFragment);
            ftGoogleMap.commit();
        }

        // Passing UNSPECIFIED as the whole spec is the same as makeMeasureSpec(0, UNSPECIFIED),
        // which gives each view its natural height. The drawer is then sized to handle plus
        // content; for example, a 40 px handle and 300 px of content make a 340 px drawer.
        mViewContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mImageViewHandle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mSlidingDrawer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageViewHandle
                .getMeasuredHeight() + mViewContent.getMeasuredHeight()));

        mButtonStart.setOnClickListener(this);
        mbShareFacebook.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);

        setOnSlidingLister();
        return result;
    }

    /**
     * Builds each drawer listener only once and reattaches it to every new drawer. The listeners
     * read the view fields at call time, so they act on the views of the current layout.
     */
    private void setOnSlidingLister() {
        if (mOnDrawerOpenListener == null) {
            mOnDrawerOpenListener = new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

                @Override
                public void onDrawerOpened() {
                    // When opened, the handle stretches to full width with the three-line
                    // background. It is measured again so the drawer height can be recomputed, and
                    // the drawer becomes clickable.
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.bg_3line);
                    mImageViewHandle.setBackgroundDrawable(drawable);

                    mImageViewHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mImageViewHandle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    mSlidingDrawer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            mImageViewHandle.getMeasuredHeight() + mViewContent.getMeasuredHeight()));
                    mSlidingDrawer.setClickable(true);
                }
            };
        }

        if (mOnDrawerScrollListener == null) {
            mOnDrawerScrollListener = new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {

                @Override
                public void onScrollStarted() {
                }

                @Override
                public void onScrollEnded() {
                }
            };
        }
        if (mOnCloseListener == null) {
            mOnCloseListener = new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

                @Override
                public void onDrawerClosed() {
                    // When closed, the handle returns to wrap-content with the top background, and
                    // the drawer height is recomputed from the new handle size. The drawer stops
                    // being clickable.
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.top_android);
                    mImageViewHandle.setBackgroundDrawable(drawable);
                    mImageViewHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mImageViewHandle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    mSlidingDrawer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            mImageViewHandle.getMeasuredHeight() + mViewContent.getMeasuredHeight()));
                    mSlidingDrawer.setClickable(false);
                }
            };
        }
        mSlidingDrawer.setOnDrawerOpenListener(mOnDrawerOpenListener);
        mSlidingDrawer.setOnDrawerScrollListener(mOnDrawerScrollListener);
        mSlidingDrawer.setOnDrawerCloseListener(mOnCloseListener);
    }

    /**
     * Kept as fields so setOnSlidingLister creates each listener once across view rebuilds.
     */
    MultiDirectionSlidingDrawer.OnDrawerOpenListener mOnDrawerOpenListener;

    MultiDirectionSlidingDrawer.OnDrawerScrollListener mOnDrawerScrollListener;

    MultiDirectionSlidingDrawer.OnDrawerCloseListener mOnCloseListener;

    /**
     * Builds the share dialog's Facebook caption, image url and Twitter text from the workout and
     * mTime. The dialog is shown only when it is not already showing and no fragment tagged
     * social_share is present in the activity's manager.
     */
    private void showSocialFeedDialog() {
        if (mSocialFeedFragment == null) {
            mSocialFeedFragment = new VSocialFeedFragment();
            mSocialFeedFragment.setFacebookTwiiterListerner(this);

            String linkApp = "Download this App here: https://play.google.com/store/apps/details?id=com.dorteto.velocity";
            // The caption starts with the start time, a run of spaces and the upper-cased activity
            // name, or the default name string when the workout has none.
            String description = mWorkoutActivity.getStartTime() + "            ";
            String workoutName = mWorkoutActivity.getActivityName();
            if (workoutName != null) {
                workoutName = workoutName.toUpperCase();
            } else {
                workoutName = getResources().getString(R.string.myworkout_txt_defaut);
            }
            description = description + workoutName;
            description = description + "\nDuration: " + mTime;
            description = description + "\nDistance: " + mWorkoutActivity.getDistanceValue() + " km";
            description = description + "\nSpeed: " + mWorkoutActivity.getAvgPace() + " min/km";
            description = description + "\nCalories:  " + mWorkoutActivity.getCaloriesValue() + "  Cal";

            // The workout image path is handed to the Facebook share as its url.
            String mapPathImg = mWorkoutActivity.getWorkoutImagePost();

            String caption = linkApp + "\n";
            caption = caption + description;

            Bundle bundleFacebook = new Bundle();
            bundleFacebook.putString("caption", caption);
            bundleFacebook.putString("url", mapPathImg);

            // The Twitter text is one line with the name, duration, distance, pace and calories,
            // separated by spaces.
            String twitterShare = "My Velocity workout! " + workoutName + " ";
            twitterShare = twitterShare + "Duration: " + mTime + " ";
            twitterShare = twitterShare + "Distance:" + mWorkoutActivity.getDistanceValue() + " ";
            twitterShare = twitterShare + "Speed:" + mWorkoutActivity.getAvgPace() + " ";
            twitterShare = twitterShare + "Cal:" + mWorkoutActivity.getCaloriesValue() + " ";
            twitterShare = twitterShare + "Link: https://t.co/R85OWFZ4Y9";
            Bundle bundleTwitter = new Bundle();
            bundleTwitter.putString("twitter_key", twitterShare);

            mSocialFeedFragment.putFacebookSharedBundle(bundleFacebook);
            mSocialFeedFragment.putTwitterSharedBundle(bundleTwitter);
            mSocialFeedFragment.putWorkout(mWorkoutActivity);
        }

        Dialog dialog = mSocialFeedFragment.getDialog();
        if (dialog == null || !dialog.isShowing()) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("social_share");
            if (fragment == null) {
                mSocialFeedFragment.show(getActivity().getSupportFragmentManager(), "social_share");
            }
        }
    }

    /**
     * Buttons are matched by view id. Start hands the current activity type to the new workout
     * page and switches to it. Share does nothing when there is no network. Submit either asks for
     * confirmation or opens the challenge board form.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mButtonStart.getId()) {
            ((VMenuStyleActivity) getActivity()).putNextPageData(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW, new ActivityType(mWorkoutActivity.getActivityName()));
            ((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW);
        } else if (v.getId() == mbShareFacebook.getId()) {
            if (Utility.isNetworkConnection(getActivity())) {
                showSocialFeedDialog();
            }
        } else if (v.getId() == mButtonSubmit.getId()) {
            if (isHasVelocityChallenge) {
                createConfirmDialog();
            } else {
                ((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_CHALLENGEBOARD_FORM);
            }
        }
    }

    /**
     * Saves the workout as Gson JSON and the track as a parcelable list for onCreate to restore. A
     * null workout is saved as the JSON text null, which Gson reads back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        outState.putString("workout", new Gson().toJson(mWorkoutActivity));
        outState.putParcelableArrayList("locations", mGoogleMapHelper.getGpsDatas());
    }

    /**
     * Returns null when the statistics page's data is missing or is not a WorkoutActivity.
     */
    private WorkoutActivity getActivityStatisticTypeData() {
        // Asks the host for the data stored for the statistics page; the cast of getActivity()
        // means the host has to be a VMenuStyleActivity.
        Object obj = ((VMenuStyleActivity) getActivity()).getPageDataObject(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC);
        return (obj instanceof WorkoutActivity) ? (WorkoutActivity) obj : null;
    }

    /**
     * Reached only when both terms dialog values are true. When there is no network, nothing is
     * queued and no progress dialog is shown. The response arrives in onCompleted with the
     * add-to-challenge type and goes to parseResults.
     */
    private void handleSubmitAction() {
        if (mTaskDownloader == null)
            mTaskDownloader = getDataDownloader();

        String sessionId = null;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        if (sp.contains(PREKEY_SESSION_ID)) {
            sessionId = sp.getString(PREKEY_SESSION_ID, null);
        }

        if (Utility.isNetworkConnection(getActivity())) {

            RequestData rq = RequestDataFactory.addWorkoutToChallenge(sessionId, mWorkoutActivity.getWorkoutId());
            mTaskDownloader.addDownload(rq);
            isDownloading = true;

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getResources().getString(R.string.processing));
            mProgressDialog.show();

        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so only YES or NO closes it. The
     * title feature is requested after create and before show, because it has to be set before the
     * dialog installs its content.
     */
    private void createConfirmDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Confirm Submit Leaderboard?").setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleYesAction();
                        dialog.cancel();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        handlenNoAction();
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Shows the submit terms and conditions. receivedConfirmValue gets the user's answer.
     */
    private void handleYesAction() {
        if (mTermConditionDialog == null) {
            mTermConditionDialog = new VGUITermConditionDialog(getActivity());
            mTermConditionDialog.setOnConfirmActionListener(NewAcitivityStatisticFragment.this);
            mTermConditionDialog.setMessage(Utility.getSubmitLeaderboardTnc(getActivity()));
        }
        mTermConditionDialog.show(getActivity().getSupportFragmentManager(), "request_show_term");
    }

    private void handlenNoAction() {

    }

    /**
     * Every response first dismisses the progress dialog and clears isDownloading. A null or empty
     * result only shows a debug-mode toast. Any other result goes to a parser chosen by the type
     * of the RequestData passed as key, and unknown types are ignored.
     */
    private DataDownloader getDataDownloader() {
        return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {

            @Override
            public void onCompleted(Object key, String result) {
                GKIMLog.lf(NewAcitivityStatisticFragment.this.getActivity(), 0, TAG
                        + "=>DataDownloader.onCompleted: " + result);

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                isDownloading = false;

                if (result == null || result.length() == 0) {
                    UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "Server error now!");

                } else {
                    int type = ((RequestData) key).type;

                    if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_ADD_TO_CHALLENGE == type) {
                        parseResults(result);
                    } else if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_WORKOUT_POST_FACEBOOK == type) {
                        parseFacebookResults(result);
                    } else if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_WORKOUT_POST_TWITTER == type) {
                        parseTwitterResults(result);
                    }

                }
            }

            @Override
            public String doInBackgroundDebug(Object... params) {
                return null;
            }
        });
    }

    /**
     * Compares without regard to case and is false while status is null; for example, "ok" and
     * "Success" pass, while "FAILED" does not.
     */
    private boolean isSucsess() {
        return status != null && (status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("OK"));
    }

    /**
     * Reads status, message and errorMessage; errorMessage replaces message when both are present.
     * For example, {"status":"OK","message":"Added"} toasts "Added", hides Submit and asks the
     * history page to reload. A value that is not a primitive throws inside the try and leads to
     * the server error toast. Without any message, nothing more happens even on success.
     */
    private void parseResults(String result) {
        GKIMLog.lf(null, 0, TAG + "=>parseResults: " + result);
        JsonElement jea = null;
        String msg = null;
        try {
            JsonParser jp = new JsonParser();
            jea = jp.parse(result);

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
            }

        } catch (Exception e) {
            // Any failure, including text that is not valid JSON, lands here, and msg may stay
            // null.
            GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());
            if (getActivity() != null && getResources() != null) {
                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
            }
        }

        if (msg != null) {
            if (isSucsess()) {
                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
                isSubmitted = true;
                if (mButtonSubmit != null)
                    mButtonSubmit.setVisibility(View.INVISIBLE);

                Activity previsous = getActivity();
                // update data on previous page
                if (previsous != null && previsous instanceof VMenuStyleActivity) {
                    VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("download", true);
                    // The bundle flag asks the workout history page to download its data again
                    // when it is next shown, so it picks up this submission.
                    menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_WORKOUT_HISTORY, bundle);
                }

            } else {

                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);

            }

        }

    }

    /**
     * Parses in the same way as parseResults, but a success message appears only as a debug-mode
     * toast, and a failure message is shown always.
     */
    private void parseFacebookResults(String result) {
        GKIMLog.lf(null, 0, TAG + "=> parseFacebookResults: " + result);
        JsonElement jea = null;
        String msg = null;
        try {
            JsonParser jp = new JsonParser();
            jea = jp.parse(result);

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
            }

        } catch (Exception e) {
            // Parse failures here show a toast only in debug mode.
            GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());
            UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "Server error now!");

        }

        if (msg != null) {
            if (isSucsess()) {
                UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, msg);
            } else {
                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
            }

        }

    }

    /**
     * Parses in the same way as parseFacebookResults, except that a parse failure shows the server
     * error toast in every mode.
     */
    private void parseTwitterResults(String result) {
        GKIMLog.lf(null, 0, TAG + "=> parseTwitterResults: " + result);
        JsonElement jea = null;
        String msg = null;
        try {
            JsonParser jp = new JsonParser();
            jea = jp.parse(result);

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
            }

        } catch (Exception e) {
            GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());
            if (getActivity() != null && getResources() != null) {
                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
            }
        }

        if (msg != null) {
            if (isSucsess()) {
                UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, msg);
            } else {

                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);

            }

        }

    }

    /**
     * Records a publish that is waiting for the publish permission; handlePendingAction acts on
     * it.
     */
    private enum PendingAction {
        NONE, POST_PHOTO
    }

    /**
     * Calls postPhoto directly, without going through performPublish.
     */
    public void onClickPostPhoto() {
        postPhoto();
    }

    /**
     * With no active session, nothing happens and pendingAction keeps its old value. Otherwise the
     * action is stored first, so the permission callback path can find it.
     */
    private void performPublish(PendingAction action) {
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
            } else {
                // We need to get new permissions, then complete the action
                // when we get called back.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this.getActivity(), PERMISSIONS));
            }
        }
    }

    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // Checks for the same permission that PERMISSIONS requests; with no active session the
        // result is false.
        return session != null && session.getPermissions().contains("publish_actions");
    }

    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * NONE, and any other value, leads to no action.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
            default:
                break;
        }
    }

    private void postPhoto() {
        // The image loads in the background, so the photo is uploaded once it has arrived.
        UrlImageViewHelper
                .setUrlDrawable(
                        mImageViewStaticmap,
                        "http://maps.googleapis.com/maps/api/staticmap?size=480x480&path=color:0x0000ff|weight:5|40.737102,-73.990318|40.749825,-73.987963|40.752946,-73.987384|40.755823,-73.986397&sensor=true",
                        new UrlImageViewCallback() {

                            @Override
                            public void onLoaded(ImageView imageView, Bitmap image, String url, boolean loadedFromCache) {
                                // The permission is checked again when the image arrives; without
                                // it the bitmap is loaded but not uploaded.
                                if (hasPublishPermission()) {
                                    Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {

                                        @Override
                                        public void onCompleted(Response response) {
                                            Toast.makeText(getActivity(), "publish sucessfull", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    request.executeAsync();
                                }
                            }
                        });

        // Without the permission, POST_PHOTO is recorded so that a later handlePendingAction runs
        // postPhoto again.
        if (!hasPublishPermission()) {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }

    /**
     * Submits only when the user both confirmed and agreed; in any other case nothing happens.
     */
    @Override
    public void receivedConfirmValue(boolean confirmValue, boolean agreeValue) {
        if (confirmValue && agreeValue) {
            handleSubmitAction();
        }
    }

    /**
     * Tells the server that the workout was posted to Facebook, using the same session id lookup
     * and network check as handleSubmitAction. The reply goes to parseFacebookResults.
     */
    private void handlePostedToFacebook() {
        if (mTaskDownloader == null)
            mTaskDownloader = getDataDownloader();

        String sessionId = null;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        if (sp.contains(PREKEY_SESSION_ID)) {
            sessionId = sp.getString(PREKEY_SESSION_ID, null);
        }

        if (Utility.isNetworkConnection(getActivity())) {

            RequestData rq = RequestDataFactory.workoutPostedToFacebook(sessionId, mWorkoutActivity.getWorkoutId());
            mTaskDownloader.addDownload(rq);
            isDownloading = true;

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getResources().getString(R.string.processing));
            mProgressDialog.show();

        }

    }

    /**
     * Tells the server that the workout was posted to Twitter, in the same way; the reply goes to
     * parseTwitterResults.
     */
    private void handlePostedToTwitter() {
        if (mTaskDownloader == null)
            mTaskDownloader = getDataDownloader();

        String sessionId = null;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        if (sp.contains(PREKEY_SESSION_ID)) {
            sessionId = sp.getString(PREKEY_SESSION_ID, null);
        }

        if (Utility.isNetworkConnection(getActivity())) {

            RequestData rq = RequestDataFactory.workoutPostedToTwitter(sessionId, mWorkoutActivity.getWorkoutId());
            mTaskDownloader.addDownload(rq);
            isDownloading = true;

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getResources().getString(R.string.processing));
            mProgressDialog.show();

        }

    }

    /**
     * Queues the Facebook post report and then closes the share dialog.
     */
    @Override
    public void onFacebookComplete() {
        handlePostedToFacebook();
        mSocialFeedFragment.dismiss();
    }

    /**
     * Queues the Twitter post report and then closes the share dialog.
     */
    @Override
    public void onTwitterComplete() {
        handlePostedToTwitter();
        mSocialFeedFragment.dismiss();

    }

}
