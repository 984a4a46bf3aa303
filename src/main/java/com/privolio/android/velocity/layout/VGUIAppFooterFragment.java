/*
 * Inflates the app footer and wires its logo image to a click listener supplied by the host; every
 * lifecycle callback only logs with a per-instance tag and defers to the base class.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privolio.android.utils.GKIMLog;
import com.dorteto.velocity.R;

public class VGUIAppFooterFragment extends Fragment{
    private ImageView mImageView;
    /**
     * Kept so it can be applied to the image each time the view is built; if it is null, the image
     * gets no listener.
     */
    private View.OnClickListener mOnClickListener;
    
    private static final String TAG = VGUIAppFooterFragment.class.getSimpleName();
    /**
     * Each instance logs with its own tag, from its first callback on.
     */
    private String mTAG = TAG+hashCode();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreate");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onCreateView");
        View result = initViewfragment(inflater);
        return result;
    }
    
    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onDestroyView");
        super.onDestroyView();
    }
    
    @Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onAttach");
        super.onAttach(activity);
    }
    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onStart");
        super.onStart();
    }
    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onResume");
        super.onResume();
    }
    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onStop");
        super.onStop();
    }
    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, mTAG+"=>onDestroy");
        super.onDestroy();
    }
    
    /**
     * Called from onCreateView on every view build, so a rebuilt image is wired again. For
     * example, a host that calls setOnClickListener before the view exists only sets the field,
     * and this method attaches the listener once the view is inflated.
     */
    private View initViewfragment(LayoutInflater inflater){
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.inc_fl_app_footer, null);
        mImageView = (ImageView) result.findViewById(R.id.imv_app_footer_logo);
        mImageView.setOnClickListener(mOnClickListener);
        return result;
    }
    
    
    /**
     * The listener is kept, so a listener set before onCreateView and a recreated view both get it.
     */
    public void setOnClickListener(View.OnClickListener mOnClickListener){
        this.mOnClickListener = mOnClickListener;
        // Skipped while the view has not been inflated yet.
        if(mImageView !=null)
            mImageView.setOnClickListener(mOnClickListener);
    }
}
