/*
 * Seeds the cached contact list with 24 entries under the letters A, B and D, then opens
 * ContactFriendActivity and drives its SideBar with synthetic touches. After each touch the main
 * looper is idled, so any work queued on the main thread runs before the test checks which list
 * position is first.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.common.http.HttpCacheDb;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obrevan.shiju.R;
import com.obrevan.shiju.stickylistheaders.StickyListHeadersListView;
import com.obrevan.shiju.widget.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact list's A-Z bar jumps the list to the touched letter's section.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFriendActivityTest {
    @Test
    public void touchingALetterShowsItsSectionAtTheTop() {
        StringBuilder json = new StringBuilder("[");
        // Indices 0–5 get A, 6–11 get B and 12–23 get D, so the first B row is at position 6 and
        // no row has C; each NickName is its letter plus its index, such as B6.
        for (int i = 0; i < 24; i++) {
            String letter = i < 6 ? "A" : i < 12 ? "B" : "D";
            // The comma goes before every element except the first, which keeps the array valid
            // JSON.
            json.append(i == 0 ? "" : ",").append("{\"NickName\":\"").append(letter).append(i)
                    .append("\",\"SortLetter\":\"").append(letter).append("\"}");
        }
        // The cache is written before the activity is built, so the list can be filled from it
        // when the activity is created.
        HttpCacheDb.insertOrUpdate("contactList", json.append("]").toString());
        ContactFriendActivity activity = Robolectric.buildActivity(ContactFriendActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.headListView);
        SideBar sideBar = (SideBar) activity.findViewById(R.id.sideBar);
        // The bar's height is split into 27 equal slots as a float. A point 1.5 slots down is the
        // middle of the second slot, and 2.5 slots down is the middle of the third.
        float slot = sideBar.getHeight() / 27f;

        long t = SystemClock.uptimeMillis();
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, slot * 1.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 6 is the first B contact, so a touch in the second slot lands on the B section.
        assertEquals(6, list.getFirstVisiblePosition());
        // No contact's name starts with C: the list stays where it is.
        sideBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, slot * 2.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getFirstVisiblePosition());
    }
}
