/*
 * Shows the app's start screen: a set of buttons that each open VMenuStyleActivity with a form
 * code, a login/logout button driven by a stored session id, and a tip line loaded from the
 * server. onCreate sets up the sliding menu with swiping disabled and registers for Google Cloud
 * Messaging if no id is stored. onStart rebuilds the layout and starts the tip download, whose
 * listener shows the first tip and hides the loading view. onResume attaches one shared click
 * listener and records this activity as the application's current activity. onStop detaches the
 * listeners and clears that record only if it still points here.
 */
package com.privolio.android.velocity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.layout.VGUIRequestLoginDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;

public class VLauncherActivity extends SlidingFragmentActivity {
	private final static String TAG = VLauncherActivity.class.getSimpleName();

	/**
	 * Presence of this key in default shared preferences alone decides hasLogin; doLogout removes
	 * it along with the profile key.
	 */
	private final static String PREKEY_SESSION_ID = "prekey_sessionId";
	private final static String PREKEY_PROFILE = "prekey_profile";
	/**
	 * Cached registration id; when present, registerGCMIfNeed skips registration.
	 */
	private final static String PREFKEY_GCM_REGID = "prefkey_gcm_regid";

	private Button mbHappening;
	private Button mbLogin;
	private Button mbInformation;
	private Button mbMyWorkout;
	private Button mbMyProfile;
	private Button mbChallengeBoard;
	private Button mbCoupon;
	private Button mbLuckyDrawbooking;
	private Button mbSocialFeed;
	private TextView mTvTip;
	private View mLLTipLoading;

	/**
	 * Built during field initialization, so one listener instance serves every button and picks
	 * the form from v.getId().
	 */
	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();

	/**
	 * True for two seconds after a first back press; a second press inside that window exits.
	 */
	private boolean mDoubleBackCheck = false;
	/**
	 * Created once in onCreate and handed to each DataDownloader that onStart creates.
	 */
	private DataDownloader.OnDownloadCompletedListener mTaskDownloaderListner = null;

	/**
	 * Filled either from preferences or by the background registration task, which writes it from
	 * a worker thread.
	 */
	private String mRegId = null;

	private GoogleCloudMessaging mGCM;

	protected ListFragment mFrag;
	VGUIRequestLoginDialog mRequestLoginDialog;
	/**
	 * Kept in a field so the replaced positive-button handler in specialDialogOption can dismiss
	 * it.
	 */
	AlertDialog alertDialog;
	CheckBox checkNormal;
	CheckBox checkSpecial;
	String specialPamram = "";
	boolean isCheck = false;

	public VLauncherActivity() {
	}

	public VLauncherActivity(int titleRes) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		// TOUCHMODE_NONE means the behind menu cannot be opened by swiping over the content.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		mRequestLoginDialog = new VGUIRequestLoginDialog();
		// Reads the stored id and starts background registration only if none is stored.
		registerGCMIfNeed();

		mTaskDownloaderListner = getDataDownloaderListener();
	}

	@Override
	protected void onStart() {
		GKIMLog.lf(this, 1, TAG + "=>onStart");
		super.onStart();
		// setContentView runs on every start, so the button fields get fresh views each time;
		// onResume then attaches listeners to those new views.
		initLayout();

		// Shows the loading view and hides the tip text until onCompleted flips them back.
		setLoading(mLLTipLoading, mTvTip, true);
		// Requests tips with argument 0; the result reaches mTaskDownloaderListner.onCompleted
		// with the RequestData as key.
		new DataDownloader(this, mTaskDownloaderListner)
				.addDownload(RequestDataFactory.makeGetTipsRequest(0));
	}

	@Override
	protected void onResume() {
		GKIMLog.lf(this, 1, TAG + "=>onResume");
		// Reset to true on each resume, so a choice made in the mode dialog lasts only until the
		// next resume.
		RequestDataFactory.IS_FESTIVAL=true;
		// Cleared so a back press made before leaving does not count toward exit after returning.
		mDoubleBackCheck = false;
		listenViewClick(mbHappening, mbLogin, mbInformation, mbMyWorkout,
				mbMyProfile, mbChallengeBoard, mbCoupon, mbLuckyDrawbooking,
				mbSocialFeed);
		// Refreshes the button because a login or logout in another activity may have changed the
		// stored session id.
		updateLoginState();
		((VelocityApplication) this.getApplication())
				.setCurrentActivity(VLauncherActivity.this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		GKIMLog.lf(this, 1, TAG + "=>onStop");
		removeViewClickListener(mbHappening, mbLogin, mbInformation,
				mbMyWorkout, mbMyProfile, mbChallengeBoard, mbCoupon,
				mbLuckyDrawbooking, mbSocialFeed);
		// Another activity may already have recorded itself in its onResume, so clearReferences
		// clears the record only when it still refers to this instance.
		clearReferences();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		GKIMLog.lf(this, 1, TAG + "=>onDestroy");
		clearReferences();
		super.onDestroy();
	}

	/**
	 * On Back pressed even handler
	 */
	@Override
	public void onBackPressed() {
		// First press shows a toast and arms the flag; a second press while armed cancels the
		// toast and lets the superclass finish the activity.
		if (mDoubleBackCheck) {
			UIUtils.cancelToast(this);
			super.onBackPressed();
		} else {
			UIUtils.showToast(this, Gravity.CENTER_VERTICAL,
					"Please click BACK again to exit");
			mDoubleBackCheck = true;
			// After 2 * 1000 = 2000 ms the flag resets: presses at 0 ms and 1500 ms exit, while
			// presses at 0 ms and 2500 ms just show the toast again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mDoubleBackCheck = false;
				}
			}, 2 * 1000);
		}
	}

	private void initLayout() {
		GKIMLog.lf(this, 1, TAG + "=>initLayout");

		setContentView(R.layout.activitylayout_vlauncher);
		mbHappening = (Button) findViewById(R.id.bt_happennigs);
		mbLogin = (Button) findViewById(R.id.bt_login);
		mbInformation = (Button) findViewById(R.id.bt_information);
		mbMyWorkout = (Button) findViewById(R.id.bt_my_workout);
		mbMyProfile = (Button) findViewById(R.id.bt_my_profile);
		mbChallengeBoard = (Button) findViewById(R.id.bt_challenge_board);
		mbCoupon = (Button) findViewById(R.id.bt_coupon);
		mbLuckyDrawbooking = (Button) findViewById(R.id.bt_lucky_draw_booking);
		mbSocialFeed = (Button) findViewById(R.id.bt_social_feed);
		mTvTip = (TextView) findViewById(R.id.tv_vlan_tod);
		mLLTipLoading = findViewById(R.id.ll_vlan_tod_loading);
	}

	/**
	 * A null array, an empty array and null entries are all skipped, so views not yet found are
	 * passed over.
	 */
	private void listenViewClick(View... vs) {
		if (vs != null && vs.length > 0) {
			for (View v : vs) {
				if (v != null) {
					v.setOnClickListener(mDefaultOnClickListener);
				}
			}
		}
	}

	private void removeViewClickListener(View... vs) {
		if (vs != null && vs.length > 0) {
			for (View v : vs) {
				if (v != null) {
					v.setOnClickListener(null);
				}
			}
		}
	}

	/**
	 * viewOn is shown while loading and hidden otherwise, viewOff gets the opposite; callers pass
	 * the loading view first and the tip text second.
	 */
	private void setLoading(View viewOn, View viewOff, boolean bLoading) {
		if (bLoading) {
			viewOn.setVisibility(View.VISIBLE);
			viewOff.setVisibility(View.GONE);
		} else {
			viewOn.setVisibility(View.GONE);
			viewOff.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves the application's current activity alone when it already points at a different
	 * activity.
	 */
	private void clearReferences() {
		final Activity currActivity = ((VelocityApplication) this
				.getApplication()).getCurrentActivity();
		if (currActivity != null && currActivity.equals(this)) {
			((VelocityApplication) this.getApplication())
					.setCurrentActivity(null);
		}
	}

	protected void doLogout() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// Each removal is committed synchronously before the toast appears.
		sp.edit().remove(PREKEY_SESSION_ID).commit();
		sp.edit().remove(PREKEY_PROFILE).commit();

		UIUtils.showToast(this, Gravity.CENTER,
				"You had logout!!");
	}

	/**
	 * Starts from the login text and image and swaps to the logout ones when a session id is
	 * stored; the button is skipped if not yet found.
	 */
	protected void updateLoginState() {
		int loginResId = R.string.login;
		int loginResImgId = R.drawable.login;
		if (hasLogin()) {
			loginResId = R.string.menu_item_title_logout;
			loginResImgId = R.drawable.logout;
		}

		if (mbLogin != null) {
			mbLogin.setText(loginResId);
			mbLogin.setBackgroundResource(loginResImgId);
		}
	}

	protected boolean hasLogin() {
		String sessionid = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString(PREKEY_SESSION_ID, null);
		// Any stored value counts as logged in; only a missing key counts as logged out.
		return sessionid != null;
	}

	// Default OnClickListener; each button opens VMenuStyleActivity with its
	// own "request_form" code
	private View.OnClickListener getDefaultOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GKIMLog.lf(v.getContext(), 1, TAG + "=>onClick: "
						+ v);
				Intent intentLauncher = new Intent(getApplicationContext(),
						VMenuStyleActivity.class);
				Bundle extrasBundle = new Bundle();
				// Each listed case stores its own REQUEST_FORM code; any id not listed,
				// bt_challenge_board included, falls to default and opens the challenge board
				// form.
				switch (v.getId()) {
				case R.id.bt_happennigs:
					extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_HAPPENING_FORM);
					intentLauncher.putExtras(extrasBundle);
					startActivity(intentLauncher);
					break;
				case R.id.bt_login:
					// When logged in, a non-cancelable confirmation appears and Cancel just closes
					// it; when logged out, the login form opens instead.
					if (hasLogin()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								VLauncherActivity.this);
						builder.setMessage(R.string.do_you_really_want_to_logout)
								.setCancelable(false)
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Logout runs first so updateLoginState reads the
												// cleared preferences and switches the button back
												// to login.
												doLogout();
												updateLoginState();
											}
										})
								.setNegativeButton(R.string.cancel, null).show();
					} else {
						extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_LOGIN_FORM);
						intentLauncher.putExtras(extrasBundle);
						startActivity(intentLauncher);
					}
					break;
				case R.id.bt_information:
					extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_INFORMATION_FORM);
					intentLauncher.putExtras(extrasBundle);
					startActivity(intentLauncher);
					break;
				case R.id.bt_my_workout:
					extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_MYWORKOUT_FORM);
					intentLauncher.putExtras(extrasBundle);
					startActivity(intentLauncher);
					break;
				case R.id.bt_my_profile:
					extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_MYPROFILE_FORM);
					intentLauncher.putExtras(extrasBundle);
					startActivity(intentLauncher);
					break;
				case R.id.bt_coupon:
					extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_COUPON_FORM);
					intentLauncher.putExtras(extrasBundle);
					startActivity(intentLauncher);
					break;
				case R.id.bt_lucky_draw_booking:
					extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_LUCKYDRAW_FORM);
					intentLauncher.putExtras(extrasBundle);
					startActivity(intentLauncher);
					break;
				case R.id.bt_social_feed:
					extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_SOCIAL_FORM);
					intentLauncher.putExtras(extrasBundle);
					startActivity(intentLauncher);
					break;
				default:
					extrasBundle.putInt(VMenuStyleActivity.REQUEST_FORM, VMenuStyleActivity.CONST_REQUEST_CHALLENGEBOARD_FORM);
					intentLauncher.putExtras(extrasBundle);
					startActivity(intentLauncher);
					break;
				}
			}
		};
	}

	private void registerGCMIfNeed() {
		// Obtained once and reused by the background registration task.
		if (mGCM == null) {
			mGCM = GoogleCloudMessaging.getInstance(this);
		}
		mRegId = PreferenceManager.getDefaultSharedPreferences(this).getString(
				PREFKEY_GCM_REGID, null);

		if (mRegId == null) {
			registerBackground();
		}
	}

	// Register for google push notification service
	private void registerBackground() {
		// Registration does network I/O, so it runs in doInBackground; onPostExecute only logs the
		// outcome on the main thread.
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String msg = "";
				try {
					mRegId = mGCM
							.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered";
					GKIMLog.lf(null, 0, TAG
							+ "=>doInBackground: " + msg);

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(VLauncherActivity.this);
					// The id is persisted only on success; after an IOException nothing is stored,
					// so the next onCreate tries again.
					sp.edit().putString(PREFKEY_GCM_REGID, mRegId).commit();
				} catch (IOException ex) {
					// msg carries either the success text or this error text to onPostExecute.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				GKIMLog.lf(null, Log.WARN, TAG + "=>onPostExecute: "
						+ msg);
			}
		}.execute(null, null, null);
	}

	private DataDownloader.OnDownloadCompletedListener getDataDownloaderListener() {
		return new DataDownloader.OnDownloadCompletedListener() {
			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}

			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(VLauncherActivity.this, 1, TAG
						+ "=>DataDownloader.onCompleted: " + result);
				// The key is cast to RequestData, so only RequestData keys may be downloaded with
				// this listener. Only the tips request is handled.
				if (result != null && result.length() > 0) {
					// The type field selects the handler; other request types are ignored.
					int type = ((RequestData) key).type;
					switch (type) {
					// tips request
					case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETTIPS:
						handleTipsResult(result);
						break;
					default:
						break;
					}

				}
				// Runs for empty results and for every request type, so the loading view is hidden
				// after any completion.
				setLoading(mLLTipLoading, mTvTip, false);
			}
		};
	}

	/**
	 * Expects an object with a "tips" array and shows only its first element: {"tips":["Drink
	 * water","Stretch"]} shows "Drink water". A non-object, a missing key or an empty array leaves
	 * the tip unchanged, and parse or cast errors are caught and logged.
	 */
	protected void handleTipsResult(String jsonResult) {

		GKIMLog.lf(null, 0, TAG + "=>handleTipsResult");
		try {
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(jsonResult);
			if (je != null && je.isJsonObject()) {
				JsonObject jo = je.getAsJsonObject();
				if (jo != null && jo.has("tips")) {
					JsonArray ja = jo.getAsJsonArray("tips");
					if (ja != null && ja.size() > 0) {
						// getAsString throws if the first element is not a primitive; the catch
						// below absorbs it.
						String tip = ja.get(0).getAsString();
						if (tip != null && mTvTip != null) {
							mTvTip.setText(tip);
						}
					}
				}
			}

		} catch (Exception e) {
			GKIMLog.lf(null, 0, TAG
					+ "=>handleTipsResult got exception: " + e.getMessage());
		}
	}

	/**
	 * Builds a mode dialog from register_dialog with two checkboxes whose choice sets
	 * RequestDataFactory.IS_FESTIVAL.
	 */
	private void specialDialogOption() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View promptsView = inflater.inflate(R.layout.register_dialog, null);

		checkNormal = (CheckBox) promptsView.findViewById(R.id.check_normal);
		checkSpecial = (CheckBox) promptsView.findViewById(R.id.check_special);

		// set title
		alertDialogBuilder.setTitle("Select Mode ");
		alertDialogBuilder.setView(promptsView).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					// Left empty because its handler is replaced once the dialog is shown.
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});
		alertDialog = alertDialogBuilder.create();
		// show must come before getButton, since the dialog's buttons exist only after it is
		// shown.
		alertDialog.show();
		// replace the positive button handler so the dialog stays open
		// until an item is checked
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkNormal.isChecked()
								|| checkSpecial.isChecked()) {
							// If both boxes are checked, normal wins and IS_FESTIVAL becomes
							// false; special alone sets it true, and with neither checked a toast
							// appears and the dialog stays open.
							if(checkNormal.isChecked()){
								RequestDataFactory.IS_FESTIVAL=false;
							}
							else{
								RequestDataFactory.IS_FESTIVAL=true;
							}
							alertDialog.dismiss();
						} else {
							Toast.makeText(VLauncherActivity.this,
									"Please Check item", Toast.LENGTH_LONG)
									.show();
						}

					}
				});

	}

}
