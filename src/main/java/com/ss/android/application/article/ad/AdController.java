package com.ss.android.application.article.ad;

import com.ss.android.application.article.ad.inhouse.BaseAd;

/**
 * Hands a video player the ad to play with the current video.
 */
public interface AdController {
    /**
     * The ad, or null when the video has none.
     */
    BaseAd getAd();
}
