/*
 * Shows a category spinner above a list of stores for the chosen category, filling both from JSON
 * fetched through a ContentCache lookup or a DataDownloader request. onAttach creates the
 * downloader, onCreateView builds the hidden views, and onActivityCreated loads categories from a
 * fresh cache entry or starts a download. The parsed categories fill the spinner and start the
 * store load for the first category; later spinner picks reload stores for that category.
 * Downloader results are routed by request type in onCompleted, written back to the cache, then
 * parsed into the spinner or the store list. parseCI and isloadselect are shared between the
 * spinner callback, the download callback and the cache checks.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privolio.android.utils.ContentCache;
import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.CategoryItem;
import com.privolio.android.velocity.models.StoreItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.util.ArrayList;

public class VStoreListingFragment extends ListFragment{

	private static final String TAG = VStoreListingFragment.class.getSimpleName();
	/**
	 * Static, so it holds TAG plus the hash of the most recently created instance; onCreate logs
	 * before assigning it and so prints the previous value, or null the first time.
	 */
	private static String mTAG = null;
	
	private Button mBtnMallInfo;	//mall info
	private Spinner mSpincate;
	private LinearLayout linload1;
	private LinearLayout linload2;
	
	private StoreListAdapter mListAdapter;	//list item
	private ListView mListview;
	/**
	 * Created in onAttach, cancelled and cleared in onDestroy; while it is null, no category or
	 * store download is started.
	 */
	private DataDownloader mTaskDownloader = null;
	/**
	 * Categories in spinner order, so a spinner position indexes straight into this list.
	 */
	private ArrayList<CategoryItem> parseCI;
	/**
	 * Built during field initialisation, before the fragment is attached; getActivity is only
	 * called inside onClick, so it resolves at click time.
	 */
	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
	private ContentCache mContentCache = null;
	/**
	 * False until the spinner's first selection callback has run; after that it is passed as true
	 * to startdownloadStore so cached stores are skipped.
	 */
	private boolean isloadselect=false;
	
	public VStoreListingFragment(){
		super();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// closeAll and then getIntance run on every onActivityCreated, before any cache lookup,
		// whether the cache was just built or already existed.
		if (mContentCache==null) {			
			mContentCache = new ContentCache(getActivity());
		}
		if (mContentCache!=null) {
			mContentCache.closeAll();
			mContentCache.getIntance();			
		}		
		// cached categories are reused for one hour
		if (mContentCache!=null && 
				mContentCache.isDBURLExist(RequestDataFactory.makeGetCategoriesRequest().toString()) 
				&& System.currentTimeMillis() - mContentCache.getTimeout(RequestDataFactory.makeGetCategoriesRequest().toString())<= RequestDataFactory.CACHE_DURATION_TIME_SQL)
		{
			GKIMLog.l(0, "mContentCache SQL lite: "+mContentCache.getTimeout(RequestDataFactory.makeGetCategoriesRequest().toString()));
			parseCI = parseCategoriesItems(mContentCache.getContentFromURL(RequestDataFactory.makeGetCategoriesRequest().toString()));
			addCategoriesToAdapter();
		}else {	
			// onAttach runs before this method, so the downloader is normally present; if it is
			// null nothing loads and the spinner stays hidden.
			if (mTaskDownloader != null) {
				
				setLoadingView(linload1,true);
				mTaskDownloader.addDownload(RequestDataFactory.makeGetCategoriesRequest());				
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");

		super.onCreate(savedInstanceState);

		mTAG = TAG + hashCode();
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
		
		// Keeps the existing downloader when the fragment is attached again without having been
		// destroyed.
		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
		
		super.onStart();
		// Runs after onCreateView, so mListview and mListAdapter already exist here.
		mListview.setAdapter(mListAdapter);
		
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");

		// Paired with onStop, which clears the same listener.
		listenViewClick(mBtnMallInfo);

		super.onResume();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
				
		removeViewClickListener(mBtnMallInfo);
		
		super.onStop();
	}
	
	@Override 
	public void onDestroy(){
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		
		super.onDestroy();
		// Reset so that, in a new lifecycle, the first spinner callback is treated as the
		// automatic one again.
		isloadselect=false;
		if (mContentCache!=null) {			
			mContentCache.closeAll();
			mContentCache=null;
		}
		if (mTaskDownloader != null) {
			// Cleared after cancelling so that a later onAttach builds a fresh downloader.
			mTaskDownloader.cancletaskdown();
			mTaskDownloader = null;
		}
	}
	
	private View initViewfragment(LayoutInflater inflater)
	{
		// Inflated with no parent, so the root layout's parameters are not applied against the
		// container.
		ViewGroup result = (ViewGroup) inflater.inflate(
				R.layout.frag_vstore_listing, null);
		
		
		if (mListAdapter == null) {
			mListAdapter = new StoreListAdapter(getActivity());
		}
		mBtnMallInfo = (Button)result.findViewById(R.id.btn_storelist_mallinfo);
		linload1 = (LinearLayout)result.findViewById(R.id.floading1);
		linload2= (LinearLayout)result.findViewById(R.id.floading2);
		mSpincate= (Spinner)result.findViewById(R.id.spn_storelist_category);
		// Spinner and list stay hidden until data arrives: addCategoriesToAdapter shows the
		// spinner and addStoresToAdapter shows the list.
		mSpincate.setVisibility(View.GONE);
		mListview=(ListView)result.findViewById(android.R.id.list);
		mListview.setVisibility(View.INVISIBLE);
		
		mSpincate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// the first selection is the automatic one made when the adapter is set
				if (isloadselect) {					
					// arg2 is the spinner position; passing true forces a fresh download for the
					// picked category even if a fresh cached copy exists.
					startdownloadStore(parseCI.get(arg2).getmId(),isloadselect);				
				}						
				isloadselect=true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		return result;
	}
	
	private void listenViewClick(View...vs)
	{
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
			for (View v: vs) {
				if (v != null) {
					v.setOnClickListener(null);
				}
			}
		}
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onListItemClick at "+ position +" on view: " + v);

		// Guards against positions outside the adapter, such as header or footer rows.
		if (position >= 0 && position < mListAdapter.getCount()) {
			switchToStoreItem(v, position, id);
		}
	}
	
	private View.OnClickListener getDefaultOnClickListener()
	{
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GKIMLog.lf(getActivity(), 1, TAG + "=>onClick");
				
				// Casts without checking, so this listener assumes the host is a
				// VMenuStyleActivity.
				if (v.getId() == R.id.btn_storelist_mallinfo) {
					((VMenuStyleActivity)getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_MALL_INFORMATION_FRAGMENT);
				}
			}
		};
	}
	
	private void switchToStoreItem(View v, int position, long id)
	{
		Activity previsous = getActivity();
		
		// Data for the store page is stored before updatePage is called, and nothing happens for
		// any other host activity.
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG + "=>switchToStoreItem (208): " + position);

			((VMenuStyleActivity)previsous).putNextPageData(VMenuStyleActivity.CONST_REQUEST_STOREITEMFRAGMENT, mListAdapter.getItem(position));
			((VMenuStyleActivity)previsous).updatePage(VMenuStyleActivity.CONST_REQUEST_STOREITEMFRAGMENT);
		}
	}
	
	private DataDownloader getDataDownloader()
	{
		return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
			
			@Override
			public String doInBackgroundDebug(Object... params) {
				return null;
			}
			
			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " +result);
				
				// The key is the RequestData that was passed to addDownload, so its type tells
				// which loading panel to hide and how to parse the result.
				int type = ((RequestData)key).type;
				if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETCATEGORIES == type){
					// The loading panel is hidden before the empty check, so an empty response
					// still clears it.
					setLoadingView(linload1,false);
				}else if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETSHOPSBYCATEGORY == type) {
					setLoadingView(linload2,false);
				}
				// An empty result is neither cached nor parsed; after a shop request, the list
				// stays GONE as startdownloadStore left it.
				if (result == null || result.length() == 0) {
					GKIMLog.lf(getActivity(), 0, TAG + "=> result has empty");
					return;
				}else if (mContentCache != null && mContentCache.isDBURLExist(((RequestData)key).toString())) {
					// The request's toString is the cache key. The timestamp is stored in epoch
					// millis, and the one-hour checks read it back. For example, a write at
					// 1,000,000 is still fresh at 4,600,000, because 3,600,000 <=
					// CACHE_DURATION_TIME_SQL.
					mContentCache.updateDBURL(((RequestData)key).toString(), result, Long.toString(System.currentTimeMillis()));
				}else if (mContentCache != null) {
					mContentCache.addDBURL(((RequestData)key).toString(),result, Long.toString(System.currentTimeMillis()));
				}
				// Category results are parsed as categories and shops-by-category results as
				// stores. Other types are only cached.
				if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_NON_PARAMS_GETCATEGORIES == type) {
					parseCI = parseCategoriesItems(result);
					addCategoriesToAdapter();
					
				} else if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETSHOPSBYCATEGORY == type) {
					
					addStoresToAdapter(parseStoreItems(result));
				}
			}
		});
	}
	
	/**
	 * Never returns null: malformed JSON or a non-array root yields an empty list, and elements
	 * that Gson maps to null are skipped.
	 */
	protected ArrayList<CategoryItem> parseCategoriesItems(String jsonResult)
	{
		GKIMLog.lf(null, 0, TAG + "=>parseCategoriesItems");
		ArrayList<CategoryItem> result = new ArrayList<CategoryItem>();
		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(jsonResult);
			CategoryItem category;
			
			if (jea != null && jea.isJsonArray()) {
				Gson gson = new Gson();
				JsonArray ja = jea.getAsJsonArray();
				if (ja.size() > 0) {
					
					for (JsonElement je: ja) {
						category = gson.fromJson(je, CategoryItem.class);
						if (category != null) {
							
							result.add(category);
						}
					}					
				}
			}
		} catch (Exception e) {
			GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());
		}
		
		
		return result;
	}
	
	/**
	 * A new SpinAdapter is built on each call; setting it on the spinner fires the automatic
	 * selection that the listener ignores, so the first category's stores are loaded directly here
	 * instead.
	 */
	protected void addCategoriesToAdapter()
	{
		if (parseCI!=null) {
			SpinAdapter adapter = new SpinAdapter(getActivity());
			adapter.addlist(parseCI);
			

			if (mSpincate!=null) {
				
				mSpincate.setAdapter(adapter);
				mSpincate.setVisibility(View.VISIBLE);
			}
			
			if (!parseCI.isEmpty()) {
				// On the first load isloadselect is false, so a fresh cached store list for
				// category 0 is used; once it is true, a reload of categories downloads the stores
				// again.
				startdownloadStore(parseCI.get(0).getmId(),isloadselect);
			}
		}
	}
	
	/**
	 * Returns null rather than an empty array when nothing parses; for example, [{...},{...}]
	 * gives a two-item array, while [] or a parse error gives null, which addStoresToAdapter turns
	 * into an empty list.
	 */
	protected StoreItem[] parseStoreItems(String jsonResult)
	{
		GKIMLog.lf(null, 0, TAG + "=>parseEventItems");
		
		StoreItem[] result = null;
		try {
			JsonParser jp = new JsonParser();
			JsonElement jea = jp.parse(jsonResult);
			StoreItem store;
			
			if (jea != null && jea.isJsonArray()) {
				Gson gson = new Gson();
				JsonArray ja = jea.getAsJsonArray();
				if (ja.size() > 0) {
					ArrayList<StoreItem> stores = new ArrayList<StoreItem>();
					for (JsonElement je: ja) {
						store = gson.fromJson(je, StoreItem.class);
						if (store != null) {
							stores.add(store);
						}
					}
					if (stores.size() > 0) {
						result = new StoreItem[stores.size()];
						stores.toArray(result);
						GKIMLog.lf(null, 0, TAG + "=>parsed succeed: " + result.length + " from: " + ja.size());
					}
				}
			}
		} catch (Exception e) {
			GKIMLog.lf(null, 0, TAG + "=>parseEventItems exception: " + e.getMessage());
		}
		
		
		return result;
	}
	/**
	 * is set to true skips the cache check. For example, with is false and stores cached ten
	 * minutes ago, they are shown from the cache with no request; with is true, the same category
	 * is downloaded again.
	 */
	protected void startdownloadStore(String id,boolean is)
	{
		// cached stores are reused for one hour unless the user picked a category
		if (!is &&
				mContentCache != null && 
				mContentCache.isDBURLExist(RequestDataFactory.makeGetShopByCategoryRequest(id).toString()) &&
				(System.currentTimeMillis() - 
				mContentCache.getTimeout(RequestDataFactory.makeGetShopByCategoryRequest(id).toString())) <= RequestDataFactory.CACHE_DURATION_TIME_SQL)
		{			
			addStoresToAdapter(parseStoreItems(mContentCache.getContentFromURL(RequestDataFactory.makeGetShopByCategoryRequest(id).toString())));
		}else {
			if (mTaskDownloader!=null) {
				// The list is hidden while the download runs; onCompleted shows it again only if
				// the result is not empty.
				mListview.setVisibility(View.GONE);
				setLoadingView(linload2,true);
				mTaskDownloader.addDownload(RequestDataFactory.makeGetShopByCategoryRequest(id));
			}			
		}
			
	}
	
	/**
	 * Replaces the adapter's contents rather than appending, and makes the list visible even when
	 * the new list is empty.
	 */
	protected void addStoresToAdapter(StoreItem[] storeItems){
		if (mListAdapter != null) {
			mListAdapter.add(storeItems);
			mListAdapter.notifyDataSetChanged();
			mListview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Null-safe: true shows the view, false removes it from the layout with GONE.
	 */
	private void setLoadingView(View v,boolean is)
	{
		if(v!=null)
		{
			if (is) {
				v.setVisibility(View.VISIBLE);
			}else {
				v.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Spinner adapter over the category list; each row shows the CategoryItem's toString text.
	 */
	public class SpinAdapter extends BaseAdapter{

		private ArrayList<CategoryItem> mArrayItems;
		private Context context;
		public SpinAdapter(Context context)
		{
			this.context=context;
		}
		/**
		 * Only the first list is kept, and later calls are ignored; it must be called before the
		 * spinner queries getCount.
		 */
		public void addlist(ArrayList<CategoryItem> categoryItems)
		{	
			if (mArrayItems==null) {
				mArrayItems=categoryItems;
			}
		}
		
		@Override
		public int getCount() {
			return mArrayItems.size();
		}
		
		@Override
		public CategoryItem getItem(int position) {
			return mArrayItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Closed-spinner rows use spiner_item, while getDropDownView uses spinner_dropdown; both
		 * reuse convertView as a TextView when one is given.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			TextView row;
			if (convertView == null) {
				row = (TextView)inflater.inflate(R.layout.spiner_item, null);				
			} else {
				row = (TextView)convertView;
			}
			row.setText(mArrayItems.get(position).toString());
			
			return row;
		}
		
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater =LayoutInflater.from(context);
			TextView row;
			if (convertView==null) 
			{
				row=(TextView)inflater.inflate(R.layout.spinner_dropdown, null);				
			}else {
				row=(TextView) convertView;
			}
			row.setText(mArrayItems.get(position).toString());
			
			return row;
		}
	}
	public class StoreListAdapter extends BaseAdapter{

		/**
		 * Held in each row's tag so that recycled rows skip the three findViewById lookups.
		 */
		protected class ViewHolder{
			TextView unit;
			TextView name;
			TextView number;
		}
		
		private Context mContext;
		private ArrayList<StoreItem> mArrayItems;
		
		public StoreListAdapter(Context context) {
			mContext = context;
		}
		
		/**
		 * Clears the previous items first; a null or empty argument leaves the adapter empty.
		 */
		public void add(StoreItem...storeItems)
		{
			if (mArrayItems == null) {
				mArrayItems = new ArrayList<StoreItem>();
			}
			mArrayItems.clear();
			
			if (storeItems != null && storeItems.length > 0) {
				for (StoreItem storeItem: storeItems) {
					mArrayItems.add(storeItem);
				}
			}
		}
		
		@Override
		public int getCount() {
			return (mArrayItems != null)? mArrayItems.size(): 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for positions at or past the end and before any add, instead of
			// throwing.
			return (mArrayItems != null)? ((position<mArrayItems.size())?mArrayItems.get(position):null): null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id reaching onListItemClick does not identify the
			// store; only position is used.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GKIMLog.lf(null, 0, TAG + "=>getView: " + position);
			
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.inc_ll_storelist_row_item, null);
				
				vh.unit = (TextView)convertView.findViewById(R.id.tv_storelist_row_item_unit);
				vh.name = (TextView)convertView.findViewById(R.id.tv_storelist_row_item_name);
				vh.number = (TextView)convertView.findViewById(R.id.tv_storelist_row_item_number);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			// Location, name and phone fill the unit, name and number fields in that order.
			StoreItem obj = mArrayItems.get(position);
			
			vh.unit.setText(obj.getmLocation());
			vh.name.setText(obj.getmName());
			vh.number.setText(obj.getmPhone());
			
			return convertView;
		}
		
	}
}
