/*
 * Gson model of a feed response shaped as {"data": {"items": [...]}}; FeedItem.toStory turns each
 * item into a library Story. computeCursor reduces the items' behot_time values to the lowest and
 * highest. TimelineProviderImpl merges that pair into the saved per-filter cursor and sends it
 * back as paging bounds. IllegalItemException marks an item without a group id, so the caller can
 * skip that item and keep the rest.
 */
package com.ss.android.framework.blinkfeed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.DebugUtils;
import com.google.gson.annotations.SerializedName;
import com.htc.blinkfeed.data.Story;
import com.ss.android.application.app.schema.AdsAppBaseActivity;

import java.util.List;

public class BlinkFeedStream {
    @SerializedName("data")
    FeedData data;

    public BlinkFeedStream() {
    }

    /**
     * Scans every item once and truncates each behot_time to a long. Example: times 1700.9 and
     * 1650.2 give Cursor2(1650, 1700). With no items the result is (Long.MAX_VALUE, 0), and a
     * merge with a saved cursor leaves that cursor unchanged. A null data or items throws
     * NullPointerException.
     */
    public FeedData.Cursor2 computeCursor() throws Exception {
        long min = Long.MAX_VALUE;
        long max = 0;
        for (FeedData.FeedItem item : data.items) {
            min = (long) Math.min(item.behotTime, min);
            max = (long) Math.max(item.behotTime, max);
        }
        return new FeedData.Cursor2(min, max);
    }

    public static class FeedData {
        @SerializedName("items")
        List<FeedItem> items;

        public FeedData() {
        }

        public static class FeedItem {
            @SerializedName("behot_time")
            public double behotTime;

            @SerializedName("title")
            public String title;

            @SerializedName("url")
            public String url;

            @SerializedName("group_id")
            public String groupId;

            @SerializedName("item_id")
            public String itemId;

            @SerializedName("author")
            public Author author;

            @SerializedName("large_image")
            public ImageInfo2 largeImage;

            @SerializedName("middle_image")
            public ImageInfo2 middleImage;

            @SerializedName("publish_time")
            public double publishTime;

            @SerializedName("subscription")
            public Subscription subscription;

            @SerializedName("detail_type")
            public int detailType;

            public static class Author {
                @SerializedName("avatar")
                public Avatar avatar;

                @SerializedName("name")
                public String name;

                public static class Avatar {
                    @SerializedName("uri")
                    public String uri;
                }
            }

            public static class ImageInfo2 {
                @SerializedName("url_list")
                public List<ImageUrl> urlList;

                public static class ImageUrl {
                    @SerializedName("url")
                    public String url;
                }
            }

            public static class Subscription {
                @SerializedName("source_id")
                public String sourceId;

                @SerializedName("icon_url")
                public String iconUrl;

                @SerializedName("source_name")
                public String sourceName;
            }

            /**
             * Builds the Story the library displays, with the group id as its id, the title, a
             * creation time, a detail intent, the publisher and the cover images.
             */
            public Story toStory() throws IllegalItemException {
                // An item without group_id has no story id, so it is rejected.
                // TimelineProviderImpl logs the message and moves on to the next item.
                if (TextUtils.isEmpty(groupId)) {
                    throw new IllegalItemException("Illegal Story");
                }
                Story story = new Story();
                story.setId(groupId);
                // Any image object counts, even one with an empty URL list, so a PHOTO story can
                // end up with no cover URL.
                story.setType(hasImage() ? Story.Type.PHOTO : Story.Type.TEXT);
                story.setHighlight(true);
                story.setTitle(title);
                // behot_time is scaled by 1000 and truncated; for example 1700.5 becomes 1700500.
                story.setCreated((long) (behotTime * 1000));
                story.setAction(buildDetailIntent());
                applyPublisher(story);
                applyImages(story);
                DebugUtils.log("SsBlinkFeed", "hasImage() = " + hasImage() + "    title = " + title);
                DebugUtils.log("SsBlinkFeed", "generate story: " + groupId);
                return story;
            }

            private boolean hasImage() {
                return largeImage != null || middleImage != null;
            }

            /**
             * Only the first URL of each list is used. The large image fills the high-quality slot
             * and the middle image fills the normal slot, and either can be set without the other.
             */
            private void applyImages(Story story) {
                if (largeImage != null && largeImage.urlList != null && largeImage.urlList.size() > 0) {
                    story.getCover().setHighQualityImage(largeImage.urlList.get(0).url);
                }
                if (middleImage != null && middleImage.urlList != null && middleImage.urlList.size() > 0) {
                    story.getCover().setNormalQualityImage(middleImage.urlList.get(0).url);
                }
            }

            /**
             * Subscription takes precedence over author. When both are present, only the
             * subscription's id, name and icon are used. An author supplies only the name, plus
             * the icon if an avatar exists.
             */
            private void applyPublisher(Story story) {
                if (subscription != null) {
                    story.getPublisher().setId(subscription.sourceId);
                    story.getPublisher().setName(subscription.sourceName);
                    story.setIcon(subscription.iconUrl);
                } else if (author != null) {
                    story.getPublisher().setName(author.name);
                    if (author.avatar != null) {
                        story.setIcon(author.avatar.uri);
                    }
                }
            }

            /**
             * Opens the article through the app's sslocal detail link, with stay_tt=0, after
             * passing the link through AdsAppBaseActivity.normalizeScheme. NEW_TASK together with
             * CLEAR_TASK starts the article on a fresh task stack even when the intent is launched
             * from outside an activity.
             */
            private Intent buildDetailIntent() {
                String uri = buildDetailUri(false);
                Uri normalizeUri = Uri.parse(AdsAppBaseActivity.normalizeScheme(uri));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(normalizeUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                return intent;
            }

            public String buildDetailUri(boolean stayTt) {
                return "sslocal://detail?group_id=" + groupId + "&item_id=" + itemId + "&aggr_type=0"
                                + "&detail_type=" + detailType + "&stay_tt="+ (stayTt ? "1" : "0") ;
            }

        }

        /**
         * Time window of the items already loaded for one filter, stored in BlinkFeedModel.
         * minBehotTime is sent as max_behot_time to page older items, and maxBehotTime is sent as
         * min_behot_time to fetch newer ones.
         */
        public static class Cursor2 {
            @SerializedName("min_behot_time")
            public long minBehotTime;

            @SerializedName("max_behot_time")
            public long maxBehotTime;

            public Cursor2(long minBehotTime, long maxBehotTime) {
                this.minBehotTime = minBehotTime;
                this.maxBehotTime = maxBehotTime;
            }
        }


    }

    /**
     * Checked, so callers of toStory must handle a rejected item apart from other failures.
     */
    public static class IllegalItemException extends Exception {
        public IllegalItemException() {
        }

        public IllegalItemException(String message) {
            super(message);
        }

        public IllegalItemException(String message, Throwable cause) {
            super(message, cause);
        }

        public IllegalItemException(Throwable cause) {
            super(cause);
        }
    }
}
