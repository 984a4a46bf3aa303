/*
 * Shows the header bar: it inflates a layout holding a title text, a menu image and a back button,
 * and sets the title from whatever page id the host passes to updateAppContentView. One click
 * listener, handed in through setOnClickListener, is attached to both buttons in onResume, then
 * detached and forgotten in onStop. Two page ids take their title from per-page data that the host
 * keeps and returns through getPageDataObject. When those ids are passed, the host must be a
 * VMenuStyleActivity.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.dorteto.velocity.R;

public class VGUIAppHeaderFragment extends Fragment {

    private static final String TAG = VGUIAppHeaderFragment.class.getSimpleName();

    /**
     * Each instance logs with its own tag, from its first callback on.
     */
    private String mTAG = TAG + this.hashCode();

    /**
     * Title view; it stays null until onCreateView runs, which is why updateAppContentView checks
     * it and does nothing before then.
     */
    private TextView mTextView;

    /**
     * The menu image and back button are also null until onCreateView, so onResume and onStop
     * check each one before touching its listener.
     */
    private ImageView mIvMenu;

    private ImageButton mIbBack;

    /**
     * Set only by setOnClickListener and reset to null in onStop; while it is null, onResume
     * attaches nothing to the buttons.
     */
    private View.OnClickListener mOnClickListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
        // The view comes entirely from initViewfragment; the container argument is not used.
        ViewGroup result = initViewfragment(inflater);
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
        // The listener is attached here rather than at view creation, so one stored between
        // creation and resume still reaches the buttons.
        if (mOnClickListener != null) {
            if (mIvMenu != null) mIvMenu.setOnClickListener(mOnClickListener);
            if (mIbBack != null) mIbBack.setOnClickListener(mOnClickListener);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
        // The check means onStop leaves the views alone when no listener was stored since the last
        // stop.
        if (mOnClickListener != null) {
            if (mIvMenu != null) mIvMenu.setOnClickListener(null);
            if (mIbBack != null) mIbBack.setOnClickListener(null);
            mOnClickListener = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
        super.onDestroy();
    }

    private ViewGroup initViewfragment(LayoutInflater inflater) {
        // No parent is given to inflate, and the three lookups below run on every view creation,
        // replacing the references from any earlier view.
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.inc_fl_app_header_red, null);
        mTextView = (TextView) result.findViewById(R.id.tv_app_header_logo);
        mIvMenu = (ImageView) result.findViewById(R.id.imv_app_header_menu);
        mIbBack = (ImageButton) result.findViewById(R.id.imb_app_header_back);
        return result;
    }

    /**
     * Maps a page id to a title. Ids listed together share one title, and any id without a case
     * gets the under-construction text. For example, CONST_REQUEST_COUPON_AVAILABLE_FORM falls
     * through to the same coupon title as CONST_REQUEST_COUPON_FORM. Calls made before the view
     * exists change nothing.
     */
    public void updateAppContentView(int item) {
        if (mTextView != null) {
            // item is the page id used by VMenuStyleActivity
            switch (item) {
            case VMenuStyleActivity.CONST_REQUEST_LOGIN_FORM:
                mTextView.setText(R.string.page_title_login);
                break;
            case VMenuStyleActivity.CONST_REQUEST_HAPPENING_FORM:
                mTextView.setText(R.string.page_title_events);
                break;
            case VMenuStyleActivity.CONST_REQUEST_INFORMATION_FORM:
                mTextView.setText(R.string.page_title_store_directory);
                break;
            case VMenuStyleActivity.CONST_REQUEST_MYWORKOUT_FORM:
            case VMenuStyleActivity.CONST_REQUEST_MY_WORKOUT_ACTIVITY:
                mTextView.setText(R.string.myworkout_title_my_workout);
                break;
            case VMenuStyleActivity.CONST_REQUEST_MYPROFILE_FORM:
                mTextView.setText(R.string.page_title_myprofile);
                break;
            case VMenuStyleActivity.CONST_REQUEST_CHALLENGEBOARD_FORM:
                mTextView.setText(R.string.page_title_challengeboard);
                break;
            case VMenuStyleActivity.CONST_REQUEST_COUPON_FORM:
            case VMenuStyleActivity.CONST_REQUEST_COUPON_AVAILABLE_FORM:
                mTextView.setText(R.string.page_title_coupon);
                break;
            case VMenuStyleActivity.CONST_REQUEST_LUCKYDRAW_FORM:
                mTextView.setText(R.string.page_title_luckdraw);
                break;
            case VMenuStyleActivity.CONST_REQUEST_SOCIAL_FORM:
                mTextView.setText(R.string.social_feed);
                break;
            case VMenuStyleActivity.CONST_REQUEST_SETTINGS_FORM:
                mTextView.setText(R.string.page_title_settings);
                break;
            case VMenuStyleActivity.CONST_REQUEST_REGISTRATION_FORM:
                mTextView.setText(R.string.page_title_registration);
                break;
            case VMenuStyleActivity.CONST_REQUEST_VIEWLUCKYDRAW_FORM:
                // With RequestDataFactory.IS_FESTIVAL set, this page gets the festival draw title;
                // otherwise it gets the view-lucky-draw title.
                if (RequestDataFactory.IS_FESTIVAL)
                    mTextView.setText(R.string.festival_draw_view);
                else 
                    mTextView.setText(R.string.page_title_view_luckydraw);
                break;
            case VMenuStyleActivity.CONST_REQUEST_REGISTERLUCKYDRAW_FORM:
            case VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING:
            case VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1:
            case VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING2:
            case VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING3:
                // Either value of the flag gives the lucky-draw title for these five ids.
                if (RequestDataFactory.IS_FESTIVAL) 
                    mTextView.setText(R.string.page_title_luckdraw);
                else 
                    mTextView.setText(R.string.page_title_luckdraw);
                break;
            case VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM:
            case VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_REQUEST:
                // Under the festival flag these two booking ids show the lucky-draw title;
                // otherwise they show the view-booking title.
                if (RequestDataFactory.IS_FESTIVAL) 
                    mTextView.setText(R.string.page_title_luckdraw);
                else 
                    mTextView.setText(R.string.page_title_view_booking);
                break;
            case VMenuStyleActivity.CONST_REQUEST_FORGET_PASSWORD_FORM:
                mTextView.setText(R.string.page_title_forgetpass);
                break;
            case VMenuStyleActivity.CONST_REQUEST_CHANGE_PASSWORD_FORM:
                mTextView.setText(R.string.page_title_changepass);
                break;
            case VMenuStyleActivity.CONST_REQUEST_FILTERPAGE_FORM:
                mTextView.setText(R.string.page_title_filterpage);
                break;
            case VMenuStyleActivity.CONST_REQUEST_MALL_INFORMATION_FRAGMENT:
                mTextView.setText(R.string.page_title_mallinformation);
                break;
            case VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE1:
                mTextView.setText(R.string.page_title_coupon);
                break;
            case VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE2:
                mTextView.setText(R.string.page_title_coupon);
                break;
            case VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW:
                // The title comes from the ActivityType stored as this page's data. If it is missing or
                // none of cycle, run or swim, the previous title stays.
                ActivityType activityType = getActivityTypeData();
                if (activityType == null) {
                    break;
                } else if (activityType.isActivityCycle()) {
                    mTextView.setText(R.string.myworkout_title_new_cycle);
                } else if (activityType.isActivityRun()) {
                    mTextView.setText(R.string.myworkout_title_new_run);
                } else if (activityType.isActivitySwim()) {
                    mTextView.setText(R.string.myworkout_title_new_swim);
                }
                break;
            case VMenuStyleActivity.CONST_REQUEST_WORKOUT_HISTORY:
                mTextView.setText(R.string.myworkout_title_workout_history);
                break;
            case VMenuStyleActivity.CONST_REQUEST_MY_WORKOUT_LEADERBOARD:
                mTextView.setText(R.string.myworkout_title_my_workout_leaderboard);
                break;
            case VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC:
                // Uses the WorkoutActivity stored as page data 24. Entries opened from history
                // show the history title. Others are titled by activity name, falling back to a
                // default title, as is a missing entry.
                WorkoutActivity workoutActivity = getActivityStatisticTypeData();
                if (workoutActivity == null) {
                    mTextView.setText(R.string.myworkout_txt_defaut);
                } else if (workoutActivity.isIsfromHistory()) {
                    mTextView.setText(R.string.myworkout_title_workout_history);
                } else {
                    // The stored activity name is wrapped in a new ActivityType, and the same
                    // three cycle, run and swim checks used for CONST_REQUEST_WORKOUT_NEW are
                    // asked of it.
                    ActivityType workoutType = new ActivityType(workoutActivity.getActivityName());
                    if (workoutType.isActivityCycle()) {
                        mTextView.setText(R.string.myworkout_title_new_cycle);
                    } else if (workoutType.isActivityRun()) {
                        mTextView.setText(R.string.myworkout_title_new_run);
                    } else if (workoutType.isActivitySwim()) {
                        mTextView.setText(R.string.myworkout_title_new_swim);
                    } else {
                        mTextView.setText(R.string.myworkout_txt_defaut);
                    }
                }
                break;
            case VMenuStyleActivity.CONST_REQUEST_WORKOUT_NATIVE_SWIM:
                mTextView.setText(R.string.myworkout_title_new_swim);
                break;
            case VMenuStyleActivity.CONST_REQUEST_PROMOLISTINGFRAGMENT:
                mTextView.setText(R.string.page_title_promolistingfragment);
                break;
            case VMenuStyleActivity.CONST_REQUEST_EVENTITEMFRAGMENT:
                mTextView.setText(R.string.page_title_eventitemfragment);
                break;
            case VMenuStyleActivity.CONST_REQUEST_STOREITEMFRAGMENT:
                mTextView.setText(R.string.page_title_storeitemfragment);
                break;
            case VMenuStyleActivity.CONST_REQUEST_PROMOITEMFRAGMENT:
                mTextView.setText(R.string.page_title_promoitemfragment);
                break;
            case VMenuStyleActivity.CONST_REQUEST_BOOKINGNOTES:
                // A literal string rather than a resource, so this title is the same in every
                // locale.
                mTextView.setText("Booking Notes");
                break;
            default:
                // Reached by any id that has no case above.
                mTextView.setText(R.string.under_constructor_text);
                break;
            }
        }
    }

    /**
     * Only stores the listener; the buttons get it at the next onResume. Because onStop clears it,
     * it has to be set again before each resume for the buttons to respond.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * Asks the host for the page data stored under CONST_REQUEST_WORKOUT_NEW and returns it only
     * when it is an ActivityType; a missing value or any other type gives null. The cast on
     * getActivity() assumes the fragment is attached to a VMenuStyleActivity.
     */
    private ActivityType getActivityTypeData() {
        Object obj = ((VMenuStyleActivity) getActivity()).getPageDataObject(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW);
        // A non-ActivityType object becomes null here, which keeps the cast on the next line from
        // throwing.
        obj = (obj != null && obj instanceof ActivityType) ? obj : null;
        return (ActivityType) obj;
    }

    /**
     * Same pattern as getActivityTypeData, returning only a WorkoutActivity stored under
     * CONST_REQUEST_WORKOUT_NEW_STATISTIC, else null.
     */
    private WorkoutActivity getActivityStatisticTypeData() {
        Object obj = ((VMenuStyleActivity) getActivity()).getPageDataObject(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC);
        obj = (obj != null && obj instanceof WorkoutActivity) ? obj : null;
        return (WorkoutActivity) obj;
    }

}
