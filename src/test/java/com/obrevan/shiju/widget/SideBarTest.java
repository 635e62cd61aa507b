/*
 * Lays a SideBar out at 20 by 270 pixels, feeds it a touch-and-drag sequence and then a fresh
 * press, and records each letter its listener reports.
 */
package com.obrevan.shiju.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SideBarTest {
    @Test
    public void touchAndDragReportEachNewLetterUnderTheFinger() {
        final StringBuilder letters = new StringBuilder();
        SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication(), null);
        // layout() gives the bar the 270-pixel height that touch positions are read against.
        sideBar.layout(0, 0, 20, 270);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.append(s).append(';');
            }
        });
        long t = SystemClock.uptimeMillis();
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 25, 0));
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 29, 0));
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 265, 0));
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 265, 0));
        // y = 25 reports C. y = 29 is still on C and reports nothing. y = 265 reports #, and y =
        // 300 is below the bar and adds nothing. After the lift, pressing at 265 reports # again,
        // even though # was the last letter reported.
        assertEquals("C;#;#;", letters.toString());
    }
}
