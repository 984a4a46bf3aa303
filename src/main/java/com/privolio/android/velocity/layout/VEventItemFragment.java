/*
 * Displays a single event on its own page. onCreate takes the item from the host activity before
 * any view exists. onCreateView inflates the layout and fills the name, HTML content and header
 * image when an item was found. The promotions button is wired in onResume and unwired in onStop,
 * and a tap on it asks the activity to switch to the promotion list page.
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
import com.privolio.android.velocity.models.EventItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

/**
 * Shows one EventItem, which VEventListingFragment hands over through the hosting activity under
 * the event item page key.
 */
public class VEventItemFragment extends Fragment {
	private static final String TAG = VEventItemFragment.class.getSimpleName();
	
	/**
	 * Built during field initialization and shared by every view passed to listenViewClick; it
	 * dispatches on the clicked view's id.
	 */
	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
	
	private Button mBtnPromotions;
	private ImageView mIvHeaderImage;
	private TextView mTvName;
	private TextView mTvOpenTime;
	private TextView mTvContent;
	
	/**
	 * Stays null when the activity held no EventItem for this page, in which case the views keep
	 * their layout defaults.
	 */
	private EventItem mEventItem = null;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onCreate");
		super.onCreate(savedInstanceState);
		// Taken in onCreate, before any view exists. The page key must match the one
		// VEventListingFragment passes to putNextPageData.
		mEventItem = popEventItemData();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onCreateView");
		final View result = initViewfragment(inflater);
		// updateEventItem dereferences mEventItem, so without an item the layout is returned
		// unfilled.
		if (mEventItem != null) {
			updateEventItem();
		}
		return result;
	}
	
	
	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onResume");
		// Attached on every resume and cleared in onStop, so the button does nothing while the
		// fragment is stopped.
		listenViewClick(mBtnPromotions);
		super.onResume();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onStop");
		removeViewClickListener(mBtnPromotions);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onDestroy");
		super.onDestroy();
	}	

	
	/**
	 * Accepts any number of views; a null array and null entries are skipped.
	 */
	private void listenViewClick(View ...vs) {
		if (vs != null && vs.length > 0) {
			for (View v : vs) {
				if (v != null) {
					v.setOnClickListener(mDefaultOnClickListener);
				}
			}
		}
	}		
	
	private void removeViewClickListener(View ...vs) {
		if (vs != null && vs.length > 0) {
			for (View v : vs) {
				if (v != null) {
					v.setOnClickListener(null);
				}
			}
		}
	}	

	private View.OnClickListener getDefaultOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GKIMLog.lf(getActivity(), 1, TAG+"=>onClick");
				// Only the promotions button id is handled; clicks from any other view are
				// ignored.
				switch(v.getId()) {
				case R.id.btn_eventdetail_promotions:
					switchToPromotionList(v);
					break;
				}
			}
		};
	}

	private View initViewfragment(LayoutInflater inflater) {
		final ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_eventdetail_item, null);
		mBtnPromotions = (Button)result.findViewById(R.id.btn_eventdetail_promotions);
		mIvHeaderImage = (ImageView)result.findViewById(R.id.imv_eventdetail_header);
		mTvName = (TextView)result.findViewById(R.id.tv_eventdetail_storename);
		mTvOpenTime = (TextView)result.findViewById(R.id.tv_eventdetail_opentime);
		mTvContent = (TextView)result.findViewById(R.id.tv_eventdetail_storecontent);		
		
		return result;
	}	
	
	/**
	 * Does nothing unless the host is a VMenuStyleActivity.
	 */
	protected void switchToPromotionList(View v) {
		Activity previsous = getActivity();
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG+"=>switchToPromotionList (210): " + v);
			((VMenuStyleActivity)previsous).updatePage(VMenuStyleActivity.CONST_REQUEST_PROMOLISTINGFRAGMENT);
		}
	}	
	
	private void updateEventItem() {
		mTvName.setText(mEventItem.getTitle());
		// Html.fromHtml turns the item's markup into styled text.
		mTvContent.setText(Html.fromHtml(mEventItem.getContent()));
		
		// The header image prefers mImage, then the first entry of the mUrlImage list, and
		// otherwise passes an empty string. For example, with mImage null and a two-entry list,
		// the first entry's URL is used.
		String imageUrl = "";
		if (mEventItem.getmImage() != null) {
			imageUrl = mEventItem.getmImage();
		} else if (mEventItem.getmUrlImage() != null && mEventItem.getmUrlImage().size() > 0) {
			imageUrl = mEventItem.getmUrlImage().get(0).getImageUrl();
		}		
		UrlImageViewHelper.setUrlDrawable(mIvHeaderImage, imageUrl);		
	}	
	
	private EventItem popEventItemData() {
		// Precondition: the host must be a VMenuStyleActivity or this cast fails. A stored object
		// that is not an EventItem, including null, yields null.
		Object obj = ((VMenuStyleActivity)getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_EVENTITEMFRAGMENT);
		return (obj instanceof EventItem) ? (EventItem) obj : null;
	}	
}
