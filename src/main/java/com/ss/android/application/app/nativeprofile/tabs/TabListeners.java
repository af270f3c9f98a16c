package com.ss.android.application.app.nativeprofile.tabs;

/**
 * Listeners of a tab host.
 */
public class TabListeners {

    /**
     * Told when a tab's page becomes the shown one.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
}
