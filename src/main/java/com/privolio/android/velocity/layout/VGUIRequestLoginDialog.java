/*
 * Builds the login prompt as an AlertDialog whose message is set through setMessage. The positive
 * button sends a VMenuStyleActivity host to its login page and sends any other host back; the
 * negative button only sends the host back. Because the back key is consumed and outside touches
 * are ignored, tapping one of the two buttons is the only way to close the dialog.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.velocity.VMenuStyleActivity;
import com.dorteto.velocity.R;

/**
 * Modal prompt asking the user to log in. Both buttons act on the activity the dialog is attached
 * to.
 */
public class VGUIRequestLoginDialog extends DialogFragment {
    private static final String TAG = VGUIRequestLoginDialog.class.getSimpleName();
    /**
     * Stays the bare class name for instances made with the activity constructor; only the no-arg
     * constructor appends the hash code.
     */
    private String mTAG = TAG;
    private Activity mActivity;
    private String mMessage;

    /**
     * onAttach sets mActivity again, so an instance the system recreates through the no-arg
     * constructor acts on its new activity.
     */
    public VGUIRequestLoginDialog(Activity activity) {
        mActivity = activity;
    }

    public VGUIRequestLoginDialog() {
        mTAG = TAG + "(" + this.hashCode() + ")";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
        super.onStop();
    }

    @Override
    public void dismiss() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>dismiss");
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setTitle(R.string.dlg_requestlogin_title);
        // The message must be set before the dialog is shown. It is kept in the arguments, so a
        // recreated dialog shows it again.
        ab.setMessage(getArguments() == null ? mMessage : getArguments().getString("message"));
        ab.setPositiveButton(R.string.dlg_requestlogin_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mActivity is null for an instance built through the no-arg constructor that is
                // not yet attached; in that case the click does nothing to the host.
                if (mActivity != null) {
                    if (mActivity instanceof VMenuStyleActivity) {
                        ((VMenuStyleActivity) mActivity).updatePage(VMenuStyleActivity.CONST_REQUEST_LOGIN_FORM);
                    } else {
                        mActivity.onBackPressed();
                    }
                }
            }
        });
        ab.setNegativeButton(R.string.dlg_requestlogin_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mActivity != null) mActivity.onBackPressed();
            }
        });

        AlertDialog result = ab.create();
        // Both flags are off, so neither the back key nor a touch outside cancels the prompt.
        result.setCancelable(false);
        result.setCanceledOnTouchOutside(false);
        result.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it before the dialog can react; every
                // other key is passed on.
                return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
            }
        });
        return result;
    }

    /**
     * Replaces any earlier arguments with a bundle that holds only this message.
     */
    public void setMessage(String message) {
        mMessage = message;
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        setArguments(bundle);
    }

}
