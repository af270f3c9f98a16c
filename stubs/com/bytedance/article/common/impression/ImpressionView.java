// Stand-in for the maker's impression library, which no registry serves: a view that reports when it comes into and goes out of sight.
package com.bytedance.article.common.impression;

public interface ImpressionView {
    /** True while the view is bound to an item and watched. */
    boolean isTracked();

    /** True while the view is attached, shown and has a size. */
    boolean isVisibleNow();

    void addVisibilityListener(ImpressionConfig listener);

    void removeVisibilityListener(ImpressionConfig listener);

    void bindImpression(ImpressionDetail detail);

    ImpressionDetail getImpressionDetail();
}
