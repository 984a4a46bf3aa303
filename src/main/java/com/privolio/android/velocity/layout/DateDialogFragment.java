/*
 * Shows a dialog with no title that lists strings; tapping a row passes that row's text to a
 * listener and closes the dialog. The two-argument constructor stores the listener and the list,
 * and onCreateDialog reads both back from the target fragment and the arguments. Because of that,
 * a dialog the system recreates through the empty constructor still has its data.
 */
package com.privolio.android.velocity.layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorteto.velocity.R;

public class DateDialogFragment extends DialogFragment implements
		ListView.OnItemClickListener {

	private ListView mListView;
	private String[] mDatas;
	/**
	 * Set twice: in the constructor and again in onCreateDialog from the target fragment.
	 * onItemClick uses whichever value was set last.
	 */
	NoticeDialogListener mListener;

	public interface NoticeDialogListener {
		public void onItemListClick(String slot);
	}

	public DateDialogFragment() {
		// do nothing
	}

	/**
	 * The parent fragment must implement NoticeDialogListener, or the cast throws
	 * ClassCastException. Parent and data are also kept as target fragment and arguments, so an
	 * instance the system recreates through the empty constructor gets both back.
	 */
	@SuppressLint("ValidFragment")
	public DateDialogFragment(Fragment fragmentsParent, String[] datas) {
		mListener = (NoticeDialogListener) fragmentsParent;
		this.mDatas = datas;
		setTargetFragment(fragmentsParent, 0);
		Bundle bundle = new Bundle();
		bundle.putStringArray("datas", datas);
		setArguments(bundle);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// These are read again here because an instance built with the empty constructor has
		// neither the listener nor the array set yet.
		mListener = (NoticeDialogListener) getTargetFragment();
		mDatas = getArguments().getStringArray("datas");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.popupdate_listview, null);
		builder.setView(view);

		mListView = (ListView) view.findViewById(R.id.popupdate_list);

		// With only a layout id, ArrayAdapter needs every row of R.layout.spiner_item to be a
		// TextView, and onItemClick relies on that.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spiner_item, mDatas);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		AlertDialog dialog = builder.create();
		// This runs after create() but before the dialog is shown, because a window feature must
		// be requested before the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		// Both sizes wrap the list, so the dialog is only as wide and tall as its rows.
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(wmlp);
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row view is the TextView itself, so its text is the chosen value, for example
		// "10:00".
		TextView tvTime = (TextView) view;
		String slot = tvTime.getText().toString();
		mListener.onItemListClick(slot);
		// The listener is called first, and the dialog is dismissed only after the callback
		// returns.
		dismiss();

	}

	public void updateSize() {
	}
}
