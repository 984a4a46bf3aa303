/*
 * Shows a paged leaderboard in a pull-to-refresh list, with a category spinner and three mode
 * buttons (latest, top, my position) that a handle image shows or hides. A category choice or mode
 * tap resets to page 1, clears the list and queues a request built from the session id, activity,
 * mode, page and page size. The downloader's completion listener parses the JSON and either
 * replaces or appends to the results list that the list adapter shares, depending on whether a
 * pull started the request. onCreate must run before onCreateView, since it creates the results
 * list and downloader that the views and listeners use. onStop detaches the pull listener and
 * onResume attaches it again.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.DataDownloader.OnDownloadCompletedListener;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.adapter.LeaderboardAdapter;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.CategoryLeaderboard;
import com.privolio.android.velocity.models.LeaderboardItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorteto.velocity.R;

import java.util.ArrayList;

public class LeaderboardFragment extends Fragment implements OnClickListener, OnTouchListener {

	private final static String TAG = LeaderboardFragment.class.getSimpleName();

	private static final String PREKEY_SESSION_ID = "prekey_sessionId";

	/**
	 * These values are spinner positions only when the velocity category is listed; otherwise
	 * handleAction shifts each position up by one type.
	 */
	private static final int TYPE_VELOCITY = 0; // 0
	private static final int TYPE_RUN = 1; // 1
	private static final int TYPE_CYCLE = 2; // 2
	private static final int TYPE_SWIM = 3;// 3

	/**
	 * Sent as the request's mode; the three mode buttons switch between these values.
	 */
	private static final String MODE_LATEST = "latest";
	private static final String MODE_MYPOSITION = "myposition";
	private static final String MODE_TOP25 = "top25";

	private ProgressDialog mProgressDialog;
	private DataDownloader mTaskDownloader = null;

	private LeaderboardAdapter mLeaderboardAdapter;
	/**
	 * The same list object is handed to the list adapter, so it is cleared or filled in place and
	 * then the adapter is notified, never replaced.
	 */
	private ArrayList<LeaderboardItem> results = null;

	private ArrayList<CategoryLeaderboard> mLeaderboards;
	/**
	 * Read once in onCreate; it decides both whether the spinner gets a velocity entry and how
	 * handleAction maps positions.
	 */
	private boolean isHasChallenged;

	private Spinner mSpincate;
	private TextView mTextViewLatest;
	private TextView mTextViewTop;
	private TextView mTextViewPosition;

	private ImageView mImageViewHandle;

	private FrameLayout mFrameLayout;

	/**
	 * JSON stuff
	 */
	private String status = null;

	/**
	 * Stays null when no session is stored in the default shared preferences, and is then passed
	 * as null to the request.
	 */
	private String sessionId = null;

	private String activity = null;

	private String mode = MODE_LATEST;

	private boolean myPosition;

	private boolean isFiltered = false;

	/**
	 * Raised by one for each pull; parseActivityItems may overwrite it with the page number the
	 * response reports.
	 */
	private int page = 1;

	/**
	 * Starts at 25 and is overwritten by the response's itemsPerPage, so later requests use the
	 * server's page size.
	 */
	private int itemsPerPage = 25;

	private ActivityType mActivityType;
	/**
	 * Set in onPause and cleared in onResume or by the next spinner selection, which then clears
	 * the list but skips the download.
	 */
	private boolean onPause;

	/**
	 * Marks the pending response as a pulled next page, which the completion listener appends
	 * instead of using it to replace the list.
	 */
	private boolean isPulledDownload;

	private PullToRefreshListView mViewFlow = null;

	/**
	 * Loads the next page when the list is pulled from its end.
	 */
	private OnRefreshListener<ListView> mOnRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Offline nothing is queued, so the pull ends at once and the next one asks for the same page.
			if (!Utility.isNetworkConnection(getActivity())) {
				refreshView.onRefreshComplete();
				return;
			}
			// The page is raised before the request is built, so a pull from page 1 asks for page
			// 2.
			page++;
			downloadData();
			// Set after queuing; the completion listener reads and clears it, and on an empty
			// response it also undoes the page increase.
			isPulledDownload = true;
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> av, View view, int position, long id) {

		}

	};

	/**
	 * Reloads the leaderboard for the selected category
	 */
	private OnItemSelectedListener mOnItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// A new category always starts over from page 1 with an empty list, even when the
			// download below is skipped.
			page = 1;

			results.clear();
			mLeaderboardAdapter.notifyDataSetChanged();

			if (!onPause) {
				handleAction(position);
			} else {
				onPause = false;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreate");
		super.onCreate(savedInstanceState);

		results = new ArrayList<LeaderboardItem>();
		results.clear();

		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		/** load the session **/
		if (sp.contains(PREKEY_SESSION_ID)) {
			sessionId = sp.getString(PREKEY_SESSION_ID, null);
		}

		// Null when the host has no ActivityType for this page, leaving activity null until a
		// category is chosen.
		mActivityType = popActivityTypeData();

		if (mActivityType != null) {
			activity = mActivityType.getActivity();
		}

		isHasChallenged = Utility.getHasVelocityChallengeStatus(getActivity());
	}

	/**
	 * Only maps the type to an activity value; mode and page are kept as they are. An unknown type
	 * leaves activity unchanged but still downloads.
	 */
	private void downloadData(int type) {
		switch (type) {
		case TYPE_VELOCITY: {
			activity = "challenge";
		}
			break;

		case TYPE_RUN: {
			activity = "run";
		}
			break;

		case TYPE_CYCLE: {
			activity = "cycle";
		}
			break;

		case TYPE_SWIM: {
			activity = "swim";
		}
			break;
		default:
			break;
		}

		downloadData();

	}

	/**
	 * Without a network connection nothing is queued and no progress dialog is shown. One progress
	 * dialog is kept and shown again for each request.
	 */
	private void downloadData() {

		if (Utility.isNetworkConnection(getActivity())) {
			mTaskDownloader
					.addDownload(RequestDataFactory.makeGetLeaderboard(sessionId, activity, mode, page, itemsPerPage));

			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage(getResources().getString(R.string.processing));
			}
			mProgressDialog.show();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreateView");

		View result = initViewfragment(inflater);

		addCategoriesToAdapter();
		return result;
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStart");
		super.onStart();

		if (mLeaderboardAdapter != null) {
			mLeaderboardAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onResume");
		super.onResume();

		// Cleared before the spinner can report a selection again, so a later selection downloads
		// normally.
		onPause = false;

		if (mViewFlow != null) {
			GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onResume mViewFlow != null");
			// The listener was removed in onStop, so it is attached again on each resume.
			mViewFlow.setOnRefreshListener(mOnRefreshListener);
			mViewFlow.requestFocus();
		}

		// Applies the current filter state again to the mode buttons after the fragment becomes
		// visible.
		updateLayout();

	}

	@Override
	public void onPause() {
		super.onPause();

		onPause = true;
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStop");
		super.onStop();
		if (mViewFlow != null) {
			// The cast picks the OnRefreshListener2 overload, since a plain null would match more
			// than one setOnRefreshListener overload.
			mViewFlow.setOnRefreshListener((OnRefreshListener2) null);
		}
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroy");
		super.onDestroy();
		// The dialog is kept between requests, so it may still be showing here if a response never
		// arrived.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	private View initViewfragment(LayoutInflater inflater) {

		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_leaderboard, null);
		// Inflated without a parent: as on the history page, the pulled list needs the page's full height.
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mSpincate = (Spinner) result.findViewById(R.id.spn_leaderboard_category);
		mSpincate.setOnItemSelectedListener(mOnItemSelectedListener);

		mImageViewHandle = (ImageView) result.findViewById(R.id.handle);

		mFrameLayout = (FrameLayout) result.findViewById(R.id.framlayout_1);

		mTextViewLatest = (TextView) result.findViewById(R.id.txt_latest);
		mTextViewTop = (TextView) result.findViewById(R.id.txt_top);
		mTextViewPosition = (TextView) result.findViewById(R.id.txt_position);

		/**
		 * Leaderboard PullToRefreshListView
		 */
		mViewFlow = (PullToRefreshListView) result.findViewById(R.id.viewflow);
		mViewFlow.getRefreshableView().setSmoothScrollbarEnabled(true);

		if (mViewFlow != null) {

			mLeaderboardAdapter = new LeaderboardAdapter(getActivity(), R.layout.leaderboard_list_item, results);

			// Only a pull at the bottom of the list fires mOnRefreshListener, which loads the next
			// page.
			mViewFlow.setMode(Mode.PULL_FROM_END);

			ListView actualListView = mViewFlow.getRefreshableView();
			actualListView.setScrollingCacheEnabled(false);
			// The adapter wraps the results list, so every change to that list is followed by
			// notifyDataSetChanged.
			actualListView.setAdapter(mLeaderboardAdapter);
		}

		mTextViewTop.setOnClickListener(this);
		mTextViewLatest.setOnClickListener(this);
		mTextViewPosition.setOnClickListener(this);
		mImageViewHandle.setOnClickListener(this);

		return result;
	}

	/**
	 * Takes the leaderboard page's data from the hosting activity; anything that is not an
	 * ActivityType gives null. The host must be a VMenuStyleActivity.
	 */
	private ActivityType popActivityTypeData() {

		Object obj = ((VMenuStyleActivity) getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_MY_WORKOUT_LEADERBOARD);

		return (obj instanceof ActivityType) ? (ActivityType) obj : null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mImageViewHandle.getId()) {
			// Each tap of the handle flips whether the mode buttons are shown.
			isFiltered = isFiltered ? false : true;

			updateLayout();
		} else if (v.getId() == mTextViewLatest.getId()) {
			// Each mode button keeps the current category's activity value and starts from page 1
			// with an empty list.
			page = 1;
			results.clear();
			mLeaderboardAdapter.notifyDataSetChanged();

			mode = MODE_LATEST;

			downloadData();

		} else if (v.getId() == mTextViewPosition.getId()) {
			page = 1;
			results.clear();
			mLeaderboardAdapter.notifyDataSetChanged();
			mode = MODE_MYPOSITION;

			downloadData();
		} else if (v.getId() == mTextViewTop.getId()) {
			page = 1;
			results.clear();
			mLeaderboardAdapter.notifyDataSetChanged();

			mode = MODE_TOP25;

			downloadData();

		}

	}

	/**
	 * Unfiltered, the frame has no background and the three mode buttons are gone; filtered, the
	 * boxed background is set and they are visible.
	 */
	private void updateLayout() {

		if (!isFiltered) {

			mFrameLayout.setBackgroundDrawable(null);

			mTextViewLatest.setVisibility(View.GONE);
			mTextViewPosition.setVisibility(View.GONE);
			mTextViewTop.setVisibility(View.GONE);

		} else {

			mFrameLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_big_box_android));

			mTextViewLatest.setVisibility(View.VISIBLE);
			mTextViewPosition.setVisibility(View.VISIBLE);
			mTextViewTop.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Maps the spinner position to an activity type; without the velocity
	 * challenge the first category is run.
	 */
	private void handleAction(int actionType) {

		if (isHasChallenged) {

			switch (actionType) {
			case TYPE_VELOCITY: {

				downloadData(TYPE_VELOCITY);

			}
				break;

			case TYPE_RUN: {

				downloadData(TYPE_RUN);
			}
				break;

			case TYPE_CYCLE: {

				downloadData(TYPE_CYCLE);

			}
				break;

			case TYPE_SWIM: {

				downloadData(TYPE_SWIM);
			}
				break;
			default:
				break;

			}
		} else {

			// Without the challenge the spinner lists run, cycle and swim, so position 0 loads
			// run, 1 cycle and 2 swim; position 3 falls to default and loads nothing.
			switch (actionType) {
			case TYPE_VELOCITY: {

				downloadData(TYPE_RUN);

			}
				break;

			case TYPE_RUN: {

				downloadData(TYPE_CYCLE);
			}
				break;

			case TYPE_CYCLE: {

				downloadData(TYPE_SWIM);
			}
				break;

			default:
				break;

			}

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private DataDownloader getDataDownloader() {

		// One downloader is made per fragment in onCreate and its listener handles every request
		// this fragment queues.
		return new DataDownloader(getActivity(), new OnDownloadCompletedListener() {

			@Override
			public void onCompleted(Object key, String downloadedData) {

				GKIMLog.lf(getActivity(), 0, TAG + "=>" + "DataDownloader.onCompleted: " + downloadedData);

				// The shared dialog is closed for any completed request, whether or not it is a
				// leaderboard one.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				if (downloadedData != null && downloadedData.length() != 0) {

					// The key is cast to RequestData, so every request queued on this downloader
					// must use a RequestData key.
					int actionType = ((RequestData) key).type;

					// Only leaderboard responses touch the list; other completed requests are
					// ignored here.
					if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GET_LEADER_BOARD == actionType) {

						ArrayList<LeaderboardItem> items = parseActivityItems(downloadedData);

						// A response from a mode or category change replaces the list; a pulled
						// one is appended. For example, 25 rows on page 1 plus 25 from a pull
						// gives 50 rows.
						if (!isPulledDownload) {

							results.clear();
						} else {
							isPulledDownload = false;
						}

						// A response with no items leaves the list as it is after the step above,
						// which empties it for a non-pulled request.
						if (items != null && items.size() > 0) {
							results.addAll(items);
						}

						if (mLeaderboardAdapter != null) {

							mLeaderboardAdapter.notifyDataSetChanged();
						}

						// Ends the pull indicator even when no pull was active, which covers every
						// request path.
						mViewFlow.onRefreshComplete();
					}

				} else {
					// An empty or null response only shows a debug-mode toast; the list and
					// adapter are left untouched. A failed pull ends, and the next one asks for
					// the same page.
					UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "Sever error now!");
					if (isPulledDownload) {
						// For example, a failed pull from page 2 to page 3 sets page back to 2.
						page--;
						isPulledDownload = false;
					}
					mViewFlow.onRefreshComplete();
				}

			}

			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}

		});
	}

	protected void addCategoriesToAdapter() {

		// The category list is built once per fragment instance and reused when the view is
		// created again; only the spinner adapter is new each time.
		if (mLeaderboards == null) {
			mLeaderboards = new ArrayList<CategoryLeaderboard>();
			Resources resources = getResources();

			// The velocity entry, when present, comes first, so the entry order matches the
			// mapping in handleAction.
			if (isHasChallenged) {
				CategoryLeaderboard categoryLeaderboard = new CategoryLeaderboard(
						resources.getString(R.string.myworkout_btn_velocity_lead));
				mLeaderboards.add(categoryLeaderboard);
			}

			CategoryLeaderboard categoryLeaderboard = new CategoryLeaderboard(
					resources.getString(R.string.myworkout_btn_run_lead));
			mLeaderboards.add(categoryLeaderboard);

			CategoryLeaderboard categoryLeaderboard1 = new CategoryLeaderboard(
					resources.getString(R.string.myworkout_btn_cycle_lead));
			mLeaderboards.add(categoryLeaderboard1);

			CategoryLeaderboard categoryLeaderboard2 = new CategoryLeaderboard(
					resources.getString(R.string.myworkout_btn_swim_lead));
			mLeaderboards.add(categoryLeaderboard2);

		}

		SpinAdapter adapter = new SpinAdapter(getActivity());
		adapter.addlist(mLeaderboards);

		if (mSpincate != null) {
			mSpincate.setAdapter(adapter);
		}

	}

	/**
	 * Updates status, myPosition, page and itemsPerPage as fields when the response has those
	 * keys; missing keys leave the previous values in place.
	 */
	protected ArrayList<LeaderboardItem> parseActivityItems(String jsonResult) {
		GKIMLog.lf(null, 0, TAG + "=>" + "parseActivityItems");

		String msg = null;
		// This method never changes the displayed list itself and returns null when no items were
		// parsed.
		ArrayList<LeaderboardItem> parsedItems = null;

		try {

			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(jsonResult);

			if (jea != null && jea.isJsonObject()) {
				JsonObject jo = jea.getAsJsonObject();

				if (jo.has("status")) {
					// Because status is kept from earlier responses, a response without a status
					// is judged by the last one seen.
					status = jo.getAsJsonPrimitive("status").getAsString();
				}

				if (jo.has("errorMessage")) {
					msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
				}

				if (jo.has("myPosition")) {
					myPosition = jo.getAsJsonPrimitive("myPosition").getAsBoolean();
				}

				if (jo.has("page")) {
					page = jo.getAsJsonPrimitive("page").getAsInt();
				}

				if (jo.has("itemsPerPage")) {
					itemsPerPage = jo.getAsJsonPrimitive("itemsPerPage").getAsInt();
				}

				if (jo.has("boardItems")) {
					JsonArray ja = jo.getAsJsonArray("boardItems");

					if (ja != null) {

						Gson gson = new Gson();
						final int size = ja.size();

						// Array elements that Gson turns into null are skipped, and an empty array
						// or one with no usable elements gives null.
						if (size > 0) {
							ArrayList<LeaderboardItem> items = new ArrayList<LeaderboardItem>();
							for (JsonElement je : ja) {
								LeaderboardItem item = gson.fromJson(je, LeaderboardItem.class);
								if (item != null) {
									items.add(item);
								}
							}

							if (items.size() > 0) {
								parsedItems = items;
								GKIMLog.lf(null, 0, TAG + "=>" + "parsed succeed: " + parsedItems.size()
										+ " from: " + ja.size());
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Malformed JSON or a value of the wrong type lands here; no toast is shown and any
			// items parsed before the failure are dropped.
			msg = null;
			GKIMLog.lf(null, 0, TAG + "=>" + "parseEventItems exception: " + e.getMessage());
		}

		if (msg != null) {
			// An error message is shown only in debug mode when the status reports success, and as
			// a normal toast otherwise.
			if (isSucsess()) {
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, msg + ". Get Leaderboard sucessful");
			} else {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			}
		}

		return parsedItems;

	}

	private boolean isSucsess() {
		// Accepts "SUCCESS" or "OK" in any letter case; a null status counts as failure.
		return status != null && (status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("OK"));
	}

	/**
	 * Spinner adapter for the leaderboard categories.
	 */
	public class SpinAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<CategoryLeaderboard> mArrayItems;

		public SpinAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Keeps the first list given, not a copy, and ignores later calls; it must be called
		 * before the spinner asks for the count.
		 */
		public void addlist(ArrayList<CategoryLeaderboard> evenItem) {
			if (mArrayItems == null) {
				mArrayItems = evenItem;
			}
		}

		@Override
		public int getCount() {
			return mArrayItems.size();
		}

		@Override
		public CategoryLeaderboard getItem(int position) {
			return mArrayItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);

			TextView row = null;
			if (convertView == null) {
				row = (TextView) inflater.inflate(R.layout.spiner_item, null);
			} else {
				row = (TextView) convertView;
			}

			// Each row's text is the category's toString value.
			row.setText(mArrayItems.get(position).toString());
			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);

			TextView row = null;
			if (convertView == null) {
				// The drop-down uses its own layout but the same text as the closed spinner row.
				row = (TextView) inflater.inflate(R.layout.spinner_dropdown, null);
			} else {
				row = (TextView) convertView;
			}

			row.setText(mArrayItems.get(position).toString());
			return row;
		}

	}
}
