/*
 * Binds LeaderboardItem entries into leaderboard_list_item rows. getView reuses or inflates the
 * row, looks up its TextViews into fields, and fills them from getItem. getItem and getCount both
 * handle a null list, and getItem also handles an empty one.
 */
package com.privolio.android.velocity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.LeaderboardItem;
import com.dorteto.velocity.R;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<LeaderboardItem> {
	
	private List<LeaderboardItem> mLeaderboardItems;
	private Context mContext;
	/**
	 * These fields hold only the views of the row bound last; every getView call reassigns them.
	 */
	private TextView mTextViewPosition;
	private TextView mTextViewUsername;
	private TextView mTextViewDate;
	private TextView mTextViewActivity;
	private TextView mTextViewDistance;
	private TextView mTextViewCalories;
	
	/**
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public LeaderboardAdapter(Context context, int textViewResourceId, List<LeaderboardItem> objects) {
		super(context, textViewResourceId, objects);
		this.mLeaderboardItems = objects;
		this.mContext = context;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_list_item, null);
		}
		mTextViewActivity = (TextView)convertView.findViewById(R.id.myworkout_txt_activity);
		mTextViewCalories = (TextView)convertView.findViewById(R.id.myworkout_txt_calories);
		mTextViewDate = (TextView)convertView.findViewById(R.id.myworkout_txt_date);
		mTextViewDistance = (TextView)convertView.findViewById(R.id.myworkout_txt_distance);
		mTextViewPosition = (TextView)convertView.findViewById(R.id.myworkout_txt_position);
		mTextViewUsername = (TextView)convertView.findViewById(R.id.myworkout_txt_username);
		
		LeaderboardItem leaderboardItem= getItem(position);
		
		if(leaderboardItem!=null){
			Utility.updateLayoutTextActivity(mTextViewActivity, new ActivityType(leaderboardItem.getActivityName()), mContext.getResources(), true);
			// Duration is multiplied by 1000, so it is taken as seconds and passed on as
			// milliseconds (90 becomes 90000). The view named for calories shows this time.
			mTextViewCalories.setText(Utility.formatCounterTime(leaderboardItem.getDuration() * 1000L));
			mTextViewDate.setText(leaderboardItem.getFormatStartTime());
			// The view named for distance shows the average pace, turned into a string by
			// appending "".
			mTextViewDistance.setText(leaderboardItem.getAvgPace() + "");
			mTextViewPosition.setText(leaderboardItem.getPosition() + "");
			mTextViewUsername.setText(leaderboardItem.getUserName());			
		}
		
		return convertView;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public LeaderboardItem getItem(int position) {
		// A null or empty list returns null, which getView skips, so the row keeps any text it
		// already had. A position outside a non-empty list still reaches List.get.
		if(mLeaderboardItems!=null && mLeaderboardItems.size()>0)
			return mLeaderboardItems.get(position);
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		if(mLeaderboardItems!=null)return mLeaderboardItems.size();
		return 0;
	}

}
