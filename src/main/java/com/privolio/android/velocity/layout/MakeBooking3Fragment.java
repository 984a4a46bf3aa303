/*
 * Builds the third booking step from a BookingSessions object handed over by the hosting
 * VMenuStyleActivity, then registers one participant per form row with the server. onCreate
 * fetches the sessions, and onCreateView inflates the screen before updateView adds one block per
 * checked session, each starting with one participant form. Adding or deleting rows changes the
 * session's participant count, and updateLayout renumbers and retags the rows to match. Pressing
 * Book runs getDatas to copy the forms into Participant objects, validates them and builds a list
 * of requests. mHandler and the DataDownloader callback then send those requests one at a time,
 * sharing mCurrentRequest, mRequestDatas and isDownloading, and finally return to the earlier
 * booking page.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.BookingSessions;
import com.privolio.android.velocity.models.Participant;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakeBooking3Fragment extends Fragment implements View.OnClickListener 
{
	private static final String TAG = MakeBooking3Fragment.class.getSimpleName();    
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with TAG plus that
	 * instance's hashCode.
	 */
	private static String mTAG;
	private DataDownloader mTaskDownloader = null;
	private Button mbBack, mbBook;
	/**
	 * Set true when the first request of a batch is queued and cleared by the dismiss message;
	 * while it is true, onClick ignores the Book button.
	 */
	private boolean isDownloading;
	private ProgressDialog mProgressDialog;
    /**
     * Index into mRequestDatas of the request in flight; onCompleted advances it and resets it to
     * 0 after the last one.
     */
    private int mCurrentRequest;
    private ArrayList<RequestData> mRequestDatas;
	private BookingSessions  mBookingSessions;
	/**
	 * Each entry gets one block in mLinearLayout whose view id is its list index plus 1.
	 */
	private ArrayList<BookingSessions.Session> mCheckedSessions;
	/**
	 * Participant rows are tagged with this prefix plus their 1-based position, for example
	 * "participiant_2", and getDatas finds rows by these tags.
	 */
	private static final String PREFIX_TAG = "participiant_";
	/**
	 * Last status read by parseResults; it stays set across responses, so a reply without a status
	 * key is judged by the previous one.
	 */
	private String status = null;

    private LinearLayout mLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");        
        super.onCreate(savedInstanceState);
		mTAG = TAG + hashCode();
        
		// If nothing usable was handed over, mCheckedSessions stays null and updateView builds no
		// blocks.
		mBookingSessions = getBookingSessions();
		if(mBookingSessions != null)
			mCheckedSessions = mBookingSessions.getCheckedSessions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
    	View result = initViewfragment(inflater);
        
    	updateView();
		return result;
    }



     /**
      * For each checked session, inflates a block, sets its id to index plus 1 so updateLayout and
      * getDatas can find it with findViewById, fills the title, wires its add button and adds the
      * first participant row. With two sessions the blocks get ids 1 and 2, so the order of
      * mCheckedSessions must not change while these views exist.
      */
     private void updateView()
    {
     	if(mCheckedSessions != null && mCheckedSessions.size() > 0)
    	{
    		int passes = mBookingSessions.getPasses();
			final LayoutInflater layoutInflater = getActivity().getLayoutInflater();

    		for(int i = 0; i < mCheckedSessions.size(); i++)
    		{
				final BookingSessions.Session sessionI = mCheckedSessions.get(i);

    			final LinearLayout linearSession = (LinearLayout) layoutInflater.inflate(R.layout.frag_booking3_session, null);
  				mLinearLayout.addView(linearSession);
  				linearSession.setId(i + 1);

   				final LinearLayout linearSessionContent = (LinearLayout) linearSession.findViewById(R.id.lay_content_session);
   				TextView txtSessionIInfo = (TextView) linearSession.findViewById(R.id.txt_session_info);
   				Button buttonI = (Button) linearSession.findViewById(R.id.btn_add_participant);

    			String sessionITitle = getResources().getString(R.string.session_title);
    			// Format arguments are the 1-based session number as text, then the date, start
    			// time, end time and vacancies.
    			sessionITitle = String.format(sessionITitle, (i + 1) + "", sessionI.getDate(), sessionI.getStartTime(), sessionI.getEndTime(), sessionI.getVacancies());
    			txtSessionIInfo.setText(sessionITitle);

  				// With 2 passes and 2 sessions the button starts hidden; with 3 passes it starts
  				// visible. The updateLayout call at the end of this method then sets visibility
  				// again from vacancies.
  				if(passes <= mCheckedSessions.size())
    			{
    				buttonI.setVisibility(View.GONE);
    			}
    			else
    			{
    				buttonI.setVisibility(View.VISIBLE);
    			}

    			buttonI.setOnClickListener(new View.OnClickListener() 
    			{
		            @Override
		            public void onClick(View v)
		            {
		            	// add new participant
		            	if(!mBookingSessions.isNotAvailableAdded())
		            	{
		            		// The count is raised before addParticipant so the new row's tag and
		            		// label use the new number: a count of 1 becomes 2 and the row is
		            		// tagged "participiant_2".
		            		if(sessionI.getNumberParticipants() < sessionI.getVacancies())
				            {
				            	
				            	sessionI.setNumberParticipants(sessionI.getNumberParticipants() + 1);

				            	addParticipant(linearSessionContent, layoutInflater, sessionI);

				            	// Hides the add button once the count reaches the vacancies and
				            	// refreshes numbering.
				            	updateLayout();
				            }
				        }
		            	
		            }
		        });

       			// Every session starts with exactly one participant row, whatever count it held
       			// before.
       			sessionI.setNumberParticipants(1);
    			addParticipant(linearSessionContent, layoutInflater, sessionI);
    		}

    		updateLayout();
    	}
    }

    /**
     * Sets each session's add button visibility and renumbers its rows by position inside the
     * content layout, so tags and labels stay 1..N after deletions. Example: rows 1, 2 and 3,
     * delete row 2; the count becomes 2 and the rows left at positions 0 and 1 are retagged
     * "participiant_1" and "participiant_2" and labelled 1 and 2.
     */
    private void updateLayout()
    {
    	if(mBookingSessions != null)
    	{
    		if(mCheckedSessions != null)
    		{
    			for(int i = 0; i < mCheckedSessions.size(); i++)
    			{
    				BookingSessions.Session session = mCheckedSessions.get(i);
    				
    				final LinearLayout linearSession = (LinearLayout) mLinearLayout.findViewById(i + 1);
  					if(linearSession != null)
  					{
  						final Button button = (Button) linearSession.findViewById(R.id.btn_add_participant);
  						if(button != null)
  						{
  							if(mBookingSessions.isNotAvailableAdded())
  							{
  								button.setVisibility(View.GONE);
  							}
  							else
  							{
  								// The button is hidden when the count has reached the session's
  								// vacancies, or when the booking reports isNotAvailableAdded.
  								if(session.getNumberParticipants() >= session.getVacancies())
  								{
  									button.setVisibility(View.GONE);
  								}
  								else
  								{
  									button.setVisibility(View.VISIBLE);
  								}
  							}
  						}

  						final LinearLayout linearSessionContent = (LinearLayout) linearSession.findViewById(R.id.lay_content_session);
						// Assumes the first getNumberParticipants children of the content layout
						// are the participant rows in display order.
						for(int j = 0; j < session.getNumberParticipants(); j++)
	    				{
	    					final LinearLayout linearParticipant = (LinearLayout) linearSessionContent.getChildAt(j);
	  						linearParticipant.setTag(PREFIX_TAG + (j + 1));

	  						TextView txtSessionParticipant = (TextView) linearParticipant.findViewById(R.id.txt_session_pos);
	  						String sessionParticipiantPos = getResources().getString(R.string.participant_i);
	  						sessionParticipiantPos = String.format(sessionParticipiantPos, j + 1);
	  						txtSessionParticipant.setText(sessionParticipiantPos);

	  						TextView txtDelete = (TextView) linearParticipant.findViewById(R.id.txt_delete);
	  						View view = linearParticipant.findViewById(R.id.view_utility);
	  						// The separator view is hidden on the first row only.
	  						if(j == 0)
	  						{
	  							view.setVisibility(View.GONE);
	  						}
	  						else
	  						{
	  							view.setVisibility(View.VISIBLE);
	  						}

	  						// With one row left, its delete link is hidden, so the UI always keeps
	  						// at least one participant per session.
	  						if(session.getNumberParticipants() <= 1)
	  						{
	  							txtDelete.setVisibility(View.GONE);
	  						}
	  						else
	  						{
	  							txtDelete.setVisibility(View.VISIBLE);
	  						}
	    				}
  					}
  				}
    		}
    	}
    }

    /**
     * On confirm, removes the row from its session layout, lowers the count and calls updateLayout
     * to renumber the rest; cancel only closes the dialog.
     */
    private void showDialogConfirm(final View view, final BookingSessions.Session session, final LinearLayout linearParticipant)
    {
    	 new AlertDialog.Builder(getActivity())
        .setTitle(R.string.please_note)
        .setMessage("Do you want to delete this participiant?")
        .setCancelable(false)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
        {
            public void onClick(final DialogInterface dialog, final int id)
            {
  				((ViewGroup)view).removeView(linearParticipant);

  				session.setNumberParticipants(session.getNumberParticipants() - 1);

				updateLayout();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
            }
        })
  		.show();
    }

    /**
     * Appends a participant row to the session's content layout and tags and labels it with the
     * session's current count, so the caller must update the count first. The delete link captures
     * this row and its session for the confirm dialog.
     */
    private void addParticipant(final LinearLayout view, final LayoutInflater layoutInflater, final BookingSessions.Session sessionI)
    {
    	final LinearLayout linearParticipant = (LinearLayout) layoutInflater.inflate(R.layout.frag_booking3_session_participant, null);
  		linearParticipant.setTag(PREFIX_TAG + sessionI.getNumberParticipants());
  		view.addView(linearParticipant);

  		TextView txtSessionParticipant = (TextView) linearParticipant.findViewById(R.id.txt_session_pos);
  		String sessionParticipiantPos = getResources().getString(R.string.participant_i);
  		sessionParticipiantPos = String.format(sessionParticipiantPos, sessionI.getNumberParticipants());
  		txtSessionParticipant.setText(sessionParticipiantPos);

		TextView txtDelete = (TextView) linearParticipant.findViewById(R.id.txt_delete);
		txtDelete.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
            	// remove all fields of participant added
            	showDialogConfirm(view, sessionI, linearParticipant);
            }
        });
    }

	/**
	 * Rebuilds each session's participant list from its form rows, looked up by the tags
	 * "participiant_1" to "participiant_N". Clearing first keeps repeated Book presses from adding
	 * duplicates. Returns early when there are no sessions or no passes.
	 */
	private void getDatas()
	{
		if(mBookingSessions == null)
			return;

		int passes = mBookingSessions.getPasses();
		if(passes <= 0)
			return;
		
		if(mCheckedSessions != null)
		{
			for(int i = 0; i < mCheckedSessions.size(); i++)
			{
				final BookingSessions.Session session = mCheckedSessions.get(i);

				final LinearLayout linearSession = (LinearLayout) mLinearLayout.findViewById(i + 1);
				final LinearLayout linearSessionContent = (LinearLayout) linearSession.findViewById(R.id.lay_content_session);
				session.clearParticipants();

				for(int j = 0; j < session.getNumberParticipants(); j++)
				{
					Participant participant = new Participant();
					// Relies on updateLayout having kept the tags contiguous after any deletion.
					final LinearLayout linearParticipant = (LinearLayout) linearSessionContent.findViewWithTag(PREFIX_TAG + (j + 1));

					participant.setPName(((EditText) linearParticipant.findViewById(R.id.edit_participant_name)).getText().toString());
					participant.setPNric(((EditText) linearParticipant.findViewById(R.id.edit_participant_nric_no)).getText().toString());
					participant.setPContact(((EditText) linearParticipant.findViewById(R.id.edit_participant_contact_no)).getText().toString());
					participant.setPaName(((EditText) linearParticipant.findViewById(R.id.edit_parent_name)).getText().toString());
					participant.setPaNric(((EditText) linearParticipant.findViewById(R.id.edit_parent_nric_no)).getText().toString());
					participant.setPaContact(((EditText) linearParticipant.findViewById(R.id.edit_parent_contact_no)).getText().toString());
					participant.setPAddress(((EditText) linearParticipant.findViewById(R.id.edit_address)).getText().toString());
					participant.setPEmail(((EditText) linearParticipant.findViewById(R.id.edit_email_address)).getText().toString());
	
					session.addParticipant(participant);
				}
			}
		}

	}

    @Override
    public void onDestroyView()
    {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) 
    {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onAttach");
        super.onAttach(activity);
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
		super.onResume();

	}

    @Override
	public void onStop()
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
		super.onStop();
	}

    @Override
	public void onDestroy()
	{
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
		super.onDestroy();  
	}
	
    /** Inflates the fragment layout and wires the book and back buttons. */
	private View initViewfragment(final LayoutInflater inflater) 
	{
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_makebooking3, null);
		
		mLinearLayout = (LinearLayout)result.findViewById(R.id.lay_content);
    	mbBook = (Button)result.findViewById(R.id.btn_book);
    	mbBack = (Button)result.findViewById(R.id.btn_back);
    	
    	mbBook.setOnClickListener(this);
    	mbBack.setOnClickListener(this);
		return result;
	}

    /**
     * Back is handed to the activity's back handling; Book starts registration only when no batch
     * is in progress.
     */
    @Override
    public void onClick(View v)
    {
    	switch (v.getId()) 
        {
            case R.id.btn_back:
            {
            	getActivity().onBackPressed();
            }
			break;

			case R.id.btn_book:
            {
            	if(!isDownloading)
            	{
            		bookingRegisterParticipant();
            	}
            }
			break;

        default:
            break;
    	}
    }
    
	/**
	 * Casts the host to VMenuStyleActivity, so any other host throws ClassCastException. Returns
	 * the handed-over object only when it is a BookingSessions, otherwise null.
	 */
	private BookingSessions getBookingSessions()
	{
		BookingSessions result = null;
		VMenuStyleActivity menuAct = (VMenuStyleActivity) getActivity();
		Object obj = menuAct.popPageDataObject(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING3);
		if(obj != null && obj instanceof BookingSessions)
		{
			result =  (BookingSessions) obj;
		}
		
		return result;
	}
    
    private boolean isEmailValid(String email)
    {
    	boolean result = false;
    	
    	if(email != null && email.length() > 0)
    	{
    		if(UIUtils.hasFroyo())
            {
            	result = Patterns.EMAIL_ADDRESS.matcher(email).matches();
			}
			else
			{
				String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"+ "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
				Pattern pattern = Pattern.compile(EMAIL_PATTERN);
				Matcher matcher = pattern.matcher(email);
				result = matcher.matches();
			}
    		
    		if(!result)
    		{
    			UIUtils.showToast(getActivity(), Gravity.CENTER, "Invalid email format");
    		}
    	}
    	else
    	{
    		UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing Email");
    	}
    	
    	return result;
    }

     /**
      * Copies the forms, then checks participants session by session and in row order. The first
      * missing name, NRIC, contact, address or email shows a toast and returns before anything is
      * sent. Parent fields are not checked. Each valid participant adds one request, and the chain
      * starts with the first.
      */
     private void bookingRegisterParticipant()
	{
		if(mBookingSessions == null || mBookingSessions.getPasses() <= 0)
			return;

		if(mCheckedSessions == null)
			return;

		getDatas();

		if(mTaskDownloader == null)
			mTaskDownloader = getDataDownloader();

		// Without a network connection nothing is sent and no message is shown, though getDatas
		// has already updated the sessions.
		if(Utility.isNetworkConnection(getActivity()))
		{
			String registrationId = mBookingSessions.getRegistrationId();

			if(mRequestDatas == null)
				mRequestDatas = new ArrayList<RequestData>();

			// Clearing drops requests from any earlier batch before new ones are added.
			mRequestDatas.clear();

			for(int iLoop = 0; iLoop < mCheckedSessions.size(); iLoop++)
			{
				BookingSessions.Session session = mCheckedSessions.get(iLoop);
				if(session != null)
				{
					ArrayList<Participant> participants = session.getParticipants();
					if(participants == null || participants.size() <= 0)
						continue;

					String sessionId = session.getSessionId();

					for(int i = 0; i < participants.size(); i++)
	    			{
	    				Participant participant = participants.get(i);
	    				if(participant != null)
	    				{
	    					// Ticket i pairs with participant i, so the session's ticket array
	    					// needs at least as many entries as it has participants.
	    					String ticket = session.getTickets()[i];
							String pName = participant.getPName();
							String pNric = participant.getPNric();
							String pContact = participant.getPContact();
							String paName = participant.getPaName();
							String paNric = participant.getPaNric();
							String paContact = participant.getPaContact();
							String pAddress = participant.getPAddress();
							String pEmail = participant.getPEmail();

							if(pName == null || pName.length() <= 0)
	    					{
	    						UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing Name");
	    						return;
	    					}

	    					// The passport argument is sent as null; the NRIC field takes the
	    					// NRIC, FIN or passport value, as the toast text shows.
	    					String pPassport = null;
							if(pNric == null || pNric.length() <= 0)
	    					{
	    						UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing NRIC/FIN/Passport");
	    						return;
	    					}
	    					
	    					if(pContact == null || pContact.length() <= 0)
	    					{
	    						UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing Contact No");
	    						return;
	    					}

	    					if(pAddress == null || pAddress.length() <= 0)
	    					{
	    						UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Missing Address");
	    						return;
	    					}

	    					if(!isEmailValid(pEmail))
	    						return;
	    				
							// Parameter order is registration id, session id, ticket, participant
							// name, NRIC, contact, passport, email, parent name, parent NRIC,
							// parent contact and address.
							RequestData requestData = RequestDataFactory.bookingRegisterParticipant(registrationId, sessionId, ticket, pName, pNric, pContact, pPassport, pEmail, paName, paNric, paContact, pAddress);
							mRequestDatas.add(requestData);
	    				}
	    			}
				}

    		}

			// Only the first request is posted here; onCompleted posts each later one after the
			// previous reply.
			mCurrentRequest = 0;
			mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_DATA, mRequestDatas.get(0)));
		}
		
	}
    
	/**
	 * The completion callback runs once per request. An empty reply shows a server error toast but
	 * the chain still moves on. Participant registration replies go to parseResults, and then
	 * either the next request or the dismiss message is posted.
	 */
	private DataDownloader getDataDownloader()
	{
		return new DataDownloader(getActivity(), new DataDownloader.OnDownloadCompletedListener()
		{
			@Override
			public void onCompleted(Object key, String result)
			{
				GKIMLog.lf(getActivity(), 0, TAG + "=>DataDownloader.onCompleted: " + result);

				if(result == null || result.length() == 0)
				{
					if(getActivity() != null && getResources() != null)
					{
						UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, getResources().getString(R.string.server_message_error));
		 			}
				}

				RequestData requestData = (RequestData) key;
				int type = requestData.type;
				switch(type)
				{
					// booking register participant request
					case RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_BOOKING_REGISTER_PARTICIPANT:
					{
				 		parseResults(result);
					}
					break;
				}
				
				// With 3 requests, the index becomes 1 and then 2 and each time the next is
				// posted; after the third reply it becomes 3, so the dialog is dismissed and the
				// index and list are reset.
				mCurrentRequest++;
				if(mCurrentRequest < mRequestDatas.size())
				{
					mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_DATA, mRequestDatas.get(mCurrentRequest)));
				}
				else
				{
					mHandler.sendEmptyMessage(MSG_DISSMISS_DIALOG);
					mCurrentRequest = 0;
					mRequestDatas.clear();
				}
			};
			
			@Override
			public String doInBackgroundDebug(Object... params)
			{
				return null;
			}
			
		});
	}

	/**
	 * Status is matched without case against "SUCCESS" or "OK"; a null status counts as failure.
	 */
	private boolean isSucsess()
	{
		return (status != null && (status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("OK")));
	}

	/**
	 * Parses the reply as a JSON object and stores its status in the status field. Input that does
	 * not parse to an object returns without a toast. Any exception clears the message and shows
	 * only a debug-mode toast. The message is shown only when the status is not a success.
	 */
	private void parseResults(String result)
	{
		GKIMLog.lf(null, 0, TAG + "=>parseResults: " + result);
		String msg = null;

		try
		{
			JsonParser jp = new JsonParser();
			JsonElement jea =jp.parse(result);
	 		if (jea == null || !jea.isJsonObject())
	 			return;

	 		JsonObject jo = jea.getAsJsonObject();

	 		if(jo.has("status"))
	 		{
	 			status = jo.getAsJsonPrimitive("status").getAsString();
	 		}
	 		
	 		if(jo.has("message"))
	 		{
	 			msg = jo.getAsJsonPrimitive("message").getAsString();
	 		}

	 		// When both keys are present, errorMessage replaces message.
	 		if(jo.has("errorMessage"))
	 		{
	 			msg = jo.getAsJsonPrimitive("errorMessage").getAsString();
	 		}

	 		if(jo.has("registrationId"))
	 		{
	 		}

	 		if(jo.has("notice"))
	 		{
	 		}

		}
		catch (Exception e)
		{
			msg = null;
			GKIMLog.lf(null, 0, TAG + "=>parseResults " + e.getMessage());
			if(getActivity() != null && getResources() != null)
			{
				UIUtils.showToastOnDebugMode(getActivity(), Gravity.CENTER_VERTICAL, "parseResults Exception");
			}
		}

		if(msg != null && !isSucsess())
		{
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, msg);
		}
		
	}
	
	//======================================
	private static final int MSG_DOWNLOAD_DATA = 0x01;
	/**
	 * Message codes for mHandler: queue one request, and finish the batch.
	 */
	private static final int MSG_DISSMISS_DIALOG = 0x02;
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the fragment.
	 */
	private Handler mHandler = new Handler()
	{
	    @Override
	    public void handleMessage(final Message msg)
	    {
	    	if(msg.what == MSG_DOWNLOAD_DATA)
		    {
	    		if(mTaskDownloader == null)
	    			mTaskDownloader = getDataDownloader();

	    		RequestData requestData = (RequestData) msg.obj;
				// Every request goes to the same downloader. Only the first of a batch opens the
				// progress dialog, because later ones find isDownloading already true.
				mTaskDownloader.addDownload(requestData);
				
				if(!isDownloading)
            	{
					isDownloading = true;

					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog.setMessage(getResources().getString(R.string.processing));
				 	mProgressDialog.show();
            	}
		    }
		    else if(msg.what == MSG_DISSMISS_DIALOG)
		    {
		    	// Ends the batch whether or not the requests succeeded: clears the flag, closes
		    	// the dialog, returns to the MakeBookingFragment page and asks the activity to
		    	// update the view-booking form page.
		    	isDownloading = false;
		    	if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				VMenuStyleActivity menuAct = (VMenuStyleActivity)getActivity();
				if(menuAct != null)
				{
					menuAct.switchBackToPage(MakeBookingFragment.class.getSimpleName());
					menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_VIEWBOOKING_FORM);
				}
		    }
	    }

	};
	
}
