package com.ss.android.application.app.nativeprofile.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;

/**
 * Horizontally scrolling tab strip bound to a {@link ViewPager}; draws an indicator
 * under the selected tab, an underline and dividers between tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The bound ViewPager.
     */
    protected ViewPager mViewPager;

    /**
     * Listener that receives the forwarded page change callbacks.
     */
    public ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Container holding the tab views.
     */
    protected LinearLayout mTabsContainer;

    /**
     * The ViewPager's adapter's count.
     */
    private int mTabCount;

    /**
     * Used to update our scroll position when the ViewPager's position changes.
     */
    private final PageChangeForwarder mPageListener = new PageChangeForwarder();

    /**
     * Current position of ViewPager.
     */
    private int mCurrentPosition = 0;

    /**
     * Scroll offset of the current page, from 0 to 1.
     */
    private float mPositionOffset = 0f;

    /**
     * The previously selected position, so that we can deselect it when a new one is selected.
     */
    private int mSelectedPosition = -1;

    // region Default Attributes

    /**
     * Indicator color.
     */
    private int mIndicatorColor = 0xFF666666;

    /**
     * Under line color.
     */
    private int mUnderlineColor = 0x1A000000;

    /**
     * The divider color.
     */
    private int mDividerColor = 0x1A000000;

    // Whether tabs share the width equally.
    protected boolean mShouldExpand = false;

    // Text in caps?
    private boolean mTextAllCaps = true;

    // For horizontal scrolling.
    private int mScrollOffset = 52;

    // Height of the indicator.
    private int mIndicatorHeight = 8;

    // Inset of the indicator at each side.
    private int mIndicatorInset = 0;

    // Height of the under line.
    private int mUnderlineHeight = 2;

    // Padding to the divider top and bottom.
    private int mDividerPadding = 12;

    // Horizontal padding of each tab.
    protected int mTabPadding = 24;

    // Width of the divider.
    private int mDividerWidth = 1;

    // Text size for tabs.
    private int mTabTextSize = 12;

    // Specify the text style for tab.
    private Typeface mTabTypeface = null;

    /**
     * Used together with mTabTypeface in updateTabStyles.
     */
    private int mTabTypefaceStyle = Typeface.NORMAL;

    // Last scroll x, to skip redundant scrolls.
    private int mLastScrollX = 0;

    protected int mTabBackgroundResId = R.drawable.detail_title_bar_tab_bg;

    private int mTabGravity = Gravity.NO_GRAVITY;

    // endregion Default Attributes

    private Paint mRectPaint;

    private Paint mDividerPaint;

    private final ColorStateList mTabTextColor;

    /**
     * Default LayoutParams for tab items only for {@link #mShouldExpand} is false.
     */
    protected LinearLayout.LayoutParams mDefaultTabLayoutParams;

    /**
     * Expanded LayoutParams for tab items, will be used only for {@link #mShouldExpand} is true.
     */
    protected LinearLayout.LayoutParams mExpandedTabLayoutParams;

    /**
     * System attributes read for the tab text: size, color and gravity.
     */
    private static final int[] TAB_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.gravity
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        // Required because this view draws the indicator, underline and dividers in onDraw.
        setWillNotDraw(false); // Make sure the HorizontalScrollView is drawn during scrolls.

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = mTabGravity;
        mTabsContainer.setLayoutParams(params);
        addView(mTabsContainer, params);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Defaults are converted from dp/sp to pixels first. The attributes read below override
        // them with values that are already in pixels, so this order must stay.
        mScrollOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mScrollOffset, dm);
        mIndicatorHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mIndicatorHeight, dm);
        mUnderlineHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mUnderlineHeight, dm);
        mDividerPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mDividerPadding, dm);
        mTabPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mTabPadding, dm);
        mDividerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mDividerWidth, dm);
        mTabTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, mTabTextSize, dm);

        // Get system text size attributes and color.
        TypedArray a = context.obtainStyledAttributes(attrs, TAB_ATTRS);
        mTabTextSize = a.getDimensionPixelSize(0, mTabTextSize);
        // Null when the layout sets no textColor. updateTabStyles then leaves the tab color
        // unchanged.
        mTabTextColor = a.getColorStateList(1);
        mTabGravity = a.getInt(2, mTabGravity);
        params.gravity = mTabGravity;
        a.recycle();

        // Get custom attrs defined manually.
        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
        mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, mDividerColor);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, mIndicatorHeight);
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, mUnderlineHeight);
        mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, mDividerPadding);
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, mTabPadding);
        mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, mTabBackgroundResId);
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, mShouldExpand);
        mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, mScrollOffset);
        mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, mTextAllCaps);
        // Defaults to 0, not to the field's current value.
        mIndicatorInset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorInset, 0);

        a.recycle();

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        // Stroke width is fixed here. Changing mDividerWidth later does not affect the paint.
        mDividerPaint.setStrokeWidth(mDividerWidth);

        mDefaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        mExpandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    /**
     * Set bind the {@link ViewPager} for this tab.
     *
     * @param pager The {@link ViewPager} to be bound.
     */
    public void setViewPager(ViewPager pager) {
        mViewPager = pager;
        // mViewPager is already assigned when this throws.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Replaces any listener already on the pager. Other listeners must be registered through
        // setOnPageChangeListener on this strip so the strip can forward the calls.
        pager.setOnPageChangeListener(mPageListener);
        populateTabStrip();
    }

    /**
     * Set the {@link LayoutParams} used for tab items when they expand.
     *
     * @param layoutParams the layout params for expanded tabs
     */
    public void setTabLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mExpandedTabLayoutParams = layoutParams;
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}.
     *
     * @param listener The {@link ViewPager.OnPageChangeListener} to be set.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * Populate all the tabs based on the adapter.
     */
    public void populateTabStrip() {
        mTabsContainer.removeAllViews();
        // mTabCount must always match the number of children, because drawing and styling index
        // children by it.
        mTabCount = mViewPager.getAdapter().getCount();

        for (int i = 0; i < mTabCount; ++i) {
            // Adapters implementing TabItemProvider supply their own items. Otherwise the id is
            // the index as a string, for example "0", and the title is the page title.
            if (mViewPager.getAdapter() instanceof TabItem.TabItemProvider) {
                addTab(i, ((TabItem.TabItemProvider) mViewPager.getAdapter()).getTabItem(i));
            } else {
                addTab(i, new TabItem(Integer.toString(i), mViewPager.getAdapter().getPageTitle(i)));
            }
        }

        updateTabStyles();
        mSelectedPosition = -1;
        updateSelection(mViewPager.getCurrentItem());
    }

    public LinearLayout getTabsContainer() {
        return mTabsContainer;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        updateTabStyles();

        // Reposition tab to keep the selected one in view.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mSelectedPosition, 0);
            }
        });
    }

    /**
     * Create the view for a tab and add it to the container.
     *
     * @param position the position of the tab.
     * @param item     the {@link TabItem} to represent the tab
     */
    protected void addTab(final int position, TabItem item) {
        View tabView = item.createView(getContext(), position, mViewPager);

        // Horizontal padding of the tab.
        tabView.setPadding(mTabPadding, 0, mTabPadding, 0);

        // Inserted at the index, so the position must equal the current child count.
        mTabsContainer.addView(tabView, position, mShouldExpand
                ? mExpandedTabLayoutParams : mDefaultTabLayoutParams);
    }

    /**
     * Apply the layout params and text style to all the tabs.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; ++i) {
            View tabView = mTabsContainer.getChildAt(i);

            // Sharing one LayoutParams instance across all tabs means changing it affects every
            // tab.
            tabView.setLayoutParams(mShouldExpand
                    ? mExpandedTabLayoutParams : mDefaultTabLayoutParams);

            // Text styling only applies to TextView tabs.
            TextView tabTextView = tabView instanceof TextView ? (TextView) tabView : null;
            if (tabTextView != null) {
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
                tabTextView.setTypeface(mTabTypeface, mTabTypefaceStyle);

                if (mTabTextColor != null) {
                    tabTextView.setTextColor(mTabTextColor);
                }
            }
        }
    }

    /**
     * Scroll the tab container to the child {@link View} at {@code position}.
     *
     * @param position    the index of the child {@link View}
     * @param offsetPixel the pixel offset added to the child's left
     */
    private void scrollToChild(int position, int offsetPixel) {
        // Out-of-range positions are ignored, including the initial selection of -1.
        if (mTabCount == 0 || position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }

        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offsetPixel;
        // The leading gap is skipped only at the first tab with no offset, so that tab stays flush
        // left. For example, left 300, offset 100 and mScrollOffset 104 give a scroll x of 296.
        if (position > 0 || offsetPixel > 0) {
            newScrollX -= mScrollOffset;
        }

        // Skips repeat scrollTo calls during continuous page scrolling.
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabCount == 0) {
            return;
        }

        final int height = getHeight();

        // Draw indicator line
        mRectPaint.setColor(mIndicatorColor);

        // Default: line below current tab.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // If there is an offset, start interpolating left and right coordinates between current and next tab.
        if (mPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {

            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            lineLeft = (mPositionOffset * nextTabLeft +
                    (1f - mPositionOffset) * lineLeft);
            lineRight = (mPositionOffset * nextTabRight +
                    (1f - mPositionOffset) * lineRight);
        }

        canvas.drawRect(lineLeft + mIndicatorInset,
                height - mIndicatorHeight,
                lineRight - mIndicatorInset,
                height, mRectPaint);

        // Draw underline
        mRectPaint.setColor(mUnderlineColor);
        // Drawn after the indicator, so the underline covers the indicator's bottom
        // mUnderlineHeight pixels.
        canvas.drawRect(0,
                height - mUnderlineHeight,
                mTabsContainer.getWidth(),
                height, mRectPaint);

        // Draw divider
        mDividerPaint.setColor(mDividerColor);
        // Dividers sit only between tabs: count minus 1 lines at each tab's right edge, inset
        // vertically by mDividerPadding.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(),
                    height - mDividerPadding, mDividerPaint);
        }
    }

    /**
     * Update the tab's selection.
     *
     * @param position the target position
     */
    private void updateSelection(int position) {
        // Out-of-range and unchanged positions are ignored.
        if (mSelectedPosition == position || position >= mTabCount || position < 0) {
            return;
        }

        // Returns null while mSelectedPosition is still -1, so the first selection has nothing to
        // clear.
        View lastSelectedTab = mTabsContainer.getChildAt(mSelectedPosition);
        if (lastSelectedTab != null) {
            lastSelectedTab.setSelected(false);
        }
        mSelectedPosition = position;

        View currentSelectedTab = mTabsContainer.getChildAt(mSelectedPosition);
        if (currentSelectedTab != null) {
            currentSelectedTab.setSelected(true);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only the scroll position is restored. The selected tab comes from the pager through
        // populateTabStrip or onPageSelected.
        mCurrentPosition = ss.mPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mPosition = mCurrentPosition;
        return ss;
    }

    /**
     * Parcel state. writeToParcel and the Parcel constructor must read and write fields in the
     * same order.
     */
    static class SavedState extends BaseSavedState {
        int mPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            mPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Guards against scroll callbacks for pages whose tabs do not exist yet.
            if (position < mTabsContainer.getChildCount()) {
                mCurrentPosition = position;
                mPositionOffset = positionOffset;

                // Scrolls in proportion to the page offset. At offset 0.5 on a 200px tab, the
                // strip moves 100px past that tab's left edge.
                scrollToChild(position,
                        (int) (mTabsContainer.getChildAt(position).getWidth() * positionOffset));
                invalidate();
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageScrolled(position, positionOffset,
                            positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Snaps to the current item once scrolling stops, in case the last scroll event left
            // it between tabs.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mViewPager.getCurrentItem(), 0);
            }
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * A wrapper class used to stand for a tab, and it's also used to generate views.
     */
    public static class TabItem {
        private String mId;
        private CharSequence mTitle;
        private View mCustomView;

        // View created for this tab.
        private View mView;

        private int mPosition;

        public TabItem(String id, CharSequence title) {
            this(id);
            mTitle = title;
        }

        public TabItem(String id) {
            mId = id;
        }

        /**
         * Records the position and returns the custom view if one is set, or else a new centered
         * single-line TextView.
         */
        public View createView(Context context, final int position, final ViewPager pager) {
            mPosition = position;

            if (mCustomView != null) {
                mView = mCustomView;
            } else {
                mView = new TextView(context);
                TextView tabTextView = (TextView) mView;
                tabTextView.setText(mTitle);
                tabTextView.setFocusable(true);

                tabTextView.setGravity(Gravity.CENTER);
                tabTextView.setSingleLine();
                tabTextView.setAllCaps(false);
            }

            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the page without a smooth scroll animation.
                    pager.setCurrentItem(position, false);
                }
            });
            return mView;
        }

        public String getId() {
            return mId;
        }

        public interface TabItemProvider {
            public TabItem getTabItem(int position);
        }
    }
}
