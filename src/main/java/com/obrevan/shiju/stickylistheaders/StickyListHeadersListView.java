/*
 * setAdapter wraps a StickyListHeadersAdapter in SectionAdapter, which puts each row in a
 * SectionRow; any other adapter goes to ListView unchanged. dispatchDraw then paints a separate
 * pinned header over the children after they are drawn. That header is rebuilt only when the data
 * changed (the observer marks it stale) or the top row's section differs. startsSection, which
 * compares header ids of neighbouring positions, decides both which rows show a header and where
 * the next section pushes the pinned one up.
 */
package com.obrevan.shiju.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows come in sections: a StickyListHeadersAdapter's header view is shown above the first
 * row of each section (where getHeaderId changes), and the header of the section at the top stays
 * pinned there until the next section's header pushes it up.
 */
public class StickyListHeadersListView extends ListView {
    private StickyListHeadersAdapter mStickyAdapter;
    private View mPinnedHeader;
    private long mPinnedHeaderId;
    /**
     * Starts true so the first draw builds the pinned header.
     */
    private boolean mPinnedHeaderStale = true;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPinnedHeaderStale = true;
        }

        @Override
        public void onInvalidated() {
            mPinnedHeaderStale = true;
        }
    };

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks the previous sticky adapter so its changes stop marking the header stale.
        if (mStickyAdapter != null) {
            mStickyAdapter.unregisterDataSetObserver(mObserver);
        }
        mStickyAdapter = null;
        mPinnedHeaderStale = true;
        if (adapter instanceof StickyListHeadersAdapter) {
            mStickyAdapter = (StickyListHeadersAdapter) adapter;
            mStickyAdapter.registerDataSetObserver(mObserver);
            // ListView receives the wrapper and never the sticky adapter directly.
            adapter = new SectionAdapter(mStickyAdapter);
        }
        super.setAdapter(adapter);
    }

    private boolean startsSection(int position) {
        // Position 0 always starts a section; otherwise a header id different from the row above
        // does. Ids 1, 1, 2 start sections at 0 and 2.
        return position == 0 || mStickyAdapter.getHeaderId(position) != mStickyAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Subtracting the list's own header views turns this into an adapter position. It is
        // negative while such a view is at the top, and then nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mStickyAdapter == null || getChildCount() == 0 || first < 0 || first >= mStickyAdapter.getCount()) {
            return;
        }
        long headerId = mStickyAdapter.getHeaderId(first);
        // The old pinned view is passed back as convertView, and rebinding happens only on stale
        // data or a section change, not on every frame.
        if (mPinnedHeaderStale || headerId != mPinnedHeaderId) {
            mPinnedHeader = mStickyAdapter.getHeaderView(first, mPinnedHeader, this);
            // Measured to the padded width with free height and laid out at the origin; the offset
            // to the padding is applied when drawing.
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedHeader.layout(0, 0, width, mPinnedHeader.getMeasuredHeight());
            mPinnedHeaderId = headerId;
            mPinnedHeaderStale = false;
        }
        int headerHeight = mPinnedHeader.getHeight();
        // Starts at the top padding and can only move up from there.
        int top = getPaddingTop();
        // The next section's first row pushes the pinned header up as it reaches it.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < mStickyAdapter.getCount() && startsSection(position)) {
                // Header 40 px, next section's row top at 25, padding 0: top = min(0, -15), so 15
                // px of the header slide off. With that row 40 px or lower, the header stays at
                // the padding.
                top = Math.min(top, getChildAt(i).getTop() - headerHeight);
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        // Clipped to the header's own box; save and restore undo the translate and the clip for
        // the rest of the frame.
        canvas.clipRect(0, 0, mPinnedHeader.getWidth(), headerHeight);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Each row of the list: the section header (shown only on a section's first row) above the adapter's
     * own row view.
     */
    private static class SectionRow extends LinearLayout {
        View header;
        View item;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void bind(View newHeader, View newItem) {
            // Children are rebuilt only when the header or item view object changed; a recycled
            // row bound to the same views keeps them as they are.
            if (newHeader != header || newItem != item) {
                removeAllViews();
                header = newHeader;
                item = newItem;
                if (header != null) {
                    addView(header);
                }
                addView(item);
            }
        }
    }

    private class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mAdapter;

        SectionAdapter(StickyListHeadersAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView that is not a SectionRow is not reused; a reused row offers its old
            // item and header back to the wrapped adapter as convertViews.
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(getContext());
            View item = mAdapter.getView(position, row.item, row);
            View header = null;
            if (startsSection(position)) {
                header = mAdapter.getHeaderView(position, row.header, row);
                // Made visible again because a recycled header may have been hidden.
                header.setVisibility(View.VISIBLE);
            } else if (row.header != null) {
                row.header.setVisibility(View.GONE);
                header = row.header;
            }
            row.bind(header, item);
            return row;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // The wrapped adapter's view types are used, so a recycled SectionRow's inner item is
            // of the type the wrapped adapter expects for that position.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registration goes to the wrapped adapter, so ListView's observer and mObserver both
            // see its changes.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
