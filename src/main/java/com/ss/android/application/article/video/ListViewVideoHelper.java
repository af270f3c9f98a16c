/*
 * Adapts an AbsListView to ItemSlideTracker by supplying its three hooks: the child view at an
 * index, the item count, and the list's height as its bottom edge.
 */
package com.ss.android.application.article.video;

import android.view.View;
import android.widget.AbsListView;

public class ListViewVideoHelper extends ItemSlideTracker<AbsListView> {

    private static final String TAG = ListViewVideoHelper.class.getSimpleName();

    protected ListViewVideoHelper() {
        super(null);
    }

    @Override
    protected View getItemView(AbsListView view, int index) {
        // getChildAt counts only attached children, so index is relative to the first visible row,
        // not an adapter position.
        return view.getChildAt(index);
    }

    @Override
    protected int getListItemCount(AbsListView view) {
        return view.getCount();
    }

    @Override
    protected int getListBottom(AbsListView view) {
        return view.getHeight();
    }
}
