/*
 * Contract for one provider's ad loader: preloading by placement type, checking stock, picking an
 * ad and reacting to clicks, plus a listener for preload outcomes.
 */
package com.ss.android.ad.loader;

import com.ss.android.ad.model.Ad2;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.ad.request.RequestHandler;

public interface AdLoader {

    /**
     * Holds the seven stream types, the two video types and video_large, which neither of the
     * narrower lists includes.
     */
    String[] ALL_PLACEMENT_TYPES = new String[] {"feed_first_small", "feed_first_large", "detail_large_image", "detail_right_image", "stream_large_image", "stream_right_image", "video_large", "related_small", "feed_post_video", "detail_post_video"};
    // 通用原生广告类型
    String[] STREAM_PLACEMENT_TYPES = new String[] {"feed_first_small", "feed_first_large",
            "detail_large_image", "detail_right_image",
            "stream_large_image", "stream_right_image", "related_small"};

    String[] VIDEO_PLACEMENT_TYPES = new String[] {"feed_post_video", "detail_post_video"};

    /**
     * 获取广告渠道
     */
    String getProvider();

    /**
     * 获取广告策略
     */
    String getStrategy();

    /**
     * 预加载广告
     *
     * @param type
     */
    void tryPreloadAd(final String type, final RequestHandler.RequestListener callback);

    /**
     * 检查某个位置是否有可点击的广告
     *
     * @param type
     * @return
     */
    boolean hasUnClickedAd(final String type);

    /**
     * 检查某个位置是否有可展示的广告
     *
     * @param type
     * @return
     */
    boolean hasUnShownAd(final String type);

    /**
     * 获取一条广告
     *
     * @param type
     * @return
     */
    Ad2 pickOneAd(final String type);

    /**
     * 广告被点击
     *
     * @param event
     */
    void onAdClicked(AdClickEvent event);

    /**
     * 广告加载相关的回调
     */
    interface AdLoadListener {
        void onPreloadFinished(final String type);
        /**
         * Success and failure carry the slot's placement id, the provider id and the request time;
         * failure adds an error message.
         */
        void onPreloadSuccess(final String type, final String placementId, final int providerId, double requestTime);
        void onPreloadFailed(final String type, final String placementId, final int providerId, String errorMsg, double requestTime);
    }


    /**
     * AbstractAdLoader returns the configured provider id as text, or an empty string without a
     * config.
     */
    String getPlatformTag();


    /**
     * AbstractAdLoader gives null for an unknown type or for one with no configured slot.
     */
    String getPlacementId(String type);
}
