package com.privolio.android.velocity.util;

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
 * Maps a fragment's class simple name to a numeric page index.
 */
public class CurrentPage {

	public static int getCurrentPage(String fragmentName) {
		int currentPage = 7;

		// A null fragmentName throws here. Names are compared case-insensitively with
		// getSimpleName(), so renaming a fragment class keeps its mapping. The first matching
		// branch wins, which only matters if two listed classes share a simple name.
		if (fragmentName.equalsIgnoreCase(LoginFragment.class.getSimpleName()))
			currentPage = 0;
		else if (fragmentName
				.equalsIgnoreCase(VEventListingFragment.class.getSimpleName()))
			currentPage = 1;
		else if (fragmentName
				.equalsIgnoreCase(LuckyDrawBookingFragment.class.getSimpleName()))
			currentPage = 7;
		else if(fragmentName.equalsIgnoreCase(FestivalCelebrationFragment.class.getSimpleName())){
			// The lucky-draw and festival booking pages deliberately share index 7, just as their
			// view pages share 11 and their register pages share 12.
			currentPage = 7;
		}
		else if (fragmentName
				.equalsIgnoreCase(MyProfileFragment.class.getSimpleName()))
			currentPage = 4;
		else if (fragmentName
				.equalsIgnoreCase(RegisterFragment.class.getSimpleName()))
			currentPage = 10;
		else if (fragmentName
				.equalsIgnoreCase(VStoreListingFragment.class.getSimpleName()))
			currentPage = 2;
		else if (fragmentName
				.equalsIgnoreCase(ViewLuckyDrawFragment.class.getSimpleName()))
			currentPage = 11;
		else if( fragmentName
				.equalsIgnoreCase(ViewFestivalCelebrationFragment.class.getSimpleName())){
			// The second fragment mapped to 11. Anything keyed on the page number cannot tell
			// these two apart.
			currentPage = 11;
		}
		else if (fragmentName.equalsIgnoreCase(RegisterLuckyDrawFragment.class
				.getSimpleName()))
			currentPage = 12;
		else if (fragmentName
				.equalsIgnoreCase(RegisterFestivaDrawFragment.class
						.getSimpleName()))
			currentPage = 12;
		else if (fragmentName
				.equalsIgnoreCase(ForgetPasswordFragment.class.getSimpleName()))
			currentPage = 14;
		else if (fragmentName
				.equalsIgnoreCase(ChangePasswordFragment.class.getSimpleName()))
			currentPage = 15;
		else if (fragmentName
				.equalsIgnoreCase(ViewBookingFragment.class.getSimpleName()))
			currentPage = 13;
		else if (fragmentName
				.equalsIgnoreCase(FilterPageFragment.class.getSimpleName()))
			currentPage = 16;
		else if (fragmentName
				.equalsIgnoreCase(VStoreItemFragment.class.getSimpleName()))
			currentPage = 208;
		else if (fragmentName
				.equalsIgnoreCase(VEventItemFragment.class.getSimpleName()))
			currentPage = 209;
		else if (fragmentName
				.equalsIgnoreCase(VPromoListingFragment.class.getSimpleName()))
			currentPage = 210;
		else if (fragmentName
				.equalsIgnoreCase(VPromoItemFragment.class.getSimpleName()))
			currentPage = 211;
		else if (fragmentName
				.equalsIgnoreCase(VMallInformationFragment.class.getSimpleName()))
			currentPage = 17;
		else if (fragmentName.equalsIgnoreCase(VCouponListingFragment.class
				.getSimpleName()))
			currentPage = 6;
		else if (fragmentName
				.equalsIgnoreCase(VCouponPage1Fragment.class.getSimpleName()))
			currentPage = 18;
		else if (fragmentName.equalsIgnoreCase(MakeBooking1Fragment.class
				.getSimpleName()))
			currentPage = 242;
		else if (fragmentName.equalsIgnoreCase(MakeBooking2Fragment.class
				.getSimpleName()))
			currentPage = 243;
		else if(fragmentName.equalsIgnoreCase(MakeBooking3Fragment.class
				.getSimpleName()))
			currentPage = 243;
		else if (fragmentName
				.equalsIgnoreCase(VCouponPage2Fragment.class.getSimpleName()))
			currentPage = 19;
		else if (fragmentName
				.equalsIgnoreCase(SettingsFragment.class.getSimpleName()))
			currentPage = 9;
		else if (fragmentName
				.equalsIgnoreCase(WorkoutNewActivityFragment.class
						.getSimpleName())) {
			// The workout screens (20, 21, 3, 23, 24, 5, 25) form their own block of indices. Each
			// value must stay distinct from the other branches unless sharing is intended.
			currentPage = 20;
		} else if (fragmentName
				.equalsIgnoreCase(WorkoutHistoryFragment.class.getSimpleName())) {
			currentPage = 21;
		} else if (fragmentName
				.equalsIgnoreCase(MyWorkoutFragment.class.getSimpleName())) {
			currentPage = 3;
		} else if (fragmentName
				.equalsIgnoreCase(LeaderboardFragment.class.getSimpleName())) {
			currentPage = 23;
		} else if (fragmentName
				.equalsIgnoreCase(NewAcitivityStatisticFragment.class
						.getSimpleName())) {
			currentPage = 24;
		} else if (fragmentName
				.equalsIgnoreCase(MyWorkoutPositionFragment.class
						.getSimpleName())) {
			currentPage = 5;
		} else if (fragmentName
				.equalsIgnoreCase(VSocialFeedFragment.class.getSimpleName())) {
			currentPage = 8;
		}else if (fragmentName
				.equalsIgnoreCase(NativeSwimFragment.class.getSimpleName())) {
			currentPage = 25;
		}else if (fragmentName
				.equalsIgnoreCase(MakeBookingFragment.class.getSimpleName())) {
			// The booking flow uses 240, 242 and 243. MakeBooking2Fragment and
			// MakeBooking3Fragment both return 243.
			currentPage = 240;
		}
		else if (fragmentName
				.equalsIgnoreCase(BookingNotes.class.getSimpleName())) {
			currentPage = 28;
		}else if (fragmentName.equalsIgnoreCase(ViewBookingRequestFragment.class.getSimpleName())){
			// Compared with one-line formatting. The behaviour is the same case-insensitive
			// simple-name match as the other branches.
			currentPage = 26;
		}else{
			// Any unlisted fragment name lands here. Every branch assigns, so the initial 7 is
			// never what gets returned.
			currentPage = 239;
		}
		// Always one of the values assigned above. No name can produce a negative index.
		return currentPage;
	}

}
