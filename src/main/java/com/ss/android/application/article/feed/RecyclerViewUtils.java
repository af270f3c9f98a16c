/*
 * Reads the first and last visible adapter positions, and scrolls to a position with an offset,
 * for both linear-style and staggered-grid layout managers; the position getters return -1 for any
 * other manager.
 */
package com.ss.android.application.article.feed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewUtils {
    public static int getFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int first = -1;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (layoutManager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own first position and the smallest is taken, so spans
            // reporting 4 and 2 give 2.
            int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager)
                    .findFirstVisibleItemPositions(null);
            int firstPosition = Integer.MAX_VALUE;
            for (int minFirst : firstPositions) {
                if (minFirst < firstPosition) {
                    firstPosition = minFirst;
                }
            }
            first = firstPosition;
        }
        return first;
    }

    public static int getLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // The largest per-span last position wins, so spans reporting 9 and 11 give 11.
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions(null);
            int lastPosition = -1;
            for (int minLast : lastPositions) {
                if (minLast > lastPosition) {
                    lastPosition = minLast;
                }
            }
            last = lastPosition;
        }
        return last;
    }

    /**
     * Counts the inclusive range, so first 3 and last 7 give 5. When both ends are -1, as for an
     * unsupported manager, the result is 1, not 0.
     */
    public static int getVisibleItemCount(RecyclerView.LayoutManager layoutManager) {
        return getLastVisiblePosition(layoutManager) - getFirstVisiblePosition(layoutManager) + 1;
    }

    /**
     * Does nothing for managers of other types.
     */
    public static void scrollToOffset(RecyclerView.LayoutManager layoutManager, int position, int offset) {
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        }
    }
}
