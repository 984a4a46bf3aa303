/*
 * Hosts one container layout and swaps a single screen fragment into it at a time, chosen by a
 * request code from the menu activity. updateAppContentView maps each code to a new fragment
 * instance and stores it in mInnerFragment. It then calls updateInnerFrag, which replaces the
 * container's content through the activity's fragment manager and pushes that change onto the back
 * stack; removePage pops it again. Both paths check isSaveInstance, which onSaveInstanceState sets
 * and onResume clears, so nothing is committed or popped while the state is saved. The last
 * request code is kept in mCurrentPosition and written to the saved state.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.dorteto.velocity.R;

public class VGUIAppContentFragment extends Fragment{
    private static final String TAG = VGUIAppContentFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it; each onCreate overwrites it with the class name and
     * this instance's hash code.
     */
    private static String mTAG;
    
    private boolean isFirstfragment;

    public void setFirstfragment(boolean isFirstfragment){
        this.isFirstfragment = isFirstfragment;
    }
    
    public boolean isFirstfragment() {
        return isFirstfragment;
    }
    
    public String getmFirstFragment() {
        return mFirstFragment;
    }

    /**
     * the inner first fragment class name
     */
    private String mFirstFragment;
    /**
     * the inner fragment to show inside mViewGroupContent
     */
    private Fragment mInnerFragment;
    /**
     * LinearLayout content into this fragment ui
     */
    private LinearLayout mViewGroupContent;
    
    /**
     * Holds the last request code passed to updateAppContentView, and stays -1 until the first
     * call.
     */
    int mCurrentPosition = -1;
    
    static final String ARG_POSITION = "position";
    
    /**
     * True from onSaveInstanceState until the next onResume. Meanwhile updateInnerFrag builds its
     * transaction but skips commit, and removePage skips the pop, because the support library
     * throws when a transaction is committed after state is saved.
     */
    private boolean isSaveInstance = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreate");
        super.onCreate(savedInstanceState);
        mTAG = TAG+hashCode();
        // Binds annotated views on the host activity, not on this fragment's own view.
        ButterKnife.bind(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreateView");
        // inflate the resource xml to view group
        mViewGroupContent = initViewfragment(inflater);
        return mViewGroupContent;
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
        // Cleared after super.onResume, so transactions requested from here on are committed
        // again.
        isSaveInstance = false;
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
    /**
     * inflate the resource xml to a view group object
     */
    private LinearLayout initViewfragment(LayoutInflater inflater){
        // Inflated without a parent; the fragment manager attaches the returned view to its
        // container afterwards.
        LinearLayout viewGroupContent = (LinearLayout) inflater.inflate(R.layout.inc_fl_app_content, null);
        // onCreateView also stores the return value in this field, so both assignments leave the
        // same object there.
        mViewGroupContent = viewGroupContent;
        return viewGroupContent;
    }
    
    /**
     * replaces the content container with mInnerFragment and puts it on the back stack;
     * the transaction is not committed once the instance state has been saved
     */
    public void updateInnerFrag(){
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        // This uses the activity's fragment manager, so the container id is looked up in the
        // activity's view hierarchy. This fragment's view must therefore already be attached, and
        // mInnerFragment must be set before the call.
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // The inner fragment's simple class name is used as its tag, so it can be found again with
        // findFragmentByTag under that name.
        fragmentTransaction.replace(mViewGroupContent.getId(), mInnerFragment, mInnerFragment.getClass().getSimpleName());
        // The back-stack entry carries the same name. Only enter and exit animations are set, so
        // popping this entry plays no animation.
        fragmentTransaction.addToBackStack(mInnerFragment.getClass().getSimpleName());
        
        // When the state is already saved, the transaction is dropped rather than deferred: the
        // screen stays as it is, while the caller still updates mCurrentPosition.
        if (!isSaveInstance) {
            fragmentTransaction.commit();
        }
    }
    
    /**
     * Every branch creates a fresh fragment, so requesting the current screen again stacks a
     * second instance. For example, two calls with CONST_REQUEST_COUPON_FORM leave two
     * VCouponListingFragment entries, and each takes its own back press to leave.
     */
    public void updateAppContentView(int item){
        switch (item) {
            case VMenuStyleActivity.CONST_REQUEST_LOGIN_FORM:
                mInnerFragment = new LoginFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_HAPPENING_FORM:
                mInnerFragment = new VEventListingFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_INFORMATION_FORM:
                mInnerFragment = new VStoreListingFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_MYWORKOUT_FORM:
                mInnerFragment = new MyWorkoutFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_MYPROFILE_FORM:
                mInnerFragment = new MyProfileFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_CHALLENGEBOARD_FORM:
                mInnerFragment = new MyWorkoutPositionFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_COUPON_FORM:
                mInnerFragment = new VCouponListingFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_LUCKYDRAW_FORM:
                // IS_FESTIVAL is read on every call. Here and in the two similar cases below, its
                // value at that moment picks the festival screen or the lucky-draw screen.
                if (RequestDataFactory.IS_FESTIVAL) {
                    mInnerFragment = new FestivalCelebrationFragment();
                    updateInnerFrag();
                    mCurrentPosition = item;
                }else{
                    mInnerFragment = new LuckyDrawBookingFragment();
                    updateInnerFrag();
                    mCurrentPosition = item;
                }
                break;
            case VMenuStyleActivity.CONST_REQUEST_SOCIAL_FORM:
                mInnerFragment = new VSocialFeedFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_SETTINGS_FORM:
                mInnerFragment = new SettingsFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_REGISTRATION_FORM:
                mInnerFragment = new RegisterFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_VIEWLUCKYDRAW_FORM:
                if (RequestDataFactory.IS_FESTIVAL) {
                    mInnerFragment = new ViewFestivalCelebrationFragment();
                    updateInnerFrag();
                    mCurrentPosition = item;
                }else{
                    mInnerFragment = new ViewLuckyDrawFragment();
                    updateInnerFrag();
                    mCurrentPosition = item;
                }
                break;
            case VMenuStyleActivity.CONST_REQUEST_REGISTERLUCKYDRAW_FORM:
                if (RequestDataFactory.IS_FESTIVAL) {
                    mInnerFragment = new RegisterFestivaDrawFragment();
                    updateInnerFrag();
                    mCurrentPosition = item;
                }else{
                    mInnerFragment = new RegisterLuckyDrawFragment();
                    updateInnerFrag();
                    mCurrentPosition = item;
                }
                break;
            case VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM:
                mInnerFragment = new ViewBookingFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_FORGET_PASSWORD_FORM:mInnerFragment = new ForgetPasswordFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_CHANGE_PASSWORD_FORM:
                mInnerFragment = new ChangePasswordFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_FILTERPAGE_FORM:
                mInnerFragment = new FilterPageFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_MALL_INFORMATION_FRAGMENT:
                mInnerFragment = new VMallInformationFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE1:
                mInnerFragment = new VCouponPage1Fragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE2:
                mInnerFragment = new VCouponPage2Fragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW:
                mInnerFragment = new WorkoutNewActivityFragment(0);
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_WORKOUT_HISTORY:
                mInnerFragment = new WorkoutHistoryFragment(0);
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_MY_WORKOUT_ACTIVITY:
                // Opens the same screen as CONST_REQUEST_MYWORKOUT_FORM; the two codes differ only
                // in the value left in mCurrentPosition.
                mInnerFragment = new MyWorkoutFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_MY_WORKOUT_LEADERBOARD:
                mInnerFragment = new LeaderboardFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC:
                mInnerFragment = new NewAcitivityStatisticFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_WORKOUT_NATIVE_SWIM:
                mInnerFragment = new NativeSwimFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_REQUEST:
                mInnerFragment = new ViewBookingRequestFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_BOOKINGNOTES:
                mInnerFragment = new BookingNotes();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_STOREITEMFRAGMENT:
                mInnerFragment = new VStoreItemFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_EVENTITEMFRAGMENT:
                mInnerFragment = new VEventItemFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_PROMOLISTINGFRAGMENT:
                mInnerFragment = new VPromoListingFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_PROMOITEMFRAGMENT:
                mInnerFragment = new VPromoItemFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_COUPON_AVAILABLE_FORM:
                // The available-coupons code reuses the coupon listing with argument 1, while
                // CONST_REQUEST_COUPON_FORM uses the no-argument constructor.
                mInnerFragment = new VCouponListingFragment(1);
                updateInnerFrag();
                mCurrentPosition = item;
                break;
                // Make a Booking
            case VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING:
                mInnerFragment = new MakeBookingFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING1:
                mInnerFragment = new MakeBooking1Fragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING2:
                mInnerFragment = new MakeBooking2Fragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
            case VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING3:
                mInnerFragment = new MakeBooking3Fragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
                
            // Any code without a case, including -1, falls back to the leaderboard screen, yet
            // mCurrentPosition still takes the unmatched code.
            default:
                mInnerFragment = new LeaderboardFragment();
                updateInnerFrag();
                mCurrentPosition = item;
                break;
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the last request code into the saved bundle under the "position" key.
        outState.putInt(ARG_POSITION, mCurrentPosition);
        super.onSaveInstanceState(outState);
        // Set after super, so every transaction requested from now until the next onResume is held
        // back.
        isSaveInstance = true;
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onSaveInstanceState ");
    }
    
    /**
     * The argument is used only for logging. The call pops whatever entry is on top of the
     * activity's back stack, which is the last screen updateInnerFrag added if nothing else was
     * pushed since.
     */
    public void removePage(Fragment mCurrentFrag) {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>removePage: "+mCurrentFrag.getClass().getSimpleName());
        if (!isSaveInstance) {
            // popBackStack runs asynchronously, so the previous screen returns after this method
            // does; with an empty back stack, nothing is popped.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
    
    
}
