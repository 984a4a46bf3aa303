package com.privolio.android.velocity.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.privolio.android.velocity.customview.CheckableRelativeLayout;
import com.privolio.android.velocity.models.LDPrizeItem;

import java.util.List;

/**
 * Prize rows of a single-choice list: each row is a CheckableRelativeLayout holding a RadioButton
 * with the prize name. The adapter works on the given list itself, so positions match it.
 */
public class SingleListAdapter extends ArrayAdapter<LDPrizeItem> {

	public SingleListAdapter(Context context, List<LDPrizeItem> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckableRelativeLayout row = (CheckableRelativeLayout) convertView;
		RadioButton radio;
		if (row == null) {
			row = new CheckableRelativeLayout(getContext());
			row.setPadding(8, 8, 8, 8);
			radio = new RadioButton(getContext());
			// The list handles the clicks and checks the row, which checks the radio.
			radio.setFocusable(false);
			radio.setClickable(false);
			row.addView(radio);
		} else {
			radio = (RadioButton) row.getChildAt(0);
		}
		radio.setText(Html.fromHtml(getItem(position).getName()));
		return row;
	}

}
