/*
 * Checks that a CirclePageIndicator bound to a ViewPager passes the pager's page-selection events
 * on to the listener set on the indicator. A three-page pager and the indicator are put on screen
 * in a plain Activity, the main looper is idled so layout runs, and then the pager jumps to page 2
 * without animation while a StringBuilder records each event.
 */
package com.obrevan.shiju.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CirclePageIndicatorTest {
    @Test
    public void pageEventsOfTheBoundPagerReachTheIndicatorsListener() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter of three empty views; isViewFromObject compares by identity because
        // instantiateItem returns the page view itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.addView(pager, 300, 300);
        root.addView(indicator);
        activity.setContentView(root);
        // Idling the main looper lets the pager lay out and create its pages before the indicator
        // is bound.
        shadowOf(Looper.getMainLooper()).idle();

        final StringBuilder events = new StringBuilder();
        // The indicator is bound first and the listener set afterwards; it is that later listener
        // which must receive the event.
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                events.append("selected ").append(position);
            }
        });
        // Jumping from page 0 to 2 without smooth scrolling must give exactly one selection, so
        // the log reads "selected 2" and nothing else.
        pager.setCurrentItem(2, false);
        assertEquals("selected 2", events.toString());
    }
}
