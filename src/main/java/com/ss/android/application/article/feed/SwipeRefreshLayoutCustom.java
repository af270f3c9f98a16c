package com.ss.android.application.article.feed;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A pull-to-refresh layout that asks the list whether it is scrolled to the top, instead of
 * looking at its own child, so that a pull starts only from the list's top.
 */
public class SwipeRefreshLayoutCustom extends SwipeRefreshLayout {

    public interface ListContentCallback {
        boolean isListAtTop();
    }

    private ListContentCallback listContentCallback;

    public SwipeRefreshLayoutCustom(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListContentCallback(ListContentCallback callback) {
        this.listContentCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        if (listContentCallback != null) {
            return !listContentCallback.isListAtTop();
        }
        return super.canChildScrollUp();
    }
}
