/*
 * Maps a fragment's class name to the request code that VMenuStyleActivity uses for that screen.
 * The lookup is one if/else chain that compares the given name, ignoring case, with each fragment
 * class's simple name and takes the first match. Names that match nothing get
 * CONST_REQUEST_UNDER_CONSTRUCTOR. Several fragments share a code, so a result cannot always be
 * traced back to one fragment.
 */
package com.privolio.android.velocity.util;

import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.layout.BookingNotes;
import com.privolio.android.velocity.layout.ChangePasswordFragment;
import com.privolio.android.velocity.layout.FestivalCelebrationFragment;
import com.privolio.android.velocity.layout.FilterPageFragment;
import com.privolio.android.velocity.layout.ForgetPasswordFragment;
import com.privolio.android.velocity.layout.LeaderboardFragment;
import com.privolio.android.velocity.layout.LoginFragment;
import com.privolio.android.velocity.layout.LuckyDrawBookingFragment;
import com.privolio.android.velocity.layout.MakeBooking1Fragment;
import com.privolio.android.velocity.layout.MakeBooking2Fragment;
import com.privolio.android.velocity.layout.MakeBooking3Fragment;
import com.privolio.android.velocity.layout.MakeBookingFragment;
import com.privolio.android.velocity.layout.MyProfileFragment;
import com.privolio.android.velocity.layout.MyWorkoutFragment;
import com.privolio.android.velocity.layout.MyWorkoutPositionFragment;
import com.privolio.android.velocity.layout.NativeSwimFragment;
import com.privolio.android.velocity.layout.NewAcitivityStatisticFragment;
import com.privolio.android.velocity.layout.RegisterFestivaDrawFragment;
import com.privolio.android.velocity.layout.RegisterFragment;
import com.privolio.android.velocity.layout.RegisterLuckyDrawFragment;
import com.privolio.android.velocity.layout.SettingsFragment;
import com.privolio.android.velocity.layout.VCouponListingFragment;
import com.privolio.android.velocity.layout.VCouponPage1Fragment;
import com.privolio.android.velocity.layout.VCouponPage2Fragment;
import com.privolio.android.velocity.layout.VEventItemFragment;
import com.privolio.android.velocity.layout.VEventListingFragment;
import com.privolio.android.velocity.layout.VMallInformationFragment;
import com.privolio.android.velocity.layout.VPromoItemFragment;
import com.privolio.android.velocity.layout.VPromoListingFragment;
import com.privolio.android.velocity.layout.VSocialFeedFragment;
import com.privolio.android.velocity.layout.VStoreItemFragment;
import com.privolio.android.velocity.layout.VStoreListingFragment;
import com.privolio.android.velocity.layout.ViewBookingFragment;
import com.privolio.android.velocity.layout.ViewBookingRequestFragment;
import com.privolio.android.velocity.layout.ViewFestivalCelebrationFragment;
import com.privolio.android.velocity.layout.ViewLuckyDrawFragment;
import com.privolio.android.velocity.layout.WorkoutHistoryFragment;
import com.privolio.android.velocity.layout.WorkoutNewActivityFragment;

/**
 * Stateless holder for the static lookup below; no instance is needed.
 */
public class CurrentPage {

	/**
	 * fragmentName must not be null, because the first comparison calls equalsIgnoreCase on it and
	 * would throw NullPointerException. The expected input is a simple class name: "LoginFragment"
	 * and "loginfragment" both give CONST_REQUEST_LOGIN_FORM, while
	 * "com.privolio.android.velocity.layout.LoginFragment" matches nothing and falls to the final
	 * else.
	 */
	public static int getCurrentPage(String fragmentName) {
		int currentPage = VMenuStyleActivity.CONST_REQUEST_LUCKYDRAW_FORM;

		// Matching goes through getSimpleName(), so if a fragment class is renamed, this mapping
		// follows the new name, and callers must pass that new name. Order matters only if two
		// listed classes had names equal ignoring case, in which case the earlier branch would
		// win.
		if (fragmentName.equalsIgnoreCase(LoginFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_LOGIN_FORM;
		else if (fragmentName
				.equalsIgnoreCase(VEventListingFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_HAPPENING_FORM;
		else if (fragmentName
				.equalsIgnoreCase(LuckyDrawBookingFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_LUCKYDRAW_FORM;
		else if(fragmentName.equalsIgnoreCase(FestivalCelebrationFragment.class.getSimpleName())){
			// The festival celebration screens reuse the lucky-draw codes: this one,
			// ViewFestivalCelebrationFragment and RegisterFestivaDrawFragment map to the same
			// values as their LuckyDraw counterparts.
			currentPage = VMenuStyleActivity.CONST_REQUEST_LUCKYDRAW_FORM;
		}
		else if (fragmentName
				.equalsIgnoreCase(MyProfileFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_MYPROFILE_FORM;
		else if (fragmentName
				.equalsIgnoreCase(RegisterFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_REGISTRATION_FORM;
		else if (fragmentName
				.equalsIgnoreCase(VStoreListingFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_INFORMATION_FORM;
		else if (fragmentName
				.equalsIgnoreCase(ViewLuckyDrawFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_VIEWLUCKYDRAW_FORM;
		else if( fragmentName
				.equalsIgnoreCase(ViewFestivalCelebrationFragment.class.getSimpleName())){
			// Same code as ViewLuckyDrawFragment, so the value alone cannot tell these two screens
			// apart.
			currentPage = VMenuStyleActivity.CONST_REQUEST_VIEWLUCKYDRAW_FORM;
		}
		else if (fragmentName.equalsIgnoreCase(RegisterLuckyDrawFragment.class
				.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_REGISTERLUCKYDRAW_FORM;
		else if (fragmentName
				.equalsIgnoreCase(RegisterFestivaDrawFragment.class
						.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_REGISTERLUCKYDRAW_FORM;
		else if (fragmentName
				.equalsIgnoreCase(ForgetPasswordFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_FORGET_PASSWORD_FORM;
		else if (fragmentName
				.equalsIgnoreCase(ChangePasswordFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_CHANGE_PASSWORD_FORM;
		else if (fragmentName
				.equalsIgnoreCase(ViewBookingFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM;
		else if (fragmentName
				.equalsIgnoreCase(FilterPageFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_FILTERPAGE_FORM;
		else if (fragmentName
				.equalsIgnoreCase(VStoreItemFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_STOREITEMFRAGMENT;
		else if (fragmentName
				.equalsIgnoreCase(VEventItemFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_EVENTITEMFRAGMENT;
		else if (fragmentName
				.equalsIgnoreCase(VPromoListingFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_PROMOLISTINGFRAGMENT;
		else if (fragmentName
				.equalsIgnoreCase(VPromoItemFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_PROMOITEMFRAGMENT;
		else if (fragmentName
				.equalsIgnoreCase(VMallInformationFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_MALL_INFORMATION_FRAGMENT;
		else if (fragmentName.equalsIgnoreCase(VCouponListingFragment.class
				.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_COUPON_FORM;
		else if (fragmentName
				.equalsIgnoreCase(VCouponPage1Fragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE1;
		else if (fragmentName.equalsIgnoreCase(MakeBooking1Fragment.class
				.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING2;
		else if (fragmentName.equalsIgnoreCase(MakeBooking2Fragment.class
				.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING3;
		else if(fragmentName.equalsIgnoreCase(MakeBooking3Fragment.class
				.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING3;
		else if (fragmentName
				.equalsIgnoreCase(VCouponPage2Fragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE2;
		else if (fragmentName
				.equalsIgnoreCase(SettingsFragment.class.getSimpleName()))
			currentPage = VMenuStyleActivity.CONST_REQUEST_SETTINGS_FORM;
		else if (fragmentName
				.equalsIgnoreCase(WorkoutNewActivityFragment.class
						.getSimpleName())) {
			// WorkoutNewActivityFragment gets CONST_REQUEST_WORKOUT_NEW, while
			// NewAcitivityStatisticFragment further down maps separately to
			// CONST_REQUEST_WORKOUT_NEW_STATISTIC.
			currentPage = VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW;
		} else if (fragmentName
				.equalsIgnoreCase(WorkoutHistoryFragment.class.getSimpleName())) {
			currentPage = VMenuStyleActivity.CONST_REQUEST_WORKOUT_HISTORY;
		} else if (fragmentName
				.equalsIgnoreCase(MyWorkoutFragment.class.getSimpleName())) {
			currentPage = VMenuStyleActivity.CONST_REQUEST_MYWORKOUT_FORM;
		} else if (fragmentName
				.equalsIgnoreCase(LeaderboardFragment.class.getSimpleName())) {
			currentPage = VMenuStyleActivity.CONST_REQUEST_MY_WORKOUT_LEADERBOARD;
		} else if (fragmentName
				.equalsIgnoreCase(NewAcitivityStatisticFragment.class
						.getSimpleName())) {
			currentPage = VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC;
		} else if (fragmentName
				.equalsIgnoreCase(MyWorkoutPositionFragment.class
						.getSimpleName())) {
			// LeaderboardFragment yields CONST_REQUEST_MY_WORKOUT_LEADERBOARD, while
			// MyWorkoutPositionFragment yields CONST_REQUEST_CHALLENGEBOARD_FORM; the codes follow
			// the constants, not the class names.
			currentPage = VMenuStyleActivity.CONST_REQUEST_CHALLENGEBOARD_FORM;
		} else if (fragmentName
				.equalsIgnoreCase(VSocialFeedFragment.class.getSimpleName())) {
			currentPage = VMenuStyleActivity.CONST_REQUEST_SOCIAL_FORM;
		}else if (fragmentName
				.equalsIgnoreCase(NativeSwimFragment.class.getSimpleName())) {
			currentPage = VMenuStyleActivity.CONST_REQUEST_WORKOUT_NATIVE_SWIM;
		}else if (fragmentName
				.equalsIgnoreCase(MakeBookingFragment.class.getSimpleName())) {
			// MakeBookingFragment gets CONST_REQUEST_MAKEBOOKING. Earlier in the chain,
			// MakeBooking1Fragment gives CONST_REQUEST_MAKEBOOKING2, and both MakeBooking2Fragment
			// and MakeBooking3Fragment give CONST_REQUEST_MAKEBOOKING3.
			currentPage = VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING;
		}
		else if (fragmentName
				.equalsIgnoreCase(BookingNotes.class.getSimpleName())) {
			// BookingNotes is matched by its own simple name, which has no Fragment suffix, so the
			// string to pass is "BookingNotes".
			currentPage = VMenuStyleActivity.CONST_REQUEST_BOOKINGNOTES;
		}else if (fragmentName.equalsIgnoreCase(ViewBookingRequestFragment.class.getSimpleName())){
			// A new fragment needs its own branch before the final else to get a code of its own.
			currentPage = VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_REQUEST;
		}else{
			// Any unlisted fragment name lands here. Every branch assigns, so the initial value is
			// never what gets returned.
			currentPage = VMenuStyleActivity.CONST_REQUEST_UNDER_CONSTRUCTOR;
		}
		// Example: "VStoreListingFragment" returns CONST_REQUEST_INFORMATION_FORM, which differs
		// from CONST_REQUEST_MALL_INFORMATION_FRAGMENT returned for VMallInformationFragment, and
		// "Unknown" returns CONST_REQUEST_UNDER_CONSTRUCTOR.
		return currentPage;
	}

}
