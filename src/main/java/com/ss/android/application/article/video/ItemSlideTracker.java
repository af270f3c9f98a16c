/*
 * Reports to a SlideListener which list item has just come into view at the top or bottom edge,
 * and which edge item has crossed a visible-area threshold. It works for any list type T that
 * subclasses reach through getItemView, getListItemCount and getListBottom. Each scroll update
 * goes to trackItems, which compares the new first and last visible positions with those stored on
 * the previous call, then checks edge visibility against the slide marks. Each call fires at most
 * one slide-in callback and at most one half-slide callback. Stored positions and marks carry over
 * between calls, so trackItems must receive every scroll update in order.
 */
package com.ss.android.application.article.video;

import android.graphics.Rect;
import android.view.View;

import com.ss.android.utils.kit.Logger;

public abstract class ItemSlideTracker<T> {
    private static final String logTag = ItemSlideTracker.class.getSimpleName();
    /**
     * Both marks start at the extremes, so on the first call topSlideMark > firstVisibleItem and
     * bottomSlideMark < lastVisibleItem both hold, and a visible edge item reports a half slide-in
     * at once.
     */
    private int topSlideMark = Integer.MAX_VALUE;
    private int bottomSlideMark = Integer.MIN_VALUE;
    private SlideListener listener;
    /**
     * Both start at 0 and hold the first and last visible positions from the previous trackItems
     * call.
     */
    private int firstPosition;
    private int lastPosition;
    //确定item有效消失的可见区域比例，0-100
    private int visibleThreshold;

    /**
     * Positions are adapter positions, indexes count from 0 over the visible children, and
     * itemCount is the visibleItemCount passed to trackItems.
     */
    public interface SlideListener {
        void onTopItemSlideIn(int topPosition, int topIndex);

        void onBottomItemSlideIn(int bottomPosition, int bottomIndex);

        void onTopItemHalfSlideIn(int topPosition, int topIndex, int itemCount);

        void onTopItemHalfSlideOut(int topPosition, int topIndex, int itemCount);

        void onBottomItemHalfSlideIn(int bottomPosition, int bottomIndex, int itemCount);

        void onBottomItemHalfSlideOut(int bottomPosition, int bottomIndex, int itemCount);
    }

    public ItemSlideTracker(SlideListener listener) {
        this.listener = listener;
        this.visibleThreshold = 50;
    }

    public ItemSlideTracker(SlideListener listener, int visibleThreshold) {
        this.listener = listener;
        this.visibleThreshold = visibleThreshold;
    }

    protected void trackItems(T childList, int firstVisibleItem,
                              final int visibleItemCount, int totalItemCount) {
        final int lastVisibleItem = firstVisibleItem + visibleItemCount - 1; //最后一个可见item的position
        final View topChild = getItemView(childList, 0);
        View bottomChild = getItemView(childList, visibleItemCount - 1);

        final int topViewTop = topChild == null ? 0 : topChild.getTop();
        final int bottomViewBottom = bottomChild == null ? 0 : bottomChild.getBottom();
        // True when the first visible position dropped, for example from 5 to 4; the item now at
        // index 1 (position 5) is then reported as slid in.
        boolean topItemChanged = firstPosition > firstVisibleItem;
        // True when the last visible position rose, for example from 10 to 11; the item now second
        // from the bottom (position 10, index visibleItemCount - 2) is then reported.
        boolean bottomItemChanged = (lastPosition < lastVisibleItem);

        // Because this is an else-if chain, the top edge wins and at most one slide-in is reported
        // per call.
        if (topItemChanged) {
            //朝着firstVisibleItem方向，第一个item隐藏掉一个，出现当前第二个item(可能滑动快也可能第一个item完全消失，伪第二个item)
            if (listener != null) {
                listener.onTopItemSlideIn(firstVisibleItem + 1, 1);
                Logger.d(logTag, "onTopItemSlideIn, position-->" + (firstVisibleItem + 1) + ", index-->" + 1);
            }
        } else if (topViewTop == 0 && firstVisibleItem == 0) {
            //第一个item进入视野
            if (listener != null) {
                listener.onTopItemSlideIn(0, 0);
                Logger.d(logTag, "onTopItemSlideIn, position-->" + 0 + ", index-->" + 0);
            }
        } else if (bottomItemChanged) {
            //朝着lastVisibleItem方向，最后一个item隐藏掉一个，出现当前倒数第二个item(可能滑动快也可能第一个item完全消失，伪第二个item)
            if (listener != null) {
                listener.onBottomItemSlideIn(lastVisibleItem - 1, visibleItemCount - 2);
                Logger.d(logTag, "onBottomItemSlideIn, position-->" + (lastVisibleItem - 1) + ", index-->" + (visibleItemCount - 2));
            }
        } else if (lastVisibleItem == getListItemCount(childList) - 1 &&
                bottomViewBottom == getListBottom(childList)) {
            //最后一个item进入视野
            if (listener != null) {
                listener.onBottomItemSlideIn(lastVisibleItem, visibleItemCount - 1);
                Logger.d(logTag, "onBottomItemSlideIn, position-->" + (lastVisibleItem) + ", index-->" + (visibleItemCount - 1));
            }
        }
        // Stored only after the checks above, so the next call compares against this call's
        // positions.
        firstPosition = firstVisibleItem;
        lastPosition = lastVisibleItem;

        boolean halfInTop = false;
        boolean halfOutTop = false;
        boolean halfInBottom = false;
        boolean halfOutBottom = false;

        // At most one of the four flags is set per call. For the top edge, first = 3 with its
        // child past the threshold sets topSlideMark to 3. If first stays 3 and the child falls to
        // the threshold or below, halfOutTop sets the mark to 4. If the child grows past the
        // threshold again, 4 > 3 fires halfInTop and resets the mark to 3.
        if (topSlideMark > firstVisibleItem && isVisibleWithThreshold(topChild, visibleThreshold)) {
            Logger.d(logTag, "topItemHalfSlideIn: true " + topSlideMark + " " + firstVisibleItem + " " + isVisibleWithThreshold(topChild, visibleThreshold));
            //指示topItem可视面积是否超过阈值
            halfInTop = true;
        } else if (topSlideMark <= firstVisibleItem && !isVisibleWithThreshold(topChild, visibleThreshold)) {
            Logger.d(logTag, "topItemHalfSlideOut: true " + topSlideMark + " " + firstVisibleItem + " " + isVisibleWithThreshold(topChild, visibleThreshold));
            halfOutTop = true;
        } else if (bottomSlideMark < lastVisibleItem && isVisibleWithThreshold(bottomChild, visibleThreshold)) {
            Logger.d(logTag, "bottomItemHalfSlideIn: " + bottomSlideMark + " " + lastVisibleItem + " " + isVisibleWithThreshold(bottomChild, visibleThreshold));
            halfInBottom = true;
        } else if (bottomSlideMark >= lastVisibleItem && !isVisibleWithThreshold(bottomChild, visibleThreshold)) {
            Logger.d(logTag, "bottomItemHalfSlideOut: " + bottomSlideMark + " " + lastVisibleItem + " " + isVisibleWithThreshold(bottomChild, visibleThreshold));
            halfOutBottom = true;
        }

        if (halfInTop) {
            topSlideMark = firstVisibleItem;

            if (listener != null) {
                listener.onTopItemHalfSlideIn(firstVisibleItem, 0, visibleItemCount);
            }
        }

        if (halfOutTop) {
            topSlideMark = firstVisibleItem + 1;

            if (listener != null) {
                listener.onTopItemHalfSlideOut(firstVisibleItem, 0, visibleItemCount);
            }
        }

        if (halfInBottom) {
            bottomSlideMark = lastVisibleItem;

            if (listener != null) {
                listener.onBottomItemHalfSlideIn(lastVisibleItem, visibleItemCount - 1, visibleItemCount);
            }
        }

        if (halfOutBottom) {
            bottomSlideMark = lastVisibleItem - 1;

            if (listener != null) {
                listener.onBottomItemHalfSlideOut(lastVisibleItem, visibleItemCount - 1, visibleItemCount);
            }
        }
    }

    protected abstract int getListItemCount(T list);

    /**
     * Compared with the bottom of the last visible child to detect that the end of the list is
     * reached.
     */
    protected abstract int getListBottom(T list);

    /**
     * The index counts visible children from the top, with 0 for the first visible one.
     */
    protected abstract View getItemView(T list, int index);

    /**
     * When a view's tag implements this, visibility is measured on the supplied view instead of
     * the tagged one.
     */
    public static interface ViewTagSupplier {
        View getView();
    }

    /**
     * 默认判定是否可见的可视面积阈值为50%
     *
     * @param child 待检测的View
     * @return isVisible
     */
    public static boolean isVisible(View child) {
        return isVisibleWithThreshold(child, 50);
    }

    /**
     * 判定是否可见，可视面积大于threshold视为可见
     *
     * @param child     待检测的View
     * @param threshold 阈值，百分比
     * @return isVisible
     */
    public static boolean isVisibleWithThreshold(View child, int threshold) {
        // A missing view counts as visible.
        if (child == null) {
            return true;
        }

        if (child.getTag() instanceof ViewTagSupplier) {
            child = ((ViewTagSupplier) child.getTag()).getView();
        }

        boolean isVisible = false;
        Rect r = new Rect();
        boolean intersected = child.getLocalVisibleRect(r);
        // A zero-height visible rectangle also counts as visible.
        if (r.height() == 0) {
            return true;
        }
        // The visible part must exceed threshold percent of the measured height. With height 400
        // and threshold 50, 201 visible pixels pass (20100 > 20000) and 200 do not.
        if (intersected && r.height() * 100 > child.getMeasuredHeight() * threshold) {
            isVisible = true;
        }

        return isVisible;
    }
}
