package com.obrevan.shiju.album;

import android.support.v4.view.ViewPager;

/**
 * Page indicator that follows a ViewPager and forwards its page change events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     *
     */
    public abstract <T extends ViewPager> void setViewPager(T view);

    /**
     * Bind the indicator to a ViewPager.
     *
     */
    public abstract <T extends ViewPager> void setViewPager(T viewPager, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     */
    public abstract void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     */
    public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
	public abstract void notifyDataSetChanged();

}
