/*
 * Checks StickyListHeadersListView's section headers and the header pinned at its top.
 * NamesAdapter groups five names by first letter, so the sections are A (two names), B (one) and C
 * (two). The test first reads which rows carry a visible header, then scrolls with setSelection
 * and draws the list, reading the pinned field that getHeaderView writes whenever the list itself,
 * rather than a row, asks for a header.
 */
package com.obrevan.shiju.stickylistheaders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickyListHeadersListViewTest {
    /**
     * Holds the text of the last header made with the list itself as parent, which the test treats
     * as the pinned header.
     */
    private String pinned;

    private class NamesAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {
        NamesAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1, new String[]{"Amy", "Anna", "Bob", "Carl", "Cleo"});
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given one, so a recycled header only has its text changed.
            TextView header = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            header.setText(getItem(position).substring(0, 1));
            // Headers inside rows have a wrapper as parent, so only a header requested by the list
            // itself sets the pinned field.
            if (parent instanceof StickyListHeadersListView) {
                pinned = header.getText().toString();
            }
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            // The first character's value as a long, so names with the same first letter share one
            // header: "Amy" and "Anna" both give 'A'.
            return getItem(position).charAt(0);
        }
    }

    @Test
    public void headersStartEachSectionAndTheTopSectionsHeaderStaysPinned() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        StickyListHeadersListView list = new StickyListHeadersListView(activity, null);
        list.setAdapter(new NamesAdapter(activity));
        // A height of 150 pixels, which the expected "A-B" shows holds only the first three rows.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // A row with two children holds a header view at index 0; other rows count as
            // headerless.
            View header = row.getChildCount() == 2 ? row.getChildAt(0) : null;
            rows.append(header != null && header.getVisibility() == View.VISIBLE
                    ? ((TextView) header).getText() : "-");
        }
        // Amy starts A and shows its header, Anna shares it and shows none, and Bob starts B.
        assertEquals("A-B", rows.toString());

        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The test reads the pinned header only after drawing, since drawing is where it expects
        // the list to ask for it.
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertEquals("A", pinned);
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // Selecting Cleo, the last row, cannot scroll past the end of the list, so Bob at position
        // 2 becomes the first visible row and B is the pinned header.
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("B", pinned);
    }
}
