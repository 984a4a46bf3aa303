/*
 * Runs a settings screen with three buttons: one opens the system location settings, one toggles
 * push notifications, and one shows the app name and version. A push tap needs a login; without
 * one, a login dialog is shown and a flag makes onResume retry. The toggle uses the profile cached
 * in default shared preferences, or fetches it with the stored session id. It then sends a
 * register or unregister request, picking the opposite of the stored push flag. The download
 * callback stores the new flag and relabels the button. Click listeners are attached in onResume
 * and detached in onStop.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.VelocityApplication;
import com.privolio.android.velocity.models.ProfileItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = SettingsFragment.class.getSimpleName();
	/**
	 * Static, so it holds the tag of the most recently created instance; onCreate's first log line
	 * runs before this instance assigns it.
	 */
	private static String mTAG;

	private final static String PREFKEY_SETTING_PUSHNOTIFICATION = "prefkey_setting_pushnotification";
	private final static String PREKEY_SESSION_ID = "prekey_sessionId";

	private final static String PREFKEY_GCM_REGID = "prefkey_gcm_regid";

	private DataDownloader mTaskDownloader = null;
	private final static String PREKEY_PROFILE = "prekey_profile";

	/**
	 * The handler is built during field initialization, so it binds to the looper of the thread
	 * that constructs the fragment.
	 */
	private Handler mHandler = getHandler();
	/**
	 * Set when push is tapped while logged out, and cleared by queryProfileAndTogglePush, so
	 * onResume retries the toggle at most once per tap.
	 */
	private boolean mRequestingPushAfterLogin;

	private Button mGpsSettings;
	private Button mBtnPush;
	private Button mBtnVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG = TAG + hashCode();
		mRequestingPushAfterLogin = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
		return initViewfragment(inflater);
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
		// One downloader serves the fragment for its whole life; a second attach reuses it rather
		// than creating another.
		if (null == mTaskDownloader)
			mTaskDownloader = getDataDownloader();
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
		// Resuming after the login dialog's flow retries the pending push toggle.
		if (mRequestingPushAfterLogin)
			queryProfileAndTogglePush();
		// Listeners are re-attached on every resume because onStop clears them, so taps are
		// ignored while the fragment is stopped.
		listenViewClick(mGpsSettings, mBtnPush, mBtnVersion);
		// Refreshes the label in case the stored flag changed while the fragment was not visible.
		this.updateUIPushNotification();
		super.onResume();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		removeViewClickListener(mGpsSettings, mBtnPush, mBtnVersion);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		// A toggle still waiting in mHandler would run without an activity.
		mHandler.removeMessages(1);
		super.onDestroy();
	}

	private View initViewfragment(LayoutInflater inflater) {
		// Inflating with a null parent means the views are not attached here; the fragment manager
		// adds the returned root to the container.
		ViewGroup result = (ViewGroup) inflater.inflate(
				R.layout.frag_settings, null);
		mGpsSettings = (Button) result
				.findViewById(R.id.settings_btn_gps_settings);
		mBtnPush = (Button) result
				.findViewById(R.id.settings_btn_push_notification);
		mBtnVersion = (Button) result.findViewById(R.id.settings_btn_version);
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.settings_btn_gps_settings:
			getActivity().startActivity(
					new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			break;
		case R.id.settings_btn_push_notification:
			// When logged out, the toggle is deferred: the flag is set and the request runs in
			// onResume once the user returns.
			if (hasLogin() == false) {
				mRequestingPushAfterLogin = true;
				VGUIRequestLoginDialog requestLoginDialog = new VGUIRequestLoginDialog(
						getActivity());
				requestLoginDialog.setMessage(getResources().getString(
						R.string.dlg_requestlogin_content_coupon));
				requestLoginDialog.show(getFragmentManager(),
						"requestlogin-pushnotification");
			} else
				queryProfileAndTogglePush();
			break;
		case R.id.settings_btn_version:
			String appname = getResources().getString(R.string.app_name);
			// The version gets a leading space, so the message reads like "AppName 1.2"; if the
			// package lookup fails, it stays empty and only the app name is shown.
			String versionname = "";
			try {
				versionname = " "
						+ getActivity()
								.getPackageManager()
								.getPackageInfo(getActivity().getPackageName(),
										0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				GKIMLog.lf(getActivity(), 1, mTAG
						+ "=>NameNotFoundException: " + e.getMessage());
			}
			AlertDialog dlg = new AlertDialog.Builder(getActivity())
					.setTitle(appname).setMessage(appname + versionname)
					.setPositiveButton(R.string.ok, null).create();
			dlg.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the retry flag first, so a later resume does not repeat the request. A cached profile
	 * toggles at once. Otherwise a get-profile request goes out with the stored session id (null
	 * if none is stored), and its result reaches handleProfileResult through the downloader
	 * callback.
	 */
	private void queryProfileAndTogglePush() {
		mRequestingPushAfterLogin = false;
		ProfileItem pi = getSharedPreferenceProfile();
		if (null != pi)
			requestTogglePush(pi);
		else {
			String sessionid = PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext()).getString(
					PREKEY_SESSION_ID, null);
			mTaskDownloader.addDownload(RequestDataFactory
					.makeGetProfileRequest(sessionid));
		}
	}

	/**
	 * Flips the server state: a stored flag of true sends an unregister request, and false (also
	 * the default) sends a register request. The application's shared JsonObject gets userId and
	 * deviceId added; addProperty replaces existing keys, so repeated calls overwrite these two
	 * fields. deviceId is an empty string when no registration id is stored.
	 */
	private void requestTogglePush(ProfileItem pi) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		boolean bOn = sp.getBoolean(PREFKEY_SETTING_PUSHNOTIFICATION, false);
		String strRegId = sp.getString(PREFKEY_GCM_REGID, "");
		JsonObject jo = ((VelocityApplication) getActivity().getApplication())
				.getPushNotificationJO();
		jo.addProperty("userId", pi.getEmailaddress());
		jo.addProperty("deviceId", strRegId);
		if (bOn)
			mTaskDownloader
					.addDownload(RequestDataFactory.makePushUnRegisterRequest(jo));
		else
			mTaskDownloader
					.addDownload(RequestDataFactory.makePushRegisterRequest(jo));
	}

	/**
	 * Null-safe over the varargs and each element, so it does nothing if the buttons have not been
	 * looked up yet.
	 */
	private void listenViewClick(View... vs) {
		if (null != vs && vs.length > 0)
			for (View v : vs)
				if (null != v)
					v.setOnClickListener(this);
	}

	private void removeViewClickListener(View... vs) {
		if (null != vs && vs.length > 0)
			for (View v : vs)
				if (null != v)
					v.setOnClickListener(null);
	}

	private DataDownloader getDataDownloader() {
		// The callback dispatches on the RequestData type of the completed request: get-profile
		// responses go to handleProfileResult, and all other responses are read as push register
		// or unregister answers.
		return new DataDownloader(getActivity(),
				new DataDownloader.OnDownloadCompletedListener() {

					@Override
					public void onCompleted(Object key, String result) {
						GKIMLog.lf(getActivity(), 0, TAG
								+ "=>DataDownloader.onCompleted: " + result);
						// A null or empty response changes nothing, so the stored flag and the
						// label stay as they were.
						if (null != result && 0 != result.length()) {
							int type = ((RequestData) key).type;
							if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETPROFILE == type) {
								handleProfileResult(result);
							} else {
								String msg = null;
								// The message field is parsed only to show a debug-mode toast, and
								// a parse failure is logged without skipping the toggle below.
								try {
									JsonParser jp = new JsonParser(); // 初始化解析json格式的对象
									JsonElement je = jp.parse(result);
									if (je != null && je.isJsonObject()) {
										JsonObject jo = je.getAsJsonObject();
										if (jo.has("message"))
											msg = jo.getAsJsonPrimitive(
													"message").getAsString();
									} else {
										GKIMLog.lf(
												getActivity(),
												0,
												TAG
														+ "=>there some thing wrong on parsing Json: "
														+ je);
									}
								} catch (Exception e) {
									GKIMLog.lf(null, Log.INFO, TAG
											+ "=>handle push register failed: "
											+ e.getMessage());
								}
								if (null != msg)
									UIUtils.showToastOnDebugMode(
											getActivity(), Gravity.CENTER_VERTICAL,
											msg);
								// Any other non-empty response is taken as the answer to a
								// register or unregister call: the register type stores push as on, every
								// other type stores it as off, whatever the message says.
								boolean bOn = false;
								if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_PUSH_REGISTER == type)
									bOn = true;
								togglePushNotification(bOn);
							}
						}
					}

					@Override
					public String doInBackgroundDebug(Object... params) {
						return null;
					}
				});
	}

	private void togglePushNotification(boolean bOn) {
		// The download can finish after the fragment has detached; then nothing is stored and the
		// label is not touched.
		if(getActivity() != null){
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity().getApplicationContext());
			// commit writes synchronously, so the updateUIPushNotification call right after it
			// reads the new value.
			sp.edit().putBoolean(PREFKEY_SETTING_PUSHNOTIFICATION, bOn).commit();
			GKIMLog.lf(null, 0, TAG + "=>togglePushNotification: " + bOn);
			updateUIPushNotification();
		}
	}

	/**
	 * An absent flag reads as false and shows the off text; the button is re-enabled each time.
	 */
	private void updateUIPushNotification() {
		// get pushnotification settings from sharedpreference
		boolean bOn = PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).getBoolean(
				PREFKEY_SETTING_PUSHNOTIFICATION, false);
		if (null != mBtnPush) {
			if (bOn)
				mBtnPush.setText(R.string.settings_btn_push_notification_text_on);
			else
				mBtnPush.setText(R.string.settings_btn_push_notification_text_off);
			mBtnPush.setEnabled(true);
		}
	}

	private boolean hasLogin() {
		// The cast requires the host activity to be a VMenuStyleActivity; any other host throws
		// ClassCastException.
		return ((VMenuStyleActivity) getActivity()).hasLogin();
	}

	protected void handleProfileResult(String jsonresult) {
		GKIMLog.lf(null, 0, TAG + "=>handleProfileResult");
		try {
			JsonParser jp = new JsonParser(); // 初始化解析json格式的对象
			JsonElement je = jp.parse(jsonresult);
			JsonElement jeProfile = null;
			if (je != null && je.isJsonObject()) {
				JsonObject jo = je.getAsJsonObject();
				// Only an object with a profile key and a status of "ok" (any case) yields a
				// profile; in every other case jeProfile stays null.
				if (jo.has("status")
						&& jo.has("profile")
						&& jo.getAsJsonPrimitive("status").getAsString()
								.equalsIgnoreCase("ok"))
					jeProfile = jo.get("profile");
				else
					GKIMLog.lf(getActivity(), 0, TAG
							+ "=>login failed: "
							+ jo.getAsJsonPrimitive("message").getAsString());
			} else
				GKIMLog.lf(getActivity(), 0, TAG
						+ "=>there some thing wrong on parsing Json: " + je);

			// Caching the profile lets later taps go to requestTogglePush without a network round
			// trip.
			pushSharedPreferenceProfile(jeProfile);
			// toggle push once the profile is known
			ProfileItem pi = getProfile(new Gson().toJson(jeProfile));
			if (null != pi) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = pi;
				// The toggle is posted with what 1 and a 500 ms delay, and runs through the
				// handler; onDestroy removes any such pending message.
				mHandler.sendMessageDelayed(msg, 500);
			}
		} catch (Exception e) {
			GKIMLog.lf(null, Log.INFO, TAG
					+ "=>handleLoginResult login result failed: "
					+ e.getMessage());
		}
	}

	private void pushSharedPreferenceProfile(JsonElement jeProfile) {
		if (null != jeProfile) {
			Gson gson = new Gson();
			String strProfile = gson.toJson(jeProfile);
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());
			sp.edit().putString(PREKEY_PROFILE, strProfile).commit();
		}
	}

	private ProfileItem getSharedPreferenceProfile() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		// A missing key returns null, which makes queryProfileAndTogglePush fetch the profile from
		// the server.
		return sp.contains(PREKEY_PROFILE) ? getProfile(sp.getString(
				PREKEY_PROFILE, "")) : null;
	}

	private ProfileItem getProfile(String jsonProfile) {
		return new Gson().fromJson(jsonProfile, ProfileItem.class);
	}

	private Handler getHandler() {
		// Lazy creation; it is first called from the field initializer, while mHandler is still
		// null.
		if (null == mHandler) {
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					GKIMLog.lf(null, 0, TAG + "=>handleMessage: "
							+ msg.what);
					switch (msg.what) {
					case 1:
						// The message object is always the ProfileItem posted by
						// handleProfileResult.
						requestTogglePush((ProfileItem) msg.obj);
						break;
					default:
						break;
					}
				};
			};
		}
		return mHandler;
	}
}
