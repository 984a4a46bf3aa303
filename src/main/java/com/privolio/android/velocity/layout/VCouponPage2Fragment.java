/*
 * Second coupon page: it takes the coupon stored for page 2, shows its text and picture, and
 * redeems it with a code the user types. The authorize button's listener is attached on resume and
 * removed on stop. A click checks login and a non-empty code, then queues a redeem request with
 * the stored session id through a DataDownloader made on attach. On completion the progress dialog
 * is dismissed and the JSON reply is parsed. An "OK" status toasts the redeemed message and goes
 * back; otherwise the server's errorMessage is toasted when there is one.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.CouponItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;

/**
 * Reads the coupon handed to the second coupon page and redeems it with a verification code the
 * user types in. On an "OK" status it shows the redeemed message and goes back.
 */
public class VCouponPage2Fragment extends Fragment {
    /**
     * Static and shared by all instances; onCreate overwrites it with the class name plus the
     * instance's hash code.
     */
    private static String mTAG;
    private static final String TAG = VCouponPage2Fragment.class.getSimpleName();
    
    private static final String PREKEY_SESSION_ID = "prekey_sessionId";

    private Button mBtnAuthorize;
    private ImageView mIvTopImage;
    private TextView mTvCouponContent;
    private EditText mEtVerifyCode;
    private DataDownloader mTaskDownloader;
    private ProgressDialog mProgressDialog;
    /**
     * Created once at construction, before onCreate, and the same listener is attached on each
     * resume.
     */
    private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
        super.onCreate(savedInstanceState);
        mTAG = TAG + this.hashCode();
        // Anything that is not a CouponItem leaves the coupon null, and then clicks send no
        // request and nothing is shown.
        mCouponItem = popCouponItemData();
        // Loaded in onCreate, where resources are available; both keep their "" defaults until
        // then.
        mEmptyEMessage = getResources().getString(R.string.coupon_page2_msg_empty_code);
        mSucceedEMessage = getResources().getString(R.string.coupon_page2_msg_redeemed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
        View result = initViewfragment(inflater);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        return result;
    }
    
    @Override
    public void onDestroyView() {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroyView");
        // The dialog is made with the view, so it goes with it if a redeem is still pending.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onAttach");
        super.onAttach(activity);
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
        // Attached on every resume and removed in onStop, so the button still responds between
        // onPause and onStop.
        listenViewClick(mBtnAuthorize);
        if (mCouponItem != null) {
            updateCouponItem();
        }
        super.onResume();
    }
    
    @Override
    public void onStop() {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
        removeViewClickListener(mBtnAuthorize);
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
        super.onDestroy();
    }

	private View initViewfragment(LayoutInflater inflater) {
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_coupon_page2, null);

        mBtnAuthorize = (Button) result.findViewById(R.id.coupon_page2_btn_authorize);
        mIvTopImage = (ImageView) result.findViewById(R.id.coupon_page2_imageview);
        
        mTvCouponContent = (TextView) result.findViewById(R.id.coupon_page2_content_text);
        mEtVerifyCode = (EditText) result.findViewById(R.id.coupon_page2_edittext_entercode);
        return result;
    }
	
	/**
	 * Accepts any number of views and skips null entries and a null array.
	 */
	private void listenViewClick(View...vs) {
        if (vs != null && vs.length > 0) {
            for (View v : vs) {
                if (v != null) {
                	v.setOnClickListener(mDefaultOnClickListener);
                }
            }
        }
	}
	
	private void removeViewClickListener(View...vs) {
        if (vs != null && vs.length > 0) {
            for (View v : vs) {
                if (v != null) {
                	v.setOnClickListener(null);
                }
            }
        }
	}
	
    /**
     * Login state comes from the host activity, which must be a VMenuStyleActivity. When it is
     * false, the click does nothing and shows no message.
     */
    protected boolean hasLogin() {
        return ((VMenuStyleActivity) getActivity()).hasLogin();
    }

    
    
    private CouponItem mCouponItem;
    private void updateCouponItem() {
        if (mCouponItem != null) {
            mTvCouponContent.setText(Html.fromHtml(mCouponItem.getCouponText()));
            UrlImageViewHelper.setUrlDrawable(mIvTopImage, mCouponItem.getCouponPicture());
        }
    }

    private CouponItem popCouponItemData() {
        Object obj = ((VMenuStyleActivity) getActivity()).popPageDataObject(VMenuStyleActivity.CONST_REQUEST_COUPON_PAGE2);
        return (obj instanceof CouponItem) ? (CouponItem) obj : null;
    }
    
    private String mEmptyEMessage = "";
    private String mSucceedEMessage = "";
    private View.OnClickListener getDefaultOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	GKIMLog.lf(getActivity(), 1, TAG + "=>onClick");

                if (v.getId() == R.id.coupon_page2_btn_authorize) {
                    if (hasLogin()) {
                        String verifyCode = mEtVerifyCode.getText().toString();
                        // Only emptiness is checked, so a code of " " passes and is sent as typed.
                        if (!validateCode(verifyCode)) {
                            mEtVerifyCode.setError(mEmptyEMessage);
                        } else { // Redeem
                            if (mTaskDownloader != null && mCouponItem != null) {
                                if(!mProgressDialog.isShowing()){
                                    mProgressDialog.show();
                                }
                                // Passed on as read, null included, since there is no check here
                                // before the request is built.
                                String sessionid = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREKEY_SESSION_ID, null);
                                mTaskDownloader.addDownload(RequestDataFactory.makeredeemCouponsRequest(sessionid, mCouponItem.getCouponId(), verifyCode));
                            }
                        }
                    }
                }
            }

        };
    }
	protected boolean validateCode(String verifyCode) {
		// "" fails; "0" or any single character passes.
		return verifyCode!=null && verifyCode.length()>0;
	}
	
	private DataDownloader getDataDownloader() {
        return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener() {
			@Override
			public void onCompleted(Object key, String result) {
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);

                int type = ((RequestData) key).type;
                // The dialog is dismissed for any completed request. Only non-empty redeem
                // results go on to be parsed.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Results of other request types, and empty or null results, only close the
                // dialog.
                if (result != null && result.length() != 0 && RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_REDEEMCOUPONS == type) {
                    handleRedeemCouponResult(result);
                }
			}
			
			@Override
			public String doInBackgroundDebug(Object ... params) {
				return null;
			}
		});
	}
	
	protected void handleRedeemCouponResult(String result) {
		GKIMLog.lf(null, 0, TAG + "=>handleRedeemCouponResult");
        String msg = null;
        // Kept for the toast: going back detaches this fragment from its activity.
        Activity act = getActivity();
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
                    // The success message replaces any errorMessage that was read earlier in the
                    // same reply.
                    msg = mSucceedEMessage;
                    // Leaves this page right away. The toast after the try block then uses the
                    // activity captured before this call.
                    getActivity().onBackPressed();
                } else {
                    GKIMLog.lf(getActivity(), 0, TAG + "=>Redeem failed: " + msg);
                }
            } else {
            	GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
            }
        } catch (Exception ex) {
        	GKIMLog.lf(null, Log.INFO, TAG + "=>handleRedeemCouponResult login result failed: " + ex.getMessage());
        }
        // Runs on every path. msg is null when the reply had no errorMessage and no "OK" status,
        // or when parsing failed before msg was set.
        UIUtils.showToast(act, msg);
	}
}
