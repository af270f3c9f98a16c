/*
 * Process-wide static state; relatedEnabled, set in DetailViewPagerFragment.onCreateView, makes
 * DetailPagerAdapter show related lists after page 0.
 */
package com.ss.android.application.article.detail.helper;

public class DetailGlobalState {
    public static boolean relatedEnabled = false;

    public static int loadingState;

    public static int playState;

    public static int swipeState;

    public static int detailState;
}
