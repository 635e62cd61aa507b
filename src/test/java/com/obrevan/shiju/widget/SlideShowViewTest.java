/*
 * Puts a SlideShowView and its FlowIndicator in an activity, turns auto play on before any page
 * exists, and gives the banner three parties. It then advances the main looper's clock to watch
 * the pager. Last, it clicks a page to check that the listener gets the Party held in that page's
 * tag.
 */
package com.obrevan.shiju.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.obrevan.shiju.entity.Party;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlideShowViewTest {
    @Test
    public void autoPlayTurnsPagesRoundAndPagesHandTheirPartyToTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        SlideShowView banner = new SlideShowView(activity, null);
        FlowIndicator indicator = new FlowIndicator(activity, null);
        root.addView(banner, 480, 240);
        root.addView(indicator);
        activity.setContentView(root);
        Party[] parties = {new Party(), new Party(), new Party()};
        final Party[] clicked = new Party[1];
        // As the banner row does it: play is asked for before the pages exist.
        banner.setAutoPlay(true);
        banner.playLoop();
        banner.initData(indicator, parties, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = (Party) v.getTag();
            }
        });
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Nine seconds allow two turns, from 0 to 1 to 2. The next four seconds bring a third
        // turn, which wraps from the last of the three pages back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, pager.getCurrentItem());

        // A ViewPager's child order need not match its page order, so the check compares with the
        // tag of the page that was clicked rather than with a fixed party.
        View page = pager.getChildAt(0);
        page.performClick();
        assertSame(page.getTag(), clicked[0]);
        assertTrue(Arrays.asList(parties).contains(clicked[0]));
    }
}
