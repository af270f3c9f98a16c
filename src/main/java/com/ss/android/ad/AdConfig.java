/*
 * Gson-mapped settings for one ad provider: its name, fill strategy, impression, buffer and
 * timeout limits, ids, and a Slots object that holds one Slot per placement type. Each Slot pairs
 * a placement id with a preload count. hasPreloadSlots checks whether any placement is set up for
 * preloading. The toString methods build multi-line log text, one line per slot that is present.
 */
package com.ss.android.ad;

import com.google.gson.annotations.SerializedName;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.Arrays;
import java.util.List;

public class AdConfig {

    public static class Slots {

        /**
         * A Slot is an inner class, so each instance belongs to a Slots object. The JSON key of
         * the Slots field it was read from names its placement type.
         */
        public class Slot {

            @SerializedName("id")
            public String id;

            @SerializedName("preload_count")
            public int preloadCount;

            /**
             * Both conditions must hold. A slot with an id and preload count 2 is preloadable,
             * while the same id with count 0 is not, and neither is a missing id with any count.
             */
            public boolean isPreloadable() {
                return !StringUtils.isEmpty(id) && preloadCount > 0;
            }

            @Override
            public String toString() {
                // A null id prints only "invalid", with no count and no newline. A valid slot ends
                // with a newline, so Slots.toString stacks valid slots one per line.
                return (id == null) ? "invalid" : "id-->" + id + ", preloadCount-->" + preloadCount + "\n";
            }

        }

        @SerializedName("stream_large_image")
        public Slot streamLargeImage;

        @SerializedName("stream_right_image")
        public Slot streamRightImage;

        @SerializedName("detail_large_image")
        public Slot detailLargeImage;

        @SerializedName("detail_right_image")
        public Slot detailRightImage;

        @SerializedName("feed_first_large")
        public Slot streamLargeFirst;

        @SerializedName("feed_first_small")
        public Slot streamRightFirst;

        @SerializedName("video_large")
        public Slot videoLarge;

        @SerializedName("related_small")
        public Slot relatedSmall;

        @SerializedName("feed_post_video")
        public Slot feedPostVideo;

        @SerializedName("detail_post_video")
        public Slot detailPostVideo;

        @SerializedName("post_gallery")
        public Slot postGallery;

        /**
         * Returns a fixed-size list of all 11 slot fields in declaration order. Any field whose
         * key was missing from the JSON is a null entry, so callers must null-check, as
         * hasPreloadableSlot does.
         */
        List<Slot> getAllSlots() {
            return Arrays.asList(streamLargeImage, streamRightImage, detailLargeImage, detailRightImage,
                    streamLargeFirst, streamRightFirst, videoLarge, relatedSmall, feedPostVideo, detailPostVideo, postGallery);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (streamLargeImage != null) {
                builder.append(streamLargeImage.toString());
            }
            if (streamRightImage != null) {
                builder.append(streamRightImage.toString());
            }
            if (detailLargeImage != null) {
                builder.append(detailLargeImage.toString());
            }
            if (detailRightImage != null) {
                builder.append(detailRightImage.toString());
            }
            if (streamLargeFirst != null) {
                builder.append(streamLargeFirst.toString());
            }
            if (streamRightFirst != null) {
                builder.append(streamRightFirst.toString());
            }
            if (videoLarge != null) {
                builder.append(videoLarge.toString());
            }
            if (relatedSmall != null) {
                builder.append(relatedSmall.toString());
            }
            if (detailPostVideo != null) {
                builder.append(detailPostVideo.toString());
            }
            if (feedPostVideo != null) {
                builder.append(feedPostVideo.toString());
            }
            if (postGallery != null) {
                builder.append(postGallery.toString());
            }
            return builder.toString();
        }

        /**
         * Short-circuits on the first preloadable slot and skips null entries. When every slot is
         * null or unpreloadable, it returns false.
         */
        public boolean hasPreloadableSlot() {
            for (Slot slot : getAllSlots()) {
                if (slot != null && slot.isPreloadable()) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * The initializer stays only when the key is absent from the JSON, because Gson uses the
     * default constructor. An explicit JSON null still gives null, which is why toString checks
     * for null.
     */
    @SerializedName("provider")
    public String provider = "";

    @SerializedName("strategy")
    public String strategy = "";

    @SerializedName("expire_time")
    public long expires;

    @SerializedName("max_impression_times")
    public int maxImpressionCount;

    @SerializedName("buffer_size")
    public int bufferSize;

    @SerializedName("ad_request_timeout")
    public long adRequestTimeout;

    /**
     * AdManager uses this as the key in its providers map, so two configs with the same id
     * register only one loader.
     */
    @SerializedName("provider_id")
    public int providerId;

    @SerializedName("mid")
    public String mid;

    @SerializedName("pid")
    public String pid;

    @SerializedName("slots")
    public Slots slots;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (provider != null) {
            sb.append("provider-->").append(provider);
        }
        if (strategy != null) {
            sb.append(", strategy-->").append(strategy);
        }
        sb.append(", providerId-->").append(providerId)
                .append(", bufferSize-->").append(bufferSize)
                .append(", maxImpressionTimes-->").append(maxImpressionCount)
                .append(", expires-->").append(expires)
                .append(", adRequestTimeout-->").append(adRequestTimeout).append("\n");
        if (slots != null) {
            sb.append("slots ").append(slots.toString());
        }
        return sb.toString();
    }

    /**
     * Returns false when the slots object is missing from the config, not just when no slot is
     * preloadable.
     */
    public boolean hasPreloadSlots() {
        return slots != null && slots.hasPreloadableSlot();
    }

}
