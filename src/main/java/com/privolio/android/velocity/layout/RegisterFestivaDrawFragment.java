/*
 * Shows a lucky-draw registration form: on start it downloads the campaign terms and the prize
 * list, and it fills the personal fields from a profile saved in shared preferences or, failing
 * that, from a profile request keyed by a saved session id. Every download reports to one
 * completion listener, which picks a handle method by request type; each handler parses the JSON
 * and posts a message to mHandler with a 500 ms delay, and handleMessage then calls the matching
 * updateUI method. On register, the form is validated and its values are copied into the p-fields,
 * and a shopper check is sent; when its reply says ok, handleValidPermission sends the
 * registration from those saved fields. onCreate must build the handler and listener, and
 * onCreateView must bind the views, before onStart starts any download.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.adapter.SingleListAdapter;
import com.privolio.android.velocity.models.LDPrizeItem;
import com.privolio.android.velocity.models.MyTagHandler;
import com.privolio.android.velocity.models.ProfileItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.dorteto.velocity.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterFestivaDrawFragment extends Fragment{
	
	private static final String TAG = RegisterFestivaDrawFragment.class.getSimpleName();
	/**
	 * Set in onCreate to TAG plus this instance's hash code; being static, it is shared by every
	 * instance and holds the value from the most recent onCreate.
	 */
	private static String mTAG;
	/**
	 * Holds the profile as a JSON string, written by pushSharedPreferenceProfile and read back in
	 * onResume.
	 */
	private static final String PREKEY_PROFILE = "prekey_profile";
	private static final String PREKEY_SESSION_ID = "prekey_sessionId";
	
	/**
	 * Row cap passed to updateListViewSize, so the prize list grows to at most five rows tall.
	 */
	private static final int CONST_MAX_PRIZE_ITEMS_SHOWN = 5;
	
	/**
	 * The register button and the lucky-draw toggle share this listener, which dispatches on view
	 * id; it is built in the constructor so it exists before onResume attaches it.
	 */
	private View.OnClickListener mDefaultOnClickListener;

	public RegisterFestivaDrawFragment(){
		mDefaultOnClickListener = getDefaultOnClickListener();
	}

	private Button mbRegiter;
	private ToggleButton mbLuckySelection;
	/**
	 * Shown and hidden together with mListPrizes when the toggle changes.
	 */
	private View mvSelection;
	private ListView mListPrizes;
	private TextView mTvTerms;
	private CheckBox mCbxAgree;
	private EditText mTvName;
	private EditText mTvNRIC;
	private EditText mTvAddress;
	private EditText mTvEmail;
	private EditText mTvPhone;
	private EditText mEdCardNo;
	
	/**
	 * Loading placeholders that setLoading swaps with mTvTerms and mbLuckySelection while their
	 * downloads run.
	 */
	private View mLLLoadingTerm;
	private View mLLLoadingPrizes;
	
	private ProgressDialog mProgressDialog;
	/**
	 * The single callback for every download this fragment starts; it tells replies apart by
	 * RequestData.type.
	 */
	private DataDownloader.OnDownloadCompletedListener mTaskDownloaderListner = null;
	/**
	 * Backing list for the prize adapter; it is refilled in place, so a list position is also an
	 * index into it.
	 */
	List<LDPrizeItem> ldPrizeItems;
	SingleListAdapter mLDPrizesAdapter;
	/* message codes of the handler */
	private static final int MSG_PROFILE = 1;
	private static final int MSG_TNC = 2;
	private static final int MSG_LDPRIZES = 3;
	private Handler mHandler = null;
	/**
	 * Written by onItemSelected and again by the register click from the checked row; read by
	 * validateRegister and by the registration request builders.
	 */
	protected LDPrizeItem mSelectedItem = null;
	private ProfileItem mProfileItem= null;
	
	/* Inner class to keep references to UI widgets for recycling Views in Adapter */
	private class ViewHolderPrize {
		TextView txtPrize;
		RadioButton radioButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreate");

		super.onCreate(savedInstanceState);
		mTAG = TAG + hashCode();
		// The no-argument Handler binds to the looper of the thread running onCreate, so queued
		// messages update views on that thread.
		mHandler= getHandler();
		mTaskDownloaderListner = getDataDownloaderListener();
		// One shared dialog, shown during the profile fetch and the register flow and dismissed by
		// the download listener on any completion.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(R.string.processing));

		// Created once here so that updateUILDPrizes can clear and refill the same list.
		ldPrizeItems = new ArrayList<LDPrizeItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreateView");

		return initViewfragment(inflater);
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
		
		// A missing login only shows the dialog; the terms and prize downloads below still start.
		if(!hasLogin()){
			VGUIRequestLoginDialog requestLoginDialog = new VGUIRequestLoginDialog(getActivity());
			requestLoginDialog.setMessage(
					getResources().getString(R.string.dlg_requestlogin_content_changepassword));
			requestLoginDialog.show(getFragmentManager(), "requestlogin-changepassword");
		}

		// Hides the terms text behind its loading view until updateUITNC reverses the swap.
		setLoading(mLLLoadingTerm, mTvTerms, true);
		new DataDownloader(getActivity(), mTaskDownloaderListner).addDownload(
				RequestDataFactory.makeGetCurrentLDCampaignRequest());

		// Hides the toggle until handleLDPrizes gets a reply, whether or not that reply parses.
		setLoading(mLLLoadingPrizes, mbLuckySelection, true);
		new DataDownloader(getActivity(), mTaskDownloaderListner).addDownload(
				RequestDataFactory.makeGetLDPrizesRequest());

	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onResume");

		// Attached on every resume and detached in onStop, so clicks work only while the fragment
		// is started.
		listenViewClick(mbRegiter, mbLuckySelection);
		
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// A saved profile fills the form right away; with no profile, a saved session id leads
		// updateUIProfile to request one.
		ProfileItem pi = ProfileItem.getProfile(
				sp.getString(PREKEY_PROFILE, null));
		String sessionId = sp.getString(PREKEY_SESSION_ID, null);
		updateUIProfile(pi, sessionId);
		
		// Single choice lets getSelectedItem treat the first checked row as the only one.
		mListPrizes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		super.onResume();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onStop");

		removeViewClickListener(mbRegiter, mbLuckySelection);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onDestroy");
		super.onDestroy();
	}

	private void initAdapterPrize() {
	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup result = (ViewGroup)
				inflater.inflate(R.layout.layout_registerfestival_draw, null);
		mbRegiter = (Button)result.findViewById(R.id.btn_register);
		mbLuckySelection = (ToggleButton)result.findViewById(R.id.btn_lucky_draw_selection);
		mvSelection = result.findViewById(R.id.v_lucky_draw_selection);
		mListPrizes = (ListView)result.findViewById(R.id.lv_lucky_draw_selection);
		// The position indexes ldPrizeItems, which is the same list the adapter was built from.
		mListPrizes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> list, View item,
					int position, long id) {
				GKIMLog.lf(null, 0, TAG+"=>onItemSelected: "+position);
				mSelectedItem = ldPrizeItems.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		mCbxAgree = (CheckBox) result.findViewById(R.id.cbx_register_ld_agree);

		mTvName = (EditText)result.findViewById(R.id.edt_register_ld_name);
		mTvNRIC = (EditText)result.findViewById(R.id.edt_register_ld_ic);
		mTvAddress = (EditText)result.findViewById(R.id.edt_register_ld_address);
		mTvEmail = (EditText)result.findViewById(R.id.edt_register_ld_email);
		mTvPhone = (EditText)result.findViewById(R.id.edt_register_ld_phone);

		mTvTerms = (TextView)result.findViewById(R.id.tv_register_ld_tnc);
		mLLLoadingTerm = result.findViewById(R.id.ll_register_ld_tnc_loading);

		mEdCardNo = (EditText)result.findViewById(R.id.edt_register_ld_card_no);
		
		mLLLoadingPrizes = result.findViewById(R.id.ll_register_ld_selection_loading);
		return result;
	}
	
	/**
	 * A null or empty argument does nothing, and null entries are skipped, so a view that is not
	 * bound yet causes no failure.
	 */
	private void listenViewClick(View... vs){
		if(vs == null || vs.length <= 0)
			return;
		
		for(View v : vs){
			if(v != null)
				v.setOnClickListener(mDefaultOnClickListener);
		}
	}
	
	private void removeViewClickListener(View... vs){
		if(vs == null || vs.length <= 0)
			return;
		
		for(View v: vs){
			if(v != null)
				v.setOnClickListener(null);
		}
	}
	
	/**
	 * pbOn true shows viewOn and hides viewOff; false does the reverse, e.g.
	 * setLoading(mLLLoadingTerm, mTvTerms, false) hides the spinner and shows the terms.
	 */
	private void setLoading(View viewOn, View viewOff, boolean pbOn) {
		if(pbOn){
			viewOn.setVisibility(View.VISIBLE);
			viewOff.setVisibility(View.GONE);
		}else{
			viewOn.setVisibility(View.GONE);
			viewOff.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Three cases: a profile fills the five fields; no profile but a session id shows the dialog
	 * and requests the profile; both null does nothing. The fetched profile comes back through
	 * MSG_PROFILE with a null session id, so this method is never re-entered with a request.
	 */
	private void updateUIProfile(ProfileItem pi, String sessionid) {
		
		if(pi != null){
			mProfileItem = pi;
			
			mTvName.setText(mProfileItem.getFullname());
			mTvNRIC.setText(mProfileItem.getNric());
			mTvAddress.setText(mProfileItem.getAddress());
			mTvEmail.setText(mProfileItem.getEmailaddress());
			mTvPhone.setText(mProfileItem.getTelephone());
		}else if(sessionid != null){
			if(!mProgressDialog.isShowing())
				mProgressDialog.show();

			new DataDownloader(getActivity(), mTaskDownloaderListner).addDownload(
					RequestDataFactory.makeGetProfileRequest(sessionid));
		}
	}
	
	/**
	 * A null term leaves the loading view up; otherwise the HTML is rendered with MyTagHandler
	 * handling the tags that Html does not support.
	 */
	private void updateUITNC(String pTerm){
		if(mTvTerms != null && pTerm != null){
			setLoading(mLLLoadingTerm, mTvTerms, false);
			mTvTerms.setText(Html.fromHtml(pTerm, null, new MyTagHandler()));
		}
	}
	
	/**
	 * Nothing changes for a null or empty array. Otherwise the list is replaced with the new
	 * items, a fresh adapter is set, and the list height is recomputed for up to five rows.
	 */
	protected void updateUILDPrizes(LDPrizeItem[] prizes) {
		if(prizes == null || prizes.length == 0 || ldPrizeItems == null)
			return;
		
		if(ldPrizeItems.size()>0)
			ldPrizeItems.clear();
		for(LDPrizeItem ldPrizeItem: prizes)
			ldPrizeItems.add(ldPrizeItem);
		GKIMLog.lf(null, 0, TAG+"=>updateUILDPrizes : "+ldPrizeItems.size());

		mLDPrizesAdapter = new SingleListAdapter(getActivity(), ldPrizeItems);
		mListPrizes.setAdapter(mLDPrizesAdapter);
		
		updateListViewSize(mListPrizes, CONST_MAX_PRIZE_ITEMS_SHOWN);
	}


	/**
	 *  callback handlers and operations of network results 
	 */
	private ProfileItem getProfile(JsonElement jeProfile){
		Gson gson = new Gson();
		// Gson returns null for a null element, which lets handleProfileResult skip posting when
		// no profile was found.
		return gson.fromJson(jeProfile, ProfileItem.class);

	}
	
	/**
	 * A profile is accepted only when both status and profile are present and status equals ok,
	 * ignoring case; otherwise the server message is logged and jeProfile stays null, so nothing
	 * is saved or posted. Any parse error, or a missing message field, is caught and logged.
	 */
	protected void handleProfileResult(String jsonresult) {
		GKIMLog.lf(null, 0, TAG+"=>handleProfileResult");

		try{
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(jsonresult);
			JsonElement jeProfile = null;
			if(je != null && je.isJsonObject()){
				JsonObject jo = je.getAsJsonObject();
				if(jo.has("status") && jo.has("profile")
						&& jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")){
					jeProfile = jo.get("profile");
				}else
					GKIMLog.lf(
						getActivity(), 0, TAG+"=>login failed: "+
						jo.getAsJsonPrimitive("message").getAsString());
			}else
				GKIMLog.lf(getActivity(), 0, TAG+"=>there some thing wrong on parsing Json: "+je);

			// Saving before posting means the next onResume finds the profile without a session
			// request.
			pushSharedPreferenceProfile(jeProfile);
			ProfileItem pi = getProfile(jeProfile);
			if(pi != null){
				Message msg = new Message();
				msg.what=MSG_PROFILE;
				msg.obj=pi;
				// The UI update runs 500 ms later on the handler's thread.
				mHandler.sendMessageDelayed(msg, 500l);
			}
		}catch(Exception e){
			GKIMLog.lf(null, Log.INFO, TAG+"=>handleLoginResult login result failed: "+e.getMessage());
		}
	}

	protected void handleTermAndCondition(String jsonresult) {
		GKIMLog.lf(null, 0, TAG+"=>handleTermAndCondition");
		
		try{
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(jsonresult);
			String jeTNC = null;

			if(je != null && je.isJsonObject()){
				JsonObject jo = je.getAsJsonObject();
				// Only a tnc string is taken; the status field is not checked here.
				if(jo.has("tnc")){
					jeTNC = jo.getAsJsonPrimitive("tnc").getAsString();
				}else
					GKIMLog.lf(getActivity(), 0, TAG+"=>login failed: "+ jo.getAsJsonPrimitive("message").getAsString());
			}else
				GKIMLog.lf(getActivity(), 0, TAG+"=>there some thing wrong on parsing Json: "+je);
			
			if(jeTNC != null){
				Message msg = new Message();
				msg.what = MSG_TNC;
				msg.obj = jeTNC;
				mHandler.sendMessageDelayed(msg, 500l);
			}
		}catch(Exception e){
			GKIMLog.lf(null, Log.INFO, TAG+"=>handleTermAndCondition login result failed: "+e.getMessage());
		}
	}
	
	protected void handleLDPrizes(String jsonResult){
		GKIMLog.lf(null, 0, TAG+"=>handleLDPrizes");
		// The loading view is cleared before parsing, so the toggle reappears even if no prizes
		// come back.
		setLoading(mLLLoadingPrizes, mbLuckySelection, false);
		
		LDPrizeItem[] items = parseLDPrizeItems(jsonResult);
		if(items != null && items.length > 0){
			Message msg = new Message();
			msg.what = MSG_LDPRIZES;
			msg.obj = items;
			mHandler.sendMessageDelayed(msg, 500l);
		}

	}
	
	/**
	 * Status ok closes the screen through onBackPressed and shows no toast; any other status shows
	 * the server message; a reply with no status changes nothing.
	 */
	protected void handleProcessLDRegistration(String jsonResult){
		GKIMLog.lf(null, 0, TAG+"=>handleProcessLDRegistration");
		String msg = null;
		try{
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(jsonResult);

			if(je != null && je.isJsonObject()){
				JsonObject jo = je.getAsJsonObject();
				if(jo.has("status") &&
						jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")){
					msg = null;
					getActivity().onBackPressed();
				}
				if(jo.has("status") &&
						!jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")){
					msg = jo.getAsJsonPrimitive("message").getAsString();
				}
			}else
				GKIMLog.lf(getActivity(), 0, TAG+"=>there some thing wrong on parsing Json: "+je);

		}catch(Exception e){
			GKIMLog.lf(null, Log.INFO, TAG+"=>handleProcessLDRegistration failed: "+e.getMessage());
		}
		GKIMLog.lf(getActivity(), 0, TAG+"=>handleProcessLDRegistration message: "+msg);
		if(msg != null)
			UIUtils.showToast(getActivity(), Gravity.CENTER,
					msg);
	}

	/**
	 * Expects a top-level JSON array of prizes; returns null for an empty array or a parse
	 * failure, so handleLDPrizes posts nothing.
	 */
	private LDPrizeItem[] parseLDPrizeItems(String jsonResult) {
		LDPrizeItem[] result = null;
		try{
			Gson gson = new Gson();
			List<LDPrizeItem> list
				= gson.fromJson(jsonResult, new TypeToken<List<LDPrizeItem>>(){}.getType());
			if(list != null && list.size() > 0){
				result = new LDPrizeItem[list.size()];
				list.toArray(result);
				GKIMLog.lf(null, 0, TAG+"=>parseLDPrizeItems succeed: "+
						result.length+" from: "+list.size());
			}
		
		}catch(Exception e){
			GKIMLog.lf(null, 0, TAG+"=>parseLDPrizeItems exception: "+e.getMessage());
		}
		return result;
	}

	/**
	 * Reply to the shopper check sent by specialDialogOption. On ok, with IS_FESTIVAL set, the
	 * registration goes out using the fields saved at the click.
	 */
	protected void handleValidPermission(String jsonResult){
		GKIMLog.lf(null, 0, TAG+"=>handleValidPermission");
		String msg = null;
		try{
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(jsonResult);

			if(je != null && je.isJsonObject()){
				JsonObject jo = je.getAsJsonObject();
				if(jo.has("status") &&
						jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")){
					// pName through pCardNo and mSelectedItem were captured when register was
					// clicked. They must still hold those values when this response arrives.
					if(RequestDataFactory.IS_FESTIVAL)
						new DataDownloader(getActivity(), mTaskDownloaderListner).addDownload(
								RequestDataFactory.makeProcessLDRegistrationRequest(
										pName,
										pNRIC,
										pAddr,
										pEmail,
										pTelephone,
										pCardNo,
										mSelectedItem.getId(),
										String.valueOf(
												RequestDataFactory.IS_FESTIVAL)));
				}
				// Reading status with no has check throws when it is absent; the catch below then
				// logs it and no toast is shown.
				if(!jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")){
					
					JsonPrimitive messagePrimitive = jo.getAsJsonPrimitive("message");
					JsonPrimitive errorPrimitive = jo.getAsJsonPrimitive("errorMessage");
					if(messagePrimitive != null || errorPrimitive != null){
						if(messagePrimitive != null){
							msg = jo.getAsJsonPrimitive("message").getAsString();
						}
						// When both fields are present, errorMessage wins, e.g. message "a" and
						// errorMessage "b" toast "b".
						if(errorPrimitive != null){
							msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
						}
					}
				}
			}else
				GKIMLog.lf(getActivity(), 0, TAG+"=>there some thing wrong on parsing Json: "+je);

		}catch(Exception e){
			GKIMLog.lf(null, Log.INFO, TAG+"=>handleValidPermission failed: "+e.getMessage());
		}
		GKIMLog.lf(getActivity(), 0, TAG+"=>handleValidPermissionn message: "+msg);
		if(msg != null)
			UIUtils.showToast(getActivity(), Gravity.CENTER,
					msg);
	}
	
	private void pushSharedPreferenceProfile(JsonElement jeProfile) {
		if(jeProfile != null){
			Gson gson = new Gson();
			String strProfile =	gson.toJson(jeProfile);

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity().getApplicationContext());

			// commit writes synchronously, so the profile is on disk before the message that
			// updates the UI is posted.
			sp.edit().putString(PREKEY_PROFILE, strProfile).commit();
		}
	}

	private boolean hasLogin() {
		// Requires the host activity to be a VMenuStyleActivity; any other host throws
		// ClassCastException here.
		return ((VMenuStyleActivity) getActivity()).hasLogin();
	}
	
	/**
	 * to update the list view layout height
	 * @param myListView
	 * @param maxItems maximum number of items whose height is shown
	 */
	public static void updateListViewSize(ListView myListView, int maxItems) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter != null) {
			// we only calculate the size up to the max number of items
			int totalHeight = 0; // the height of all items
			int shouldHeight = 0; // the size we should show

			int adapterLength = myListAdapter.getCount();
			for (int size = 0; size < adapterLength; size++) {
				View listItem = myListAdapter.getView(size, null, myListView);
				// MeasureSpec value 0 is UNSPECIFIED, so each row is measured at its natural
				// height without a parent limit.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				if (size + 1 == maxItems) {
					shouldHeight = totalHeight;
				}
			}
			if (shouldHeight == 0) {
				/* fewer items than the max number: use the whole height */
				shouldHeight = totalHeight;
			}
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = shouldHeight
					+ (myListView.getDividerHeight() * (Math.min(adapterLength, maxItems) - 1));
			myListView.setLayoutParams(params);
			GKIMLog.lf(null, 0, TAG + "=>getListViewSize height of listItem:"
					+ String.valueOf(shouldHeight));
		}
	}
	
	private DataDownloader.OnDownloadCompletedListener getDataDownloaderListener(){

		return new DataDownloader.OnDownloadCompletedListener(){

			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG+"=>DataDownloader.onCompleted: "+result);
				// Dismissed before the empty-result check, so even an empty reply ends the
				// progress state.
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				int type;				
				if(result == null || result.length() == 0) return;
				
				// The key is the RequestData the download was made with, and its type routes the
				// reply; an unknown type is ignored.
				type = ((RequestData)key).type;
				if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETPROFILE == type){
					// profile
					handleProfileResult(result);
				}else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETCURRENTLDCAMPAIGN == type){
					// terms and conditions
					handleTermAndCondition(result);
				}else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETLDPRIZES == type){
					// lucky draw prizes
					handleLDPrizes(result);
				}else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_PROCESSLDREGISTRATION == type){
					// lucky draw registration
					handleProcessLDRegistration(result);
				}else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_LOGIN==type){
					// shopper permission check
					handleValidPermission(result);
				}
			}

			@Override
			public String doInBackgroundDebug(Object... params) {
				// Returns null, so no debug body is supplied.
				return null;
			}
		};
	}
	
	private Handler getHandler(){
		return new Handler(){

			@Override
			public void handleMessage(Message msg) {
				GKIMLog.lf(null, 0, TAG+"=>handleMessage: "+msg.what);
				switch(msg.what){
					case MSG_PROFILE:
						// Passes a null session id so that, if this profile were null, no new
						// profile request would be sent.
						updateUIProfile((ProfileItem)msg.obj, null);
						break;
					case MSG_TNC:
						updateUITNC((String)msg.obj);
						break;
					case MSG_LDPRIZES:
						updateUILDPrizes((LDPrizeItem[])msg.obj);
						break;
					default:
						break;
				}
			}
		};
	}
	
	private View.OnClickListener getDefaultOnClickListener(){
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				GKIMLog.lf(v.getContext(), 1, TAG+"=>onClick: "+v);
				
				switch(v.getId()){
					case R.id.btn_register:
						// Refreshed from the checked row before validation, so a null here means
						// no prize is checked.
						mSelectedItem = getSelectedItem();
						if(validateRegister()){
							if(mProgressDialog != null && !mProgressDialog.isShowing())
								mProgressDialog.show();

							// Kept in fields because the shopper check is asynchronous, and
							// handleValidPermission needs these values when its reply arrives.
							pName = mTvName.getText().toString();
							pNRIC = mTvNRIC.getText().toString();
							pAddr = mTvAddress.getText().toString();
							pEmail = mTvEmail.getText().toString();
							pTelephone = mTvPhone.getText().toString();
							pCardNo = mEdCardNo.getText().toString();

							specialDialogOption(pName, pNRIC, pAddr, pEmail,
									pTelephone,pCardNo, RequestDataFactory.IS_FESTIVAL);
						}
						break;
					case R.id.btn_lucky_draw_selection:
						// The toggle's checked state drives the visibility of both the list and
						// its separator view.
						if(mbLuckySelection.isChecked()){
							if(mListPrizes != null && mvSelection != null){
								mListPrizes.setVisibility(View.VISIBLE);
								mvSelection.setVisibility(View.VISIBLE);
							}
						}else{
							if(mListPrizes != null && mvSelection != null){
								mListPrizes.setVisibility(View.GONE);
								mvSelection.setVisibility(View.GONE);
							}
						}
						break;
					default:
						break;
				}
			}
			
		};
	}

	/**
	 * Written only by the register click and read by handleValidPermission; a second click before
	 * the reply overwrites them.
	 */
	String pName;
	String pNRIC;
	String pAddr;
	String pEmail;
	String pTelephone;
	String pCardNo;

	/**
	 * Returns the adapter item at the position the list has checked, or null when there is no
	 * adapter, no rows, or no checked row.
	 */
	protected LDPrizeItem getSelectedItem(){
		int len = mLDPrizesAdapter == null ? 0 : mLDPrizesAdapter.getCount();
		
		if(0 == len) return null;
		
		for(int i=0; i<len; i++){
			if(mListPrizes.isItemChecked(i))
				return mLDPrizesAdapter.getItem(i);
		}
		
		return null;
	}
	
	/**
	 * Checks, in order, agreement to the terms, a non-empty card number and a selected prize. Only
	 * the first failure is reported, e.g. an unchecked box toasts and returns false without
	 * checking the card number.
	 */
	protected boolean validateRegister() {
		boolean result = false;
		
		if(!mCbxAgree.isChecked()){
			UIUtils.showToast(getActivity(), Gravity.CENTER,
					getResources().getString(R.string.luckydraw_registration_nocheck_tnc));
			mCbxAgree.requestFocus();
		}else
			{
				String cardno = mEdCardNo.getText().toString();
				if(cardno == null || cardno.length() == 0){
					mEdCardNo.setError(getResources().getString(R.string.luckydraw_registration_empty_cardno));
				}else{
					if(mSelectedItem == null)
						{
							UIUtils.showToast(getActivity(), Gravity.CENTER,
									getResources().getString(R.string.luckydraw_registration_noselect_luckydraw));
							// If the prize list is open it gets focus. Otherwise the toggle is
							// clicked, which opens the list.
							if(mbLuckySelection.isChecked())
								mListPrizes.requestFocus();
							else
								mbLuckySelection.performClick();
						}else{
							result = true;
						}
				}
			}
	 
		return result;
	}
	
	/**
	 * In special mode only the shopper check is sent, and registration waits for
	 * handleValidPermission. Otherwise registration is sent at once with "false" as its last
	 * argument, and mSelectedItem must be non-null, as validateRegister ensures.
	 */
	private void specialDialogOption(String pName, String pNRIC,
			String pAddr, String pEmail,
			String pTelephone, String pCardNo, boolean isSpecialMode) {

		if(isSpecialMode){
			new DataDownloader(getActivity(), mTaskDownloaderListner).addDownload(
					RequestDataFactory.checkWhetherShopper(pNRIC, pCardNo, true));
		}else{
			new DataDownloader(getActivity(), mTaskDownloaderListner).addDownload(
					RequestDataFactory.makeProcessLDRegistrationRequest(
							pName, pNRIC, pAddr, pEmail, pTelephone, pCardNo,
							mSelectedItem.getId(), "false"));
		}
	}

}
