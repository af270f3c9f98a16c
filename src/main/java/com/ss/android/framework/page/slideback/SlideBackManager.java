package com.ss.android.framework.page.slideback;

/**
 * The slide-back parts that pages implement.
 */
public interface SlideBackManager {

    /** A page that is told before its view is drawn as the preview under a page being slid away. */
    interface PreviewPreparer extends SlideBackHelper.PreviewPreparer {
    }
}
