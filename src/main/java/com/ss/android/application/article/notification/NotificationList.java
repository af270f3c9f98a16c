/*
 * Gson model for one page of notifications, with paging fields. merge adds a fetched page to this
 * list, and toPage converts the list to SocialData. merge drops fetched items whose msg id is
 * already held, inserts the rest at the front or the end, and copies has_more from the fetch.
 * Items compare and hash by msg id.
 */
package com.ss.android.application.article.notification;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.article.notification.epoxy.detail.NotificationDetailKey;
import com.ss.android.application.social.SocialData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NotificationList {

    @SerializedName("data")
    public List<NotificationItem> mNotifications = new ArrayList<>();

    @SerializedName("has_more")
    public boolean mHasMore = false;

    /**
     * When the key is absent, these times keep their extreme defaults (MIN_VALUE here, MAX_VALUE
     * below). merge never updates either of them.
     */
    @SerializedName("max_behot_time")
    public long mMaxBehotTime = Long.MIN_VALUE;

    @SerializedName("min_behot_time")
    public long mMinBehotTime = Long.MAX_VALUE;

    public NotificationList merge(NotificationList fetched, boolean append) {
        // Indexes the current items by msg id. Only the keys are used, to test for duplicates.
        HashMap<Long, NotificationItem> ids = new HashMap<>();
        for (NotificationItem item : mNotifications) {
            ids.put(item.mMsgId, item);
        }

        if (fetched != null && fetched.mNotifications != null) {
            // Removing through the iterator edits the fetched list in place, so the caller's
            // fetched object loses its duplicates too.
            Iterator<NotificationItem> iterator = fetched.mNotifications.iterator();
            while (iterator.hasNext()) {
                NotificationItem item = iterator.next();
                // Only ids already held are filtered out. Repeated ids within the fetched page
                // itself are all kept.
                if (ids.containsKey(item.mMsgId))
                    iterator.remove();
            }

            // With append, the new items go after the existing ones; without it, they go to index
            // 0 in fetched order. Example: current [5,4] and fetched [6,5] without append drop 5
            // and give [6,5,4].
            mNotifications.addAll(append ? mNotifications.size() : 0, fetched.mNotifications);
        }

        // A null fetch keeps the old has_more. A fetch with an empty or null list still updates
        // it.
        if (fetched != null) {
            mHasMore = fetched.mHasMore;
        }

        return this;
    }

    public SocialData toPage() {
        SocialData page = new SocialData();
        List<NotificationDetailKey> list = new ArrayList<>(mNotifications.size());
        for (NotificationItem item : mNotifications)
            list.add(item.toDetailModel());

        page.items = list;
        page.hasMore = mHasMore;
        return page;
    }

    /**
     * Uses a raw Comparable, so compareTo throws ClassCastException for anything that is not a
     * NotificationItem.
     */
    public static class NotificationItem implements Comparable {

        @SerializedName("status")
        public long mStatus;

        @SerializedName("type")
        public int mType;

        @SerializedName("user")
        public NotificationUser mUser;

        @SerializedName("content")
        public String mContent;

        @SerializedName("create_time")
        public long mCreateTime;

        @SerializedName("msg_id")
        public long mMsgId;

        @SerializedName("log_pb")
        public String mLogPb;

        @SerializedName("icon_type")
        public int mIconType;

        @SerializedName("link")
        public String mLink;

        @SerializedName("content_media")
        public ContentMedia mContentMedia;

        @Override
        public int compareTo(Object o) {
            return compareMsgId((NotificationItem) o);
        }

        public int compareMsgId(NotificationItem o) {
            // Compares with < and == instead of subtracting, so ids far apart cannot overflow the
            // int result.
            return mMsgId < o.mMsgId ? -1 : mMsgId == o.mMsgId ? 0 : 1;
        }

        @Override
        public int hashCode() {
            // Uses only the id's low 32 bits. equals is not overridden, so equality stays by
            // identity.
            return (int) mMsgId;
        }

        public static class NotificationUser {
            @SerializedName("avatar_url")
            public String mAvatarUrl;

            @SerializedName("screen_name")
            public String mScreenName;

            @SerializedName("user_id")
            public long mUserId;

            @SerializedName("link")
            public String mLink;

            @SerializedName("has_follow")
            public Boolean mHasFollowed;

        }

        public class ContentMedia {
            @SerializedName("ref_thumb_url")
            public String mRefThumbUrl;
        }

        /**
         * Requires mUser to be non-null. following is false when has_follow is missing, while
         * hasFollowed copies the nullable value as it is.
         */
        public NotificationDetailKey toDetailModel() {
            NotificationDetailKey key = new NotificationDetailKey();
            key.avatarUrl = mUser.mAvatarUrl;
            key.screenName = mUser.mScreenName;
            key.hasFollowed = mUser.mHasFollowed;
            key.msgId = mMsgId;
            key.userId = mUser.mUserId;
            key.expireTime = mUser.mUserId;
            key.following = mUser.mHasFollowed != null && mUser.mHasFollowed;
            key.accountName = mUser.mScreenName;
            key.iconUrl = mUser.mAvatarUrl;
            key.key = mUser.mLink;
            key.extra = mLogPb;
            return key;
        }
    }
}
