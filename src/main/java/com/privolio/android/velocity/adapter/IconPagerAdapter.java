package com.privolio.android.velocity.adapter;

/**
 * Supplies an icon drawable resource for each page of a pager.
 */
public interface IconPagerAdapter {

    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);
    
    int getCount();
}
