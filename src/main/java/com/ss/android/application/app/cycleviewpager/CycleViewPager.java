/*
 * Shows banners in a ViewPager with a row of indicator dots and turns to the next page on a
 * main-thread timer. setBanners resets it all: it copies the list, cycles only with more than one
 * banner, builds the dots and a new adapter, and starts the timer. When cycling, the adapter adds
 * one page at each end copying the opposite end's banner, and bannerIndex maps pages to banners.
 * When scrolling stops on an end page, the pager jumps without animation to the matching real
 * page. The timer stops when the view is detached and restarts when it is attached again.
 */
package com.ss.android.application.app.cycleviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of banner images that turns to the next one every few seconds and wraps around. With
 * more than one banner the pages are [last, 0 .. n-1, first], so positions 1 .. n are the banners
 * and the two ends jump back to them; with one banner there is no cycling.
 */
public class CycleViewPager extends FrameLayout {

    /** Told which banner was tapped: its position in the pager (1-based when cycling). */
    public interface ItemOnClickListener {
        void onItemClick(CycleBanner currentBanner, int whichOne, View view);
    }

    private final ViewPager pager;
    private final LinearLayout indicatorLayout;
    /**
     * Every repost is preceded by removing the pending turn, so only one chain of page turns runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The view's own copy of the list given to setBanners, read by the adapter and the scroll
     * listener.
     */
    private final List<CycleBanner> banners = new ArrayList<CycleBanner>();
    /**
     * Drawable ids for the dots; 0 leaves a dot's image unchanged.
     */
    private int selectedIndicator;
    private int unselectedIndicator;
    /**
     * Milliseconds between turns; a new value takes effect from the next scheduled turn.
     */
    private int delay = 3000;
    /**
     * True only while more than one banner is shown; it controls the end pages, the dots and the
     * timer.
     */
    private boolean cycle;
    private ItemOnClickListener itemOnClickListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once cycle is false or there is no adapter. From the last real
            // page n it moves to page n+1, which the idle check then swaps for page 1.
            if (cycle && pager.getAdapter() != null) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(this, delay);
            }
        }
    };

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 8dp above the bottom, converted to pixels with the screen density.
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicatorLayout, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the page to its banner so the end copies light the right dot, e.g. page 0
                // with 3 banners lights dot 2.
                updateIndicators(bannerIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // at rest on one of the two end copies, jump to the banner it stands for
                if (state == ViewPager.SCROLL_STATE_IDLE && cycle) {
                    int position = pager.getCurrentItem();
                    // Page 0 copies the last banner, so it jumps to page n; page n+1 copies the
                    // first banner, so it jumps to page 1. Without animation the swap is not seen.
                    if (position == 0) {
                        pager.setCurrentItem(banners.size(), false);
                    } else if (position == banners.size() + 1) {
                        pager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void setIndicators(int selectedRes, int unselectedRes) {
        selectedIndicator = selectedRes;
        unselectedIndicator = unselectedRes;
    }

    public void setDelay(int delayMillis) {
        delay = delayMillis;
    }

    public void setItemOnClickListener(ItemOnClickListener listener) {
        itemOnClickListener = listener;
    }

    public boolean isCycle() {
        return cycle;
    }

    /** Shows the banners, starting at the given one; null or none hides the pager. */
    public void setBanners(List<CycleBanner> list, int startIndex) {
        // Stops the running timer first, so a second call doesn't leave two chains turning pages.
        handler.removeCallbacks(turnPage);
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        setVisibility(banners.isEmpty() ? GONE : VISIBLE);
        // A single banner gets no dots and no timer, and the pager has exactly one page.
        cycle = banners.size() > 1;
        indicatorLayout.removeAllViews();
        if (cycle) {
            for (int i = 0; i < banners.size(); i++) {
                ImageView dot = new ImageView(getContext());
                int pad = (int) (3 * getResources().getDisplayMetrics().density);
                dot.setPadding(pad, 0, pad, 0);
                indicatorLayout.addView(dot);
            }
        }
        // A new adapter each time, so the pages built for the old list are dropped.
        pager.setAdapter(new BannerAdapter());
        // Clamps the start into range, e.g. startIndex 7 with 3 banners gives 2, and a negative
        // index gives 0; with no banners it is 0.
        int index = Math.max(0, Math.min(startIndex, banners.size() - 1));
        // With cycling, pages are shifted by one for the leading copy, so banner 2 is page 3.
        pager.setCurrentItem(cycle ? index + 1 : index, false);
        updateIndicators(index);
        if (cycle) {
            handler.postDelayed(turnPage, delay);
        }
    }

    private int bannerIndex(int position) {
        if (!cycle) {
            return position;
        }
        int n = banners.size();
        // Page 1 maps to banner 0, and adding n keeps page 0 non-negative. With n = 3: 0→2, 1→0,
        // 3→2, 4→0.
        return ((position - 1) % n + n) % n;
    }

    private void updateIndicators(int selected) {
        // Only the dots that exist are updated, so with one banner nothing happens.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            int res = i == selected ? selectedIndicator : unselectedIndicator;
            if (res != 0) {
                ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(res);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycle) {
            // Removed before posting, so a reattach doesn't start a second chain.
            handler.removeCallbacks(turnPage);
            handler.postDelayed(turnPage, delay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so it doesn't keep turning pages while the view is off the window.
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The two extra pages are the copies at each end.
            return cycle ? banners.size() + 2 : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // An end copy loads the same banner as the real page it stands for.
            final CycleBanner banner = banners.get(bannerIndex(position));
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(container.getContext()).load(banner.imageUrl).into(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemOnClickListener != null) {
                        // The current item is read when the tap happens, not taken from this
                        // page's position.
                        itemOnClickListener.onItemClick(banner, pager.getCurrentItem(), v);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
