package com.ss.android.application.app.nativeprofile;

/**
 * Follows the profile header as it scrolls: once it is fully closed the title shows in the title
 * bar, once it is fully open the title hides, and in between the title fades with the share of
 * the header that is scrolled away (0..1).
 */
public interface HeaderScrollCallback {
    void showTitle();

    void hideTitle();

    void updateTitleAlpha(float alpha);
}
