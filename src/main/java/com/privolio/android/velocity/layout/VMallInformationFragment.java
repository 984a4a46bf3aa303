/*
 * Shows mall information as swipeable pages under a tab strip. There is one VMallItemFragment per
 * title in the array_mallinfo_title string array, and each tab also gets an icon. The pager
 * adapter is built once per fragment instance on the child fragment manager, and the offscreen
 * limit is set to the page count. A store-directory button receives a click listener in onResume
 * and loses it in onStop; clicking it makes the host activity handle a back press.
 */
package com.privolio.android.velocity.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.velocity.adapter.IconPagerAdapter;
import com.privolio.android.velocity.adapter.TabPageIndicator;
import com.privolio.android.velocity.models.PromoItem;
import com.dorteto.velocity.R;

import java.util.ArrayList;

public class VMallInformationFragment extends Fragment {
    private static final String TAG = VMallInformationFragment.class.getSimpleName();

    /**
     * Static, so all instances share one tag, and each onCreate overwrites it with its own hash
     * code.
     */
    private static String mTAG;

    private ViewPager mPager;

    private TabPageIndicator mTabIndicator;

    /**
     * Both listeners are built once per instance while fields initialise and are reused for every
     * view this fragment creates.
     */
    private View.OnClickListener mDefaultOnClickListener = getDefaultOnClickListener();

    private ViewPager.OnPageChangeListener mOnPageChangeListener = getOnPageChangeListener();

    private MallInfoListAdapter mListAdapter;

    private Button mBtnStoreDirectory;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onCreate");
        mTAG = TAG + this.hashCode();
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
    }

    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onResume");
        listenViewClick(mBtnStoreDirectory);
        super.onResume();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onStop");
        removeViewClickListener(mBtnStoreDirectory);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, mTAG + "=>onDestroy");
        super.onDestroy();
    }

    private ViewGroup initViewfragment(LayoutInflater inflater) {
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_mall_information, null);

        // The adapter survives view recreation, so returning to this fragment reuses the same
        // adapter and titles.
        if(mListAdapter == null) {
            mListAdapter = new MallInfoListAdapter(getChildFragmentManager());


        }

        mPager = (ViewPager) result.findViewById(R.id.pager);
        mPager.setAdapter(mListAdapter);
        // The page-change listener only passes the selected index to GKIMLog.lf.
        mPager.setOnPageChangeListener(mOnPageChangeListener);


        mTabIndicator  = (TabPageIndicator) result.findViewById(R.id.tabi_vmallinfo_indicator);
        // getDimension returns the size already converted to pixels.
        mTabIndicator.setTitleTextSize(getResources().getDimension(R.dimen.vmallinfo_title_textsize));
        mTabIndicator.setViewPager(mPager);
        // Each time the view is built, it starts again on the first tab.
        mTabIndicator.setCurrentItem(0);

        mBtnStoreDirectory = (Button) result.findViewById(R.id.btn_vmallinfo_storedirectory);

        // With an offscreen limit equal to the page count, no page is torn down while swiping; if
        // the array holds three titles, the limit is 3.
        mPager.setOffscreenPageLimit(mListAdapter.getCount());

        return result;
    }

    /**
     * Skips null views, so calling this before the button exists changes nothing.
     */
    private void listenViewClick(View... vs) {
        if (vs == null || vs.length <= 0) return;
        for (View v : vs) {
            if (v != null) v.setOnClickListener(mDefaultOnClickListener);
        }
    }

    /**
     * Counterpart of listenViewClick; skips null views in the same way.
     */
    private void removeViewClickListener(View... vs) {
        if (vs == null || vs.length <= 0) return;
        for (View v : vs) {
            if (v != null) v.setOnClickListener(null);
        }
    }

    protected void switchToStoreListing(View v) {
    }

    /**
     * Supplies the pager: titles come from the string array, icons from a fixed list of three
     * drawables, and each position gets a new VMallItemFragment built with that position.
     */
    public class MallInfoListAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private ArrayList<PromoItem> mArrayItems;
        private String[] mArrayTitle;
        /**
         * Icon order follows tab order, so the first icon belongs to the first tab.
         */
        private int[] mArrIcon = {R.drawable.ic_mallinfo_carpark, R.drawable.ic_mallinfo_customerservices, R.drawable.ic_mallinfo_location};

        public MallInfoListAdapter(FragmentManager fm) {
            super(fm);
            mArrayTitle = getResources().getStringArray(R.array.array_mallinfo_title);
        }

        public void add(PromoItem promoItem) {
            if (mArrayItems == null) mArrayItems = new ArrayList<PromoItem>();
            mArrayItems.add(promoItem);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment yet for the position;
            // later visits reattach the one it made.
            return new VMallItemFragment(position);
        }
        
        @Override
        public int getCount() {
            // Returns zero when the array is missing or empty, which leaves the pager and the tabs
            // with no pages.
            return (mArrayTitle != null && mArrayTitle.length > 0) ? mArrayTitle.length : 0;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // An out-of-range position gets the first title; for example, position 5 with three
            // titles returns title 0.
            return (position >= 0 && mArrayTitle != null && position <  mArrayTitle.length) ? mArrayTitle[position] : mArrayTitle[0];
        }

        @Override
        public int getIconResId(int index) {
            // An out-of-range index gets the first icon; for example, index -1 or 3 returns
            // mArrIcon[0].
            return (index >= 0 && index < mArrIcon.length) ? mArrIcon[index] : mArrIcon[0];
        }
        protected class ViewHolder {
            ImageView image;
            TextView title;
            TextView time;
            TextView content;
        }
    }
    
    private View.OnClickListener getDefaultOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GKIMLog.lf(getActivity(), 1, TAG + "=>onClick");
                // Matching on the id means only the store-directory button acts here; its click
                // makes the host activity handle it as a back press.
                if (v.getId() == R.id.btn_vmallinfo_storedirectory) {
                    getActivity().onBackPressed();
                }
            }
        };
    }

    private ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                GKIMLog.lf(getActivity(), 1, TAG + "=>onPageSelected: " + arg0);
            }
        };
    }
}
