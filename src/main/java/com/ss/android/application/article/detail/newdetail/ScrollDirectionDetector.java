/*
 * Turns AbsListView scroll callbacks into up or down events by remembering the last first visible
 * position and the top of the first child. A hosting scroll listener forwards onScroll here, and
 * the detector calls ScrollDirectionListener.
 */
package com.ss.android.application.article.detail.newdetail;

import android.widget.AbsListView;

public class ScrollDirectionDetector {
    private int lastFirstVisibleItem;
    private int lastTop;
    private ScrollDirectionListener listener;

    public ScrollDirectionDetector(ScrollDirectionListener listener) {
        this.listener = listener;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Empty lists are ignored. Within the same first item, any pixel change counts: lastTop 0
        // and newTop -5 gives up, and an unchanged top fires nothing.
        if (totalItemCount == 0) {
            return;
        }
        if (isSameFirstItem(firstVisibleItem)) {
            int newTop = getFirstChildTop(view);
            boolean isSignificantDelta = Math.abs(lastTop - newTop) >= 1;
            if (isSignificantDelta) {
                if (lastTop > newTop) {
                    // 上滑
                    listener.onScrollUp(view);
                } else {
                    // 下滑
                    listener.onScrollDown(view);
                }
            }
            lastTop = newTop;
        } else {
            // A changed first position is judged by index alone, so 3 after 2 is up; both
            // remembered values are then reset to the new item.
            if (firstVisibleItem > lastFirstVisibleItem) {
                // 上滑
                listener.onScrollUp(view);
            } else {
                // 下滑
                listener.onScrollDown(view);
            }

            lastTop = getFirstChildTop(view);
            lastFirstVisibleItem = firstVisibleItem;
        }
    }

    private boolean isSameFirstItem(int firstVisibleItem) {
        return firstVisibleItem == lastFirstVisibleItem;
    }

    private int getFirstChildTop(AbsListView view) {
        return (view != null && view.getChildAt(0) != null) ? view.getChildAt(0).getTop() : 0;
    }

    public interface ScrollDirectionListener {
        void onScrollUp(AbsListView view);

        void onScrollDown(AbsListView view);
    }
}
