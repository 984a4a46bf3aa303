/*
 * Shows WorkoutActivity history rows and also serves as the click listener for each row's
 * leaderboard icon. getView fills the text fields from getItem, picks one of two icon drawables by
 * isPostedLeaderboard, and tags the icon with its position as a string. onClick reads that tag
 * back and fetches the item. goToLeaderBoardSummary then marks the item as coming from history and
 * asks the hosting VMenuStyleActivity to show the new-statistic page with it.
 */
package com.privolio.android.velocity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.WorkoutActivity;
import com.dorteto.velocity.R;

import java.util.List;

public class WorkoutHistoryAdapter extends ArrayAdapter<WorkoutActivity> implements View.OnClickListener {
	
	private List<WorkoutActivity> mWorkoutActivities;
	/**
	 * Used for resources and, in goToLeaderBoardSummary, as the hosting Activity.
	 */
	private Context mContext;
	private TextView mTextViewDate;
	private TextView mTextViewActivity;
	private TextView mTextViewDistance;
	private TextView mTextViewCalories;
	private TextView mTextViewAvgPace;
	private TextView mTextViewAvgCalories;
	
	/**
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public WorkoutHistoryAdapter(Context context, int textViewResourceId, List<WorkoutActivity> objects) {
		super(context, textViewResourceId, objects);
		this.mWorkoutActivities = objects;
		this.mContext = context;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.workout_history_list_item1, null);
		}
		mTextViewActivity = (TextView)convertView.findViewById(R.id.myworkout_history_txt_activity);
		mTextViewDate = (TextView)convertView.findViewById(R.id.myworkout_txt_date);
		mTextViewCalories = (TextView)convertView.findViewById(R.id.myworkout_txt_calories);
		mTextViewDistance = (TextView)convertView.findViewById(R.id.myworkout_txt_distance_value);
		mTextViewAvgPace = (TextView)convertView.findViewById(R.id.myworkout_txt_avgpace_value);
		mTextViewAvgCalories = (TextView)convertView.findViewById(R.id.myworkout_txt_avgcalories_value);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.btn_posted_lead);
		
		WorkoutActivity workoutActivity = getItem(position);
		
		if(workoutActivity!=null){	
			Utility.updateLayoutTextActivity(mTextViewActivity, new ActivityType(workoutActivity.getActivityName()), mContext.getResources(), true);
			// Duration in seconds is scaled to milliseconds before formatting; the result goes
			// into the view named for calories.
			mTextViewCalories.setText(Utility.formatCounterTime(workoutActivity.getDuration() * 1000L) + "");
			mTextViewDate.setText(workoutActivity.getDate());
			// A distance of 5.2 shows "5.2 km"; the pace below gets " min/km" appended the same
			// way.
			mTextViewDistance.setText(workoutActivity.getDistanceValue() + " km");
			mTextViewAvgPace.setText(workoutActivity.getAvgPace() + " min/km");
			// The int cast truncates, so 312.8 calories shows "312".
			mTextViewAvgCalories.setText((int) workoutActivity.getCaloriesValue() + "");
			// The drawable is set on every bind, so a recycled icon never keeps the other state's
			// image.
			if(!workoutActivity.isPostedLeaderboard()){
				imageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.letter_android));	
			}else{
				imageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.star_android));	
			}
			// The position is stored as a String tag, and onClick parses it back. The tag
			// therefore indexes the list as it was when the row was bound.
			imageView.setTag(position+"");
			imageView.setOnClickListener(this);
		}
		
		return convertView;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public WorkoutActivity getItem(int position) {
		if(mWorkoutActivities!=null && mWorkoutActivities.size()>0)
			return mWorkoutActivities.get(position);
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		if(mWorkoutActivities!=null)return mWorkoutActivities.size();
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the leaderboard icon's id is handled; clicks from any other view do nothing.
		if(v.getId() == R.id.btn_posted_lead){
			String strPosition = (String)v.getTag();
			if(strPosition!=null && strPosition.length()>0){
				// Parses the tag that getView set, so tag "3" fetches item 3.
				int position = Integer.parseInt(strPosition);
				WorkoutActivity workoutActivity = getItem(position);
				if(workoutActivity!=null){
					goToLeaderBoardSummary(workoutActivity);
				}
			}
		}
		
	}
	
	private void goToLeaderBoardSummary(WorkoutActivity wActivity){
		Activity previsous = (Activity)mContext;
		// Only a VMenuStyleActivity host navigates; with any other Activity the click has no
		// effect.
		if(previsous instanceof VMenuStyleActivity){
			VMenuStyleActivity menuAct = (VMenuStyleActivity)previsous;
			if(wActivity!=null){
				// The flag is set on the list's own object, so it stays set for later binds.
				wActivity.setIsfromHistory(true);
			}
			// The workout is handed over before updatePage runs, and both calls name the same
			// request constant.
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC, wActivity);
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_WORKOUT_NEW_STATISTIC);
		}
	}

}
