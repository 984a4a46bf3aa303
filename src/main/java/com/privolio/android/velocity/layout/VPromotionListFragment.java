/*
 * Shows one tab's list of promotions fetched over the network. The constructor stores the type in
 * the arguments, and onCreate reads it back into mType. onAttach creates a DataDownloader once,
 * and each onStart hides the list, shows the loading view and queues a promotions request for the
 * lowercased type. When the download completes, the callback restores visibility and parses the
 * JSON. A JSON array becomes PromoItems through Gson, while an object carrying errorMessage is
 * shown as a toast; the parsed items then replace the adapter's contents. Tapping a row passes the
 * chosen PromoItem to the host activity and asks it to open the item page.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.privolio.android.velocity.models.PromoItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

import java.util.ArrayList;
import java.util.List;

public class VPromotionListFragment extends ListFragment {
	private static final String TAG = VPromotionListFragment.class.getSimpleName();
	private PromoListAdapter mListAdapter;
	private DataDownloader mTaskDownloader;
	private LinearLayout linearloading;
	private ListView mlistview;
	private String mType;
	
	/** Used by the system when it recreates the fragment; the type comes back from the arguments. */
	public VPromotionListFragment() {
	}

	/**
	 * The type goes into the arguments so it can be read back when the system recreates the
	 * fragment with the no-argument constructor.
	 */
	public VPromotionListFragment(String type) {
		Bundle args = new Bundle();
		args.putString("promotion-type", type);
		setArguments(args);
		
		mTaskDownloader  = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onCreate");
		super.onCreate(savedInstanceState);
		// mType must be set here, before onStart lowercases it to build the request.
		mType = getArguments().getString("promotion-type");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onCreateView");
		return initViewfragment(inflater);
	}
	
	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onAttach");
		super.onAttach(activity);
		
		// The downloader needs the activity as context, so it is created here rather than in the
		// constructor. It is created only once per instance, even if attach happens again.
		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
	}
	
	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onStart");
		super.onStart();
		// The adapter is set in onStart because the list view only exists after onCreateView has
		// inflated android.R.id.list.
		getListView().setAdapter(mListAdapter);
		
		// Every onStart queues a new request, so returning to the fragment fetches again. The list
		// stays GONE and the loading view stays visible until onCompleted runs.
		if (mTaskDownloader != null) {
			mlistview.setVisibility(View.GONE);
			setLoadingView(linearloading, true);
			mTaskDownloader.addDownload(RequestDataFactory.makeGetPromotionsRequest(mType.toLowerCase()));
		}
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onResume");
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onDestroy");
		super.onDestroy();
	}
	
	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.inc_frag_promolist_tab, null);
		linearloading = (LinearLayout)result.findViewById(R.id.floading);
		mlistview = (ListView) result.findViewById(android.R.id.list);
		// INVISIBLE keeps the list's space in the layout until the first onStart switches it to
		// GONE.
		mlistview.setVisibility(View.INVISIBLE);
		if (mListAdapter == null) {
			mListAdapter = new PromoListAdapter(getActivity());
		}
		return result;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onListItemClick at "+position+" on view: "+v);
		// The bounds check keeps the adapter lookup within the current rows.
		if (position >= 0 && position < mListAdapter.getCount()) {
			switchToPromoItem(v, position, id);
		}
	}
	
	private void switchToPromoItem(View v,final int position,final long id) {
		Activity previsous = getActivity();
		// Clicks are ignored when the host is not a VMenuStyleActivity.
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG+"=>switchToPromoItem (211): "+position);
			VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
			
			// The item is stored before updatePage so the next page can find its data when it is
			// shown.
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_PROMOITEMFRAGMENT, mListAdapter.getItem(position));
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_PROMOITEMFRAGMENT);
		}
	}
	
	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG+"=>DataDownloader.onCompleted: "+result);
				// Visibility is restored on every completion, empty or not, so the loading view is
				// hidden after any response.
				mlistview.setVisibility(View.VISIBLE);
				setLoadingView(linearloading, false);
				if (result != null && result.length() != 0) {
					// The key is the RequestData that was queued. Only the promotions request type
					// is parsed; other types are ignored.
					int type = ((RequestData)key).type;

					if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETPROMOTIONS == type) {
						// parsePromoItems can return null, and add(null) clears the rows, so an
						// error response leaves the list empty.
						addPromoItemsToAdapter(parsePromoItems(result));
					}

				} else {
					GKIMLog.lf(getActivity(), 0, TAG+"=> result has empty");
				}
			}

			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}
		});
	}
	
	/**
	 * notifyDataSetChanged after replacing the items makes the ListView redraw its rows.
	 */
	protected void addPromoItemsToAdapter(PromoItem[] parsedPI) {
		if (mListAdapter != null) {
			mListAdapter.add(parsedPI);
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns null for an errorMessage object, an empty array, or input that throws while parsing.
	 * For example, "[]" yields an empty list and so null, and {"errorMessage":"x"} shows the toast
	 * "x" and returns null.
	 */
	protected PromoItem[] parsePromoItems(String jsonResult) {
		GKIMLog.lf(null, 0, TAG+"=>parseEventItems");
		String msg = null;
		PromoItem[] result = null;
		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(jsonResult);

			if (jea != null) {
				if (jea.isJsonObject()) {
					JsonObject jo = jea.getAsJsonObject();
					if(jo.has("errorMessage")) {
						msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
					}
				} else if (jea.isJsonArray()) {
					Gson gson = new Gson();
					// The text is read twice: once by JsonParser to check its shape, then by Gson
					// from the raw string. The TypeToken keeps the element type of the List.
					List<PromoItem> list = gson.fromJson(jsonResult, new TypeToken<List<PromoItem>>() {}.getType()); 

					if (list != null && list.size() > 0) {
						// A presized array passed to toArray is filled in place.
						result = new PromoItem[list.size()];
						list.toArray(result);

						GKIMLog.lf(null, 0, TAG+"=>parsed succeed: "+result.length+" from: "+list.size());
					}
				}
			}
		} catch (Exception e) {
			GKIMLog.lf(null, 0, TAG+"=>parsePromoItems exception: "+e.getMessage());
			//Do nothing, when the json stream is invalid
		}

		// The toast runs after the try block, so it shows a message only if one was extracted
		// before any exception.
		if (msg != null) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
		}

		return result;
	}
	
	private void setLoadingView(View v,boolean is) {
		if (v != null) {
			if (is)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);
		}
	}
	
	public class PromoListAdapter extends BaseAdapter {
		private ArrayList<PromoItem> mArrayItems;
		private Context mContext;
		
		public PromoListAdapter(Context context) {
			mContext = context;
		}

		public void add(PromoItem promoItem) {
			if (mArrayItems == null) {
				mArrayItems = new ArrayList<PromoItem>();
			}
			mArrayItems.add(promoItem);
		}

		/**
		 * This replaces rather than appends: the list is cleared first, so each download result
		 * replaces the previous rows, and a null or empty array leaves the adapter empty.
		 */
		public void add(PromoItem[] parsedPI) {
			if (mArrayItems == null) {
				mArrayItems = new ArrayList<PromoItem>();
			}
			mArrayItems.clear();
			
			if (parsedPI != null && parsedPI.length > 0) {
				for(PromoItem pi: parsedPI) {
					mArrayItems.add(pi);
				}
			}
		}

		@Override
		public int getCount() {
			return mArrayItems != null ? mArrayItems.size() : 0;
		}

		@Override
		public PromoItem getItem(int position) {
			// Returns null for positions past the end.
			return mArrayItems != null && position < mArrayItems.size() ? mArrayItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks identify items by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GKIMLog.lf(null, 0, TAG+"=>getView: "+position);
			ViewHolder vh;
			// A new row inflates its layout and caches the child views in a ViewHolder stored as
			// the tag. A recycled row reuses that holder without looking the views up again.
			if (convertView == null) {
				vh = new ViewHolder();
				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.inc_rl_promolist_row_item, null);
				vh.image = (ImageView) convertView.findViewById(R.id.imv_promolist_rowitem_thumb);
				vh.title = (TextView) convertView.findViewById(R.id.tv_promolist_rowitem_title);
				vh.time = (TextView) convertView.findViewById(R.id.tv_promolist_rowitem_time);
				vh.content = (TextView) convertView.findViewById(R.id.tv_promolist_rowitem_content);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			PromoItem obj = mArrayItems.get(position);
			// Fields are written only for non-null items.
			if (obj != null) {
				vh.title.setText(obj.getTitle());
				vh.time.setText(obj.getPromoTimeByFormatString(getResources(), R.string.eventlist_rowitem_time));
				// Html.fromHtml is called only when the content is non-null. Null content clears the
				// text a recycled row still shows.
				if(obj.getContent()!=null)
				vh.content.setText(Html.fromHtml(obj.getContent()));
				else
				vh.content.setText("");
				// The thumbnail is loaded from the item's image URL by UrlImageViewHelper.
				UrlImageViewHelper.setUrlDrawable(vh.image, obj.getImageUrl());
			}
			return convertView;
		}
		
		protected class ViewHolder {
			ImageView image;
			TextView title;
			TextView time;
			TextView content;
		}
	}
}
