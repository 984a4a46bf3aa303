/*
 * Renders each GroupParticipants entry as a toggle button titled with its session info, above a
 * collapsible panel of participant detail rows. getView delegates to getCustomView, which reuses
 * or inflates the row, clears and refills the panel, and wires the toggle to show or hide it.
 * getDropDownView uses the superclass view instead.
 */
package com.privolio.android.velocity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privolio.android.velocity.layout.ViewBookingFragment.GroupParticipants;
import com.privolio.android.velocity.models.Participant;
import com.dorteto.velocity.R;

import java.util.ArrayList;

public class ItemSessionAdapter extends ArrayAdapter<GroupParticipants> {

	/**
	 * The same list handed to ArrayAdapter; count and items are read from it directly.
	 */
	private ArrayList<GroupParticipants> mGroupParticipants;
	private Context cxt;

	public ItemSessionAdapter(Context context, int textViewResourceId,ArrayList<GroupParticipants> obj) {
		super(context, textViewResourceId, obj);
		cxt = context;
		mGroupParticipants = obj;
	}

	@Override
	public int getCount() {
		return mGroupParticipants.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Calls the superclass getView, so the drop-down shows ArrayAdapter's default view built
		// from textViewResourceId, not the custom row.
		return super.getView(position, convertView, parent);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(final int position, View convertView,ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(cxt);
		View row;
		
		if (convertView == null) {
			row = inflater.inflate(R.layout.item_session, null);
		}
		else {
			row = convertView;
		}
		
		final GroupParticipants groupParticipants = mGroupParticipants.get(position);
		if (groupParticipants != null) {
			
			String title = "session: ";
			title += groupParticipants.getSessionInfo();
			final ToggleButton tobtn = (ToggleButton)row.findViewById(R.id.btn_itemsession);
			
			final LinearLayout linearContent = (LinearLayout)row.findViewById(R.id.layout_content);
			// A recycled row still holds the previous entry's participant views; clearing first
			// keeps them from piling up.
			linearContent.removeAllViews();
			
			// The same title is used for the plain, on and off text, so the label does not change
			// when toggled.
			tobtn.setText(title);
			tobtn.setTextOn(title);
			tobtn.setTextOff(title);
			// A new listener replaces the old one on every bind. Panel visibility is not reset
			// here, so a recycled row keeps its earlier visibility until the button is clicked.
			tobtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(tobtn.isChecked()){
						linearContent.setVisibility(View.VISIBLE);
					} else {
						linearContent.setVisibility(View.GONE);
					}
				}
			});
			
			ArrayList<Participant> participants = groupParticipants.getParticipants();
			if(participants!=null && participants.size()>0){
				for(int i=0; i<participants.size(); i++){
					Participant participant = participants.get(i);
					// A fresh detail layout for each participant. Each TextView keeps whatever
					// text the layout gives it as a prefix, with the value appended after it.
					LinearLayout linearParticipant = (LinearLayout) inflater.inflate(R.layout.frag_booking_detail, null);
					if(linearParticipant!=null && participant!=null){
						TextView textView = (TextView)linearParticipant.findViewById(R.id.txt_pname);
						textView.setText(textView.getText() + participant.getPName());
						textView= (TextView)linearParticipant.findViewById(R.id.txt_pfin);
						textView.setText(textView.getText() + participant.getPNric());
						textView= (TextView)linearParticipant.findViewById(R.id.txt_pcontact);
						textView.setText(textView.getText() + participant.getPContact());
						textView= (TextView)linearParticipant.findViewById(R.id.txt_paname);
						textView.setText(textView.getText() + participant.getPaName());
						textView= (TextView)linearParticipant.findViewById(R.id.txt_pafin);
						textView.setText(textView.getText() + participant.getPaNric());
						textView= (TextView)linearParticipant.findViewById(R.id.txt_pacontact);
						textView.setText(textView.getText() + participant.getPaContact());
						textView= (TextView)linearParticipant.findViewById(R.id.txt_paemail);
						textView.setText(textView.getText() + participant.getPEmail());
					}
					// Added even when the participant is null, in which case the row shows only
					// its layout's own text.
					linearContent.addView(linearParticipant);
				}
			}
			
		}
		
		return row;
	}
}
