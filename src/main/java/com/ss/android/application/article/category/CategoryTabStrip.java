/*
 * Horizontally scrolling tab bar bound to a ViewPager; populateTabs builds one tab view per
 * adapter page inside a single LinearLayout child and tags each view with a TabViewHolder. Pager
 * callbacks update the shared selectedPosition and selectedOffset and scroll the strip so the
 * selected text stays clear of the edges. They then invalidate, and draw overlays bold copies of
 * nearby titles clipped to the moving selection rectangle, adds optional edge drawables and paints
 * an indicator that stretches between tabs. setViewPager must be called before populateTabs, and
 * the pager's adapter must also implement CategoryItemProvider. A one-time hint scrolls the strip
 * out by one width and back.
 */
package com.ss.android.application.article.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.TextDrawable;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * To be used with ViewPager to provide a tab indicator component which give
 * constant feedback as to the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the
 * ViewPager this layout is being used for.
 */
public class CategoryTabStrip extends HorizontalScrollView {
    /**
     * Static, so it is shared by every instance. addTab reuses the view at a tab's index only when
     * that view has no parent.
     */
    public static List<View> cachedTabViews  = new ArrayList<>();
    private LinearLayout.LayoutParams firstTabParams;
    /**
     * Params for every tab after the first, whose leftMargin is tabMargin (0 dp by default);
     * firstTabParams has no margin.
     */
    private LinearLayout.LayoutParams tabParams;

    /**
     * addTab stores one of these as each tab view's tag. getTabTextView and updateTabView read it
     * back, and item drives the new-category dot.
     */
    public static class TabViewHolder {
        public TextView textView;
        public ImageView dotView;
        public CategoryItem item;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            // position is the page to the left of the swipe, and offset runs from 0 to 1 toward
            // the next page; draw and computeSelectedRect interpolate between these two tabs.
            selectedPosition = position;
            selectedOffset = positionOffset;
            // Needs populateTabs to have created a tab at this position; scrollToTabVisible works
            // from the interpolated selectedRect.
            scrollToTabVisible(position, (int) (tabContainer.getChildAt(position).getWidth() * positionOffset));

            invalidate();


            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            // When the swipe settles, the tap lock is cleared and the strip snaps: fully left for
            // the first page, to getScrollRange for the last, otherwise just far enough to show
            // the current tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                tabClicked = false;
                if (viewPager.getCurrentItem() == 0) {
                    scrollTo(0, 0);
                } else if (viewPager.getCurrentItem() == tabCount - 1) {
                    scrollTo(getScrollRange(), 0);
                } else {
                    scrollToTabVisible(viewPager.getCurrentItem(), 0);
                }
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * populateTabs casts the pager's adapter to this interface, so an adapter without it fails
     * with a ClassCastException.
     */
    public interface CategoryItemProvider {
        /**
         * @param position Position index of the requested Category item.
         * @return An Instance of CategoryItem representing the Category item
         */
        CategoryItem getCategoryItem(int position);
    }

    /**
     * A tap on the pager's current tab reports onTabReselected, and any other tap reports
     * onTabSelected; the strip itself never changes the pager's page.
     */
    public interface OnTabClickListener {
        void onTabReselected(int position);

        void onTabSelected(int position);
    }

    private final PageListener pageListener = new PageListener();
    public ViewPager.OnPageChangeListener pageChangeListener;

    private ViewPager viewPager;
    private int tabCount;
    /**
     * Page at the left of the current swipe; it indexes tabContainer children in draw and
     * computeSelectedRect and is kept across state saves.
     */
    private int selectedPosition = 0;
    private float selectedOffset = 0;
    private OnTabClickListener tabClickListener;

    /**
     * Margin kept between the selected text and the visible edges when auto-scrolling. It is given
     * in dp here and converted to pixels in the constructor, so at density 2 it becomes 20 px.
     */
    private int edgePadding = 10;
    private int tabMargin = 0;
    /**
     * Last x passed to scrollTo by scrollToTabVisible; a new scroll happens only when the computed
     * target differs from it.
     */
    private int scrollTarget = 0;


    /**
     * Sets the container's right padding to 32 dp for scenarios 1 and 2 and 72 dp for 3; any other
     * value keeps the current padding. That padding also narrows the visible width used by
     * scrollToTabVisible, getScrollRange and the right edge drawable.
     */
    public void setScenario(int scenario) {
        int newPadding;
        switch (scenario) {
            case 1:
                newPadding = (int) ViewUtils.dp2px(context, 32);
                break;
            case 2:
                newPadding = (int) ViewUtils.dp2px(context, 32);
                break;
            case 3:
                newPadding = (int) ViewUtils.dp2px(context, 72);
                break;
            default:
                newPadding = tabContainer.getPaddingRight();
                break;
        }
        tabContainer.setPadding(tabContainer.getPaddingLeft(),
                               tabContainer.getPaddingTop(),
                               newPadding,
                               tabContainer.getPaddingBottom());
    }


    /**
     * Returns the last fully visible tab index, at least 1.
     */
    public int getLastFullVisibleChildPosition() {
        // Defaults to the last child. With no children this is -1, which the final clamp raises to
        // 1.
        int pos = tabContainer.getChildCount() - 1;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // The first tab whose right edge passes this limit is only partly visible, so the one
            // before it is the answer. Example: width 400, no padding, tab rights 150, 300 and 450
            // give 1.
            if (tabContainer.getChildAt(i).getRight() > getWidth() - getPaddingLeft()) {
                pos = i - 1;
                break;
            }
        }

        return Math.max(1, pos);
    }

    // Updates the tab view at the given index.
    public void refreshTab(int index) {
        if (index < 0 || index >= tabContainer.getChildCount()) return;
        updateTabView(tabContainer.getChildAt(index));
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    /**
     * Links the {@link ViewPager} whose pages are shown as tabs. The pager must already have an
     * adapter; its page changes are reported through
     * {@link #setOnPageChangeListener(ViewPager.OnPageChangeListener)}.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Set a {@link ViewPager.OnPageChangeListener} to observe page changes of the linked
     * ViewPager
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Inflates, populates and adds tab views into this layout. This method is meant to be called
     * by a concrete implementation after the pager and all other data has been updated so that
     * the tab views all reflect the correct data.
     */
    public void populateTabs() {
        if (tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViews();
        }


        tabCount = viewPager.getAdapter().getCount();
        if (indicatorEnabled) {
            // With one tab or none, no indicator is shown; if the attribute disables the
            // indicator, it stays hidden whatever the count.
            indicatorVisible = tabCount > 1;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title, ((CategoryItemProvider) adapter).getCategoryItem(i));
        }
        updateAllTabs();
        // Tab positions are known only after layout, so scrolling to the pager's current tab waits
        // for the next global layout. The listener removes itself so that it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                selectedPosition = viewPager.getCurrentItem();
                scrollToTabVisible(selectedPosition, 0);
            }
        });
    }

    public void startHintAnimation() {
        // Runs only once the strip has a width, never while a hint is running, and not after a
        // hint has completed. The scroller moves one full width right over 1500 ms, and
        // computeScroll drives the rest.
        if (!hintDone && getWidth() > 0 && !hintRunning) {
            hintRunning = true;
            scroller.startScroll(0, 0, getWidth(), 0, scrollDuration);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null && hintRunning) {
            if (scroller.computeScrollOffset()) {
                final int x = scroller.getCurrX();
                // The position is applied in a posted runnable, and its invalidate triggers the
                // next computeScroll frame.
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(x, 0);
                        invalidate();
                    }
                });
            } else {
                // If the outward scroll ends away from the start, a second scroll of the same
                // length brings the strip back to 0. Ending at 0 stops the hint and marks it done.
                if (getScrollX() > 0) {
                    scroller.startScroll(getWidth(), 0, -getWidth(), 0, scrollDuration);
                    invalidate();
                } else {
                    hintRunning = false;
                    hintDone = true;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch stops a running hint and smooth-scrolls home. hintDone stays false, so
        // startHintAnimation can run the hint again.
        if (hintRunning) {
            hintRunning = false;
            smoothScrollTo(0, 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // draw font drawables
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // Only the selected tab and its two neighbours can lie under the selection rectangle.
            if (i < selectedPosition - 1 || i > selectedPosition + 1) {
                continue;
            }

            final View tabView = tabContainer.getChildAt(i);
            TextView tv = getTabTextView(tabView);
            if (tv == null) {
                continue;
            }


            // Maps i from selectedPosition-1..selectedPosition+1 to slots 0..2, so each nearby tab
            // gets its own reusable drawable.
            TextDrawable drawable = tabDrawables[i - selectedPosition + 1];

            int saveCount = canvas.save();
            // selectedRect was last computed by scrollToTabVisible. Clipping to it redraws only
            // the part of a title under the moving selection in the highlight color, over the
            // unselected text drawn by super.draw.
            canvas.clipRect(selectedRect);

            bindDrawableText(drawable, tv);
            int left = tabView.getLeft() + tv.getLeft() + (tv.getWidth() - drawable.getIntrinsicWidth()) / 2 + getPaddingLeft();
            int top = tabView.getTop() + tv.getTop() + (tv.getHeight() - drawable.getIntrinsicHeight()) / 2 + getPaddingTop();
            drawableBounds.set(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
            drawable.setBounds(drawableBounds);
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

        // draw edge drawables
        final int count = canvas.save();
        final int scrollX = getScrollX();
        final int height = getHeight();
        final int fadeEnd = getWidth() - tabContainer.getPaddingRight();
        // The canvas is in scrolled content coordinates, so shifting it by scrollX places the edge
        // drawables at the viewport edges.
        canvas.translate(scrollX, 0);
        // The left drawable shows only after scrolling away from the start, and the right one only
        // before reaching getScrollRange; the right one ends where the container's right padding
        // begins.
        if (leftEdgeDrawable != null && scrollX > 0) {
            leftEdgeDrawable.setBounds(0, 0, leftEdgeDrawable.getIntrinsicWidth(), height);
            leftEdgeDrawable.draw(canvas);
        }
        if (rightEdgeDrawable != null && scrollX < getScrollRange()) {
            rightEdgeDrawable
                    .setBounds(fadeEnd - rightEdgeDrawable.getIntrinsicWidth(), 0, fadeEnd, height);
            rightEdgeDrawable.draw(canvas);
        }


        canvas.restoreToCount(count);

        // draw indicator
        if (indicatorVisible && tabContainer.getChildCount() > 0) {

            final View currentTab = tabContainer.getChildAt(selectedPosition);
            int left = getTabStart(currentTab, false) + indicatorInsetStart;
            int right = getTabEnd(currentTab, false) - indicatorInsetEnd;


            boolean isRtlMode = ViewUtils.isRtl(this);
            // In RTL, getTabStart gives the right edge and getTabEnd the left edge, so the two
            // values are swapped into screen order.
            if (isRtlMode) {
                int temp = left;
                left = right;
                right = temp;
            }


            int indicatorColor = this.indicatorColor;
            float indicatorThickness = this.indicatorHeight;

            // During a swipe toward a following tab, in LTR the left end moves with accelerate and
            // the right end with decelerate, so the indicator first stretches over both tabs and
            // then shrinks onto the next. With the default factor-3 interpolator at offset 0.5,
            // accelerate is 0.5^6 ≈ 0.016 and decelerate is 1 − 0.5^6 ≈ 0.984, so tabs at 0–80 and
            // 100–180 give an indicator from 1 to 178.
            if (selectedOffset > 0 && selectedPosition < tabContainer.getChildCount() - 1) {
                int tempLeft = left;
                int tempRight = right;

                float accelerate = this.interpolator.accelerate(selectedOffset);
                float decelerate = this.interpolator.decelerate(selectedOffset);

                // For the default interpolator, scale is 1 / (1 − accelerate + decelerate), about
                // 0.51 at offset 0.5. The indicator is therefore roughly half as thick mid-swipe
                // and full thickness at either tab.
                float scale = this.interpolator.getScale(selectedOffset);

                final View nextTab = tabContainer.getChildAt(selectedPosition + 1);
                final int leftNext = getTabStart(nextTab, false) + indicatorInsetStart;
                final int rightNext = getTabEnd(nextTab, false) - indicatorInsetEnd;

                // Mirrors the LTR case on the swapped values: left moves toward the next tab's
                // right edge with decelerate, and right moves toward its left edge with
                // accelerate.
                if (isRtlMode) {
                    left = (int) (tempLeft + decelerate * (rightNext - tempLeft));
                    right = (int) (tempRight + accelerate * (leftNext - tempRight));

                } else {
                    // Draw the selection partway between the tabs
                    left = (int) (tempLeft + accelerate * (leftNext - tempLeft));
                    right = (int) (tempRight + decelerate * (rightNext - tempRight));

                }

                // Scale the indicator thickness while moving between tabs
                indicatorThickness *= scale;
            }


            drawIndicator(canvas, left, right, getHeight(), indicatorThickness, indicatorColor, indicatorAlpha);
        }
    }

    /**
     * Draws nothing when indicatorHeight is 0 or less, and uses a rounded rectangle only when the
     * radius is above 0. A thinner indicator is raised by half the difference: height 4 and
     * thickness 2 give a margin of 1 and a top 3 px above bottom, and the rectangle still reaches
     * bottom.
     */
    private void drawIndicator(Canvas canvas, int left, int right, int bottom, float thickness, int color, int alpha) {
        if (indicatorHeight > 0) {
            final float bottomMargin = indicatorHeight / 2f - thickness / 2f;
            final float thicknessTop = bottom - bottomMargin - thickness;

            indicatorPaint.setColor(color);
            indicatorPaint.setAlpha(alpha);
            indicatorRectF.set(left, thicknessTop, right, bottom);
            if (indicatorRadius > 0.f) {
                canvas.drawRoundRect(indicatorRectF, indicatorRadius, indicatorRadius, indicatorPaint);
            } else {
                canvas.drawRect(indicatorRectF, indicatorPaint);
            }
        }
    }

    /**
     * Returns null for a null view or for a tag that is not a TabViewHolder, and callers skip such
     * tabs.
     */
    private TextView getTabTextView(View view) {
        if (view == null) {
            return null;
        }
        TabViewHolder viewHolder = null;
        if (view.getTag() instanceof TabViewHolder) {
            viewHolder = (TabViewHolder) view.getTag();
        }

        return (viewHolder == null ? null : viewHolder.textView);
    }

    /**
     * Copies the tab's text and pixel size and sets a bold face and the highlight color, so the
     * clipped copy lines up with the text beneath it.
     */
    private void bindDrawableText(TextDrawable drawable, TextView tv) {
        drawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
        drawable.setTypeface(Typeface.DEFAULT_BOLD);
        drawable.setText(tv.getText());
        drawable.setTextColor(ContextCompat.getColor(getContext(), R.color.category_tab_strip_text_color));
    }

    private void updateTabView(View tabView) {

        TabViewHolder viewHolder = (TabViewHolder) tabView.getTag();

        if (viewHolder == null || viewHolder.item == null) {
            return;
        }

        // The dot shows when CategoryManager says the item's category should show a tip.
        // INVISIBLE, unlike GONE, keeps the dot's layout space.
        viewHolder.dotView.setVisibility(categoryManager.shouldShowTip(viewHolder.item.category) ? View.VISIBLE : View.INVISIBLE);
            // Every title gets the unselected color here; the selected look comes only from the
            // clipped overlay in draw.
            viewHolder.textView.setTextColor(getResources().getColor(R.color.category_tab_strip_unselected_text_color));
        if (viewHolder.dotView.getVisibility() == View.VISIBLE) {
            viewHolder.dotView.setImageResource(R.drawable.ic_new_category_tip);
        }


    }

    public void updateAllTabs() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabContainer.getChildAt(i);
            updateTabView(v);
        }
    }

    /**
     * Fills the rect with the selected text's bounds in content coordinates plus padding. During a
     * swipe, both edges move linearly toward the next tab's text: left 100, next left 200 and
     * offset 0.25 give 125. If a text view is missing, the rect keeps its previous value.
     */
    private void computeSelectedRect(Rect rect) {
        final View currentTab = tabContainer.getChildAt(selectedPosition);
        final TextView tv = getTabTextView(currentTab);
        if (tv == null) {
            return;
        }

        float left = currentTab.getLeft() + tv.getLeft();
        float right = tv.getWidth() + left;

        if (selectedOffset > 0 && selectedPosition < tabCount - 1) {
            // Draw the selection partway between the tabs
            final View nextTab = tabContainer.getChildAt(selectedPosition + 1);
            final TextView nextTv = getTabTextView(nextTab);
            if (nextTv == null) {
                return;
            }
            float nextLeft = nextTab.getLeft() + nextTv.getLeft();
            float nextRight = nextLeft + nextTv.getWidth();
            left = (nextLeft * selectedOffset + left * (1.f - selectedOffset));
            right = (nextRight * selectedOffset + right * (1.f - selectedOffset));
        }

        rect.set((int) left + getPaddingLeft(),
                 currentTab.getTop() + getPaddingTop() + tv.getTop(),
                 (int) right + getPaddingLeft(),
                 currentTab.getTop() + getPaddingTop() + tv.getTop() + tv.getHeight());
    }

    /**
     * Returns the largest possible value for the scroll X
     *
     * @return The maximum horizontal scroll value
     */
    private int getScrollRange() {
        // Content width minus a usable viewport that leaves out the container's right padding,
        // floored at 0. Example: content 800, width 400, no view padding and container padding 72
        // give 800 − 328 = 472.
        return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth()
                - (getWidth() - getPaddingLeft() - getPaddingRight() - tabContainer.getPaddingRight())) : 0;
    }

    /**
     * Creates, populates and adds a new tab view.
     */
    private void addTab(final int position, CharSequence title, CategoryItem item) {
        View tabView = null;
        // A cached view that is still attached elsewhere cannot take a second parent, so a fresh
        // view is inflated instead.
        if (position < cachedTabViews.size()) {
            tabView = cachedTabViews.get(position);
            if (tabView.getParent() != null) {
                tabView = null;
            }
        }
        if (tabView == null) {
            tabView = inflater.inflate(R.layout.category_tab, this, false);
        }
        tabView.setBackgroundResource(R.drawable.bg_pressable_black);
        TabViewHolder viewHolder = new TabViewHolder();

        viewHolder.textView = (TextView) tabView.findViewById(R.id.category_text);
        viewHolder.dotView = (ImageView) tabView.findViewById(R.id.category_dot);
        viewHolder.item = item;
        tabView.setTag(viewHolder);

        TextView textView = viewHolder.textView;
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();

        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the pager's current tab is a reselect only when a listener is set.
                // Otherwise tabClicked is raised, so scrollToTabVisible ignores pages passed on
                // the way until the pager goes idle.
                if (tabClickListener != null && viewPager.getCurrentItem() == position) {
                    tabClickListener.onTabReselected(position);
                } else {
                    tabClicked = true;
                    if (tabClickListener != null) {
                        tabClickListener.onTabSelected(position);
                    }
                }
            }
        });

        if (position == 0) {
            tabContainer.addView(tabView, position, firstTabParams);
        } else {
            tabContainer.addView(tabView, position, tabParams);
        }
    }

    private void scrollToTabVisible(int position, int positionOffset) {
        // Returns early when there are no tabs, and while a tap-started page change passes through
        // pages other than the pager's current one.
        if (tabCount == 0 || (tabClicked && position != viewPager.getCurrentItem())) {
            return;
        }


        computeSelectedRect(selectedRect);

        int overScrollTarget = scrollTarget;

        // Scrolls only when the selection comes within edgePadding of a visible edge, and then
        // just enough to restore that margin. Example: edgePadding 10, width 400, container right
        // padding 0, scrollX 0 and selection right 430 give a target of 430 − 400 + 10 = 40.
        if (selectedRect.left < this.getScrollX() + edgePadding) {
            overScrollTarget = selectedRect.left - edgePadding;
        } else if (selectedRect.right > this.getScrollX() + (this.getWidth() -
                tabContainer.getPaddingRight()) - edgePadding) {
            overScrollTarget = (selectedRect.right - (this.getWidth() -
                                                              tabContainer.getPaddingRight()) + edgePadding);
        }
        if (overScrollTarget != scrollTarget) {
            scrollTo(overScrollTarget, 0);
            scrollTarget = overScrollTarget;
        }

    }

    /**
     * Carries selectedPosition through state saves. The Parcel constructor must read fields in the
     * same order that writeToParcel writes them after the superclass state.
     */
    static class SavedState extends BaseSavedState {
        int selectedPosition;

        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedPosition);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedPosition = savedState.selectedPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedPosition = selectedPosition;
        return savedState;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Logger.isDebug()) {
            Logger.d("CategoryTabStrip", "onMeasure: " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        long start = System.currentTimeMillis();
        super.onLayout(changed, l, t, r, b);
        if (Logger.isDebug()) {
            Logger.d("CategoryTabStrip", "onLayout: " + (System.currentTimeMillis() - start));
        }
    }

    public View getTabAt(int index) {
        return tabContainer == null ? null : tabContainer.getChildAt(index);
    }

    /**
     * Leading edge of a tab in its layout direction: the right edge in RTL, the left otherwise. It
     * moves inward by the start padding when withPadding is set, and is 0 for a null tab.
     */
    public static int getTabStart(View tab, boolean withPadding) {
        if (tab == null) {
            return 0;
        }
        boolean isRtlMode = ViewUtils.isRtl(tab);
        if (isRtlMode) {
            return withPadding ? tab.getRight() - ViewCompat.getPaddingStart(tab) : tab.getRight();
        } else {
            return withPadding ? tab.getLeft() + ViewCompat.getPaddingStart(tab) : tab.getLeft();
        }
    }

    /**
     * Trailing edge that mirrors getTabStart: the left edge in RTL, the right otherwise. It moves
     * inward by the end padding when withPadding is set, and is 0 for null.
     */
    public static int getTabEnd(View tab, boolean withPadding) {
        if (tab == null) {
            return 0;
        }

        boolean isRtlMode = ViewUtils.isRtl(tab);
        if (isRtlMode) {
            return withPadding ? tab.getLeft() + ViewCompat.getPaddingEnd(tab) : tab.getLeft();
        } else {
            return withPadding ? tab.getRight() - ViewCompat.getPaddingEnd(tab) : tab.getRight();
        }
    }

    /**
     * Styles
     */
    private TabInterpolator interpolator;

    private int indicatorHeight;
    private float indicatorRadius;
    private int indicatorAlpha;
    private int indicatorColor;
    private int indicatorInsetStart;
    private int indicatorInsetEnd;

    /**
     * indicatorVisible starts equal to the enabled attribute, and populateTabs clears it when
     * there is at most one tab.
     */
    private boolean indicatorEnabled;
    private boolean indicatorVisible;

    /**
     * The strip's only direct child, which holds every tab view.
     */
    private LinearLayout tabContainer;

    private Paint fillPaint;

    private Drawable leftEdgeDrawable;
    private Drawable rightEdgeDrawable;

    /**
     * computeSelectedRect fills this rect and draw reuses it as a clip, so draw sees the value
     * from the latest scroll check.
     */
    private Rect selectedRect = new Rect();
    private Rect drawableBounds = new Rect();

    private TextDrawable[] tabDrawables = new TextDrawable[3];

    private final int scrollDuration = 1500;
    /**
     * Set by a tab tap and cleared when the pager becomes idle.
     */
    private boolean tabClicked;
    private int interpolatorId = 0;
    private final RectF indicatorRectF = new RectF();
    private final Paint indicatorPaint;
    private ScrollerCompat scroller;
    /**
     * hintRunning is true while the hint scroll is in progress; hintDone marks that a hint
     * finished back at 0.
     */
    private boolean hintRunning = false;
    private boolean hintDone = false;
    private CategoryManager categoryManager;
    private LayoutInflater inflater;


    private Context context;

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        final float density = getResources().getDisplayMetrics().density;

        categoryManager = CategoryManager.getInstance(context);
        inflater = LayoutInflater.from(context);


        TypedArray a;


        scroller = ScrollerCompat.create(getContext());



        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        setWillNotDraw(false);


        setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tabContainer.setPadding(tabContainer.getPaddingLeft(), tabContainer.getPaddingTop(), tabContainer.getPaddingRight(), tabContainer.getPaddingBottom());

        addView(tabContainer);


        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the dp defaults above to pixels, so it must run only once.
        edgePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgePadding, dm);
        tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabMargin, dm);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        firstTabParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        tabParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabParams.leftMargin = tabMargin;


        for (int i = 0; i < tabDrawables.length; i++) {
            tabDrawables[i] = new TextDrawable(getContext());
        }

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        interpolator = TabInterpolator.forId(interpolatorId);

        // Styled attributes are read by index, each with a default. An empty attribute set gives a
        // 2 dp indicator with no radius or insets, alpha 255, and the indicator enabled.
        a = context.obtainStyledAttributes(attrs, R.styleable.stl_SmartTabLayout);

        indicatorHeight = a.getDimensionPixelSize(6, (int) (density * 2));

        indicatorColor = a.getColor(2,
                                    ContextCompat.getColor(getContext(), R.color.category_tab_strip_indicator));

        indicatorAlpha = a.getColor(1, 255);

        indicatorRadius = a.getDimension(3, density * 0);
        indicatorInsetStart = a.getDimensionPixelSize(4, 0);
        indicatorInsetEnd = a.getDimensionPixelSize(5, 0);
        indicatorEnabled = a.getBoolean(0, true);
        indicatorVisible = indicatorEnabled;
        a.recycle();
    }


}
