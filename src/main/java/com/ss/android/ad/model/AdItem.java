package com.ss.android.ad.model;

/**
 * Base type of every ad item; holds the click callback type shared by all ads.
 */
public interface AdItem {

    /**
     * Told when the user clicks a bound ad.
     */
    interface AdClickListener {
        void onClick();
    }
}
