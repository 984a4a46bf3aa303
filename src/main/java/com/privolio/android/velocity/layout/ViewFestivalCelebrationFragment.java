/*
 * Fetches the lucky draw registration for the request built from Utility.NRIC and
 * Utility.CARD_SERIAL, keeps it in shared preferences and shows its card serial, prize, chances
 * and chances left. onAttach shows a progress dialog and queues the request on a DataDownloader.
 * The completion listener closes the dialog, parses the reply, stores it under PREKEY_GETLUCKYDRAW
 * and posts the mapped item to a Handler, which fills the text views half a second later. Each
 * later onResume redraws from the stored copy. The two buttons pass navigation to the host
 * VMenuStyleActivity; their listeners are attached in onResume and cleared in onStop.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.LuckyDrawItem;
import com.privolio.android.velocity.models.ProfileItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

/** 
 * Shows the lucky draw registration of the current card and links to the lucky draw entry and booking summary pages.
 */
public class ViewFestivalCelebrationFragment extends Fragment
{	
	private static final String TAG = ViewFestivalCelebrationFragment.class.getSimpleName();
	private static String mTAG;
	public static final String BOOK_NRIC = "nric";
	public static final String BOOK_CARD_NO = "cardserial";
    String carSerial;
	
	/**
	 * Default shared preferences key holding the last registration reply as JSON; written when a
	 * reply is handled and read back in onResume.
	 */
	public static final String PREKEY_GETLUCKYDRAW = "prekey_getluckydraw";
	private Button mbEnterLuckyDraw, mbBookingSammary;
	private TextView mTextViewCardSerial;
	private TextView mTextViewPrize;
	private TextView mTextViewChances;
	private TextView mTextViewChanceLeft;
	private ProgressDialog mProgressDialog;
	/**
	 * Built once during field initialization, so the same listener instance is attached to and
	 * cleared from both buttons on every resume and stop.
	 */
	private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();
	
	private DataDownloader mTaskDownloader = null;
	
	/**
	 * Set by the download listener even when the reply is empty, so from then on each onResume
	 * redraws from the stored preference; an absent preference yields null, which leaves the views
	 * untouched.
	 */
	private boolean isCompletedDownload = false;
	
	/**
	 * Created while the fragment is constructed, so the no-argument Handler binds to the Looper of
	 * the constructing thread and its messages run there.
	 */
	private Handler mHandler = getHandler();
	
	@Override
	public void onAttach(Activity activity)
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onAttach");
		
		super.onAttach(activity);
		
		// A new dialog is built on each attach; the download listener dismisses it, and onDestroy
		// closes it if it is still showing.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(R.string.processing));
		
		// The downloader is created only once per fragment instance, but a request is queued on
		// every attach.
		if (null == mTaskDownloader)
		{
			 mTaskDownloader = getDataDownloader();
		}
		if(null != mTaskDownloader)
		{
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
			ProfileItem profileItem = getSharedPreferenceProfile();
			if (null != profileItem)
			{
				profileItem.getNric();
			}
			// The reply arrives through the listener built in getDataDownloader.
			mTaskDownloader.addDownload(RequestDataFactory.makeGetLDRegistrationRequest(Utility.NRIC, Utility.CARD_SERIAL));
		}

		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		
		super.onCreate(savedInstanceState);
		mTAG = TAG + hashCode();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
		
		
		View result = initViewfragment(inflater);
		// Inflating with a null parent drops the root's layout attributes, so full-size parameters
		// are set here instead.
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return result;
	}
	
	@Override
	public void onStart()
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
		
		super.onStart();
	
	}
	
	@Override
	public void onResume()
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
		
		// The button listeners are live only between onResume and onStop; the varargs helpers skip
		// any null button.
		listenViewClick(mbEnterLuckyDraw, mbBookingSammary);
		
		// Until this instance's first download finishes, the views are filled only by the message
		// the download posts; after that, the stored copy is shown on each resume.
		if (isCompletedDownload)
		{			
			updateUILuckyDraw(getSharedPreferenceLuckyDrawItem());			
		}
		super.onResume();
	}
	
	@Override
	public void onStop()
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		
		removeViewClickListener(mbEnterLuckyDraw,mbBookingSammary);
		
		super.onStop();
		
	}
	
	@Override
	public void onDestroyView()
	{	
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroyView");
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		
		// The dialog shown in onAttach goes with the fragment if its download has not completed.
		if (null != mProgressDialog && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	private View initViewfragment(LayoutInflater inflater)
	{
		// Caches the buttons and the four text views in fields. These references stay set after
		// the view is destroyed, so updateUILuckyDraw checks getView() before writing to them.
		ViewGroup result = (ViewGroup)inflater.inflate(R.layout.layout_viewfestival_draw, null);
		mbEnterLuckyDraw = (Button)result.findViewById(R.id.btn_enter_lucky_draw);
		mbBookingSammary = (Button)result.findViewById(R.id.btn_booking_summary);
		mTextViewCardSerial = (TextView)result.findViewById(R.id.text_card_serial_no);
		mTextViewPrize = (TextView)result.findViewById(R.id.text_lucky_draw_prize);
		mTextViewChances = (TextView)result.findViewById(R.id.text_lucky_draw_chances);
		mTextViewChanceLeft = (TextView)result.findViewById(R.id.text_lucky_draw_chances_left);	
		return result;
	}
	
	
	
	private void listenViewClick(View... vs)
	{
		if(null != vs && vs.length > 0)
		{
			for(View v : vs) if(null != v) v.setOnClickListener(mDefaultOnClickListener);
		}
	}
	
	private void removeViewClickListener(View... vs)
	{
		if(null != vs && vs.length > 0)
		{
			for(View v : vs) if(null != v) v.setOnClickListener(null);
		}
	}

	/**
	 * Returns null when the profile key is absent; otherwise parsing is left to
	 * ProfileItem.getProfile.
	 */
	private ProfileItem getSharedPreferenceProfile()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		return sp.contains("prekey_profile") ? ProfileItem.getProfile(sp.getString("prekey_profile", "")) : null;
	}
	
	private LuckyDrawItem getSharedPreferenceLuckyDrawItem()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		return sp.contains(PREKEY_GETLUCKYDRAW)? LuckyDrawItem.getLuckyDrawItem(sp.getString(PREKEY_GETLUCKYDRAW, "")) : null;
	}
	
	private LuckyDrawItem getLuckyDrawItem(JsonElement jeLuckyDrawItem)
	{
		return new Gson().fromJson(jeLuckyDrawItem, LuckyDrawItem.class);
	}
	
	
	/**
	 * Called from the download completion callback. Only a JSON object is accepted. An array or
	 * primitive is logged and dropped, and malformed text throws inside the try and is logged. In
	 * both cases nothing is saved or shown.
	 */
	private void handleGetLDRegistrationResult(String result)
	{
		GKIMLog.lf(null, 0, TAG + "=>handleGetLDRegistrationResult");
		try
		{
			
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(result);
			JsonElement jeLuckyDrawItem = null;
			
			if (null != je && je.isJsonObject())
			{
				jeLuckyDrawItem = je;
			}
			else
			{
				GKIMLog.lf(getActivity(), 0, TAG + "=>there some thing wrong on parsing Json: " + je);
			}
			
			if(jeLuckyDrawItem != null)
			{
				
				// The raw element is stored before mapping, so the saved copy holds the whole
				// object as received, not only the fields LuckyDrawItem maps.
				pushSharedPreferenceLuckyDraw(jeLuckyDrawItem);
				LuckyDrawItem luckyDrawItem = getLuckyDrawItem(jeLuckyDrawItem);				
				Message msg = new Message();
				msg.what = P_UPDATE_LUCKYDRAW;
				msg.obj = luckyDrawItem;
				// The item reaches the views about 500 ms later on the handler's thread; if the
				// view is gone by then, updateUILuckyDraw does nothing.
				mHandler.sendMessageDelayed(msg, 500);
			}
		}
		catch (Exception e)
		{
			GKIMLog.lf(null, Log.INFO, TAG + "=>handleLoginResult login result failed: " + e.getMessage());
		}
	}
	
	/**
	 * Each line is a string resource label followed directly by the item value with no separator
	 * added. For example, a chances value of 3 is shown as the chances label text immediately
	 * followed by 3. A null item or a missing view leaves every text view unchanged.
	 */
	private void updateUILuckyDraw(LuckyDrawItem luckyDrawItem)
	{
		if(null != luckyDrawItem)
		{
			View view = getView();

			if(null != view)
			{

				if (null != mTextViewCardSerial)
					mTextViewCardSerial.setText(getResources().getString(R.string.card_serial_no) + luckyDrawItem.getCardSerial());

				if (null != mTextViewPrize)
				{
						if(null!=luckyDrawItem.getPrizeName()){

									// replaceAll takes a regex, but "<br/>" has no special
									// characters, so a name such as "A<br/>B" is shown as A and B
									// on two lines. A null name leaves the prize line as it was.
									mTextViewPrize.setText(getResources().getString(R.string.lucky_draw_prize)+luckyDrawItem.getPrizeName().replaceAll("<br/>","\n"));
								}
				}

				if (null != mTextViewChances)
					mTextViewChances.setText(getResources().getString(R.string.lucky_draw_chances)+luckyDrawItem.getChances());						
				
				if (null != mTextViewChanceLeft)
					mTextViewChanceLeft.setText(getResources().getString(R.string.lucky_draw_chances_left)+luckyDrawItem.getChancesLeft());
			}
		}
	}

	private void pushSharedPreferenceLuckyDraw(JsonElement jeLuckyDraw)
	{
		
		if (null != jeLuckyDraw)
		{
			Gson gson = new Gson();
			String strLuckyDraw = gson.toJson(jeLuckyDraw);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			// commit writes synchronously, so the calling thread waits until the value is stored.
			sp.edit().putString(PREKEY_GETLUCKYDRAW, strLuckyDraw).commit();
		}
	}
	
	
	private View.OnClickListener getDefaultOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GKIMLog.lf(v.getContext(), 1, TAG + "=>onClick: " + v);
				
				// Navigation is delegated to the host. The cast requires the fragment to be
				// attached to a VMenuStyleActivity; any other host makes the click throw
				// ClassCastException.
				switch(v.getId())
				{
					case R.id.btn_enter_lucky_draw:
					{
						((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_REGISTERLUCKYDRAW_FORM);
					}break;
					case R.id.btn_booking_summary:
					{
						((VMenuStyleActivity) getActivity()).updatePage(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM);
					}break;



					default:
						break;
				}
			}
		};
	}
	
	private DataDownloader getDataDownloader()
	{
		return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener()
		{
			@Override
			public void onCompleted(Object key, String result)
			{
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);
				
				// The flag is set before the reply is checked, so an empty reply also counts as
				// completed for onResume.
				isCompletedDownload = true;
				

				// The dialog is closed first, whatever the reply holds.
				if (null != mProgressDialog && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				

				// A null or empty reply is ignored: nothing is stored and no message is posted.
				if (null == result || 0 == result.length())
				{
					
				} 
				else 
				{
					// The key is the RequestData passed to addDownload; only the registration
					// request type is handled, and any other type is dropped.
					int type = ((RequestData) key).type;
					
					if( RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_GETLDREGISTRATION == type)
					{

							handleGetLDRegistrationResult(result);						
					}
				}
			}
			
			@Override
			public String doInBackgroundDebug(Object... params)
			{
				return null;
			}
		});
	}
	
	/**
	 * Message code telling the handler to draw the LuckyDrawItem carried in msg.obj.
	 */
	private static final int P_UPDATE_LUCKYDRAW = 1;
               
	private Handler getHandler()
	{
		
		// mHandler is still null while the field initializer calls this, so a new handler is made
		// at that point.
		if (null == mHandler)
		{
			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					GKIMLog.lf(null, 0, TAG + "=>handleMessage: " + msg.what);
					
					switch(msg.what)
					{
						case P_UPDATE_LUCKYDRAW:
						{
							updateUILuckyDraw((LuckyDrawItem)msg.obj);
						}break;
										
						default:
							break;
					}
				}
			};
			
		}
		
		return mHandler;
	}
}
