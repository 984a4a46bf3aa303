/*
 * Hosts a screen built from header, content and footer fragments plus a side menu list, and turns
 * menu clicks, back presses and push extras into page changes on the content fragment. onCreate
 * reads the requested page id from the launching intent, finds the three fragments, and installs a
 * layout listener for the soft keyboard and a back-stack listener that keeps mCurrentPage in step
 * with the top entry. onResume shows the first page once and attaches the click listeners, and
 * onStop detaches the header and menu ones. While a workout or native swim page is still running,
 * leaving it is handed to that fragment's end dialog, and doUserAction replays the recorded action
 * held in mActionType. A map keyed by page id lets one page leave an object for the next.
 */
package com.privolio.android.velocity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.layout.NativeSwimFragment;
import com.privolio.android.velocity.layout.VGUIAppContentFragment;
import com.privolio.android.velocity.layout.VGUIAppFooterFragment;
import com.privolio.android.velocity.layout.VGUIAppHeaderFragment;
import com.privolio.android.velocity.layout.VMenuListFragment;
import com.privolio.android.velocity.layout.WorkoutNewActivityFragment;
import com.privolio.android.velocity.util.CurrentPage;
import com.dorteto.velocity.R;

import java.util.HashMap;

public class VMenuStyleActivity extends VBaseActivity {

	private static final String TAG = VMenuStyleActivity.class.getSimpleName();
	/**
	 * Intent extra holding the int page id to open first; without extras mRequestFormId stays 0,
	 * which equals CONST_REQUEST_LOGIN_FORM.
	 */
	public static final String REQUEST_FORM = "request_form";

	/**
	 * Menu list positions are passed straight to updatePage and compared with mCurrentPage, so the
	 * low page ids double as menu positions.
	 */
	public static final int CONST_REQUEST_LOGIN_FORM = 0;
	public static final int CONST_REQUEST_HAPPENING_FORM = 1;
	public static final int CONST_REQUEST_INFORMATION_FORM = 2;
	public static final int CONST_REQUEST_MYWORKOUT_FORM = 3;
	public static final int CONST_REQUEST_MYPROFILE_FORM = 4;
	public static final int CONST_REQUEST_CHALLENGEBOARD_FORM = 5;

	public static final int CONST_REQUEST_COUPON_FORM = 6;
	public static final int CONST_REQUEST_LUCKYDRAW_FORM = 7;

	public static final int CONST_REQUEST_SOCIAL_FORM = 8;

	public static final int CONST_REQUEST_SETTINGS_FORM = 9;

	public static final int CONST_REQUEST_REGISTRATION_FORM = 10;
	public static final int CONST_REQUEST_VIEWLUCKYDRAW_FORM = 11;
	public static final int CONST_REQUEST_REGISTERLUCKYDRAW_FORM = 12;

	public static final int CONST_REQUEST_VIEWBOOKING_FORM = 13;
	public static final int CONST_REQUEST_FORGET_PASSWORD_FORM = 14;
	public static final int CONST_REQUEST_CHANGE_PASSWORD_FORM = 15;
	public static final int CONST_REQUEST_FILTERPAGE_FORM = 16;
	public static final int CONST_REQUEST_MALL_INFORMATION_FRAGMENT = 17;
	public static final int CONST_REQUEST_COUPON_PAGE1 = 18;
	public static final int CONST_REQUEST_COUPON_PAGE2 = 19;
	public static final int CONST_REQUEST_WORKOUT_NEW = 20;
	public static final int CONST_REQUEST_WORKOUT_HISTORY = 21;
	public static final int CONST_REQUEST_MY_WORKOUT_ACTIVITY = 22;
	public static final int CONST_REQUEST_MY_WORKOUT_LEADERBOARD = 23;
	public static final int CONST_REQUEST_WORKOUT_NEW_STATISTIC = 24;
	public static final int CONST_REQUEST_WORKOUT_NATIVE_SWIM = 25;
	public static final int CONST_REQUEST_VIEWBOOKING_REQUEST = 26;
	public static final int CONST_REQUEST_BOOKINGNOTES = 28;

	/**
	 * CONST_TRANSFORM_PAGE and CONST_ACTION_BACKPRESS are action codes kept in mActionType and
	 * passed to creatEndDialog, not page ids.
	 */
	public static final int CONST_REQUEST_SHOWBOOKINGNOTE = 106;
	public static final int CONST_TRANSFORM_PAGE = 105;

	public static final int CONST_REQUEST_STOREITEMFRAGMENT = 208;
	public static final int CONST_REQUEST_EVENTITEMFRAGMENT = 209;
	public static final int CONST_REQUEST_PROMOLISTINGFRAGMENT = 210;
	public static final int CONST_REQUEST_PROMOITEMFRAGMENT = 211;
	public static final int CONST_REQUEST_COUPON_AVAILABLE_FORM = 212;

	public static final int CONST_ACTION_LOCAL_FRAG = 103;
	public static final int CONST_ACTION_BACKPRESS = 104;

	public static final int CONST_REQUEST_LAUNCHER_2_LOGIN = 102;

	public static final int CONST_REQUEST_UNDER_CONSTRUCTOR = 239;

	public static final int CONST_REQUEST_MAKEBOOKING = 240;
	public static final int CONST_REQUEST_MAKEBOOKING1 = 241;
	public static final int CONST_REQUEST_MAKEBOOKING2 = 242;
	public static final int CONST_REQUEST_MAKEBOOKING3 = 243;

	/**
	 * hasLogin treats any stored session id as logged in; doLogout removes both keys.
	 */
	private static final String PREKEY_SESSION_ID = "prekey_sessionId";
	private static final String PREKEY_PROFILE = "prekey_profile";

	/**
	 * checkPushMessage forwards a push only when both of these extras are present as strings.
	 */
	private static final String PUSH_KEY_TYPE = "values";
	private static final String PUSH_KEY_ID = "id";

	private VGUIAppHeaderFragment mVguiAppHeaderFragment;
	private VGUIAppContentFragment mVAppContentFragment;
	private VGUIAppFooterFragment mVguiAppFooterFragment;

	private View mRootView;
	/**
	 * Pixel threshold from a dimension resource; a gap between the root height and the visible
	 * frame larger than this counts as an open keyboard.
	 */
	private int mKeyboardSmallestHeight;
	private View mKeyboardViewUtil;
	/**
	 * Measured once in onCreate and subtracted from the spacer height, so the spacer plus footer
	 * together fill the height the keyboard covers.
	 */
	private int mFooterHeight;

	/**
	 * Starts as the requested page, then follows the name of the top back-stack entry through
	 * CurrentPage.getCurrentPage.
	 */
	private int mCurrentPage;
	/**
	 * Restored into mCurrentPage when the back stack empties.
	 */
	private int mRequestFormId;
	/**
	 * Created during construction and shared by header, footer and any views passed to
	 * listenViewClick.
	 */
	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
	private ListView mMenuItemListView;
	/**
	 * Both stay -1 until a menu click or back press records them; doUserAction does nothing while
	 * mActionType is -1.
	 */
	private int mPositionClickedItemList = -1;
	private int mActionType = -1;
	/**
	 * True from onSaveInstanceState until the next onResume; while set, back-stack pops and
	 * super.onBackPressed are skipped, because the support FragmentManager throws
	 * IllegalStateException for such calls after state is saved.
	 */
	private boolean isSaveInstanceState;
	private HashMap<Integer, Object> mDataObjets = new HashMap<Integer, Object>();
	/**
	 * Records the position and action before processing, so a deferred end dialog can later replay
	 * the same click through doUserAction.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> list, View view, int postion, long id) {
			mPositionClickedItemList = postion;
			mActionType = CONST_TRANSFORM_PAGE;

			GKIMLog.lf(view.getContext(), 0, TAG + "=>onItemClick " + postion + ":" + view);

			doItemClickedProcessing(postion);

		}

	};
	/**
	 * Set only in onCreate and cleared after the first onResume, so the initial page is shown once
	 * per creation rather than on every resume.
	 */
	private boolean isCreated;
	public VMenuStyleActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are null when the activity is started without any, leaving mRequestFormId at 0.
		Bundle mExtra = getIntent().getExtras();
		if (mExtra != null) {
			mRequestFormId = mExtra.getInt(REQUEST_FORM);
		}
		setContentView(R.layout.activity_vmenustyle);

		mVguiAppHeaderFragment = (VGUIAppHeaderFragment) getSupportFragmentManager().findFragmentById(
				R.id.frg_app_header);
		mVAppContentFragment = (VGUIAppContentFragment) getSupportFragmentManager().findFragmentById(
				R.id.frg_app_content);
		mVguiAppFooterFragment = (VGUIAppFooterFragment) getSupportFragmentManager().findFragmentById(
				R.id.frg_app_footer);

		// The footer has not been laid out yet, so it is measured with an unspecified spec to get
		// its natural height now.
		mVguiAppFooterFragment.getView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mFooterHeight = mVguiAppFooterFragment.getView().getMeasuredHeight();
		mKeyboardViewUtil = findViewById(R.id.menustyle_view_util);
		

		mRootView = findViewById(R.id.ll_launcher_root);
		// Fires on every layout pass, including the one after the keyboard opens or closes.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
		mKeyboardSmallestHeight = (int) getResources().getDimension(R.dimen.keyboard_smallest_height);
		mCurrentPage = mRequestFormId;
		isCreated = true;
	}

	@Override
	protected void onStart() {
		GKIMLog.lf(this, 1, TAG + "=>onStart");
		showInfoDebug();
		super.onStart();

		GKIMLog.lf(this, 1, TAG + "=>initLayout");
		mMenuItemListView = mFrag.getListView();
		checkPushMessage(getIntent());
	}

	@Override
	protected void onResume() {
		GKIMLog.lf(this, 1, TAG + "=>onResume");

		if (mVguiAppHeaderFragment != null) {
			mVguiAppHeaderFragment.setOnClickListener(mDefaultOnClickListener);
		}
		if (mVguiAppFooterFragment != null) {
			mVguiAppFooterFragment.setOnClickListener(mDefaultOnClickListener);
		}
		if (mMenuItemListView != null) {
			mMenuItemListView.setOnItemClickListener(mOnItemClickListener);
		}

		if (isCreated) {
			mVAppContentFragment.setFirstfragment(true);
			updatePage(mCurrentPage);
			isCreated = false;
		} 
		
		VelocityApplication velApp = (VelocityApplication) getApplication();
		velApp.setCurrentActivity(this);
		super.onResume();
		isSaveInstanceState = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		GKIMLog.lf(this, 1, TAG + "=>onNewIntent");
		super.onNewIntent(intent);
		checkPushMessage(intent);
	}

	@Override
	public void onBackPressed() {
		mActionType = CONST_ACTION_BACKPRESS;
		handleBackPressed();
	}

	@Override
	protected void onStop() {
		GKIMLog.lf(this, 1, TAG + "=>onStop");
		if (mVguiAppHeaderFragment != null) {
			mVguiAppHeaderFragment.setOnClickListener(null);
		}
		if (mMenuItemListView != null) {
			mMenuItemListView.setOnItemClickListener(null);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		GKIMLog.lf(this, 1, TAG + "=>onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isSaveInstanceState = true;
	}

	private void listenViewClick(View... views) {
		if (views != null && views.length > 0) {
			for (View view : views) {
				if (view != null) {
					view.setOnClickListener(mDefaultOnClickListener);
				}
			}
		}
	}

	private void removeViewClickListener(View... views) {
		if (views != null && views.length > 0) {
			for (View view : views) {
				if (view != null) {
					view.setOnClickListener(null);
				}
			}
		}
	}

	private void clearReferences() {
		Activity currActivity = ((VelocityApplication) getApplication()).getCurrentActivity();
		if (currActivity != null && currActivity.equals(this)) {
			((VelocityApplication) getApplication()).setCurrentActivity(null);
		}
	}

	// Shows a spacer view of the keyboard's height while the soft keyboard is open
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Example: root height 1920 and visible frame 0..1100 give heightDiff 820; if that
			// exceeds the threshold and the footer is 120, the spacer becomes 700 high and
			// visible. Without a keyboard the gap is only the system bars, so the spacer is
			// hidden.
			Rect r = new Rect();
			mRootView.getWindowVisibleDisplayFrame(r);

			int heightDiff = mRootView.getRootView().getHeight() - (r.bottom - r.top);
			if (heightDiff > mKeyboardSmallestHeight) {
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						heightDiff - mFooterHeight);
				mKeyboardViewUtil.setLayoutParams(mLayoutParams);
				mKeyboardViewUtil.setVisibility(View.VISIBLE);
			} else {
				mKeyboardViewUtil.setVisibility(View.GONE);
			}
		}

	};

	public VGUIAppHeaderFragment getVguiAppHeaderFragment() {
		return mVguiAppHeaderFragment;
	}

	public VGUIAppContentFragment getVguiAppContentFragment() {
		return mVAppContentFragment;
	}

	public VGUIAppFooterFragment getvAppFooterFragment() {
		return mVguiAppFooterFragment;
	}

	/**
	 * Shows the page in the content fragment and marks that page's notification as processed in
	 * the menu fragment; does nothing if the content fragment is missing.
	 */
	public void updatePage(int position) {
		GKIMLog.lf(this.getApplicationContext(), 0, TAG + "=>updatePage:" + position);
		if (mVAppContentFragment != null) {
			mVAppContentFragment.updateAppContentView(position);
			((VMenuListFragment) mFrag).setProcessedNotification(position, true);
		}
	}

	/**
	 * Pops synchronously down to and including the named entry, and unlike switchBackToPage it
	 * does not check isSaveInstanceState.
	 */
	public void switchBackToPageImmediate(String fragemntName) {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			getSupportFragmentManager().popBackStackImmediate(fragemntName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	public void switchBackToPage(String fragemntName) {
		// The asynchronous pop is skipped after state is saved, and the count check skips it on an
		// empty stack.
		if (!isSaveInstanceState) {
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0) {
				getSupportFragmentManager().popBackStack(fragemntName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}
	
	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0) {
				// The top entry's name is the only source of the current page id, so page
				// transactions need names that CurrentPage recognises.
				String fragemntName = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
				mCurrentPage = CurrentPage.getCurrentPage(fragemntName);
				if (mCurrentPage == CONST_REQUEST_WORKOUT_NEW_STATISTIC) {
					// The statistics page gets a refreshing overlay each time it comes to the top.
					showRefreshMap();
				}
				GKIMLog.l(Log.VERBOSE, TAG + "current page:" + mCurrentPage);
			} else {
				// An empty stack means the last page was popped, so the activity resets to the
				// requested page and finishes.
				mCurrentPage = mRequestFormId;
				finish();
			}
			// The header is updated on both branches so its state follows the new current page.
			if (mVguiAppHeaderFragment != null) {
				mVguiAppHeaderFragment.updateAppContentView(mCurrentPage);
			}
		}
	};

	private void showInfoDebug() {
		Configuration conf = getResources().getConfiguration();
		// Any size other than normal, large or xlarge, including undefined, is logged as "small".
		int iscreenlayout = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		String screenlayout;
		if (iscreenlayout == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			screenlayout = "normal";
		else if (iscreenlayout == Configuration.SCREENLAYOUT_SIZE_LARGE)
			screenlayout = "large";
		else if (iscreenlayout == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			screenlayout = "xlarge";
		else
			screenlayout = "small";

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		String densityQualifier;
		// Other densities are logged as "default-N".
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
			densityQualifier = "ldpi";
		else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
			densityQualifier = "mdpi";
		else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
			densityQualifier = "hdpi";
		else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
			densityQualifier = "xhdpi";
		else
			densityQualifier = "default-" + metrics.densityDpi;

		GKIMLog.lf(this.getApplicationContext(), 1, new StringBuilder().append(TAG)
				.append("=> showInfoDebug: [{ locale.getDisplayLanguage(): ").append(conf.locale.getDisplayLanguage())
				.append(", conf.locale.getLanguage(): ").append(conf.locale.getLanguage())
				.append(", conf.screenLayout: ").append(screenlayout).append(", conf.orientation: ")
				.append(conf.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape").append(", conf.fontScale: ")
				.append(conf.fontScale).append(", density: ").append(metrics.density).append(", scaledDensity: ")
				.append(metrics.scaledDensity).append(", densityDpi: ").append(densityQualifier)
				.append(", heightPixels: ").append(metrics.heightPixels).append(", widthPixels: ")
				.append(metrics.widthPixels).append(", xdpi: ").append(metrics.xdpi).append(", ydpi: ")
				.append(metrics.ydpi).append("},  ").append(conf.toString()).append("]").toString());
	}

	private View.OnClickListener getDefaultOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GKIMLog.lf(v.getContext(), 1, TAG + "=>onClick: " + v);
				switch (v.getId()) {
				// The header back button goes through onBackPressed, so it gets the same workout
				// and swim end-dialog check as the system back key.
				case R.id.imb_app_header_back:
					onBackPressed();
					break;
				case R.id.imv_app_header_menu:
					// The keyboard is hidden before the menu toggles so it does not stay over the
					// menu.
					hideKeyboardIfNeed(v);
					toggle();
					break;
				case R.id.imv_app_footer_logo:
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	protected void hideKeyboardIfNeed(View view) {
		// isActive() with no argument is true when any view is active in the input method; the
		// clicked view's window token identifies the window to hide it from.
		InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void doItemClickedProcessing(int postion) {
		// Position 0 acts as logout only when a session exists; confirming clears the session and
		// finishes the activity, while cancelling leaves everything unchanged.
		if (postion == 0 && hasLogin()) {
			new AlertDialog.Builder(VMenuStyleActivity.this).setMessage(R.string.do_you_really_want_to_logout)
					.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							doLogout();
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).show();

		} else {
			boolean toggle = true;
			// Choosing the page already shown only toggles the menu.
			if (postion != mCurrentPage) {
				if (mCurrentPage == CONST_REQUEST_WORKOUT_NEW) {
					WorkoutNewActivityFragment mActivityFragment = 
							(WorkoutNewActivityFragment) getSupportFragmentManager().findFragmentByTag(
									WorkoutNewActivityFragment.class.getSimpleName());
					// Example: on page 20 with the workout still working, tapping position 3 shows
					// the end dialog with CONST_TRANSFORM_PAGE and toggles the menu without
					// changing page; once it has stopped, the page changes at once and the menu is
					// not toggled.
					if (mActivityFragment == null || !mActivityFragment.isWorking()) {
						toggle = false;
						updatePage(postion);
					} else {
						mActivityFragment.creatEndDialog(CONST_TRANSFORM_PAGE);
					}

				} else if (mCurrentPage == CONST_REQUEST_WORKOUT_NATIVE_SWIM) {
					NativeSwimFragment mActivityFragment = 
							(NativeSwimFragment) getSupportFragmentManager().findFragmentByTag(
									NativeSwimFragment.class.getSimpleName());
					// A finished swim page is removed from the content fragment before the new
					// page is shown.
					if (mActivityFragment == null || mActivityFragment.isProcessed()) {
						removeCurrentPage(mActivityFragment);
						toggle = false;
						updatePage(postion);
					} else {
						mActivityFragment.creatEndDialog(CONST_TRANSFORM_PAGE);
					}
					
				} else {
					// Ordinary page changes keep toggle true, so the menu toggles after
					// updatePage.
					updatePage(postion);
				}
			}
			if (toggle) {
				toggle();
			}
		}
	}

	public void doUserAction() {
		// Replaying a back press re-runs handleBackPressed, which checks the workout or swim
		// fragment again, so a fragment that is still busy shows its dialog again.
		if (mActionType == CONST_ACTION_BACKPRESS) {
			if (!isSaveInstanceState) {
				onBackPressed();
			}
		} else if (mActionType == CONST_TRANSFORM_PAGE) {
			if (!isSaveInstanceState) {
				// Replays the last menu position through the same checks as a fresh click.
				doItemClickedProcessing(mPositionClickedItemList);
			}
			
		}

	}
	
	private void showRefreshMap() {

		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.refresh_layout);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated even when the container is missing; existing children are removed first so
		// repeated calls leave a single overlay.
		View layouttitle = inflater.inflate(R.layout.refreshing_google_map, null);
		if (mLinearLayout != null) {
			mLinearLayout.setVisibility(View.VISIBLE);
			if (mLinearLayout.getChildCount() >= 1) {
				mLinearLayout.removeAllViews();
			}
			mLinearLayout.addView(layouttitle);

		}
	}
	private void handleBackPressed() {
		// Mirrors the checks in doItemClickedProcessing: a busy workout or an unprocessed swim
		// gets the end dialog instead of leaving, and every real back action is skipped after
		// state is saved.
		if (mCurrentPage == CONST_REQUEST_WORKOUT_NEW && mVAppContentFragment != null) {
			WorkoutNewActivityFragment mActivityFragment = 
					(WorkoutNewActivityFragment) getSupportFragmentManager().findFragmentByTag(
							WorkoutNewActivityFragment.class.getSimpleName());
			if (mActivityFragment == null || !mActivityFragment.isWorking()) {
				if (!isSaveInstanceState) {
					super.onBackPressed();
				}
			} else {
				mActivityFragment.creatEndDialog(CONST_ACTION_BACKPRESS);
			}
		} else if (mCurrentPage == CONST_REQUEST_WORKOUT_NATIVE_SWIM && mVAppContentFragment != null) {
			NativeSwimFragment mActivityFragment = 
					(NativeSwimFragment) getSupportFragmentManager().findFragmentByTag(
							NativeSwimFragment.class.getSimpleName());
			if (mActivityFragment == null || mActivityFragment.isProcessed()) {
				if (!isSaveInstanceState) {
					super.onBackPressed();
				}
			} else {
				mActivityFragment.creatEndDialog(CONST_ACTION_BACKPRESS);
			}
		} else if (!isSaveInstanceState) {
			super.onBackPressed();
		}
	}

	/**
	 * Called from onStart for the launching intent and from onNewIntent for later ones;
	 * getStringExtra yields null for a non-string value, which also blocks forwarding.
	 */
	private void checkPushMessage(Intent intent) {
		GKIMLog.lf(this, 1, TAG + "=>checkPushMessage");
		if (intent != null) {
			String type = null;
			String id = null;
			if (intent.hasExtra(PUSH_KEY_TYPE)) {
				type = intent.getStringExtra(PUSH_KEY_TYPE);
			}
			if (intent.hasExtra(PUSH_KEY_ID)) {
				id = intent.getStringExtra(PUSH_KEY_ID);
			}
			if (type != null && id != null) {
				GKIMLog.lf(this, 0, TAG + "=>notifyPush: " + type + ", id: " + id);
				// notify push

				VMenuListFragment frag = (VMenuListFragment) mFrag;
				frag.notifyPush(type, id);
			}
		}
	}

	protected void doLogout() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(PREKEY_SESSION_ID);
		editor.remove(PREKEY_PROFILE);
		// commit writes synchronously, so hasLogin sees the session removed before the activity
		// finishes.
		editor.commit();

		UIUtils.showToast(this, Gravity.CENTER, "You had logged out!!");
	}

	public boolean hasLogin() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String sessionid = sp.getString(PREKEY_SESSION_ID, null);
		return sessionid != null;
	}
		
	public void putNextPageData(int pagetype, Object dataItem) {
		mDataObjets.put(pagetype, dataItem);
	}
	
	/**
	 * HashMap.put returns the previous value and leaves the key mapped to null, so a later
	 * getPageDataObject returns null.
	 */
	public Object popPageDataObject(int pagetype) {
		return mDataObjets.put(pagetype, null);
	}
	
	public Object getPageDataObject(int pagetype) {
		return mDataObjets.get(pagetype);
	}
	
	/**
	 * Does nothing when the content fragment is missing.
	 */
	public void removeCurrentPage(Fragment currentFragment) {
		if (mVAppContentFragment != null) {
			mVAppContentFragment.removePage(currentFragment);
		}
	}
}
