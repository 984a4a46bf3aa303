/*
 * Collects an email address and a passport number and sends a forget-password request.
 * processSubmit validates both fields, shows the progress dialog and queues a request on the
 * DataDownloader created in onAttach. When the reply arrives, onCompleted parses the JSON and
 * takes any error message to show. handleFinish then shows a toast and, after two seconds, presses
 * back on the activity. It skips that back press if the state was saved in the meantime. The
 * submit listener is attached in onResume, and isOnSaveInstance links onSaveInstanceState,
 * onResume and the delayed back press.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.privolio.android.utils.DataDownloader;
import com.privolio.android.utils.DataDownloader.OnDownloadCompletedListener;
import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.RequestData;
import com.privolio.android.utils.RequestDataFactory;
import com.privolio.android.utils.UIUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorteto.velocity.R;

public class ForgetPasswordFragment extends Fragment implements
		OnClickListener {
	private static final String TAG = ForgetPasswordFragment.class
			.getSimpleName();
	/**
	 * This field is static, so all instances share it, and onCreate overwrites it with
	 * "ForgetPasswordFragment(hash)".
	 */
	private static String mTAG;

	/**
	 * Created once on the first attach and kept on later attaches, so every request goes through
	 * the same downloader.
	 */
	private DataDownloader mTaskDownloader = null;
	/**
	 * Replaced each time initViewfragment builds a new view. onDestroyView dismisses it only if it
	 * is showing.
	 */
	private ProgressDialog mProgressDialog;

	private ImageView mImageView;
	private EditText mEmailEditText;
	private EditText mPassPortEditText;

	private Button mBtnSubmit;

	/**
	 * Set once state has been saved and cleared on resume. handleFinish checks it to skip a back
	 * press, then clears it.
	 */
	private boolean isOnSaveInstance = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		mTAG = TAG + "(" + hashCode() + ")";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onDestroyView");
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onAttach");
		super.onAttach(activity);

		// The null check stops a reattach from creating a second downloader.
		if (mTaskDownloader == null) {
			mTaskDownloader = getDataDownloader();
		}
	}

	@Override
	public void onStart() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onResume");

		// Submit gets its listener here rather than in initViewfragment, so it works only after
		// the fragment has resumed.
		if (mBtnSubmit != null) {
			mBtnSubmit.setOnClickListener(this);
		}
		// Clearing the flag on resume means a back press scheduled after this point goes ahead.
		isOnSaveInstance = false;
		super.onResume();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// This is set after super so that handleFinish's delayed task skips its back press while
		// the state is saved.
		isOnSaveInstance = true;
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(this.getActivity(), 1, mTAG + "=>onDestroy");
		super.onDestroy();
	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup result = (ViewGroup) inflater.inflate(
				R.layout.forgetpassword_layout, null);

		mImageView = (ImageView) result.findViewById(R.id.forgetpass_login);
		mEmailEditText = (EditText) result.findViewById(R.id.forgetpass_email);
		mPassPortEditText = (EditText) result
				.findViewById(R.id.forgetpass_passport);
		mBtnSubmit = (Button) result.findViewById(R.id.forgetpass_btn_submit);

		mImageView.setOnClickListener(this);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(
				R.string.processing));
		return result;
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is handled here, and clicks on any other view do nothing.
		if (v.getId() == mBtnSubmit.getId()) {
			processSubmit();
		}
	}

	private DataDownloader getDataDownloader() {
		return new DataDownloader(getActivity(),
				new OnDownloadCompletedListener() {
					@Override
					public void onCompleted(Object key, String result) {
						GKIMLog.lf(getActivity(), 0, TAG
								+ "=>DataDownloader.onCompleted: " + result);
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						String msg = null;
						// A null or empty reply leaves no message, so handleFinish closes the
						// screen without a toast.
						if (result == null || result.length() == 0) {
							msg = null;
						} else {
							// The key is the RequestData that was queued, so its type selects how
							// the reply is parsed.
							int type = ((RequestData) key).type;
							if (RequestDataFactory.DATA_JSON_DEF_REQUESTTYPE_FORGETPASSWORD == type) {
								try {
									JsonParser jp = new JsonParser();
									JsonElement je = jp.parse(result);
									
									if (je != null && je.isJsonObject()) {
										JsonObject jo = je.getAsJsonObject();
										// The error message is read before the status is checked,
										// so a reply that fails without an "errorMessage" field
										// leaves msg as null.
										if (jo.has("errorMessage")) {
											msg = jo.getAsJsonPrimitive(
													"errorMessage").getAsString();
										}

										// A status of "ok", compared without regard to case,
										// clears msg. For example,
										// {"status":"OK","errorMessage":"x"} shows no toast, while
										// {"status":"fail","errorMessage":"Not found"} shows "Not
										// found".
										if (jo.has("status")
												&& jo.getAsJsonPrimitive(
														"status").getAsString()
														.equalsIgnoreCase("ok")) {
											GKIMLog.lf(
													getActivity(),
													0,
													TAG
															+ "=>request forget password succeed: "
															+ msg);
											msg = null;
										} else {
											GKIMLog.lf(
													getActivity(),
													0,
													TAG
															+ "=>request forget password failed: "
															+ msg);
										}
									} else {
										GKIMLog.lf(
												getActivity(),
												0,
												TAG
														+ "=>there some thing wrong on parsing Json: "
														+ je);
									}
								} catch (Exception e) {
									// A parse error is only logged, so msg keeps whatever value it
									// had before the exception.
									GKIMLog.lf(
											null,
											Log.INFO,
											TAG
													+ "=>handleForgetPassword result failed: "
													+ e.getMessage());
								}
							}
						}
						// This is reached on every path, so success, failure and an empty reply
						// all lead to the delayed back press.
						handleFinish(msg);
					}

					@Override
					public String doInBackgroundDebug(Object... params) {
						return null;
					}
				});

	}

	/**
	 * The toast is shown at once. A worker thread waits 2000 ms and then posts the back press to
	 * the UI thread. If state was saved in the meantime, the back press is skipped and the flag is
	 * cleared, so only one back press is skipped.
	 */
	protected void handleFinish(String message) {
		if (message != null) {
			UIUtils.showToast(getActivity(), Gravity.CENTER_VERTICAL, message);
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					GKIMLog.lf(null, Log.INFO, TAG
							+ "=>handleFinish InterruptedException: "
							+ e.getMessage());
				}
				// If the fragment was detached during the wait, getActivity returns null and
				// nothing is posted.
				Activity act = getActivity();
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isOnSaveInstance) {
								// The fragment may have been detached since the check above.
								if (getActivity() != null) {
									getActivity().onBackPressed();
								}
							} else {
								isOnSaveInstance = false;
							}
						}
					});
				}
			}
		});

		t.start();
	}

	private void processSubmit() {

		String email = mEmailEditText.getText().toString();

		// An empty or invalid email sets an error on the field and stops the request before the
		// passport number is checked.
		if (email == null || email.length() == 0 || !UIUtils.validEmail(email)) {
			mEmailEditText.setError(getResources().getString(
					R.string.msg_velocity_inputvalid_email));
			return;
		}

		mEmailEditText.setError(null);

		String nric = mPassPortEditText.getText().toString();

		// The passport field is only checked for being empty; its format is not validated.
		if (nric == null || nric.length() == 0) {
			mPassPortEditText.setError(getResources().getString(
					R.string.msg_velocity_inputvalid_nric));
			return;
		}

		mPassPortEditText.setError(null);

		// If no downloader exists, the validated input is not sent and the progress dialog is not
		// shown.
		if (mTaskDownloader != null) {
			// The dialog is shown only if it is not already showing, so a quick second submit does
			// not show it twice.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			UIUtils.hideKeyboardIfNeed(mPassPortEditText);
			mTaskDownloader.addDownload(RequestDataFactory
					.makeForgetPasswordRequest(email, nric));
		}
	}
}
