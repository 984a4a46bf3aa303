/*
 * Opens a cancelable dialog with no title that loads the image at a given URL into a
 * GestureImageView over a half-transparent backdrop. newInstance puts the URL into the fragment
 * arguments under "map-url", onCreate reads it back, and onCreateDialog, which runs after
 * onCreate, hands it to UrlImageViewHelper.
 */
package com.privolio.android.velocity.layout;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.privolio.android.utils.GKIMLog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorteto.velocity.R;
import com.polites.android.GestureImageView;

public class VGUIMapDialog extends DialogFragment {
    
    private static final String TAG = VGUIMapDialog.class.getSimpleName();
    private String mMapUrl ;
    /**
     * The URL goes into the arguments rather than only a field, so a dialog the system recreates
     * can find it again in onCreate.
     */
    public static VGUIMapDialog newInstance(String url) {
        VGUIMapDialog gmd = new VGUIMapDialog();
        Bundle bundle = new Bundle();
        bundle.putString("map-url", url);
        gmd.setArguments(bundle);
        return gmd;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
        mMapUrl = getArguments().getString("map-url");
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
        Dialog d = new Dialog(getActivity(), R.style.DialogSlideAnim);
        // Must come before setContentView, which the window accepts feature requests ahead of.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // half-transparent black background
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Together with setCancelable, this lets an outside touch or the back key close the
        // dialog.
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        d.setContentView(R.layout.dlg_storeitem_mapview);
        GestureImageView iv = (GestureImageView)d.findViewById(R.id.imv_dlg_storeitem_mapview);
        UrlImageViewHelper.setUrlDrawable(iv, mMapUrl);
        return d;
    }
}
