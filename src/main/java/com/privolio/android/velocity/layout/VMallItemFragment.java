/*
 * Shows one tab of mall information in a WebView, picked by the tab position stored in the
 * fragment's arguments. onAttach creates a downloader, onStart queues a page request for that
 * position's page id, and the downloader's completion callback parses the JSON reply into a
 * PageItem and renders its title and content as HTML. Tab position 2 also hosts a map: onCreate
 * builds a SupportMapFragment and a GoogleMapHelper, the view setup puts the map into the layout,
 * and the resume, pause and view-destroy callbacks pass on to the helper. While a request is
 * pending, a loading panel shows in place of the WebView.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.models.PageItem;
import com.privolio.android.velocity.util.GoogleMapHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

public class VMallItemFragment extends Fragment{
	private static final String TAG = VMallItemFragment.class.getSimpleName();
	private int mTabposition;
	private DataDownloader mTaskDownloader = null;
	private LinearLayout linearloading;
	private WebView webcontent;
	private PageItem mPage;
	/**
	 * Tab position that gets the location layout and the map; it matches case 2 in onStart, which
	 * requests the location page.
	 */
	private int MALL_INFORMATION_LOCATION_POS = 2;
	private GoogleMapHelper mGoogleMapHelper;
	private SupportMapFragment mSupportMapFragment;

	/** Used by the system when it recreates the fragment; the position comes back from the arguments. */
	public VMallItemFragment() {
	}

	/**
	 * Stores the position under "tab-position", the key onCreate reads back, so the value comes
	 * back through the arguments when the fragment is recreated.
	 */
	public VMallItemFragment(int position) {
		Bundle args = new Bundle();
		args.putInt("tab-position", position);
		setArguments(args);
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(VMallItemFragment.this.getActivity(), 1, TAG+"=>onCreate");
	
		super.onCreate(savedInstanceState);
		mTabposition = getArguments().getInt("tab-position");
		
		// The map fragment and helper exist only for the location tab; every later use of
		// mGoogleMapHelper checks the same position, because the helper stays null for the other
		// tabs.
		if(mTabposition == MALL_INFORMATION_LOCATION_POS){
			if (mSupportMapFragment == null) {
				mSupportMapFragment = new SupportMapFragment();
			}
			mGoogleMapHelper = new GoogleMapHelper(getActivity(),mSupportMapFragment , true, false);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(VMallItemFragment.this.getActivity(), 1, TAG+"=>onCreateView");
		
		View result = initViewfragment(inflater);
		// The root is inflated without a parent, so match_parent layout params are set here by
		// hand.
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
		if(mTabposition == MALL_INFORMATION_LOCATION_POS){
			// Runs after initViewfragment has committed the map fragment into the child fragment
			// manager.
			mGoogleMapHelper.onCreateView();
		}
		
		return result;
	}

	@Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(VMallItemFragment.this.getActivity(), 1, TAG+"=>onAttach");
        
        super.onAttach(activity);
        
        // The downloader is built once and kept across re-attaches until onDestroy cancels and
        // drops it; onAttach runs before onStart, so it exists by the time the request is queued.
        if (mTaskDownloader == null) {
            mTaskDownloader = getDataDownloader(); 
        }
    }
	
	/**
	 * Set once a page request is queued; nothing in this class sets it back, so later onStart
	 * calls, such as after returning from the background, do not request the page again.
	 */
	private boolean isLoading;
	
	@Override
    public void onStart() {
		GKIMLog.lf(VMallItemFragment.this.getActivity(), 1, TAG+"=>onStart");
		
		super.onStart();
		
    	if (!isLoading) {
        	String pageId = "";
			// Positions 0 to 4 map to fixed page ids. Any other position leaves pageId empty and
			// still sends a request with it.
			switch (mTabposition) {
				case 0:
				{
					pageId = String.valueOf(RequestDataFactory.ID_MALL_INFORMATION_CARPARKCHARGES);
				}
				break;
				case 1:
				{
					pageId = String.valueOf(RequestDataFactory.ID_MALL_INFORMATION_CUSTOMERSERVICE);
				}
				break;
				case 2:
				{
					pageId = String.valueOf(RequestDataFactory.ID_MALL_INFORMATION_LOCATION);
				}
				break;
				case 3:
				{
					pageId = String.valueOf(RequestDataFactory.ID_MALL_INFORMATION_SPACEFORLEASE);
				}
				break;
				case 4:
				{
					pageId = String.valueOf(RequestDataFactory.ID_MALL_INFORMATION_SPORTYFEATURES);
				}
				break;
			}
		
		    
			if (mTaskDownloader != null) {
			    // The loading panel shows and the WebView hides until onCompleted swaps them back.
			    setLoadingView(linearloading, true);
			    setLoadingView(webcontent, false);
				
			    mTaskDownloader.addDownload(RequestDataFactory.makeGetPageRequest(pageId));
		        isLoading = true;
		    }
		}
    }

    @Override
    public void onResume() {
    	GKIMLog.lf(VMallItemFragment.this.getActivity(), 1, TAG+"=>onResume");
    	
    	super.onResume();
    	
    	if(mTabposition == MALL_INFORMATION_LOCATION_POS){
    		mGoogleMapHelper.onResume();
    		mGoogleMapHelper.onGoToVelocity(null);
    		mGoogleMapHelper.addMarkerToVelocity();
        }
	}

	@Override
    public void onPause() {
		super.onPause();
		if(mTabposition == MALL_INFORMATION_LOCATION_POS){
			mGoogleMapHelper.onPause();
		}
	}
    
    @Override
    public void onStop() {
    	GKIMLog.lf(VMallItemFragment.this.getActivity(), 1, TAG+"=>onStop");
		
		super.onStop();
	}

    @Override
    public void onDestroyView() {
         super.onDestroyView();
         if(mTabposition == MALL_INFORMATION_LOCATION_POS){
         	// The map fragment leaves the child fragment manager before the helper is torn down;
         	// commitAllowingStateLoss lets the removal go through even after the state has been
         	// saved.
         	getChildFragmentManager().beginTransaction().remove(mSupportMapFragment).commitAllowingStateLoss();
 			mGoogleMapHelper.onDestroyView();
 		}
    }
    
	@Override
	public void onDestroy() {
		GKIMLog.lf(VMallItemFragment.this.getActivity(), 1, TAG+"=>onDestroy");
		
		super.onDestroy();
		
        if (mTaskDownloader != null) {
    		mTaskDownloader.cancletaskdown();
    		mTaskDownloader = null;
        }
        mGoogleMapHelper = null;
	}
	
	

	private View initViewfragment(LayoutInflater inflater)
	{
		ViewGroup result;
		result = (ViewGroup)inflater.inflate(R.layout.inc_frag_mallinfo_tab, null);
		// Every tab inflates the general layout first; the location tab then replaces it with the
		// layout that also holds the map container.
		if(mTabposition == MALL_INFORMATION_LOCATION_POS){			
			result = (ViewGroup)inflater.inflate(R.layout.inc_frag_mallinfo_tab_location, null);
		} 
		linearloading = (LinearLayout) result.findViewById(R.id.layout_loading);
		
		webcontent = (WebView) result.findViewById(R.id.wv_vmallinfo_tab_content);
		// From Honeycomb on, the background is black with alpha 1 out of 255 rather than the
		// TRANSPARENT constant that older versions get.
		if (UIUtils.hasHoneycomb()) {
			webcontent.setBackgroundColor(Color.argb(1, 0, 0, 0));
		}else{
			webcontent.setBackgroundColor(Color.TRANSPARENT);
		}
		webcontent.setFocusable(false);
		webcontent.getSettings().setJavaScriptEnabled(true);
		webcontent.setVerticalScrollBarEnabled(false);
        webcontent.setHorizontalScrollBarEnabled(false);
        
        // R.id.replace_map exists only in the location layout; replace removes any fragment
        // already in that container before adding the map.
        if(mTabposition == MALL_INFORMATION_LOCATION_POS && mSupportMapFragment != null){
        	FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	        ft.replace(R.id.replace_map, mSupportMapFragment);
	        ft.commit();
        }
        
		return result;
	}
	
	 private DataDownloader getDataDownloader() {
			return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
					
					@Override
					public void onCompleted(Object argDataObject, String argData) {
						GKIMLog.lf(VMallItemFragment.this.getActivity(), 0, TAG+"=>DataDownloader.onCompleted: "+argData);
						
	    				// The loading panel is hidden and the WebView shown before the data is
	    				// checked, so an empty or unparsed reply still ends the loading state.
	    				setLoadingView(linearloading, false);
						setLoadingView(webcontent, true);
						String msg = null;
					    if(argData == null || argData.length() == 0) {
					    	GKIMLog.lf(VMallItemFragment.this.getActivity(), 0, TAG+"=> result has empty");
							return;
						}
					    int reqType = ((RequestData) argDataObject).type;
					    // Only page responses are parsed. Other types just hide the loading panel.
					    if(RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETPAGE == reqType) {
					    	try {
					    		JsonParser jp = new JsonParser();
					    		JsonElement jea = jp.parse(argData);
					    		if (jea != null && jea.isJsonObject()) {
					    			Gson gson = new Gson();
					    			JsonObject jo = jea.getAsJsonObject();
					    			// An object with errorMessage keeps that text for the toast
					    			// below; any other object is mapped onto PageItem by Gson.
					    			// Parse errors are only logged and leave mPage holding
					    			// whatever it held before.
					    			if (jo.has("errorMessage")) {
					    				msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
					    			} else {
					    				mPage = gson.fromJson(jo, PageItem.class);
					    			}
					    		}
					    	} catch (Exception e) {
					    		GKIMLog.lf(null, 0, TAG+"=>parseEventItems exception: "+e.getMessage());
					    	}
					    	if (mPage != null) {
					    		String mime = "text/html";
								String encoding = "utf-8";	
								// The HTML is the title in an orange h2 followed by the content in
								// black, loaded with no base URL.
								String data = "<font color=\"#f7941d\"><h2>"+mPage.getmTitle()+"</h2></font>"+"<font color=\"black\">"+mPage.getmContent()+"</font>";
								if(webcontent != null){
									webcontent.clearCache(true);
									webcontent.loadDataWithBaseURL(null, data, mime, encoding, null);
									WebSettings setting=webcontent.getSettings();
									setting.setSupportZoom(false);
									try {
			    						// The default font size comes from R.dimen.text_web in
			    						// pixels. If the lookup throws, the WebView keeps its
			    						// own default size.
			    						setting.setDefaultFontSize(getActivity().getResources().getDimensionPixelSize(R.dimen.text_web));
									} catch (Exception e) {
										GKIMLog.lf(null, 0, TAG+"=>Exception: "+e.getMessage());
									}
									setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
								}
							
			    			} else {
					    		// Without a page, the toast shows the reply's errorMessage text;
					    		// msg is null when the reply carried none.
					    		UIUtils.showToast(VMallItemFragment.this.getActivity(), Gravity.CENTER_VERTICAL, msg);
					    	}
					    }
					}

					@Override
					public String doInBackgroundDebug(Object... params) {
						return null;
					}
				});
		}

		/**
		 * GONE means the hidden view takes no layout space; a null view is ignored, which covers
		 * calls made before the views exist.
		 */
		private void setLoadingView(View v, boolean visible) {
	        if (v != null) {
	            if(visible) {
			        v.setVisibility(View.VISIBLE);
			    } else {
			    	v.setVisibility(View.GONE);
			    }
	        }
	    }

}
