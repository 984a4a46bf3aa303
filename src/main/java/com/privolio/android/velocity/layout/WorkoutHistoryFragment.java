/*
 * A fragment that shows workout history as a paged list loaded from a server. onCreateView may
 * reset the list and call downloadData, which queues a get-workouts request for the current page
 * and shows a progress dialog. The downloader's onCompleted callback dismisses the dialog, parses
 * the JSON with parseActivityItems, appends the workouts to results (the list given to the
 * adapter) and notifies the adapter. A pull at the list's end raises page and downloads again. The
 * refresh listener is attached in onStart and removed in onStop.
 */
package com.privolio.android.velocity.layout;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.adapter.WorkoutHistoryAdapter;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorteto.velocity.R;

import java.util.ArrayList;
import java.util.Iterator;

public class WorkoutHistoryFragment extends Fragment {
	private static final String TAG = WorkoutHistoryFragment.class.getSimpleName();
	/**
	 * Bundle key for a boolean; when it is false, onCreateView skips the download and keeps the
	 * current results.
	 */
	public static final String WORKOUT_HISTORY_DOWNLOAD = "download";
	private PullToRefreshListView mViewFlow = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Set in onDestroy; onCompleted checks it so the adapter is not notified after the fragment is
	 * destroyed.
	 */
	private boolean isDestroyed;
	private WorkoutHistoryAdapter mWorkoutHistoryAdapter;
	private static final String PREKEY_SESSION_ID = "prekey_sessionId";
	/**
	 * Item clicks are received but do nothing.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};
	/**
	 * Created lazily by the first downloadData call and reused for every later page request.
	 */
	private DataDownloader mTaskDownloader = null;
	/**
	 * True by default, so a fragment created without a bundle downloads. It is set false after
	 * every completed response, even a failed one.
	 */
	private boolean isNeedDownload = true;
	private ArrayList<WorkoutActivity> results = null;
	private String status = null;
	private String sessionId = null;
	/**
	 * One-based page counter. A pull raises it, a failed pull lowers it again, and a parsed
	 * response may overwrite it with the server's "page" value.
	 */
	private int page = 1;
	/**
	 * Defaults to 25 per request; parseActivityItems replaces it when the response has
	 * "itemsPerPage".
	 */
	private int itemsPerPage = 25;
	private  int mNumberItems = 0;

	public WorkoutHistoryFragment() {
	}

	public WorkoutHistoryFragment(int position) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		results = new ArrayList<WorkoutActivity>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		// When the activity supplies no Bundle, isNeedDownload keeps its previous value.
		Bundle bundle = getBundle();
		if (bundle != null) {
			isNeedDownload = bundle.getBoolean(WORKOUT_HISTORY_DOWNLOAD);
		}
		if (isNeedDownload) {
			// Cleared and back to the first page, because each completed response appends to results.
			results.clear();
			page = 1;
			downloadData();
		}
		// The view is built after the request is queued, so the list may start empty and fill when
		// the response arrives.
		return initViewfragment(inflater);
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		super.onStart();
		if (mViewFlow != null) {
			GKIMLog.lf(getActivity(), 1, TAG + "=>onResume mViewFlow != null");
			// Attached here and detached in onStop, so pulls are handled only while the fragment
			// is started.
			mViewFlow.setOnRefreshListener(mOnRefreshListener);
			mViewFlow.requestFocus();
		}
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		super.onStop();

		if (mViewFlow != null) {
			// The cast picks the OnRefreshListener2 overload, because a bare null would match both
			// setOnRefreshListener overloads and not compile.
			mViewFlow.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2) null);
		}
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();
		isDestroyed = true;
	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup result = (ViewGroup) inflater.inflate(
				R.layout.frag_workout_history, null);
		// Inflated with no parent, so the layout params are set by hand to fill the container.
		result.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mViewFlow = (PullToRefreshListView) result.findViewById(R.id.viewflow);
		mViewFlow.getRefreshableView().setSmoothScrollbarEnabled(true);
		if (mViewFlow != null) {
			mWorkoutHistoryAdapter = new WorkoutHistoryAdapter(getActivity(),
					R.layout.workout_history_list_item1, results);
			// Only pulling up from the bottom triggers a refresh, which loads the next page.
			mViewFlow.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			ListView actualListView = mViewFlow.getRefreshableView();
			actualListView.setScrollingCacheEnabled(false);
			actualListView.setAdapter(mWorkoutHistoryAdapter);
			actualListView.setOnItemClickListener(mOnItemClickListener);
		}
		return result;
	}

	private Bundle getBundle() {
		// The host must be a VMenuStyleActivity, or this cast throws ClassCastException.
		Object obj = ((VMenuStyleActivity) getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_WORKOUT_HISTORY);
		// Anything stored under this key that is not a Bundle is treated as no bundle.
		return (obj instanceof Bundle) ? (Bundle) obj : null;
	}

	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(),
				new DataDownloader.OnDownloadCompletedListener() {
					@Override
					public String doInBackgroundDebug(Object... params) {
						return null;
					}

					@Override
					public void onCompleted(Object key, String result) {
						GKIMLog.lf(getActivity(), 0, TAG
								+ "=>DataDownloader.onCompleted: " + result);
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						isNeedDownload = false;
						if (result == null || result.length() == 0) {
							UIUtils.showToastOnDebugMode(getActivity(),
									Gravity.CENTER_VERTICAL, "Server error  now!");
							// A failed pull ends, and the next one asks for the same page.
							if (mViewFlow.isRefreshing()) {
								// Example: a pull on page 2 raised page to 3, and the empty
								// response drops it back to 2.
								page--;
								mViewFlow.onRefreshComplete();
							}
							return;
						}
						// The completion key is the RequestData that was queued; only the
						// get-workouts type is handled, and other types are ignored.
						int type = ((RequestData) key).type;
						switch (type) {
						// workout list request
						case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GET_WORKOUT: {
							ArrayList<WorkoutActivity> parseItems = parseActivityItems(result);
							if (parseItems != null) {
								results.addAll(parseItems);
							}
							// After onDestroy only the adapter notification is skipped; results
							// still grows and the refresh is still completed.
							if (!isDestroyed) {
								mWorkoutHistoryAdapter.notifyDataSetChanged();
							}
							mNumberItems = results.size();
							mViewFlow.onRefreshComplete();
						}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Besides returning the workouts, this sets the status, page and itemsPerPage fields from the
	 * response and may show a toast with the server's message.
	 */
	protected ArrayList<WorkoutActivity> parseActivityItems(String jsonResult) {
		GKIMLog.lf(null, 0, TAG + "=>parseActivityItems");
		// This list stays null unless at least one workout parses, so callers must handle null.
		ArrayList<WorkoutActivity> parsedItems = null;
		String msg = null;

		try {
			JsonParser jp = new JsonParser(); // 初始化解析jsonStr
			JsonElement jea = jp.parse(jsonResult); // 解析返回的json数据字符串
			if (jea != null && jea.isJsonObject()) {

				JsonObject jo = jea.getAsJsonObject();
				if (jo.has("status")) {
					status = jo.getAsJsonPrimitive("status")
							.getAsString();
				}

				if (jo.has("message")) {
					msg = jo.getAsJsonPrimitive("message")
							.getAsString();
				}
				// When both keys are present, "errorMessage" wins over "message".
				if (jo.has("errorMessage")) {
					msg = jo.getAsJsonPrimitive("errorMessage")
							.getAsString();
				}
				if (jo.has("page")) {
					// The server's page overwrites the local counter, so the next pull increments
					// from the server's value.
					page = jo.getAsJsonPrimitive("page").getAsInt();
				}
				if (jo.has("itemsPerPage")) {
					itemsPerPage = jo.getAsJsonPrimitive("itemsPerPage")
							.getAsInt();
				}
				if (jo.has("workouts")) {
					JsonArray ja = jo.getAsJsonArray("workouts");
					if (ja != null) {
						Gson gson = new Gson();
						int size = ja.size();
						if (size > 0) {
							ArrayList<WorkoutActivity> ai = new ArrayList<WorkoutActivity>();
							JsonElement je;
							WorkoutActivity wa;
							Iterator iterator = ja.iterator();
							while (iterator.hasNext()) {
								je = (JsonElement) iterator.next();
								// Each array element is mapped to a WorkoutActivity, and
								// toArrayLocations is run on it before it is kept.
								wa = gson.fromJson(je, WorkoutActivity.class);
								if (wa != null) {
									wa.toArrayLocations();
									ai.add(wa);
								}
							}
							if (ai.size() > 0) {
								parsedItems = ai;
								GKIMLog.lf(null, 0, TAG + "=>parsed succeed: "
										+ parsedItems.size() + " from: " + ja.size());
							}
						}
					}
				}

			}
		} catch (Exception e) {
			// Any parse or type error lands here. Workouts gathered before the error are dropped,
			// because parsedItems is set only after the loop, but fields already read stay
			// updated.
			GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: "
					+ e.getMessage());
		}

		if (msg != null) {
			// Example: status "ok" with message "done" gives a debug-only toast; status "FAIL"
			// shows the message as a normal toast.
			if (isSucsess()) {
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, msg
						+ ", get workouts sucessful");
			} else {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
			}
		}
		return parsedItems;
	}

	private boolean isSucsess() {
		// Case-insensitive match of "SUCCESS" or "OK"; a missing status counts as failure.
		return status != null
				&& (status.equalsIgnoreCase("SUCCESS")
				|| status.equalsIgnoreCase("OK"));
	}

	private void downloadData() {
		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		if (sp.contains(PREKEY_SESSION_ID)) {
			// If the key is absent, sessionId keeps its earlier value, which is null before any
			// login value is stored.
			sessionId = sp.getString(PREKEY_SESSION_ID, null);
		}
		// Offline nothing is queued and no dialog is shown; a refresh checks this first, so it does
		// not advance page.
		if (Utility.isNetworkConnection(getActivity())) {
			mTaskDownloader.addDownload(RequestDataFactory.makeGetWorkouts(
					sessionId, page, itemsPerPage));
			// A new dialog is created for each request and dismissed in onCompleted.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getResources().getString(
					R.string.processing));
			mProgressDialog.show();
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Offline nothing is queued, so the pull ends at once and the next one asks for the same page.
			if (!Utility.isNetworkConnection(getActivity())) {
				refreshView.onRefreshComplete();
				return;
			}
			// Example: after page 1 is loaded, a pull requests page 2, and its workouts are
			// appended below the first 25.
			page++;

			downloadData();
		}
	};
}
