/*
 * Loads one booking's details as soon as its view is built, and shows them as header labels above
 * a list of sessions. onCreate takes the lookup keys from the host's page data and creates the
 * adapter over mGroupParticipants. onCreateView binds the views and starts the request. The
 * downloader callback passes the booking-details response to parseResults, which keeps status,
 * participants and registrants in fields; on success it splits participants into per-session
 * groups and refreshes the labels and list. The progress dialog opened for a request is closed by
 * the callback or by onDestroyView.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.adapter.ItemSessionAdapter;
import com.privolio.android.velocity.models.BookingRegistrants;
import com.privolio.android.velocity.models.Participant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.util.ArrayList;

/**
 * Shows one booking's details, fetched with either a registration id or the NRIC and card serial
 * that ViewBookingRequestFragment stored under this page's page-data key. Participants are shown
 * grouped by session.
 */
public class ViewBookingFragment extends Fragment  implements View.OnClickListener{
	private static final String TAG = ViewBookingFragment.class.getSimpleName();
	/**
	 * Per-instance log tag, set from TAG plus hashCode in onCreate; it is static, so every
	 * instance logs with the value set by the most recently created one.
	 */
	private static String mTAG;
	private static final String REGISTER_ID ="registerId";
	private Button mBtnMakeBooking;
	private Button mbLuckyDrawSummary;
	private ItemSessionAdapter mItemAdapter;
	private BookingRegistrants mBookingRegistrants;
	private ArrayList<Participant> mParticipants;
	/**
	 * The same list object the adapter was built with; it is cleared and refilled in place, never
	 * replaced, so notifyDataSetChanged is enough to show new groups.
	 */
	private ArrayList<GroupParticipants> mGroupParticipants;
	private TextView mTxtCardSerial;
	private TextView mTxtPasses;
	private TextView mTxtExpireDate;
	private TextView mTxtPassLeft;
	private ProgressDialog mProgressDialog;
	private DataDownloader mTaskDownloader = null;
	private boolean isDownloading;
	/**
	 * Status from the latest parsed response; it is kept between responses, so a response with no
	 * status field is judged by the previous one.
	 */
	private String status = null;
	/**
	 * When non-empty this takes precedence over the NRIC and card serial in mBundle for the
	 * lookup.
	 */
	private String registrationId = null;
	private Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG = TAG+hashCode();
		// Reads the Bundle that ViewBookingRequestFragment stored under this page's key before
		// switching pages. Any other value there gives null. The cast assumes the host is a
		// VMenuStyleActivity.
		mBundle = getBundleObject();
		// The adapter and its list are created once per fragment instance; onCreateView only
		// attaches them to the newly inflated list view.
		mGroupParticipants = new ArrayList<ViewBookingFragment.GroupParticipants>();
		mGroupParticipants.clear();
		mItemAdapter = new ItemSessionAdapter(getActivity(), R.layout.item_session, mGroupParticipants);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreateView");
		View result = initViewfragment(inflater);
		result.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mBtnMakeBooking = (Button)result.findViewById(R.id.btn_make_booking);
		mbLuckyDrawSummary = (Button)result.findViewById(R.id.btn_lucky_draw_summary);
		ListView listView = (ListView) result.findViewById(R.id.listview_viewbooking);
		mTxtCardSerial =(TextView) result.findViewById(R.id.text_card_serial_no);
		mTxtPasses = (TextView) result.findViewById(R.id.text_no_of_pass);
		mTxtExpireDate=(TextView) result.findViewById(R.id.text_expire_date);
		mTxtPassLeft = (TextView) result.findViewById(R.id.text_pass_left);
		listView.setAdapter(mItemAdapter);
		mItemAdapter.notifyDataSetChanged();
		mBtnMakeBooking.setOnClickListener(this);
		mbLuckyDrawSummary.setOnClickListener(this);
		// The lucky-draw summary button starts hidden; clicking it would only repeat the details
		// request.
		mbLuckyDrawSummary.setVisibility(View.GONE);
		// Starts the details request every time the view is created, so a recreated view fetches
		// again.
		swichToLuckyDrawSummary();
		return result;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, mTAG+"=>onDestroyView");
		if(mProgressDialog != null &&mProgressDialog.isShowing() )
			mProgressDialog.dismiss();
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
		if(!this.isDownloading){
		}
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
	private View initViewfragment(LayoutInflater inflater) {
		return inflater.inflate(R.layout.layout_viewbooking, null);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_make_booking:
			swichToMakeBooking();
			break;
		case R.id.btn_lucky_draw_summary:
			swichToLuckyDrawSummary();
			break;
		default:
			break;
		}
	}

	/**
	 * Appends each value after the text already in the TextView, so the layout's label works as a
	 * prefix: a label reading "Passes:" with 10 total passes becomes "Passes: 10". With no
	 * registrants parsed the labels are left as they are, but the list is refreshed either way.
	 */
	private void updateView(){
		if(mBookingRegistrants != null){
			mTxtCardSerial.setText(mTxtCardSerial.getText()+" "+mBookingRegistrants.getCardSerial());
			mTxtPasses.setText(mTxtPasses.getText()+" "+mBookingRegistrants.getTotalPasses());
			mTxtExpireDate.setText(mTxtExpireDate.getText()+" "+mBookingRegistrants.getExpiryDate());
			mTxtPassLeft.setText(mTxtPassLeft.getText()+" "+mBookingRegistrants.getPasses());
		}
		mItemAdapter.notifyDataSetChanged();
	}
	/**
	 * Queues one booking-details request, by registration id if one is set, otherwise by the NRIC
	 * and card serial from mBundle with the last flag true. With no network, or with neither key
	 * available, nothing is queued, no dialog opens and no message appears. The downloader is
	 * created on first use and reused afterwards.
	 */
	private void bookingGetDetails(){
		if(mTaskDownloader == null)
			mTaskDownloader = getDataDownloader();
		if(Utility.isNetworkConnection(getActivity())){
			if(	registrationId !=null &&registrationId.length() > 0){
				mTaskDownloader.addDownload(RequestDataFactory.bookingGetDetails(registrationId, null, null, false));
				this.isDownloading = true;
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage(getResources().getString(R.string.processing));
				mProgressDialog.show();
			}else if(mBundle != null){
				mTaskDownloader.addDownload(RequestDataFactory.bookingGetDetails(null, mBundle.getString(ViewBookingRequestFragment.BOOK_NRIC), mBundle.getString(ViewBookingRequestFragment.BOOK_CARD_NO), true));
				this.isDownloading = true;
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage(getResources().getString(R.string.processing));
				mProgressDialog.show();
			}

		}
	}

	/**
	 * The callback closes the dialog, shows a server-error toast for a null or empty result, and
	 * still hands that result to parseResults when the key is a booking-details request; the key
	 * must be a RequestData.
	 */
	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {

			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG+"=>DataDownloader.onCompleted: "+result);
				if(mProgressDialog != null &&mProgressDialog.isShowing() )
					mProgressDialog.dismiss();
				// Activity and resources are checked so the toast is skipped once the fragment is
				// detached.
				if((result==null||result.length()==0)&&getActivity()!=null && getResources()!=null){
					UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
				}
				int type = ((RequestData)key).type;
				switch (type) {
				// Only booking details responses are parsed here; other types are ignored.
				case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_GET_DETAILS:
					parseResults(result);
					break;
				}
			}

			@Override
			public String doInBackgroundDebug(Object... arg0) {
				return null;
			}
		});
	}

	/**
	 * Case-insensitive match on "SUCCESS" or "OK"; a null status counts as failure.
	 */
	private boolean isSucsess(){
		return (status != null&&(status.equalsIgnoreCase("SUCCESS")||status.equalsIgnoreCase("OK")));
	}
	/**
	 * errorMessage overrides message when both exist. Participants are replaced only when the
	 * array has at least one element, so an empty array keeps the previous list. A parse error
	 * clears msg, so only a debug toast appears. The screen is updated only when some message text
	 * was found and the status is a success, so a success response with neither message field
	 * changes nothing on screen.
	 */
	private void parseResults(String result){
		GKIMLog.lf(null, 0, TAG+"=>parseResults: "+result);
		String msg = null;
		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(result);
			if(jea!=null && jea.isJsonObject()){
				JsonObject jo = jea.getAsJsonObject();
				if(jo.has("status"))
					status = jo.getAsJsonPrimitive("status").getAsString();
				if(jo.has("message"))
					msg = jo.getAsJsonPrimitive("message").getAsString();
				if(jo.has("errorMessage"))
					msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
				Gson gson = new Gson();
				if(jo.has("participants")){
					JsonArray ja = jo.getAsJsonArray("participants");
					if(ja!=null){
						int size = ja.size();
						if(size > 0){
							if(mParticipants == null)
								mParticipants = new ArrayList<Participant>();
							mParticipants.clear();
							for (JsonElement je : ja) {
								Participant pp = gson.fromJson(je, Participant.class);
								if(pp != null)
									mParticipants.add(pp);
							}
						}
					}
				}
				if(jo.has("registrants")){
					JsonObject jObject = jo.getAsJsonObject("registrants");
					mBookingRegistrants = gson.fromJson(jObject, BookingRegistrants.class);
				}
			}
		} catch (Exception e) {
			msg = null;
			GKIMLog.lf(null, 0, TAG+"=>parseResults "+e.getMessage());
			if(getActivity()!=null && getResources()!=null){
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "parseResults Exception");
			}
		}
		if(msg != null){
			if(!isSucsess()){
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			}else{
				seperatorParticipantsToGroup();
				updateView();
			}
		}
	}
	/**
	 * Groups runs of consecutive participants that share a session id (case-insensitive), not
	 * every participant of a session: ids A, A, B, A give three groups [A, A], [B], [A]. A
	 * participant with a null session id always starts a new group. mParticipants is then set to
	 * null, so calling this again before another response leaves the group list empty.
	 */
	private void seperatorParticipantsToGroup(){
		mGroupParticipants.clear();
		if(mParticipants!=null&&mParticipants.size() > 0){
			Participant participant = mParticipants.get(0);
			GroupParticipants groupParticipants = new GroupParticipants(participant.getSessionId(), participant.getSessionInfo());
			groupParticipants.putParticipant(participant);
			for (int i=1; i < mParticipants.size(); i++) {
				Participant next = mParticipants.get(i);
				if(groupParticipants.isInGroup(next)){
					groupParticipants.putParticipant(next);
				}else{
					mGroupParticipants.add(groupParticipants);
					groupParticipants = new GroupParticipants(next.getSessionId(), next.getSessionInfo());
					groupParticipants.putParticipant(next);
				}
			}
			mGroupParticipants.add(groupParticipants);
			mParticipants.clear();
			mParticipants = null;
		}
	}
	/**
	 * Holds one session's id and info, taken from its first participant, plus the participants
	 * added to it in order; these objects are the adapter's list items.
	 */
	public class GroupParticipants{
		private String sessionId;
		private String sessionInfo;
		private ArrayList<Participant> mParticipants;
		public GroupParticipants(String sesId,String sesInfo) {
			this.sessionId = sesId;
			this.sessionInfo = sesInfo;
			mParticipants = new ArrayList<Participant>();
			mParticipants.clear();
		}
		public void putParticipant(Participant participant){
			mParticipants.add(participant);
		}
		public String getSessionId() {
			return sessionId;
		}
		public String getSessionInfo() {
			return sessionInfo;
		}
		public ArrayList<Participant> getParticipants() {
			return mParticipants;
		}
		/**
		 * Returns false whenever this group's id is null, even if the participant's id is null
		 * too.
		 */
		public boolean isInGroup(Participant participant){
			return (this.sessionId != null&& this.sessionId.equalsIgnoreCase(participant.getSessionId()));
		}
	}

	/**
	 * Does nothing if the host is not a VMenuStyleActivity.
	 */
	private void swichToMakeBooking(){
		Activity previsous = getActivity();
		if(previsous instanceof VMenuStyleActivity){
			GKIMLog.lf(previsous, 0, TAG+"=>swichTo VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING");
			((VMenuStyleActivity)previsous).updatePage(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING);
		}
	}
	private void swichToLuckyDrawSummary(){
		bookingGetDetails();
	}
	/**
	 * Both readers use the same page-data key; which one returns non-null depends on whether a
	 * String or a Bundle was stored there. Both cast the host to VMenuStyleActivity without a
	 * check.
	 */
	private String getRegisterId(){
		Object obj =((VMenuStyleActivity)getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM);
		return (obj instanceof String) ? (String)obj : null;
	}
	private Bundle getBundleObject(){
		Object obj =((VMenuStyleActivity)getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM);
		return (obj instanceof Bundle) ? (Bundle)obj : null;
	}

}
