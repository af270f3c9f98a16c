// Stand-in for the maker's impression library, which no registry serves: the state that each ImpressionView keeps.
package com.bytedance.article.common.impression;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ImpressionViewHelper {
    private final View mView;
    private final List<ImpressionConfig> mListeners = new ArrayList<ImpressionConfig>();
    private ImpressionDetail mDetail;
    private boolean mVisible;

    public ImpressionViewHelper(View view) {
        mView = view;
    }

    public boolean isTracked() {
        return mDetail != null || !mListeners.isEmpty();
    }

    public boolean isVisibleNow() {
        return mView.getWindowToken() != null && mView.isShown() && mView.getWidth() > 0 && mView.getHeight() > 0;
    }

    public void addVisibilityListener(ImpressionConfig listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            if (mVisible) {
                listener.onVisibilityChanged(true);
            }
        }
    }

    public void removeVisibilityListener(ImpressionConfig listener) {
        mListeners.remove(listener);
    }

    public void bindImpression(ImpressionDetail detail) {
        mDetail = detail;
    }

    public ImpressionDetail getImpressionDetail() {
        return mDetail;
    }

    /** Called by the view whenever its attachment, visibility or size may have changed. */
    public void update() {
        boolean visible = isVisibleNow();
        if (visible != mVisible) {
            mVisible = visible;
            for (ImpressionConfig listener : new ArrayList<ImpressionConfig>(mListeners)) {
                listener.onVisibilityChanged(visible);
            }
        }
    }
}
