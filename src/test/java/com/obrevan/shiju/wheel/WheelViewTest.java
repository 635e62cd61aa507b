/*
 * Drives a WheelView of the numbers 0 to 59 inside a Robolectric activity with synthetic touches,
 * and records the scrolling callbacks in calls. Each drag moves a set number of item heights and
 * then lets the wheel settle. The tests check which item a drag lands on in cyclic and plain
 * modes, and how setCurrentItem treats indexes outside the range.
 */
package com.obrevan.shiju.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {
    private final StringBuilder calls = new StringBuilder();
    private WheelView wheel;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        wheel = new WheelView(activity, null);
        wheel.setAdapter(new NumericWheelAdapter(0, 59));
        // Five visible items make one item a fifth of the wheel's height, which drag() relies on.
        wheel.setVisibleItems(5);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                calls.append("started;");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                calls.append("finished at ").append(w.getCurrentItem()).append(";");
            }
        });
        activity.setContentView(wheel, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs the pending layout so that getWidth and getHeight are nonzero before any drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags slowly (no fling) by the given number of item heights; positive is downwards. */
    private void drag(float items) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float to = y + items * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The second move repeats the same position a second later, so the finger has stopped when
        // it lifts and no fling starts.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cyclicDragWrapsPastFirstItemAndSettlesOnNearest() {
        wheel.setCyclic(true);
        wheel.setCurrentItem(0);
        // Dragging down from item 0 brings earlier items into place; 1.6 rounds to 2 steps,
        // wrapping from 0 to 59 to 58.
        drag(1.6f);
        assertEquals("started;finished at 58;", calls.toString());
        // Dragging up 3.3 rounds to 3 steps: 58 + 3 = 61, which wraps to 1.
        drag(-3.3f);
        assertEquals(1, wheel.getCurrentItem());
    }

    @Test
    public void plainWheelStopsAtItsEndsAndIgnoresIndexesOutside() {
        wheel.setCurrentItem(1);
        // From item 1, 2.4 items down would pass 0, so the plain wheel stops at its first item.
        drag(2.4f);
        assertEquals("started;finished at 0;", calls.toString());
        // 60 is past the last index, 59, so the plain wheel keeps item 0; once the wheel is
        // cyclic, 61 wraps to 61 − 60 = 1.
        wheel.setCurrentItem(60);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(61);
        assertEquals(1, wheel.getCurrentItem());
    }
}
