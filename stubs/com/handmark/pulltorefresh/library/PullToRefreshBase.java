/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library), which Maven
 * Central serves only as an apklib. A vertical layout: a header label, the refreshable view, a footer label.
 * Pulling the view past its start (top) or end (bottom), as the Mode allows, shows the label growing; let go
 * beyond the label's height and it shows the refreshing label and calls the listener until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL, RELEASE, REFRESHING
    }

    private final T mRefreshableView;
    private final LoadingView mHeader;
    private final LoadingView mFooter;
    private final int mTouchSlop;
    private final int mLabelHeight;
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mDragging;
    private boolean mFromStart;
    private float mDownX;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLabelHeight = Math.round(56 * getResources().getDisplayMetrics().density);
        mHeader = new LoadingView(context, "下拉刷新", "松开刷新", "正在刷新…");
        mFooter = new LoadingView(context, "上拉加载更多", "松开加载更多", "正在加载…");
        mRefreshableView = createRefreshableView(context, attrs);
        addViewInternal(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addViewInternal(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addViewInternal(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
    }

    /** Labels of the header (start) and/or the footer (end). */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeader.mPull = label;
                if (includeEnd) mFooter.mPull = label;
                updateLabels();
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeader.mRefreshing = label;
                if (includeEnd) mFooter.mRefreshing = label;
                updateLabels();
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeader.mRelease = label;
                if (includeEnd) mFooter.mRelease = label;
                updateLabels();
            }
        };
    }

    /** As a pull let go at the start (at the end when only that is allowed): shows refreshing, calls the listener. */
    public final void setRefreshing() {
        refresh(mMode != Mode.PULL_FROM_END);
    }

    public final void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            // Resets at once, whereas the library scrolls the header or footer back with an
            // animation.
            setState(State.RESET, 0);
        }
    }

    /** Children from a layout file go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragging = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            startDrag(ev);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !startDrag(ev)) {
                    return true;
                }
                int pulled = Math.round((ev.getY() - mDownY) / FRICTION);
                pulled = Math.max(0, mFromStart ? pulled : -pulled);
                setState(pulled >= mLabelHeight ? State.RELEASE : State.PULL, pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mState == State.RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refresh(mFromStart);
                    } else {
                        setState(State.RESET, 0);
                    }
                }
                return true;
        }
        return false;
    }

    /** Starts a pull once the finger has moved up or down past the touch slop at an end that may be pulled. */
    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
            if (dy > 0 && mMode.start() && isReadyForPullStart()) {
                mFromStart = true;
            } else if (dy < 0 && mMode.end() && isReadyForPullEnd()) {
                mFromStart = false;
            } else {
                return false;
            }
            mDragging = true;
            mDownY = ev.getY();
        }
        return mDragging;
    }

    /**
     * Calls the listeners at once on this thread, and calls both kinds if both are set. The
     * library waits until the header has scrolled into view, and there setting one kind of
     * listener clears the other.
     */
    private void refresh(boolean fromStart) {
        mFromStart = fromStart;
        setState(State.REFRESHING, mLabelHeight);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
        if (mListener2 != null) {
            if (fromStart) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setState(State state, int height) {
        mState = state;
        mHeader.show(mFromStart ? height : 0);
        mFooter.show(mFromStart ? 0 : height);
        updateLabels();
    }

    private void updateLabels() {
        mHeader.update(mState);
        mFooter.update(mState);
    }

    /** The header or footer: one line of text whose height follows the pull. */
    private static class LoadingView extends TextView {
        CharSequence mPull;
        CharSequence mRelease;
        CharSequence mRefreshing;

        LoadingView(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            mPull = pull;
            mRelease = release;
            mRefreshing = refreshing;
            setGravity(Gravity.CENTER);
            setTextColor(Color.DKGRAY);
            setVisibility(GONE);
        }

        /**
         * Grows the label by its layout height. The library instead scrolls the whole layout to
         * reveal a header or footer that also holds an image.
         */
        void show(int height) {
            getLayoutParams().height = height;
            setVisibility(height > 0 ? VISIBLE : GONE);
            requestLayout();
        }

        void update(State state) {
            setText(state == State.REFRESHING ? mRefreshing : state == State.RELEASE ? mRelease : mPull);
        }
    }
}
