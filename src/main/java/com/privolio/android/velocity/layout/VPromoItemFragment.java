/*
 * Shows the detail of one promotion: its title, HTML content and header image, plus a button that
 * leads to the happening listing. onCreate takes the PromoItem from the host activity,
 * onCreateView inflates and keeps the views, and onResume fills them and attaches the button's
 * click listener, which onStop removes again. A click asks the host VMenuStyleActivity to switch
 * to the happening form page.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.PromoItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

public class VPromoItemFragment extends Fragment {

	private static final String TAG = VPromoItemFragment.class.getSimpleName();
	private Button mBtnEvent;
	private ImageView mIvHeaderImage;
	private TextView mTvName;
	private TextView mTvOpenTime;
	private TextView mTvContent;
	private PromoItem mPromoItem;
	
	/**
	 * One listener instance, created with the fragment, is attached and detached by onResume and
	 * onStop.
	 */
	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
	
    public VPromoItemFragment() {
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(VPromoItemFragment.this.getActivity(), 1, TAG+"=>onCreate");
		
		super.onCreate(savedInstanceState);
		
		// The item is read from the activity under the promotion item page key. The host must be a
		// VMenuStyleActivity, or the cast throws.
		mPromoItem = popPromoItemData();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(VPromoItemFragment.this.getActivity(), 1, TAG+"=>onCreateView");
		
		return initViewfragment(inflater);
	}

	@Override
    public void onStart() {
		GKIMLog.lf(VPromoItemFragment.this.getActivity(), 1, TAG+"=>onStart");
		
		super.onStart();
    }

    @Override
    public void onResume() {
    	GKIMLog.lf(VPromoItemFragment.this.getActivity(), 1, TAG+"=>onResume");
    	
    	// The listener is attached on every resume and removed in onStop, so the button reacts
    	// only while the fragment is started; the views are refilled on each resume too.
    	listenViewClick(mBtnEvent);
    	if (mPromoItem != null) { updatePromoItem(); }
      
    	super.onResume();
	}

    @Override
    public void onStop() {
    	GKIMLog.lf(VPromoItemFragment.this.getActivity(), 1, TAG+"=>onStop");
		
    	removeViewClickListener(mBtnEvent);
    	
		super.onStop();
	}
    
	@Override
	public void onDestroy() {
		GKIMLog.lf(VPromoItemFragment.this.getActivity(), 1, TAG+"=>onDestroy");
		
		super.onDestroy();
        
	}
	
	
	/**
	 * Null entries are skipped, so a view the layout lacks is simply ignored.
	 */
	private void listenViewClick(View... vs) {
		if (vs != null && vs.length > 0) {
			for(View v : vs) {
				if(v != null) {
					v.setOnClickListener(mDefaultOnClickListener);
				}
			}
		}
	}
	
	private void removeViewClickListener(View... vs) {
		if (vs != null && vs.length > 0) {
			for(View v : vs) {
				if(v != null) {
					v.setOnClickListener(null);
				}
			}
		}
	}
	
	private View.OnClickListener getDefaultOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GKIMLog.lf(VPromoItemFragment.this.getActivity(), 1, TAG+"=>onClick");
				
				switchToEventListing(v);
			}
		};
	}

	private View initViewfragment(LayoutInflater inflater)
	{
		ViewGroup result = (ViewGroup)inflater.inflate(R.layout.frag_promodetail_item, null);
		
		mBtnEvent = (Button) result.findViewById(R.id.btn_promodetail_events);
		mIvHeaderImage = (ImageView) result.findViewById(R.id.imv_promodetail_header);
		mTvName = (TextView) result.findViewById(R.id.tv_promodetail_storename);
		mTvOpenTime = (TextView) result.findViewById(R.id.tv_promodetail_opentime);
		mTvContent = (TextView) result.findViewById(R.id.tv_promodetail_storecontent);
		
		return result;
	} 
	
	private void switchToEventListing(View v) {
		Activity previsous = getActivity();
		// Does nothing when the host is any other activity type.
		if(previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG+"=>switchToEventListing (1)");
			((VMenuStyleActivity)previsous).updatePage(VMenuStyleActivity.CONST_REQUEST_HAPPENING_FORM);
		}
	}
	
	private void updatePromoItem() {
		mTvName.setText(mPromoItem.getTitle());
		// Content is parsed as HTML; without content the text view keeps what the layout gives it.
		if(mPromoItem.getContent() != null) {
			mTvContent.setText(Html.fromHtml(mPromoItem.getContent()));
		}
		
		// tmp_event_photo is the default drawable shown while the URL image is not available.
		UrlImageViewHelper.setUrlDrawable(mIvHeaderImage, mPromoItem.getImageUrl(), R.drawable.tmp_event_photo);
	}
	
	private PromoItem popPromoItemData() {
		Object obj = ((VMenuStyleActivity)getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_PROMOITEMFRAGMENT);
		// Anything that is not a PromoItem, null included, yields null, and onResume then leaves
		// the views unfilled.
		return (obj instanceof PromoItem) ? (PromoItem) obj : null;
	}
}
