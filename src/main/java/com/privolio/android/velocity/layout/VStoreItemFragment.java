/*
 * Shows the details of one store item, taken in onCreate from data the hosting activity queued for
 * this page. The views are looked up at inflation and filled from the item on every resume; click
 * listeners are attached in onResume and removed in onStop. The mall-info button asks the host to
 * switch page, and the link image opens a map dialog for the item's map URL, created once and
 * shown again later. The host activity is cast to VMenuStyleActivity, so it must be of that type.
 */
package com.privolio.android.velocity.layout;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.StoreItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

public class VStoreItemFragment extends Fragment {

	private static final String TAG = VStoreItemFragment.class.getSimpleName();

	private ImageView mIvHeader;
	private ImageView mIvLink;
	private Button mBtnMallInfo;
	private TextView mTvStoreLocation;// storeitem_storelocation
	private TextView mTvStoreName;
	private TextView mTvOpenTime;
	private TextView mTvWebsite;
	private TextView mTvCompany;
	private TextView mTvPhone;
	private TextView mTvStoreContent;

	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
	/**
	 * Stays null when the host supplied no StoreItem; the fields then keep their layout defaults
	 * and link clicks are ignored.
	 */
	private StoreItem mStoreItem = null;
	/**
	 * Created on the first link click and kept for reuse.
	 */
	private VGUIMapDialog mMapDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// Read once per fragment instance, before any view exists; the views are filled later in
		// onResume.
		mStoreItem = popStoreItemData();// get the storeitem data
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		super.onStart();

	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
		listenViewClick(mIvLink, mBtnMallInfo);
		// Refilled on every resume, so changes to the item object appear when the page returns.
		if(mStoreItem != null) updateStoreItem();
		super.onResume();

	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		removeViewClickListener(mIvLink, mBtnMallInfo);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();
	}

	private void listenViewClick(View... vs) {
		if (vs != null && vs.length > 0) {
			for (View v : vs)
				if (v != null)
					v.setOnClickListener(mDefaultOnClickListener);
		}
	}

	private void removeViewClickListener(View... vs) {
		if (vs != null && vs.length > 0) {
			for (View v : vs)
				if (v != null)
					v.setOnClickListener(null);
		}
	}

	private View.OnClickListener getDefaultOnClickListener() {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GKIMLog.lf(getActivity(), 1, TAG + "=>onClick");
				switch (v.getId()) {
				case R.id.btn_storeitem_mallinfo:
					((VMenuStyleActivity) getActivity())
							.updatePage(VMenuStyleActivity.CONST_REQUEST_MALL_INFORMATION_FRAGMENT);
					break;
				case R.id.imv_storeitem_link:
					if(mStoreItem == null) return;
					String mapurl = mStoreItem.getmMap();
					// The map URL is read on every click, but only the first one uses it to build
					// the dialog.
					if(mMapDialog == null)
						mMapDialog = VGUIMapDialog.newInstance(mapurl);
					//check if dialog has not shown, shown it!
					Dialog d = mMapDialog.getDialog();
					// getDialog is null until the fragment is first shown, so the first click adds
					// it through the child fragment manager; later clicks reshow the existing
					// Dialog without a new transaction.
					if(d == null){
						mMapDialog.show(getChildFragmentManager(), "storeitem-map");
						GKIMLog.lf(null, 0, TAG + "=> first show map dialog");
					}else if(!d.isShowing()){
						d.show(); 
						GKIMLog.lf(null, 0, TAG + "=> show map dialog again");
					}
					break;
				}
			}
		};
	}
	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup result = (ViewGroup) inflater.inflate(
				R.layout.frag_storedirectory_item, null);
		mBtnMallInfo = (Button) result
				.findViewById(R.id.btn_storeitem_mallinfo);
		mIvHeader = (ImageView) result.findViewById(R.id.imv_storeitem_header);
		mIvLink = (ImageView) result.findViewById(R.id.imv_storeitem_link);
		mTvStoreLocation = (TextView) result
				.findViewById(R.id.tv_storeitem_storelocation);
		mTvStoreName = (TextView) result
				.findViewById(R.id.tv_storeitem_storename);
		mTvOpenTime = (TextView) result.findViewById(R.id.tv_storeitem_opentime);
		mTvCompany = (TextView) result.findViewById(R.id.tv_storeitem_company);
		mTvWebsite = (TextView) result.findViewById(R.id.tv_storeitem_website);
		mTvPhone = (TextView) result.findViewById(R.id.tv_storeitem_phone);
		mTvStoreContent = (TextView) result
				.findViewById(R.id.tv_storeitem_storecontent);
		return result;
	}

	public void setOpenTime(String opentime) {
		// Does nothing for null or empty text, or before the view exists. For "9:00-22:00" the
		// view shows the bold label followed by "9:00-22:00".
		if (opentime != null && opentime.length() > 0 && mTvOpenTime != null) {
			String s = "<b>" + getResources().getString(R.string.storeitem_opentime) + "</b> " + opentime;
			mTvOpenTime.setText(Html.fromHtml(s));
		}
	}

	private StoreItem popStoreItemData() {
		Object o = ((VMenuStyleActivity) getActivity())
				.popPageDataObject(VMenuStyleActivity.CONST_REQUEST_STOREITEMFRAGMENT);
		// instanceof is false for null, so a missing value and a wrong type both yield null.
		return (o instanceof StoreItem) ? (StoreItem) o : null;
	}

	private void updateStoreItem() {
		// A null name leaves the layout's text in place, while the other labelled fields below
		// show the label with an empty value.
		if (mStoreItem.getmName() != null)
			mTvStoreName.setText(mStoreItem.getmName());
		String htmllocaltion = mStoreItem.getmLocation();
		if (htmllocaltion == null)
			htmllocaltion = ""; 
		mTvStoreLocation.setText(Html.fromHtml("<b>" + getActivity().getResources().getString(R.string.storeitem_storelocation) + "</b> " + htmllocaltion));
		String htmlopen = mStoreItem.getmOpening_hours();
		if (htmlopen == null)
			htmlopen = "";
		mTvOpenTime.setText(Html.fromHtml("<b>" + getActivity().getResources().getString(R.string.storeitem_opentime) + "</b> " + htmlopen));
		String htmlcompany = mStoreItem.getmCompany();
		if (htmlcompany == null)
			htmlcompany = "";
		mTvCompany.setText(Html.fromHtml("<b>" + getActivity().getResources().getString(R.string.storeitem_company) + "</b> " +htmlcompany));
		String htmlweb = mStoreItem.getmWebsiteHtml();
		if (htmlweb == null)
			htmlweb = "";
		// Lets anchors in the website HTML respond to taps.
		mTvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
		mTvWebsite.setText(Html.fromHtml("<b>" + getActivity().getResources().getString(R.string.storeitem_website) + "</b> " + htmlweb));
		String phone = mStoreItem.getmPhone();
		if (phone == null)
			phone = "";
		mTvPhone.setText(Html.fromHtml("<b>" + getActivity().getResources().getString(R.string.storeitem_phone) + "</b> " + phone));
		String htmlcontent = mStoreItem.getmContent();
		if (htmlcontent == null)
			htmlcontent = "";
		// The content is rendered as HTML with no bold label.
		mTvStoreContent.setText(Html.fromHtml(htmlcontent));
		// Without an image URL the header keeps whatever the layout set.
		if(mStoreItem.getmImage() != null){
			UrlImageViewHelper.setUrlDrawable(mIvHeader, mStoreItem.getmImage());
		}
	}

}
