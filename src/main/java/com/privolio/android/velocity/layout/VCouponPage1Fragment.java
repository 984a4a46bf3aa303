/*
 * Displays a coupon handed over by the hosting activity, with a sliding panel for sharing it on
 * Facebook or Twitter and a redeem button. onCreate reads the coupon once, and each onResume fills
 * the content text and picture from it. Redeem sends a view-coupon request through a
 * DataDownloader made on first attach. The downloader's listener dismisses the progress dialog and
 * parses the JSON reply, and on an "OK" status it stores the same coupon for the second page and
 * switches to that page. Facebook sharing posts name, description, link and an optional picture
 * through an open session, either straight from the click or after login returns through
 * onActivityResult.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.TweetToTwitter;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.facebook.SharetoFacebook;
import com.privolio.android.velocity.models.CouponItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

/**
 * Shows the coupon handed over for the first coupon page, with a sliding social panel for Facebook
 * and Twitter sharing. Redeem asks the server to view the coupon, and on an "OK" status it passes
 * the same coupon to the second coupon page.
 */
public class VCouponPage1Fragment extends Fragment implements
        View.OnClickListener {
    /**
     * Static, so all instances share it; each onCreate overwrites it with the class name plus that
     * instance's hash code.
     */
    private static String mTAG;
    private static final String TAG = VCouponPage1Fragment.class.getSimpleName();

    /**
     * Shared-preferences key for the session id; redeem reads it and will not send a request when
     * it is absent.
     */
    private static final String PREKEY_SESSION_ID = "prekey_sessionId";

    private ImageView mImg;
    private TextView mTVHeader;
    private TextView mTVContent;
    /**
     * Built only while null, so the first downloader is kept for the life of this fragment object
     * even if it is attached again.
     */
    private DataDownloader mTaskDownloader = null;
    private ProgressDialog mProgressDialog;
    private ImageView mFacebookImageView;
    private ImageView mTwitterImageView;
    private Button mRedeemButton;
    private LinearLayout mLinearLayout;
    private ImageView mSocialButton;
    private TextView mSocialTextView;
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    
    
    /**
     * The Facebook SDK helper must see onCreate, onResume, onPause, onDestroy and
     * onActivityResult, so each of those callbacks forwards to it.
     */
    private UiLifecycleHelper uiHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
        super.onCreate(savedInstanceState);
        // Built here rather than at construction because it needs the activity, which is available
        // only after attach.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
        mTAG = TAG + this.hashCode();
        // Anything that is not a CouponItem, null included, leaves the coupon null; redeem, the
        // image refresh and the share after login then do nothing.
        mCouponItem = popCouponItemData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
        View result = initViewfragment(inflater);
        // A new dialog is made for each view. It cannot be cancelled, so it stays up until the
        // downloader's completion dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        return result;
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
        // getActivity() already returns the new activity after super.onAttach, so the downloader
        // is tied to the first activity it was attached to.
        if (mTaskDownloader == null) {
        	mTaskDownloader = getDataDownloader();
        }
    }
    
    @Override
    public void onStart() {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
        super.onStart();
    }
    
    @Override
    public void onResume() {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
        // Runs on every resume, so the text and image are set again each time the page returns to
        // the foreground.
        if (mCouponItem != null) {
            updateCouponItem();
        }
        super.onResume();
        uiHelper.onResume();
    }
    
    @Override
    public void onPause() {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onPause");
        super.onPause();
        uiHelper.onPause();
    }
    
    @Override
    public void onStop() {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
        super.onDestroy();
        uiHelper.onDestroy();
    }
    
    
    
    
    
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK: share the coupon once the Facebook login has returned, if there is a coupon
        if(resultCode<0 && mCouponItem != null){
            // Creates the sharer lazily in the same way as the Facebook click, with single sign-on
            // suppressed.
            if (sharefacebook == null) {
        		sharefacebook = new SharetoFacebook();
        		sharefacebook.setFragment(this);
            	sharefacebook.setmActivity(getActivity());
        		sharefacebook.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
          }
        	if(sharefacebook!=null){
        		// Only an open session leads to a post. Without one nothing happens here, unlike
        		// the click handler, which starts a login.
        		Session session = sharefacebook.getSessionTracker().getOpenSession();
            	 if (session != null) {
            		    Bundle postParams = new Bundle();
            		    // fromHtml drops the markup, so a coupon text of "<b>10%</b> off" is
            		    // posted as "10% off".
            		    postParams.putString("name", ""+ Html.fromHtml(mCouponItem.getCouponText()).toString());
            		    postParams.putString("description", ""+ Html.fromHtml(mCouponItem.getCouponText()).toString());
            		    postParams.putString("link", ""+ Html.fromHtml(mCouponItem.getLink()));
            		    // A plain substring test: "a.jpg?s=2" matches and gets a picture, while a
            		    // ".gif" URL is posted without one.
            		    if(mCouponItem.getCouponPicture().contains(".png")||
            		    	mCouponItem.getCouponPicture().contains(".jpg")){
            		    	 postParams.putString("picture", ""+ Html.fromHtml(mCouponItem.getCouponPicture()).toString());
            		   	}
            		    sharefacebook.shareLink(postParams);
            	    }
        	}
        }
    }
    
    private SharetoFacebook sharefacebook;
    
    /**
     * Session changes are ignored. The share is done in onActivityResult once login returns.
     */
    private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
	}
    
    private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
    private View initViewfragment(LayoutInflater inflater) {
    	// Inflated with no parent, so the root's layout params from the XML are not applied.
    	ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_coupon_page1, null);
        mLinearLayout = (LinearLayout)result.findViewById(R.id.coupon_page1_social_linearlayout);
        if(UIUtils.hasHoneycombMR1()){
        	mLinearLayout.measure(View.MEASURED_SIZE_MASK,View.MEASURED_SIZE_MASK);	
        }
        mSocialButton = (ImageView)result.findViewById(R.id.coupon_page1_btn_social);
        mSocialTextView = (TextView)result.findViewById(R.id.coupon_page1_text_social);
        mTVHeader = (TextView) result.findViewById(R.id.coupon_page1_header_text);
        // The header is always hidden, so only the content text and the image show the coupon.
        mTVHeader.setVisibility(View.GONE);
        mTVContent = (TextView) result.findViewById(R.id.coupon_page1_content_text);
        mImg = (ImageView) result.findViewById(R.id.coupon_page1_imageview);
        mFacebookImageView=(ImageView)result.findViewById(R.id.coupon_page1_imageview_facebook);
        mTwitterImageView=(ImageView)result.findViewById(R.id.coupon_page1_imageview_twitter);
        mTwitterImageView.setOnClickListener(this);
        mRedeemButton = (Button)result.findViewById(R.id.coupon_page_btn_redeem);
        mRedeemButton.setOnClickListener(this);
        mSocialButton.setOnClickListener(this);
        mFacebookImageView.setOnClickListener(this);

        // The button is not laid out yet, so getWidth() is 0 and both specs are UNSPECIFIED with
        // size 0, which lets the button take its own wanted size.
        mSocialButton.measure(View.MeasureSpec.makeMeasureSpec(mSocialButton.getWidth(), View.MeasureSpec.UNSPECIFIED),
        		View.MeasureSpec.makeMeasureSpec(mSocialButton.getWidth(), View.MeasureSpec.UNSPECIFIED));
        return result;
    }
    
	@Override
	public void onClick(View v) {
		
		// The social button and the Facebook and Twitter icons are matched by their fields' IDs,
		// and redeem is matched by its resource ID.
		if(v.getId() == mSocialButton.getId()){
			
			// Built on the first click because the parent's width is only known after layout.
			// Later width changes are not picked up, since the animation keeps the width it was
			// built with.
			if(mShowAnimation == null){
				View parentView = (View) mLinearLayout.getParent();
				// Slides in from one parent width to the left. For a 720 px parent it moves from
				// -720 to 0 over 1000 ms, after a 300 ms delay.
				mShowAnimation = new TranslateAnimation(-parentView.getWidth(), 0, 0, 0);
				mShowAnimation.setDuration(1000);    
				mShowAnimation.setStartOffset(300);       
				mShowAnimation.setInterpolator(AnimationUtils.loadInterpolator(
						getActivity(), android.R.anim.accelerate_interpolator));
				mShowAnimation.setAnimationListener(mAnimationListener);				
			}
			
			
			if(mHideAnimation == null){		
				
				View parentView = (View) mLinearLayout.getParent();
				mHideAnimation = new TranslateAnimation(0, -parentView.getWidth(), 0, 0);
				mHideAnimation.setDuration(1000);    
				mHideAnimation.setStartOffset(300);       
				mHideAnimation.setInterpolator(AnimationUtils.loadInterpolator(
						getActivity(), android.R.anim.accelerate_interpolator));
				mHideAnimation.setAnimationListener(mAnimationListener);
			}
			
			// To show the panel, the label is hidden and the panel made visible before sliding in.
			// To hide it, the panel stays visible while it slides out, and the listener sets it
			// GONE at the end.
			if(mLinearLayout.getVisibility()==View.GONE){
				mSocialTextView.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.VISIBLE);
				mLinearLayout.startAnimation(mShowAnimation);
				
			}else{
				mLinearLayout.startAnimation(mHideAnimation);
				
			}
			 
		}else if(v.getId() == R.id.coupon_page_btn_redeem){
			// With no downloader or no coupon, the click does nothing.
			if (mTaskDownloader != null && mCouponItem != null) {
				if(!mProgressDialog.isShowing()){
					mProgressDialog.show();
				}
				
				// A missing session id closes the dialog that was just shown and toasts instead of
				// sending the request.
				String sessionid = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREKEY_SESSION_ID, null);
				if (sessionid != null) {
					mTaskDownloader.addDownload(RequestDataFactory.makeviewCouponRequest(sessionid, mCouponItem.getCouponId()));
				} else {
					mProgressDialog.dismiss();
					UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "invalid sessionid");
				}
            }
			
		}
		else if(v.getId() == mTwitterImageView.getId()){
			// The coupon text is appended raw, with any HTML markup kept, after a fixed prefix.
			// askOAuth starts the Twitter authorisation.
			TweetToTwitter te = new TweetToTwitter(getActivity(), "This is app Velocity! "+mCouponItem.getCouponText());
	    	te.askOAuth();
		}
		
		
		else if(v.getId() == mFacebookImageView.getId()){
			 if (sharefacebook == null) {
	        		sharefacebook = new SharetoFacebook();
	        		sharefacebook.setFragment(this);
	            	sharefacebook.setmActivity(getActivity());
	        		sharefacebook.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
	          }
	        	if(sharefacebook!=null){
	        		// With an open session the post is made now. Otherwise setclicklogin is
	        		// called, and the post is made in onActivityResult when the login result comes
	        		// back.
	        		Session session = sharefacebook.getSessionTracker().getOpenSession();
	            	 if (session != null) {
	            		    Bundle postParams = new Bundle();
	            		    postParams.putString("name", ""+ Html.fromHtml(mCouponItem.getCouponText()).toString());
	            		    postParams.putString("description", ""+ Html.fromHtml(mCouponItem.getCouponText()).toString());
	            		    postParams.putString("link", ""+ Html.fromHtml(mCouponItem.getLink()));
	            		    if(mCouponItem.getCouponPicture().contains(".png")||
	            		    	mCouponItem.getCouponPicture().contains(".jpg")){
	            		    	 postParams.putString("picture", ""+ Html.fromHtml(mCouponItem.getCouponPicture()).toString());
	            		   	}
	            		    sharefacebook.shareLink(postParams);
	            	    }else{
	            	    	sharefacebook.setclicklogin();
	            	    }
	            	 }
			
		}
	}
	
	/**
	 * Only the end of the hide animation acts: it removes the panel and brings the label back. The
	 * end of the show animation leaves the panel visible.
	 */
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation _animation) {
		
		}

		public void onAnimationRepeat(Animation _animation) {
		
		}

		public void onAnimationEnd(Animation _animation) {
			
			if(_animation == mHideAnimation){
		
				mLinearLayout.setVisibility(View.GONE);
				mSocialTextView.setVisibility(View.VISIBLE);
			}
			
		}
	};
    
	
	
	
    private CouponItem mCouponItem = null;

    private CouponItem popCouponItemData() {
        // The host must be a VMenuStyleActivity, or this cast throws.
        Object obj = ((VMenuStyleActivity) getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE1);
        return (obj instanceof CouponItem) ? (CouponItem) obj : null;
    }

    private void updateCouponItem() {
        if (mCouponItem != null) {
            mTVContent.setText(Html.fromHtml(mCouponItem.getCouponText()));
            // Loads the picture from the coupon's URL into the image view through
            // UrlImageViewHelper.
            UrlImageViewHelper.setUrlDrawable(mImg, mCouponItem.getCouponPicture());
        }
    }


    

    private DataDownloader getDataDownloader() {
        return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
            @Override
            public void onCompleted(Object key, String result) {
            	GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);
                // The key is cast to RequestData, and its type decides whether the result is
                // parsed.
                int type = ((RequestData) key).type;
                // The dialog is dismissed for every completed request, including empty results and
                // other request types. Only view-coupon results are parsed.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (result != null && result.length() != 0 && RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_VIEWCOUPON == type) {
                    handleViewCouponResult(result);
                }
            }
            
			@Override
			public String doInBackgroundDebug(Object ... params) {
				return null;
			}
        });
    }

    /**
     * Takes errorMessage when it is present and not null. An "OK" status clears it and moves on to
     * page 2; any other status logs the "message" field. A parse error, or a missing field that
     * throws, is caught and logged, and the toast still runs.
     */
    protected void handleViewCouponResult(String result) {
    	GKIMLog.lf(null, 0, TAG + "=>handleViewCouponResult");
        String msg = null;
        // errorMessage
        try {
            JsonParser jp = new JsonParser(); //from gson
            JsonElement je = jp.parse(result);
            if (je != null && je.isJsonObject()) {
                JsonObject jo = je.getAsJsonObject();

                if (jo.has("errorMessage") && !jo.get("errorMessage").isJsonNull()) {
                    msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
                }

                if (jo.has("status") && jo.getAsJsonPrimitive("status").getAsString().equalsIgnoreCase("OK")) {
                    // On success no message is shown. The coupon is handed to the second coupon
                    // page, which VCouponPage2Fragment reads in its onCreate.
                    msg = null;
                    VMenuStyleActivity act = ((VMenuStyleActivity) getActivity());
                    act.putNextPageData(VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE2, mCouponItem);
                    act.updatePage(VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE2);
                } else {
                    GKIMLog.lf(getActivity(), 0, TAG + "=>view coupon failed: " + jo.getAsJsonPrimitive("message").getAsString());
                }
            } else {
            	GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
            }
        } catch (Exception ex) {
        	GKIMLog.lf(null, Log.INFO, TAG + "=>handleViewCouponResult login result failed: " + ex.getMessage());
        }
        // Runs on every path. msg is null after a success or when the reply had no errorMessage.
        UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
    }
}
