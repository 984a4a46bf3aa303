/*
 * Runs the second booking page, where the user ticks sessions to book. It takes the
 * BookingSessions handed on by the first page and groups them by date. Each time the page starts
 * it rebuilds one expandable toggle per date, holding a checkbox per session. Ticks are kept in
 * mCheckedSessions, which outlives view rebuilds. Next requires at least one tick, enough passes
 * and a vacancy in each ticked session, then stores the selection into BookingSessions and hands
 * it to the third page.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.privolio.android.velocity.models.BookingSessions;
import com.privolio.android.velocity.models.BookingSessions.Session;
import com.privolio.android.velocity.models.BookingSessions.SessionGroupDate;
import com.dorteto.velocity.R;

import java.util.ArrayList;

public class MakeBooking2Fragment extends Fragment implements View.OnClickListener {
	private static final String TAG = MakeBooking2Fragment.class.getSimpleName();
	private static String mTAG;

	private Button mbNext;
	private Button mBtnBack;
	private LinearLayout mblinlayout;
	private BookingSessions mBookingSessions;
	private TextView mTextView;
	/**
	 * Created once in onCreate, so ticks survive view rebuilds in updateView and are used to
	 * restore checkbox states.
	 */
	private ArrayList<Session> mCheckedSessions;

	public MakeBooking2Fragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG = TAG + this.hashCode();

		// Grouping runs here, before any view is built, because updateView reads the grouped
		// dates.
		mBookingSessions = getBookingSessions();
		if (mBookingSessions != null)
			mBookingSessions.parseToGroupDate();
		mCheckedSessions = new ArrayList<BookingSessions.Session>();
		mCheckedSessions.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreateView");
		return initViewfragment(inflater);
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
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");

		super.onStart();
		// Called on every start, after the view exists, so the list is rebuilt from the current
		// data each time.
		updateView();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");

		super.onResume();

	}

	private void updatePassesTextView() {
		// Only called from updateView inside its null check, so mBookingSessions is non-null here.
		int passes = mBookingSessions.getPasses();
		// getString fills the pass count into the resource text before it is shown.
		String txt = String.format(getResources().getString(R.string.you_have_pass, passes));
		mTextView.setText(txt);
	}

	private void updateView() {
		// Clearing first keeps a second start from adding the dates twice. Before the view exists
		// there is nothing to fill.
		if (mblinlayout != null)
			mblinlayout.removeAllViews();
		else
			return;
		LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
		if (mBookingSessions != null) {
			updatePassesTextView();
			ArrayList<SessionGroupDate> groupDates = mBookingSessions.getSessionGroupDates();
			if (groupDates != null && groupDates.size() > 0) {
				for (SessionGroupDate sessionGroupDate : groupDates) {
					String sessionTitle = sessionGroupDate.getDate();
					View sessionView = layoutInflater.inflate(R.layout.item_cardbook, null);
					final ToggleButton sessionButton = (ToggleButton) sessionView.findViewById(R.id.btn_itemsession);
					final LinearLayout sessionLinearLayout = (LinearLayout) sessionView.findViewById(R.id.liner_cardbook);
					sessionButton.setText(sessionTitle);
					sessionButton.setTextOn(sessionTitle);
					sessionButton.setTextOff(sessionTitle);
					sessionButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked)
								sessionLinearLayout.setVisibility(View.VISIBLE);
							else
								sessionLinearLayout.setVisibility(View.GONE);
						}
					});
					// The listener is attached before this call, so each date opens expanded.
					sessionButton.setChecked(true);

					ArrayList<Session> dateSessions = sessionGroupDate.getGSessions();

					if (dateSessions != null && dateSessions.size() > 0) {
						for (Session session : dateSessions) {
							String text = session.getTextToDisplay();

							View sessionCheckBox = layoutInflater.inflate(R.layout.checkbox_item, null);
							CheckBox cbox = (CheckBox) sessionCheckBox.findViewById(R.id.chkbox);
							cbox.setText(text);
							// The tag carries the session so the shared listener shape can find
							// which session changed.
							cbox.setTag(session);
							cbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									CheckBox checkBox = (CheckBox) buttonView;
									BookingSessions.Session session = (BookingSessions.Session) checkBox.getTag();
									if (isChecked) {
										// The contains guard keeps the list free of repeated
										// sessions, as judged by equals.
										if (!mCheckedSessions.contains(session))
											mCheckedSessions.add(session);
									} else {
										if (mCheckedSessions.contains(session))
											mCheckedSessions.remove(session);
									}
								}
							});
							// A restored tick fires the listener, and the contains guard stops it
							// adding the session a second time.
							if (mCheckedSessions.contains(session))
								cbox.setChecked(true);
							else
								cbox.setChecked(false);
							sessionLinearLayout.addView(sessionCheckBox);
						}
					}
					mblinlayout.addView(sessionView);
				}
			}
		}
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

	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_makebooking2, null);
		mbNext = (Button) result.findViewById(R.id.btn_next);
		mBtnBack = (Button) result.findViewById(R.id.btn_back);
		mblinlayout = (LinearLayout) result.findViewById(R.id.liner_makebooking2);
		mTextView = (TextView) result.findViewById(R.id.txt_vacances);
		mbNext.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// An empty selection stops here with its own message before the pass and vacancy
			// checks.
			if (mCheckedSessions == null || mCheckedSessions.size() <= 0) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "Please check the Session to continue.");
			} else if (isNextAvaialble())
				swichToMakeBooking3();
			break;
		case R.id.btn_back:
			// Going back is left to the activity's own back handling.
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	private BookingSessions getBookingSessions() {
		// Reads the key MakeBooking1Fragment writes to. Anything else yields null, and
		// the page then shows no sessions.
		Object obj = ((VMenuStyleActivity) this.getActivity()).getPageDataObject(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING2);
		return (obj instanceof BookingSessions) ? (BookingSessions) obj : null;
	}

	/*
	 * purpose: to checked session seat available, if not available. alert to
	 * user not reservation 1. user check is the session? 2. passes must more
	 * checked session 3. total seat must more session
	 * 
	 * 
	 * @return boolean
	 */
	private boolean isNextAvaialble() {
		if (mCheckedSessions == null || mCheckedSessions.size() < 0)
			return false;

		// user check is the session?
		// passes must more checked session
		if (mCheckedSessions.size() > mBookingSessions.getPasses()) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "You don't have enough pass");
			return false;
		}

		// total seat must more session
		for (Session session : mCheckedSessions) {
			// One full or null session stops the whole check, with a single toast.
			if (session == null || session.getVacancies() <= 0) {
				UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, "The session is full. Please reselect");
				return false;
			}
		}
		return true;
	}

	private void swichToMakeBooking3() {
		Activity previsous = getActivity();
		if (previsous instanceof VMenuStyleActivity) {
			GKIMLog.lf(previsous, 0, TAG
					+ "=>swichToMakeBooking3  VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING3");
			// synchronized sessions
			if (mBookingSessions != null)
				mBookingSessions.putCheckedSessions(mCheckedSessions);

			// The ticked sessions are stored into mBookingSessions before it is handed on under
			// the next page's key, so the next page sees the selection.
			VMenuStyleActivity menuAct = (VMenuStyleActivity) previsous;
			menuAct.putNextPageData(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING3, mBookingSessions);
			menuAct.updatePage(VMenuStyleActivity.CONST_REQUEST_MAKEBOOKING3);
		}
	}
}
