/*
 * Shows a list of coupons for the stored session and opens the coupon page for a tapped row.
 * onCreateView inflates the layout and attaches the adapter, and onActivityCreated creates the
 * downloader. onStart then requests coupons while the adapter is empty, and the download callback
 * parses the JSON and replaces the adapter's contents. onResume attaches the button listener and
 * shows a login dialog when the host reports no login, and onStop detaches that listener. The host
 * activity must be a VMenuStyleActivity, because hasLogin and the button handler cast to it
 * without checking.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.CouponItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

import java.util.ArrayList;

public class VCouponListingFragment extends ListFragment {

	/**
	 * Preference key read from the default shared preferences; no request is sent unless this key
	 * holds a value.
	 */
	private static final String PREKEY_SESSION_ID = "prekey_sessionId";
	private static final String TAG = VCouponListingFragment.class.getSimpleName();
	
	/**
	 * Stays null until onActivityCreated, so updateCouponList sends nothing before that.
	 */
	private DataDownloader mTaskDownloader = null;
	/**
	 * Built once when the fragment is constructed, attached in onResume and cleared in onStop.
	 */
	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();

	private Button mViewCouponButton;
	private ListView mListview;
	private LinearLayout linloading;
	private CouponListingAdapter mListAdapter;
	
	private VGUIRequestLoginDialog requestLoginDialog;
	/**
	 * A positive value selects the coupons request and the "my coupon" button text. Zero selects
	 * the user-coupons request and the form page on click. Any non-zero value makes the button go
	 * back.
	 */
	private int mCouponType;
	
	public VCouponListingFragment() {
		super();
		this.mCouponType = 0;
	}
	/**
	 * The type lives only in a field, so a fragment that Android recreates through the no-argument
	 * constructor gets type 0.
	 */
	public VCouponListingFragment(int couponType) {
		super();
		this.mCouponType = couponType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		
		
	}
	/**
	 * The dialog and its message are created once, and later calls show the same instance again.
	 */
	private void showDialogLogin() {
		if(requestLoginDialog == null) {
			requestLoginDialog = new VGUIRequestLoginDialog(getActivity());
			requestLoginDialog.setMessage(getResources().getString(R.string.dlg_requestlogin_content_coupon));
		}
		requestLoginDialog.show(getFragmentManager(), "requestlogin-changepassword");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The guard keeps a single downloader for the fragment instance.
		if(mTaskDownloader == null) mTaskDownloader = getDataDownloader();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		View result = initViewfragment(inflater);
		
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return result;
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		super.onStart();
		// The adapter is created in onCreateView, which runs before onStart. Checking for an empty
		// adapter avoids a refetch when the fragment starts again after a load that put items in
		// the list.
		if(mListAdapter != null && mListAdapter.getCount() == 0){
			updateCouponList();
		}
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
		listenViewClick(mViewCouponButton);
		super.onResume();
		Dialog dialog = null;
		if(requestLoginDialog != null) {
			dialog = requestLoginDialog.getDialog();
		}
		// Showing only when no dialog is visible stops each resume from stacking another copy.
		if (!hasLogin() && (dialog == null || !dialog.isShowing())) {
			showDialogLogin();
		}
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		removeViewClickListener(mViewCouponButton);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();
	}
	
	private View initViewfragment(LayoutInflater inflater){
		// The layout is inflated with no parent, which is why onCreateView sets MATCH_PARENT
		// params on the result.
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.fragment_coupon_listing, null);
		mViewCouponButton = (Button) result.findViewById(R.id.coupon_listing_btn);
		
		if(mCouponType > 0){
			mViewCouponButton.setText(R.string.coupon_listing_btn_mycoupon_text);
		}
		
		mListview = (ListView) result.findViewById(android.R.id.list);
		linloading = (LinearLayout) result.findViewById(R.id.floadingprogressbar);
		
		// The adapter outlives the view, so items already loaded reappear when the view is
		// rebuilt.
		if(mListAdapter == null) mListAdapter = new CouponListingAdapter(getActivity());
		mListview.setAdapter(mListAdapter);
		
		return result;
	}
	private void listenViewClick(View... v) {
		if (v != null && v.length > 0) {
			for (View view : v) {
				if (view != null) {
					view.setOnClickListener(mDefaultOnClickListener);
				}
			}
		}
	}

	private void removeViewClickListener(View... v) {
		if (v != null && v.length > 0) {
			for (View view : v) {
				if (view != null) {
					view.setOnClickListener(null);
				}
			}
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onListItemClick at " + position + " on view: " + v);
		// Positions outside the adapter's range are ignored, so getItem is only asked for real
		// rows.
		if(position >= 0 && position < mListAdapter.getCount()){
			switchToCouponPage(v, position, id);
		}
	}
	
	private View.OnClickListener getDefaultOnClickListener(){
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GKIMLog.lf(getActivity(), 1, TAG + "=>onClick");
				
				// The match is by view id, so any clicked view with the button's id runs this
				// branch.
				if(v.getId() == mViewCouponButton.getId()){
					if(mCouponType != 0){
						getActivity().onBackPressed();
					}else{
						((VMenuStyleActivity)getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_COUPON_AVAILABLE_FORM);
					}
				}
			}
			
		};
	}

	/**
	 * Does nothing when the host is not a VMenuStyleActivity. Otherwise it stores the selected
	 * item as data for the coupon page, then asks the activity to switch to that page.
	 */
	private void switchToCouponPage(View v, int position, long id){
		Activity previsous = getActivity();
		if(previsous instanceof VMenuStyleActivity){
			GKIMLog.lf(previsous, 0, TAG + "=>switchToCouponPage: " + position);
			
			((VMenuStyleActivity)previsous).putNextPageData(VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE1, mListAdapter.getItem(position));
			((VMenuStyleActivity)previsous).updatePage(VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE1);
		}
	}

	private boolean hasLogin(){
		return ((VMenuStyleActivity) getActivity()).hasLogin();
	}
	
	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {

			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);
				
				// The loading view is hidden before the result is checked, so an empty response
				// still clears it and leaves the current list unchanged.
				setLoadingView(linloading, false);
				if(result == null || result.length() == 0){
					return;
				}
				
				// The key is the RequestData passed to addDownload, and only the two coupon
				// request types are handled.
				int type = ((RequestData)key).type;
				if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETCOUPONS == type || RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETUSERCOUPONS == type){
					// When nothing is parsed, the null array reaches the varargs add, which clears
					// the list.
					addCouponToAdapter(parseCouponItems(result));
				}
			}

			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}
		});
	}
	
	private void updateCouponList(){
		String sessionid = null;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		if(sp.contains(PREKEY_SESSION_ID)){
			sessionid = sp.getString(PREKEY_SESSION_ID, null);
		}
		
		// Without a session or a downloader, nothing is requested and the loading views are left
		// as they were.
		if(sessionid != null && mTaskDownloader != null){
			// The list is made visible together with the loading view.
			setLoadingView(mListview, true);
			setLoadingView(linloading, true);
			
			if(mCouponType > 0){
				// Both branches pass the same fixed arguments, "1" and "40".
				mTaskDownloader.addDownload(RequestDataFactory.makeGetCouponsRequest(sessionid, "1", "40"));
			}else{
				mTaskDownloader.addDownload(RequestDataFactory.makeGetUserCouponsRequest(sessionid, "1", "40"));
			}
		}
	}
	
	
	/**
	 * Parses the "coupons" array of a response object. If no coupon could be
	 * parsed, the response's "errorMessage" is shown as a toast.
	 */
	protected CouponItem[] parseCouponItems(String jsonResult) {
		GKIMLog.lf(null, 0, TAG + "=>parseCouponItem");
		CouponItem[] result = null;
		
		String msg = null;
		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(jsonResult);
			if (jea != null && jea.isJsonObject()) {
				JsonObject jobject = jea.getAsJsonObject();
				// The error message is captured first and cleared once at least one coupon parses.
				// Example: {"errorMessage":"x","coupons":[]} shows the toast "x" and returns null.
				if (jobject.has("errorMessage") && !jobject.get("errorMessage").isJsonNull()) {
					msg = jobject.getAsJsonPrimitive("errorMessage").getAsString();
				}
				if (jobject != null && jobject.has("coupons")) {
					Gson gson = new Gson();
					// Get the JsonArray
					JsonArray ja = jobject.getAsJsonArray("coupons");
					if (ja.size() > 0) {
						ArrayList<CouponItem> coupons = new ArrayList<CouponItem>();
						for (JsonElement je : ja) {
							CouponItem coupon = gson.fromJson(je, CouponItem.class);
							if (coupon != null) {
								coupons.add(coupon);
							}
						}
						if (coupons.size() > 0) {
							msg = null;
							result = new CouponItem[coupons.size()];
							coupons.toArray(result);
							GKIMLog.lf(null, 0, TAG + "=>parsed succeed: " + result.length + " from: " + ja.size());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as malformed JSON, is logged and leaves result null. A message
			// captured before the exception is still shown.
			GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());
		}
		
		if(msg != null){
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
		}
		
		// Null unless at least one coupon was parsed.
		return result;
	}
	
	
	protected void addCouponToAdapter(CouponItem[] couponItems) {
		if(mListAdapter != null){
			// Replaces the adapter's contents rather than appending.
			mListAdapter.add(couponItems);
			mListAdapter.notifyDataSetChanged();
			
			mListview.setVisibility(View.VISIBLE);
		}
	}
	
	private void setLoadingView(View v, boolean visible){
		if(v != null){
			if(visible){
				v.setVisibility(View.VISIBLE);
			}else{
				v.setVisibility(View.GONE);
			}
		}
	}
	
	
	public class CouponListingAdapter extends BaseAdapter{

		private ArrayList<CouponItem> mArrayItems;
		private Context mContext;

		public CouponListingAdapter(Context context) {
			super();
			this.mContext = context;
			
		}
		
		
		/**
		 * Appends one item, unlike the varargs overload, which replaces the whole list.
		 */
		public void add(CouponItem couponItem){
			if(mArrayItems == null){
				mArrayItems = new ArrayList<CouponItem>();
			}
			mArrayItems.add(couponItem);
		}
		/**
		 * Clears first and then copies, so a null or empty argument leaves an empty list.
		 */
		public void add(CouponItem... couponItems){
			if(mArrayItems == null){
				mArrayItems = new ArrayList<CouponItem>();
			}
			mArrayItems.clear();
			if(couponItems != null && couponItems.length > 0){
				for(CouponItem couponItem : couponItems){
					mArrayItems.add(couponItem);
				}
			}
			
		}
		
		
		
		@Override
		public int getCount() {
			return mArrayItems != null ? mArrayItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null while no list exists or when the position is at or past the end.
			return (mArrayItems != null && position < mArrayItems.size()) ? mArrayItems.get(position) : null ;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GKIMLog.lf(null, 0, TAG + "=>getView: " + position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				// New rows store their child views in a ViewHolder tag, and recycled rows reuse
				// them without another lookup.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.inc_rl_couponlist_row_item, null);
				vh.image = (ImageView) convertView.findViewById(R.id.imv_couponlist_rowitem_thumb);
				vh.title = (TextView) convertView.findViewById(R.id.tv_couponlist_rowitem_title);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			if(mArrayItems != null){
				// The list is read directly at this position with no range check of its own.
				CouponItem obj = mArrayItems.get(position);
				
				// Coupon text is treated as HTML markup.
				vh.title.setText(Html.fromHtml(obj.getCouponText()));
				UrlImageViewHelper.setUrlDrawable(vh.image, obj.getCouponPicture());
			}
			return convertView;
		}

		protected class ViewHolder {
			ImageView image;
			TextView title;
			/**
			 * getView fills only image and title; time and content are never set.
			 */
			TextView time;
			TextView content;
		}
	}
}
