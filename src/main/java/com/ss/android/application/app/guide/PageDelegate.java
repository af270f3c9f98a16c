package com.ss.android.application.app.guide;

/**
 * Keeps track of which guides are on screen, so that guides do not overlap.
 */
public interface PageDelegate {
    void markShown(BaseGuide guide);

    void markHidden(BaseGuide guide);

    /**
     * Told when a guide shows or hides.
     */
    interface Builder {
        void onGuideShow();

        void onGuideHide();
    }
}
