/*
 * Runs the screen that records a new workout. The host VMenuStyleActivity supplies the chosen
 * ActivityType as page data, and a GoogleMapHelper tracks the workout and calls back
 * updateViewOnLocationChange to refresh the summary text. The start button starts, pauses and
 * resumes the workout, and the end button, after a confirm dialog, either saves the workout or
 * hands control back to the host. Saving builds a WorkoutActivity from the helper's figures:
 * non-swim workouts are uploaded through a lazily created DataDownloader, whose callback parses
 * the reply and opens the statistics page, and swim workouts go straight to the swim page. The
 * same downloader fetches workout configurations on resume, and a notification is posted when the
 * screen pauses during a workout.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.privolio.android.velocity.models.WorkoutConfigurations;
import com.privolio.android.velocity.util.GoogleMapHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.util.ArrayList;

/**
 * Handles taps on its own three buttons through onClick and location updates from GoogleMapHelper
 * through updateViewOnLocationChange. Several methods cast getActivity() to VMenuStyleActivity, so
 * the host must be one.
 */
public class WorkoutNewActivityFragment extends Fragment implements View.OnClickListener,
        GoogleMapHelper.UpdaterViewOnLOcationChangeLister {
    private static final String TAG = WorkoutNewActivityFragment.class.getSimpleName();

    /**
     * Default shared preferences key that holds the session id sent with save requests; when the
     * key is absent the request is built with a null session id.
     */
    private static final String PREKEY_SESSION_ID = "prekey_sessionId";

    private ImageButton mButtonStart;

    private ImageButton mButtonEnd;

    private Button mButtonPlayMusic;

    private GoogleMapHelper mGoogleMapHelper;

    /**
     * True from the first start tap until the end dialog is confirmed, and it stays true while
     * paused; it gates the end button, the pause toggle and the notification posted in onPause.
     */
    private boolean isWorking = false;

    /**
     * Read by processingEndActicity once the end dialog is confirmed. CONST_ACTION_LOCAL_FRAG means
     * "end and save". creatEndDialog overwrites it, and the dialog's NO button restores it.
     */
    public int mActionType = VMenuStyleActivity.CONST_ACTION_LOCAL_FRAG;

    private TextView mTextViewCalories;

    private TextView mTextViewDistance;

    private TextView mTextViewavgPace;

    private TextView mTextViewavgCalories;

    private TextView mTextViewActivity;

    private WorkoutActivity mWorkoutActivity;

    private WorkoutConfigurations mWorkoutConfigurations;

    private DataDownloader mTaskDownloader = null;

    /**
     * Set only once a configuration request is actually queued, so onResume keeps retrying while
     * there is no network and stops after the first queued download for this fragment instance.
     */
    private boolean isDownloadeding;

    private ActivityType mActivityType;

    private ProgressDialog mProgressDialog;

    /**
     * Only meaningful while isWorking is true; each start tap after the first flips it, and
     * processingEndActicity resets it to false.
     */
    private boolean isPausedActivity;

    ArrayList<Location> pathPoints;

    // Parse result activity adding
    private String status = null;

    /**
     * workoutId and workoutImagePost are filled by parseResults and copied onto mWorkoutActivity
     * just before the statistics page opens.
     */
    private String workoutId = null;

    private String workoutImagePost = null;

    private String workoutMessage = null;

    /**
     * Set in the download callback after a save reply has been parsed, whatever status that reply
     * carried.
     */
    private boolean isSavedWorkout;

    /**
     * The system recreates the fragment through this one after a rotation or restore.
     */
    public WorkoutNewActivityFragment() {
    }

    public WorkoutNewActivityFragment(int activityType) {
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
        super.onCreate(savedInstanceState);

        // Page data does not outlive the activity, so a recreated fragment puts back the type it
        // saved.
        if (savedInstanceState != null && savedInstanceState.containsKey("activity_type")) {
            ((VMenuStyleActivity) getActivity()).putNextPageData(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW,
                    new ActivityType(savedInstanceState.getString("activity_type")));
        }
        // get the selected activity object.
        mActivityType = getActivityTypeData();
        // By this point mActivityType has been read, after any restored type was put back.
        // Registering this fragment as the helper's listener routes each location change to
        // updateViewOnLocationChange.
        mGoogleMapHelper = new GoogleMapHelper(getActivity(), null, false, true);
        mGoogleMapHelper.setUpdaterViewOnLOcationChangeLister(this);
    }

    /**
     * Show Dialog for gps is enabled or disabled
     */
    private void showGPSDialogRequest() {
        // The warning is shown unless the boolean preference pref_disable_gps_warning is true
        // (default false). Only then is location access checked and the alert built.
        boolean isDisable = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext()).getBoolean("pref_disable_gps_warning", false);

        if (isDisable == false) {
            if (Utility.isEnabledLocationAcess(getActivity()) == false) {
                Utility.buildAlertMessageNoLocationAcess(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");

        View result = initViewfragment(inflater);
        // The helper was constructed in onCreate, so it is non-null here, and it is told about
        // view creation only after the layout has been inflated.
        mGoogleMapHelper.onCreateView();

        // Swim workouts are not tracked on the map in this code (updateViewOnLocationChange
        // returns early for them and saving uses the swim path builder), so no GPS prompt is
        // shown.
        if (!mActivityType.isActivitySwim()) {
            showGPSDialogRequest();
        }

        return result;
    }

    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        // download activity configurations from the server.
        GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
        super.onResume();

        // The configuration is requested on every resume until one download has been queued, and
        // the progress dialog appears with it.
        if (!isDownloadeding) {
            downloadWorkoutConfiguration();
        }

        mGoogleMapHelper.onResume();
        // The activity label and the helper's activity type are refreshed on each resume, after
        // the helper's own onResume.
        Utility.updateLayoutTextActivity(mTextViewActivity, mActivityType, getResources(), false);
        mGoogleMapHelper.setActivityType(mActivityType);
    }

    @Override
    public void onPause() {
        super.onPause();
        mGoogleMapHelper.onPause();

        // The notification is posted whenever the screen pauses during a workout, including a
        // paused workout, because isWorking stays true until the end is confirmed.
        if (isWorking) {
            pushNotification(null);
        }
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the type's name string is saved; onCreate rebuilds an ActivityType from it and puts
        // it back as page data.
        if (mActivityType != null) {
            outState.putString("activity_type", mActivityType.getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mGoogleMapHelper.onDestroyView();
        // A configuration download or save still running would leave its progress dialog on
        // the screen that is gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Removes the notification that onPause may have posted while the workout was running.
        cancelNotification();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
        super.onDestroy();
        // The helper is dropped after destroy; updateViewOnLocationChange checks it for null
        // before reading figures.
        mGoogleMapHelper = null;
    }

    private View initViewfragment(LayoutInflater inflater) {
        // The layout is inflated without a parent, so it gets no layout params from one, and
        // match-parent params are set on it explicitly.
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_new_activity, null);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Summary information
        mTextViewCalories = (TextView) result.findViewById(R.id.myworkout_txt_calories_large);
        mTextViewDistance = (TextView) result.findViewById(R.id.myworkout_txt_distance_value);
        mTextViewavgPace = (TextView) result.findViewById(R.id.myworkout_txt_avgpace_value);
        mTextViewavgCalories = (TextView) result.findViewById(R.id.myworkout_txt_avgcalories_value);

        mButtonStart = (ImageButton) result.findViewById(R.id.btn_start);
        mButtonEnd = (ImageButton) result.findViewById(R.id.btn_end);
        mTextViewActivity = (TextView) result.findViewById(R.id.myworkout_txt_activity);
        mButtonPlayMusic = (Button) result.findViewById(R.id.myworkout_btn_playmusic);

        mButtonStart.setOnClickListener(this);
        mButtonEnd.setOnClickListener(this);
        mButtonPlayMusic.setOnClickListener(this);

        return result;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each of the three buttons must have its own id in
        // frag_new_activity.
        if (v.getId() == mButtonStart.getId()) {
            handleActionStartNewActivity();
        } else if (v.getId() == mButtonEnd.getId()) {
            // A tap on end does nothing until a workout has started; from the button the dialog
            // always uses CONST_ACTION_LOCAL_FRAG, which means end and save.
            if (isWorking) {
                creatEndDialog(VMenuStyleActivity.CONST_ACTION_LOCAL_FRAG);
            }
        } else if (v.getId() == mButtonPlayMusic.getId()) {
            goToMusicPlayer();
        }
    }

    private void handleActionStartNewActivity() {
        // First tap starts tracking and shows the pause icon. Later taps toggle pause: tap 2
        // pauses and shows icon_start_pause, tap 3 resumes and shows icon_pause_480 again, and so
        // on.
        if (!isWorking) {
            mGoogleMapHelper.onStartWorkoutActivity(mTextViewCalories);
            mButtonStart.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_pause_480));
            mButtonEnd.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_end_480));
            isWorking = true;
        } else {
            if (isWorking) {
                isPausedActivity = !isPausedActivity;

                if (isPausedActivity) {
                    mGoogleMapHelper.onPauseActivity();
                    mButtonStart.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.icon_start_pause));
                } else {
                    mGoogleMapHelper.onResumeActivity();
                    mButtonStart.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.icon_pause_480));
                }
            }
        }
    }

    private void processingEndActicity() {
        // State is cleared and tracking stopped before the branch, so the fragment is idle whether
        // the workout is saved or the host's action runs.
        isWorking = false;
        isPausedActivity = false;
        mGoogleMapHelper.onStopWorkoutActivity();
        mButtonStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_start));

        // CONST_ACTION_LOCAL_FRAG is the only action that saves and uploads the workout. Any other
        // value set through creatEndDialog hands control back to the host activity's doUserAction
        // without saving.
        if (mActionType == VMenuStyleActivity.CONST_ACTION_LOCAL_FRAG) {
            saveWorkout();
        } else {
            ((VMenuStyleActivity) getActivity()).doUserAction();
        }
    }

    public boolean isWorking() {
        return isWorking;
    }

    /**
     * Uses the android.intent.action.MUSIC_PLAYER action; if no app handles it the exception is
     * caught and printed, and the tap has no visible effect.
     */
    private void goToMusicPlayer() {
        Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mWorkoutActivity built by saveWorkout. It copies whatever workoutId and
     * workoutImagePost parseResults last stored, which stay null if no save reply has been parsed,
     * then loads the statistics page with that object as its data.
     */
    private void switchToNewActivityStaticsItem() {
        Activity previsous = getActivity();
        if (previsous instanceof VMenuStyleActivity) {
            GKIMLog.lf(previsous, 0,
                    TAG + "=>switchToLeaderboardItem (" + VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC + "): ");

            // set the workout activity id to get information statistic item.
            mWorkoutActivity.setWorkoutId(workoutId);
            mWorkoutActivity.setWorkoutImagePost(workoutImagePost);

            VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;

            menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC, mWorkoutActivity);
            menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC);

        }
    }

    /**
     * Hands the swim workout object, with its path string already set, to the native swim page
     * through the host's page data.
     */
    private void switchToNativeSwim() {
        Activity previsous = getActivity();
        if (previsous instanceof VMenuStyleActivity) {

            GKIMLog.lf(previsous, 0, TAG + "=> switchToNativeSwim");

            VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
            menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NATIVE_SWIM, mWorkoutActivity);
            menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NATIVE_SWIM);
        }
    }

    /**
     * Returns null when the new-workout page's data is missing or not an ActivityType. Most methods dereference
     * mActivityType without a check, so the host must supply it before onCreate. The cast also
     * requires the host to be a VMenuStyleActivity.
     */
    private ActivityType getActivityTypeData() {
        Object obj = ((VMenuStyleActivity) getActivity())
                .getPageDataObject(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW);
        return (obj instanceof ActivityType) ? (ActivityType) obj : null;
    }

    private void saveWorkout() {

        // Created lazily and shared with downloadWorkoutConfiguration, so one callback handles
        // both the save reply and the configuration reply.
        if (mTaskDownloader == null) {
            mTaskDownloader = getDataDownloader();
        }

        String sessionId = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());

        if (sp.contains(PREKEY_SESSION_ID)) {
            sessionId = sp.getString(PREKEY_SESSION_ID, null);
        }

        String activityType = mActivityType.getActivity();
        // The timestamp is sent in the request as a decimal string ("" + date) but stored on the
        // object as a long.
        long date = Utility.parseDateToUNIXTimestamp();
        int calories = mGoogleMapHelper.getCalories();
        float distance = mGoogleMapHelper.getDistance();
        float speed = mGoogleMapHelper.getAvgPace();
        String startTime = mGoogleMapHelper.getStartTime();
        String endTimeMinDist = mGoogleMapHelper.getEndTimeMinDist();
        String endTime = mGoogleMapHelper.getEndTime();

        // This path is built for every workout, but it is only uploaded for non-swim types; the
        // swim branch below replaces it.
        String path = mGoogleMapHelper.buildPathToUpServer();
        long duration = mGoogleMapHelper.getDuration();

        // save to workout activity object.
        mWorkoutActivity = new WorkoutActivity();
        mWorkoutActivity.setActivityName(activityType);
        mWorkoutActivity.setStartTime(startTime);
        mWorkoutActivity.setEndTime(endTime);
        mWorkoutActivity.setAvgPace(speed);
        mWorkoutActivity.setCaloriesValue(calories);
        mWorkoutActivity.setDuration(duration);
        mWorkoutActivity.setDate(date);
        mWorkoutActivity.setDistanceValue(distance);
        mWorkoutActivity.setEndTimeMinDist(endTimeMinDist);

        // A new list holding the helper's Location objects, so the saved workout does not share
        // the helper's collection.
        ArrayList<Location> locations = new ArrayList<Location>();
        locations.clear();
        locations.addAll(mGoogleMapHelper.getGpsDatas());
        mWorkoutActivity.setLocations(locations);

        if (!mActivityType.isActivitySwim()) { // other activities run on the gps
            // or google map.

            if (Utility.isNetworkConnection(getActivity())) {
                // When online the save is queued and a progress dialog is shown; onCompleted
                // dismisses it, or onDestroyView does if the view goes first.
                mTaskDownloader.addDownload(RequestDataFactory.makeSaveWorkout(sessionId,
                        activityType, "" + date, calories, distance, speed, startTime,
                        endTimeMinDist, endTime, path));
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getResources().getString(R.string.processing));
                mProgressDialog.show();
            } else {
                // Without a network the workout is not uploaded, and the statistics page opens at
                // once with the locally built object.
                switchToNewActivityStaticsItem();
            }
        } else {
            // Swim workouts are never uploaded here. Their path is rebuilt with the swim builder,
            // kept on the object, and passed to the swim page.
            path = mGoogleMapHelper.buildPathForSwimUpServer();
            mWorkoutActivity.setPathString(path);
            switchToNativeSwim();
        }
    }

    private DataDownloader getDataDownloader() {
        // onCompleted runs once for each queued request, and the key it gets back is the
        // RequestData that was queued, which is how the two reply types are told apart.
        return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
            @Override
            public void onCompleted(Object key, String result) {
                GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: "
                        + result);

                // The dialog is dismissed for either request type before the reply is looked at.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // An empty or null reply only raises a debug-mode toast here; it is still handed
                // to the matching parser below.
                if (result == null || result.length() == 0) {
                    UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL,
                            "Server error now!");
                }

                // The save-workout reply is parsed and marks the workout saved; the configuration
                // reply is parsed as such. Other types are ignored.
                RequestData rd = (RequestData) key;
                if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_SAVE_WORKOUT == rd.type) {
                    parseResults(result);
                    isSavedWorkout = true;
                } else if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GET_WORKOUT_CONFIGURATION == rd.type) {
                    parseConfigurationResults(result);
                }
            }

            @Override
            public String doInBackgroundDebug(Object... params) {
                return null;
            }
        });
    }

    /**
     * Public so the host can ask to stop with another action type. The action is stored even when
     * no workout is running, in which case no dialog appears. With a non-default action the
     * stop_working_dialog text is used, and YES leads to the host's doUserAction instead of a
     * save.
     */
    public void creatEndDialog(int actionType) {
        mActionType = actionType;

        if (isWorking) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            // The activity name is upper-cased and formatted into the end_dialog string; the next
            // branch swaps in stop_working_dialog for other actions.
            String message = String.format(getResources().getString(R.string.end_dialog),
                    mActivityType.getActivity().toUpperCase());

            if (mActionType != VMenuStyleActivity.CONST_ACTION_LOCAL_FRAG) {
                message = String
                        .format(getResources().getString(R.string.stop_working_dialog),
                                mActivityType.getActivity().toUpperCase());
            }

            // Not cancelable, so the user must pick YES or NO, and mActionType is either acted on
            // or put back to its default.
            alertDialogBuilder.setMessage(message).setCancelable(false)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            processingEndActicity();
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Put the action back to CONST_ACTION_LOCAL_FRAG so that a later tap on
                            // the end button saves the workout instead of running the host's
                            // pending user action.
                            mActionType = VMenuStyleActivity.CONST_ACTION_LOCAL_FRAG;
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            // The title feature must be requested before show() for the dialog to appear without a
            // title.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
        }
    }

    /**
     * Accepts "SUCCESS" or "OK" in any case, and a null status counts as failure. status is shared
     * by both parsers and never cleared, so a reply without a status field leaves the earlier
     * value in place.
     */
    private boolean isSucsess() {
        return status != null
                && (status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("OK"));
    }

    /**
     * Gson maps the whole JSON object onto WorkoutConfigurations, which is then saved through its
     * own method. A reply that parses to something other than a JSON object is ignored without a
     * toast, and a parse exception shows the server error toast.
     */
    private void parseConfigurationResults(String result) {
        GKIMLog.lf(null, 0, TAG + "=>parseConfigurationResults: " + result);

        try {
            JsonParser jp = new JsonParser();
            JsonElement jea = jp.parse(result);
            if (jea != null && jea.isJsonObject()) {
                JsonObject jo = jea.getAsJsonObject();

                Gson gson = new Gson();
                mWorkoutConfigurations = gson.fromJson(jea, WorkoutConfigurations.class);

                if (mWorkoutConfigurations != null) {
                    // save the workout configuration to the configuration
                    // manager.
                    mWorkoutConfigurations.saveWorkoutConfiguration(getActivity());
                }

                if (jo.has("status")) {
                    status = jo.getAsJsonPrimitive("status").getAsString();
                }

                UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL,
                        "get Workout Configuration sucessfull!");
            }
        } catch (Exception e) {
            GKIMLog.lf(null, 0, TAG + "=>parse exception: " + e.getMessage());

            // The reply can arrive after the fragment is detached, so the toast is shown only
            // while an activity is attached.
            if (getActivity() != null && getResources() != null) {
                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(
                        R.string.server_message_error));
            }
        }
    }

    /**
     * Reads status, message, errorMessage and the workout fields when present; errorMessage
     * overrides message when both exist. For {"status":"OK","message":"Saved"} the user gets the
     * debug toast "Saved. Save workout sucessful"; for {"status":"FAIL","errorMessage":"X"} the
     * toast shows X.
     */
    private void parseResults(String result) {
        GKIMLog.lf(null, 0, TAG + "=>parseResults: " + result);

        String msg = null;
        try {
            JsonParser jp = new JsonParser();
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

                if (jo.has("workoutId")) {
                    workoutId = jo.getAsJsonPrimitive("workoutId").getAsString();
                }

                if (jo.has("workoutImagePost")) {
                    workoutImagePost = jo.getAsJsonPrimitive("workoutImagePost").getAsString();
                }

                if (jo.has("workoutMessage")) {
                    workoutMessage = jo.getAsJsonPrimitive("workoutMessage").getAsString();
                }
            }
        } catch (Exception e) {
            // Cleared so that the status toast below is not shown after the error toast.
            msg = null;
            GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());

            if (getActivity() != null && getResources() != null) {
                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(
                        R.string.server_message_error));
            }
        }

        if (msg != null) {
            if (isSucsess()) {
                UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, msg
                        + ". Save workout sucessful");
            } else {
                UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
            }
        }

        // The statistics page opens after any save reply, failed or unparsable ones included, as
        // long as the fragment is still attached.
        if (getActivity() != null) {
            switchToNewActivityStaticsItem();
        }
    }

    @Override
    public void updateViewOnLocationChange() {
        // Skips updates when detached or for swim workouts; mActivityType must be non-null here.
        if (getActivity() == null || getResources() == null || mActivityType.isActivitySwim()) {
            return;
        }

        float avgPace = 0;

        // With the helper gone only the pace view changes, and the float default prints as "0.0
        // min/km".
        if (mGoogleMapHelper != null) {
            mTextViewavgCalories.setText(mGoogleMapHelper.getCalories() + "");

            mTextViewDistance.setText(mGoogleMapHelper.getDistance() + " km");

            avgPace = mGoogleMapHelper.getUpdateAvgPace();
        }

        mTextViewavgPace.setText(avgPace + " min/km");
    }

    /**
     * Retrieve the workout configurations from the server by using the new
     * server request.
     */
    private void downloadWorkoutConfiguration() {
        // Offline this does nothing and leaves isDownloadeding false, so the next onResume tries
        // again.
        if (mTaskDownloader == null) {
            mTaskDownloader = getDataDownloader();
        }

        if (Utility.isNetworkConnection(getActivity())) {
            mTaskDownloader.addDownload(RequestDataFactory.getWorkoutConfiguration());
            isDownloadeding = true;

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getResources().getString(R.string.processing));
            mProgressDialog.show();
        }
    }

    @SuppressWarnings("deprecation")
    private void pushNotification(Bundle bundle) {
        Activity activity = this.getActivity();

        if (activity != null) {

            // The intent targets the host's own class. CLEAR_TOP with SINGLE_TOP brings back the
            // existing instance instead of creating a new one on top of it.
            Intent intent = new Intent(activity, activity.getClass());

            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            intent.setFlags(flags);

            // Request code 0 with no flags, so every post reuses the same pending intent.
            PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, 0);

            Notification noti = new NotificationCompat.Builder(activity)
                    .setContentTitle("Velocity's workout")
                    .setContentText("Velocity's workout app running")
                    .setSmallIcon(R.drawable.ic_launcher).setPriority(5)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                            | Notification.DEFAULT_LIGHTS)
                    .setNumber(1).setContentIntent(pIntent).build();

            NotificationManager notificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            // Always id 0, so each post replaces the previous notification instead of adding
            // another; auto-cancel removes it when tapped.
            notificationManager.notify(0, noti);
        }
    }

    @SuppressWarnings("static-access")
    private void cancelNotification() {
        // cancelAll removes every notification this app has posted, not only id 0, and it needs an
        // attached activity to reach the service.
        NotificationManager notificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }
}
