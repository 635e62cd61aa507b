/*
 * Builds an auto-advancing carousel inside a FrameLayout. initData turns each Party into a page
 * holding a default background, which is replaced by the party's first image when it has one, and
 * a translucent title strip along the bottom. It hands those prebuilt views to a ViewPager through
 * a fresh adapter and sizes the given indicator to match. A self-reposting Runnable moves the
 * pager one page forward every PLAY_INTERVAL milliseconds and wraps from the last page to the
 * first. setAutoPlay gates playLoop, mPlaying lets onAttachedToWindow restart the timer, and
 * detaching or turning auto-play off removes the pending callback.
 */
package com.obrevan.shiju.widget;

import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门活动轮播: one page per party (its first picture and its title), turned to the next page every few
 * seconds while auto-play is on, with a FlowIndicator following the current page. Each page's tag is
 * its Party, for the click listener.
 */
public class SlideShowView extends FrameLayout {
    /**
     * Delay in milliseconds before the first turn and between each later one.
     */
    private static final int PLAY_INTERVAL = 4000;

    private final ViewPager mViewPager;
    /**
     * The adapter reads this list directly for its count and its views, so initData refills it
     * before installing a new adapter.
     */
    private final List<View> mPages = new ArrayList<View>();
    private FlowIndicator mIndicator;
    private boolean mAutoPlay;
    /**
     * Set by playLoop only while auto-play is on and cleared by setAutoPlay(false), so a view
     * reattached to a window resumes turning only if play had been started.
     */
    private boolean mPlaying;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            // Guards the modulo below against zero pages; the timer keeps reposting, so pages
            // supplied later by initData start turning without another playLoop.
            if (!mPages.isEmpty()) {
                // Wraps around: with 3 pages and item 2 showing, (2 + 1) % 3 = 0 scrolls smoothly
                // back to the first page.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size(), true);
            }
            // Reposts unconditionally, so the loop ends only through removeCallbacks.
            postDelayed(this, PLAY_INTERVAL);
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Keeps the indicator in step with both swipes and automatic turns; the null check covers
        // page changes before initData has supplied an indicator.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.setSelection(position);
                }
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        // Switching off cancels the pending turn and forgets the play state, so a later reattach
        // does not resume.
        if (!autoPlay) {
            mPlaying = false;
            removeCallbacks(mNextPage);
        }
    }

    /**
     * Starts turning the pages when auto-play is on; the pages may still come later through initData.
     */
    public void playLoop() {
        if (mAutoPlay) {
            mPlaying = true;
            // Removing first keeps at most one pending mNextPage, so repeated playLoop calls do
            // not stack timers and speed up the turns.
            removeCallbacks(mNextPage);
            postDelayed(mNextPage, PLAY_INTERVAL);
        }
    }

    public void initData(FlowIndicator indicator, Party[] parties, OnClickListener listener) {
        mIndicator = indicator;
        // Drops the previous pages; the new adapter set below replaces the old one, which read
        // this same list.
        mPages.clear();
        // Images are requested at screen width by half that width, e.g. 1080 by 540.
        int width = DensityUtils.getScreenWidth(getContext());
        for (Party party : parties) {
            FrameLayout page = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Placeholder shown until the load finishes, and kept when the party has no images.
            image.setImageResource(R.drawable.default_bg);
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            List<Guid> images = party.getImages();
            if (!ListUtils.isEmpty(images)) {
                // Only the first image of the party is shown; the other request arguments are
                // passed as they stand.
                BOImageLoader.getInstance().DisplayImage(
                        ImageHubService.getInstance().getImageUrl(images.get(0), 2, width, width / 2, "png"), image);
            }
            TextView title = new TextView(getContext());
            title.setText(party.getTitle());
            // White text on black at alpha 0x66 (102 of 255, about 40% opaque) keeps the title
            // readable over any picture.
            title.setTextColor(0xFFFFFFFF);
            title.setBackgroundColor(0x66000000);
            title.setPadding(DensityUtils.dp2px(10), DensityUtils.dp2px(4), DensityUtils.dp2px(10), DensityUtils.dp2px(20));
            page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // One listener is shared by all pages, so the tag is how a click can tell which Party
            // was tapped.
            page.setTag(party);
            page.setOnClickListener(listener);
            mPages.add(page);
        }
        // A new adapter on each call makes the pager reread the page count.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt view itself serves as the page key, which isViewFromObject matches
                // by identity.
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaching the view lets the same instance be added again later, since a View
                // that already has a parent cannot be added to another.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // The indicator gets one dot per page and its selection is reset to the first dot.
        indicator.setCount(mPages.size());
        indicator.setSelection(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only a loop that playLoop had started; onDetachedFromWindow removed the pending
        // turn.
        if (mPlaying) {
            removeCallbacks(mNextPage);
            postDelayed(mNextPage, PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop while the view is off screen, so no page turns are posted for a detached
        // view.
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
