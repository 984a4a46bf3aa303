/*
 * Runs a lucky-draw registration screen: it loads the campaign terms and a prize list from the
 * server, fills the form from a stored or downloaded profile, and submits the registration. Every
 * download shares one completion listener, which routes each result by its request type to a
 * handle method. The profile, terms and prize handlers parse off the views and post a Message with
 * what 1, 2 or 3 to mHandler after 500 ms, and handleMessage then applies the result to the views.
 * The register button validates the form and copies the field text into the p* fields. It then
 * either sends the registration directly, or first sends a shopper check whose ok reply, routed to
 * handleValidPermission, sends the registration using those same fields and mSelectedItem.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.privolio.android.velocity.models.ProfileItem;
import com.privolio.android.velocity.models.StaticVariable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.dorteto.velocity.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterLuckyDrawFragment extends  Fragment {

    private static final String TAG = RegisterLuckyDrawFragment.class.getSimpleName();
    /**
     * Assigned in onCreate to TAG plus this instance's hashCode so that log lines can tell
     * instances apart; being static, it holds the value of the most recently created instance.
     */
    private static String mTAG;
    /**
     * Holds the profile as a JSON string, written by pushSharedPreferenceProfile and read back in
     * onResume to fill the form without a download.
     */
    private static final String PREKEY_PROFILE = "prekey_profile";
    /**
     * Only read here: a stored session id lets updateUIProfile request the profile from the server
     * when no profile is stored.
     */
    private static final String PREKEY_SESSION_ID = "prekey_sessionId";
    /**
     * Row cap passed to updateListViewSize, so the prize list grows to at most five rows tall and
     * scrolls beyond that.
     */
    private static final int CONST_MAX_PRIZE_ITEMS_SHOWN = 5;

    /**
     * The view fields below are null until initViewfragment runs from onCreateView, so onStart and
     * onResume depend on the view having been created first.
     */
    private Button   mbRegiter;
    /**
     * Its checked state shows or hides mListPrizes together with mvSelection; setLoading also
     * swaps it with mLLLoadingPrizes while prizes load.
     */
    private ToggleButton mbLuckySelection;
    private View mvSelection;
    private CheckBox mCbxAgree;
    private EditText mTvName;
    private EditText mTvNRIC;
    private EditText mTvAddress;
    private EditText mTvEmail;
    private EditText mTvPhone;
    private TextView mTvTerms;
    private ListView mListPrizes;
    private View     mLLLoadingPrizes;
    private View     mLLLoadingTerm;

    /**
     * Set by list clicks and selections, but the register click overwrites it from the list's
     * checked position, so the checked state is what counts at submit time.
     */
    protected LDPrizeItem mSelectedItem = null;
    /**
     * Rebuilt on every prize update around ldPrizeItems; getSelectedItem reads items back through
     * it by position.
     */
    SingleListAdapter mLDPrizesAdapter;

    private ProfileItem mProfileItem = null;
    /**
     * Created in onCreate on the main thread, so its messages, and the view updates they trigger,
     * run on that thread.
     */
    private Handler mHandler  = null;
    /**
     * Shared by the profile download and the registration; the download listener closes it when
     * any download completes.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The same list instance is handed to the adapter, so the positions in the click and selection
     * callbacks index directly into it.
     */
    List<LDPrizeItem> ldPrizeItems;

    /**
     * Built in a field initializer, so it exists at construction, before any lifecycle call.
     */
    private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
    /**
     * One listener instance serves every DataDownloader started here; it is assigned in onCreate,
     * before onStart starts the first download.
     */
    private DataDownloader.OnDownloadCompletedListener mTaskDownloaderListner = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
        super.onCreate(savedInstanceState);
        mTAG = TAG + hashCode();
        // The handler and the listener must exist before onStart and onResume start downloads
        // whose results reach them.
        mHandler = getHandler();
        mTaskDownloaderListner = getDataDownloaderListener();
        // Needs the activity as context, which is available from onCreate onwards.
        mProgressDialog = new ProgressDialog(getActivity());

        mProgressDialog.setMessage(getResources().getString(R.string.processing));

        // Created here so that the null check in updateUILDPrizes passes once the prizes arrive.
        this.ldPrizeItems = new ArrayList<LDPrizeItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
        // The view is inflated with no parent, so the container is not used here.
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
    }

    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
        super.onStart();

        // The login prompt only informs the user; the two downloads below still start whether or
        // not the user has logged in.
        if(!hasLogin()){
            VGUIRequestLoginDialog requestLoginDialog = new VGUIRequestLoginDialog(getActivity());
            requestLoginDialog.setMessage(getResources().getString(R.string.dlg_requestlogin_content_changepassword));
            requestLoginDialog.show(getFragmentManager(), "requestlogin-changepassword");
        }
        //load GetCurrentLDCampaign
        setLoading(mLLLoadingTerm, mTvTerms, true);
        // The campaign reply goes to handleTermAndCondition; the terms loading indicator stays
        // visible until updateUITNC receives non-null text.
        new DataDownloader(getActivity(), mTaskDownloaderListner)
                .addDownload(RequestDataFactory.makeGetCurrentLDCampaignRequest());
        //load GetLDPrizes
        setLoading(mLLLoadingPrizes, mbLuckySelection, true);
        // Because onStart runs each time the fragment becomes visible again, the terms and prizes
        // are fetched again each time.
        new DataDownloader(getActivity(), mTaskDownloaderListner)
                .addDownload(RequestDataFactory.makeGetLDPrizesRequest());
    }

    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
        // Paired with removeViewClickListener in onStop, so the buttons react only while the
        // fragment is resumed.
        listenViewClick(mbRegiter, mbLuckySelection);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());

        ProfileItem pi = ProfileItem.getProfile(sp.getString(PREKEY_PROFILE, null));
        String sessionId = sp.getString(PREKEY_SESSION_ID,  null);
        // With a stored profile the fields fill at once; otherwise a stored session id starts a
        // profile download, and with neither the form stays empty.
        updateUIProfile(pi, sessionId);


        // Set again on every resume; the click position maps straight onto ldPrizeItems because
        // the adapter is built from that list.
        mListPrizes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                mSelectedItem = ldPrizeItems.get(pos);
            }
        });

        super.onResume();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
        removeViewClickListener(mbRegiter, mbLuckySelection);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
        super.onDestroy();
    }

    // ----------------------------- Private Functions -------------------------- //

    private View initViewfragment(LayoutInflater inflater){
        // Finds every view the fragment keeps; the card number field is also assigned here
        // although it is declared near the end of the class.
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.layout_registerluckydraw,  null);
        mbRegiter = (Button) result.findViewById(R.id.btn_register);
        mbLuckySelection = (ToggleButton) result.findViewById(R.id.btn_lucky_draw_selection);
        mvSelection = result.findViewById(R.id.v_lucky_draw_selection);
        mListPrizes = (ListView) result.findViewById(R.id.lv_lucky_draw_selection);
        // Covers selection by keyboard or trackball, which fires this listener rather than the
        // click listener set in onResume.
        mListPrizes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> list, View item, int position, long id) {
                GKIMLog.lf(null, 0, TAG + "=>onItemSelected: " + position);
                mSelectedItem = ldPrizeItems.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCbxAgree = (CheckBox)result.findViewById(R.id.cbx_register_ld_agree);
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
     * Skips null views and tolerates an empty argument list; every view gets the same shared
     * listener, which tells them apart by id.
     */
    private void listenViewClick(View... vs){
        if(vs != null && vs.length > 0){
            for(View v:vs){
                if(v != null) {
                    v.setOnClickListener(this.mDefaultOnClickListener);
                }
            }
        }
    }

    /**
     * Passing null as the listener detaches the click handling that listenViewClick attached.
     */
    private void removeViewClickListener(View... vs){
        if(vs != null && vs.length > 0){
            for(View v:vs){
                if(v != null) {
                    v.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Swaps two views: with bOn true, viewOn (a loading indicator) shows and viewOff is removed
     * from layout; with false, the reverse.
     */
    private void setLoading(View viewOn, View viewOff, boolean bOn){
        if(bOn){
            viewOn.setVisibility(View.VISIBLE);
            viewOff.setVisibility(View.GONE);
        }else{
            viewOn.setVisibility(View.GONE);
            viewOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The handler calls this with a null session id, so a profile that has just been downloaded
     * fills the form and never starts another download.
     */
    private void updateUIProfile(ProfileItem pi, String sessionid) {
        if (pi != null) {
            mProfileItem = pi;
            mTvName.setText(mProfileItem.getFullname());
            mTvNRIC.setText(mProfileItem.getNric());
            mTvAddress.setText(mProfileItem.getAddress());
            mTvEmail.setText(mProfileItem.getEmailaddress());
            mTvPhone.setText(mProfileItem.getTelephone());
        }else if(sessionid != null){
            // Guards against calling show on a dialog that is already open, for example while the
            // registration is still in progress.
            if(!mProgressDialog.isShowing()){
                mProgressDialog.show();
            }
            // The reply reaches handleProfileResult, which posts message 1 back into this method
            // with the parsed profile.
            new DataDownloader(getActivity(), mTaskDownloaderListner)
                    .addDownload(RequestDataFactory.makeGetProfileRequest(sessionid));
        }
    }

    /**
     * A null term leaves the loading indicator up; the text is rendered as HTML, so markup in the
     * campaign terms shows formatted.
     */
    private void updateUITNC(String pTerm){
        if(mTvTerms != null && pTerm != null){
            setLoading(mLLLoadingTerm, mTvTerms, false);
            mTvTerms.setText(Html.fromHtml(pTerm));
        }
    }

    /**
     * The list is cleared and refilled in place rather than replaced, so ldPrizeItems stays the
     * same object the click callbacks index; a null or empty array keeps the previous prizes.
     */
    protected void updateUILDPrizes(LDPrizeItem[] prizes){
        if(prizes != null && prizes.length != 0 && ldPrizeItems != null){
            if(ldPrizeItems.size() > 0) {
                ldPrizeItems.clear();
            }

            for(LDPrizeItem ldPrizeItem : prizes){
                ldPrizeItems.add(ldPrizeItem);
            }

            GKIMLog.lf(null, 0, TAG + "=>updateUILDPrizes : " + ldPrizeItems.size());
            mLDPrizesAdapter = new SingleListAdapter(getActivity(), ldPrizeItems);
            mListPrizes.setAdapter(mLDPrizesAdapter);
            // The height is recalculated each time because the row count can change between loads.
            updateListViewSize(mListPrizes, CONST_MAX_PRIZE_ITEMS_SHOWN);
        }
    }

    /**
     * A null element yields a null profile, which handleProfileResult treats as nothing to show.
     */
    private ProfileItem getProfile(JsonElement jeProfile){

        Gson gson = new Gson();
        return gson.fromJson(jeProfile, ProfileItem.class);
    }

    /**
     * Expects an object like {"status":"ok","profile":{...}}; the status comparison ignores case.
     * On success the raw profile is stored first, then parsed and posted as message 1.
     */
    protected  void handleProfileResult(String jsonresult){
        GKIMLog.lf(null, 0, TAG + "=>handleProfileResult");
        try{
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jsonresult);
            JsonElement jeProfile = null;
            if(je != null && je.isJsonObject()){
                JsonObject jo = je.getAsJsonObject();
                if(jo.has("status") && jo.has("profile") &&
                        jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")){
                    jeProfile = jo.get("profile");
                }else{
                    // When status or profile is missing, a missing message field throws here and
                    // ends in the catch below, so nothing is stored or posted.
                    GKIMLog.lf(getActivity(), 0, TAG + "=>login failed: " +
                            jo.getAsJsonPrimitive("message").getAsString());
                }
            }else{
                GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
            }

            // A null profile leaves the stored preference unchanged, so a failed reply does not
            // erase an earlier profile.
            pushSharedPreferenceProfile(jeProfile);
            ProfileItem pi = getProfile(jeProfile);
            if(pi != null){
                Message msg = new Message();
                msg.what = 1;
                msg.obj = pi;
                // The UI update is deferred by 500 ms through the handler instead of being applied
                // in this method.
                mHandler.sendMessageDelayed(msg, 500);
            }
        }catch(Exception e){
            GKIMLog.lf(null, Log.INFO, TAG + "=>handleLoginResult login result failed: " + e.getMessage());
        }
    }

    /**
     * Expects an object with a "tnc" string, which updateUITNC renders as HTML; any other shape
     * posts nothing and leaves the loading indicator showing.
     */
    protected  void handleTermAndCondition(String jsonresult){
        GKIMLog.lf(null, 0, TAG + "=>handleTermAndCondition");
        try{
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jsonresult);
            String jeTNC = null;
            if(je != null && je.isJsonObject()){
                JsonObject jo = je.getAsJsonObject();
                if(jo.has("tnc")){
                    jeTNC = jo.getAsJsonPrimitive("tnc").getAsString();
                }else{
                    GKIMLog.lf(getActivity(), 0, TAG + "=>login failed: " +
                            jo.getAsJsonPrimitive("message").getAsString());
                }
            }else{
                GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
            }

            if(jeTNC != null){
                Message msg = new Message();
                msg.what = 2;
                msg.obj = jeTNC;
                mHandler.sendMessageDelayed(msg, 500);
            }
        }catch(Exception e){
            GKIMLog.lf(null, Log.INFO, TAG + "=>handleTermAndCondition login result failed: " + e.getMessage());
        }
    }

    protected  void handleLDPrizes(String jsonResult){
        GKIMLog.lf(null, 0, TAG + "=>handleLDPrizes");

        // Cleared before parsing, so the indicator goes away and the toggle reappears even when
        // the reply yields no prizes.
        setLoading(mLLLoadingPrizes, mbLuckySelection, false);
        LDPrizeItem[] items = parseLDPrizeItems(jsonResult);
        if( items != null && items.length > 0){
            Message msg = new Message();
            msg.what = 3;
            msg.obj = items;
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * An ok status closes the screen through onBackPressed with no toast. Otherwise, when both are
     * present, errorMessage wins over message because it is assigned second:
     * {"status":"fail","message":"a","errorMessage":"b"} shows "b".
     */
    protected void handleProcessLDRegistration(String jsonResult){
        GKIMLog.lf(null, 0, TAG + "=>handleProcessLDRegistration");
        String msg = null;
        try{
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jsonResult);
            if (je != null && je.isJsonObject()) {
                JsonObject jo = je.getAsJsonObject();
                if (jo.has("status") && jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")) {
                    msg = null;
                    getActivity().onBackPressed();
                }

                if (jo.has("status") && !jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")) {
                    JsonPrimitive messagePrimitive = jo.getAsJsonPrimitive("message");
                    JsonPrimitive errorPrimitive = jo.getAsJsonPrimitive("errorMessage");

                    if (messagePrimitive != null || errorPrimitive != null) {
                        if (messagePrimitive != null)
                            msg = jo.getAsJsonPrimitive("message").getAsString();
                        if (errorPrimitive != null)
                            msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
                    }

                }

                if (jo.has("")) {
                    msg = jo.getAsJsonPrimitive("message").getAsString();
                }
            } else {
                GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
            }
        }catch(Exception e){
            GKIMLog.lf(null, Log.INFO, TAG + "=>handleProcessLDRegistration failed: " + e.getMessage());
        }
        GKIMLog.lf(getActivity(), 0, TAG + "=>handleProcessLDRegistration message: " + msg);
        // A toast appears only when a message was found; a failed parse or an ok status shows
        // nothing.
        if(msg != null){
            UIUtils.showToast(getActivity(), Gravity.CENTER, msg);
        }
    }

    /**
     * Receives the reply to the shopper check sent by specialDialogOption; on an ok status it
     * sends the registration using the fields captured at click time.
     */
    protected void handleValidPermission(String jsonResult) {
        GKIMLog.lf(null, 0, TAG + "=>handleValidPermission");
        String msg = null;
        try{
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jsonResult);
            if (je != null && je.isJsonObject()) {
                JsonObject jo = je.getAsJsonObject();
                if (jo.has("status") && jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("ok")) {
                    // IS_FESTIVAL is checked here as well as in the download listener before this
                    // method is called.
                    if(RequestDataFactory.IS_FESTIVAL) {
                        // The registration reply returns through the same listener to
                        // handleProcessLDRegistration.
                        new DataDownloader(getActivity(), mTaskDownloaderListner)
                                .addDownload(RequestDataFactory.makeProcessLDRegistrationRequest(pName,
                                        pNRIC, pAddr, pEmail, pTelephone, pCardNo, mSelectedItem.getId(), specialPamram));
                    }
                }

                if (jo.has("")) {
                    msg = jo.getAsJsonPrimitive("message").getAsString();
                }
            } else {
                GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
            }
        }catch(Exception e){
            GKIMLog.lf(null, Log.INFO, TAG + "=>handleValidPermission failed: " + e.getMessage());
        }
        GKIMLog.lf(getActivity(), 0, TAG + "=>handleValidPermissionn message: " + msg);
        if(msg != null){
            UIUtils.showToast(getActivity(), Gravity.CENTER, msg);
        }
    }

    /**
     * Expects a top-level JSON array of prizes; returns null for empty, null or unparsable input,
     * because any exception from Gson is caught here.
     */
    private LDPrizeItem[] parseLDPrizeItems(String jsonResult) {
        LDPrizeItem[] result = null;
        try{
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, which Gson needs in order to build
            // LDPrizeItem objects instead of plain maps.
            List<LDPrizeItem> list = gson.fromJson(jsonResult, new TypeToken<List<LDPrizeItem>>(){}.getType());
            if(list != null && list.size() > 0){
                // An array of exactly list.size() elements lets toArray fill it in place rather
                // than allocating a new one.
                result = new LDPrizeItem[list.size()];
                list.toArray(result);
                GKIMLog.lf(null, 0, TAG + "=>parseLDPrizeItems succeed: " + result.length + " from: " + list.size());
            }
        }catch(Exception e){
            GKIMLog.lf(null, 0, TAG + "=>parseLDPrizeItems exception: " + e.getMessage());
        }

        return result;
    }

    /**
     * Re-serializes the profile element to a string; commit writes synchronously on the calling
     * thread.
     */
    private void pushSharedPreferenceProfile(JsonElement jeProfile){
        if(jeProfile != null){
            Gson gson = new Gson();
            String strProfile = gson.toJson(jeProfile);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                    getActivity().getApplicationContext());
            sp.edit().putString(PREKEY_PROFILE, strProfile).commit();
        }
    }

    /**
     * Requires the host activity to be a VMenuStyleActivity; any other host makes the cast throw.
     */
    private boolean hasLogin() {
        return ((VMenuStyleActivity)getActivity()).hasLogin();
    }

    /**
     * Sizes the list to show at most maxItems rows. measure(0, 0) passes UNSPECIFIED specs, so each
     * row reports its natural height. For example, 8 rows of 40px with maxItems 5 and a 2px divider
     * give 200 + 2 * (5 - 1) = 208.
     */
    public static void updateListViewSize(ListView myListView, int maxItems) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        // measure each item; the height is capped at the first maxItems items
        int totalHeight = 0;
        int shouldHeight = 0;

        int adapterLength = myListAdapter.getCount();
        for (int size = 0; size < adapterLength; size++) {
            // Passing null as convertView makes the adapter build a fresh row, so each row is
            // measured independently of recycling.
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            // Records the running total once the maxItems-th row is added. With fewer rows,
            // shouldHeight stays 0 and falls back to the full total below: 3 rows of 40px give 120
            // + 2 * 2 = 124.
            if((size + 1) == maxItems){
                shouldHeight = totalHeight;
            }
        }
        if (shouldHeight == 0){
            shouldHeight = totalHeight;
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // The divider count follows the capped rows, not every row in the adapter.
        params.height = shouldHeight + (myListView.getDividerHeight() * (Math.min(adapterLength, maxItems) - 1));

        myListView.setLayoutParams(params);
        GKIMLog.lf(null, 0, TAG + "=>getListViewSize height of listItem:" + String.valueOf(shouldHeight));
    }

    //------------------------------------ Handlers ---------------------------//

    private DataDownloader.OnDownloadCompletedListener getDataDownloaderListener(){
        // Any completed download dismisses the progress dialog, whichever request it belongs to.
        return new DataDownloader.OnDownloadCompletedListener() {
            @Override
            public void onCompleted(Object key, String result) {
                GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                // Null or empty results reach no handler, so loading indicators for that request
                // stay visible.
                if(result != null && result.length() != 0){
                    // The download key is the RequestData that started the request, and its type
                    // selects the handle method.
                    int type = ((RequestData)key).type;
                    if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETPROFILE == type){
                        handleProfileResult(result);
                    }else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETCURRENTLDCAMPAIGN == type){
                        handleTermAndCondition(result);
                    } else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETLDPRIZES == type){
                        handleLDPrizes(result);
                    } else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_PROCESSLDREGISTRATION == type){
                        handleProcessLDRegistration(result);
                    } else if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_LOGIN == type){
                        // Replies of the booking-login type are handled only in festival mode;
                        // otherwise they are dropped.
                        if(RequestDataFactory.IS_FESTIVAL) {
                            handleValidPermission(result);
                        }

                    }
                }
            }

            @Override
            public String doInBackgroundDebug(Object... params) {
                return null;
            }

        };
    }

    private Handler getHandler(){

        // The what codes match the handlers: 1 profile from handleProfileResult, 2 terms from
        // handleTermAndCondition, 3 prizes from handleLDPrizes.
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                GKIMLog.lf(null, 0, TAG + "=>handleMessage: " + msg.what);
                switch(msg.what){
                    case 1:
                        // A null session id stops updateUIProfile from requesting the profile
                        // again.
                        updateUIProfile((ProfileItem) msg.obj, null);
                        break;
                    case 2:
                        updateUITNC((String) msg.obj);
                        break;
                    case 3:
                        updateUILDPrizes((LDPrizeItem[]) msg.obj);
                        break;
                    default:
                        break;
                }
            }

        };

    }

    private View.OnClickListener getDefaultOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GKIMLog.lf(v.getContext(), 1, TAG + "=>onClick: " + v);
                switch(v.getId()){
                    case R.id.btn_register:
                        // Re-reads the selection from the list's checked position, replacing
                        // whatever the click or select callbacks stored.
                        mSelectedItem = getSelectedItem();
                        if(validateRegister()){
                            if(mProgressDialog != null && !mProgressDialog.isShowing()){
                                // The dialog stays open until a download completes, which the
                                // listener treats as the end of processing.
                                mProgressDialog.show();
                            }
                            // Stored in fields rather than locals so that handleValidPermission
                            // can send the same values after the shopper check replies.
                            pName = mTvName.getText().toString();
                            pNRIC = mTvNRIC.getText().toString();
                            pAddr = mTvAddress.getText().toString();
                            pEmail = mTvEmail.getText().toString();
                            pTelephone = mTvPhone.getText().toString();
                            pCardNo = mEdCardNo.getText().toString();

                            specialDialogOption(pName, pNRIC, pAddr, pEmail, pTelephone, pCardNo, StaticVariable.isSpecialMode);
                        }
                        break;
                    case R.id.btn_lucky_draw_selection:{
                        // Both the list and mvSelection follow the toggle together; if either view
                        // is missing, neither changes.
                        if(mbLuckySelection.isChecked()){
                            if(mListPrizes != null && mvSelection != null){
                                mListPrizes.setVisibility(View.VISIBLE);
                                mvSelection.setVisibility(View.VISIBLE);
                            }
                        }else {
                            if(mListPrizes != null && mvSelection != null){

                                mListPrizes.setVisibility(View.GONE);
                                mvSelection.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        };
    }

    protected LDPrizeItem getSelectedItem(){

        // Returns null when there is no adapter or the list has no checked position.
        int len = mLDPrizesAdapter != null ? mLDPrizesAdapter.getCount() : 0;
        if(len != 0){
            // Scans positions in order and returns the first one that is checked.
            for(int i = 0; i < len;i++){
                if(mListPrizes.isItemChecked(i)){
                    return mLDPrizesAdapter.getItem(i);
                }
            }
        }
        return null;
    }
    /**
     * Checks run in order and stop at the first failure: the terms checkbox, then a non-empty card
     * number, then a selected prize. For example, with the box ticked and no card number, only the
     * card field error shows, whatever the prize state.
     */
    protected boolean validateRegister(){
        boolean isValid = false;
        if(!mCbxAgree.isChecked()){
            UIUtils.showToast(getActivity(), Gravity.CENTER, getResources().getString(R.string.luckydraw_registration_nocheck_tnc));
            mCbxAgree.requestFocus();
        }else {
            String cardno = mEdCardNo.getText().toString();
            if(cardno == null || cardno.length() == 0){
                // setError marks the card number field itself instead of showing a toast.
                mEdCardNo.setError(getResources().getString(R.string.luckydraw_registration_empty_cardno));
            }else{
                if(mSelectedItem == null){
                    UIUtils.showToast(getActivity(), Gravity.CENTER, getResources().getString(R.string.luckydraw_registration_noselect_luckydraw));
                    // If the prize list is already open, it takes focus; otherwise the toggle is
                    // clicked, which opens the list.
                    if(mbLuckySelection.isChecked()){
                        mListPrizes.requestFocus();
                    }else {
                        mbLuckySelection.performClick();
                    }
                }else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }
    private EditText mEdCardNo;
    /**
     * Copies of the form text taken on the register click; handleValidPermission reads them when
     * the shopper check reply arrives.
     */
    String pName, pNRIC, pAddr, pEmail, pTelephone, pCardNo;
    AlertDialog alertDialog;

    CheckBox checkNormal, checkSpecial;
    /**
     * Passed as the last argument of the registration request sent from handleValidPermission; the
     * direct path in specialDialogOption passes "false" instead.
     */
    String specialPamram = "";
    // SPECIAL FUNCTION
    private void specialDialogOption(String pName, String pNRIC, String pAddr, String pEmail, String pTelephone, String pCardNo, boolean isSpecialMode) {
        if(isSpecialMode) {
            new DataDownloader(getActivity(), mTaskDownloaderListner)
                    .addDownload(RequestDataFactory.checkWhetherShopper(pNRIC, pCardNo, true));

        }else {
            new DataDownloader(getActivity(), mTaskDownloaderListner)
                    .addDownload(RequestDataFactory.makeProcessLDRegistrationRequest(pName,
                            pNRIC, pAddr, pEmail, pTelephone, pCardNo, mSelectedItem.getId(), "false"));
        }
    }
}
