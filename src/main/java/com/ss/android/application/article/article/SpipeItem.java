package com.ss.android.application.article.article;

import org.json.JSONObject;

/**
 * An item the user can act on (digg, bury, repin, dislike, comment): its ids, its counts and the
 * current user's state on it.
 */
public abstract class SpipeItem extends ItemIdInfo {
    public final ItemType mItemType;

    public String mTag;
    public int mLevel;
    public long mBehotTime;
    public String mShareUrl;

    public int mDiggCount;
    public int mBuryCount;
    public int mRepinCount;
    public int mCommentCount;
    public int mLikeCount;

    public boolean mUserDigg;
    public boolean mUserBury;
    public boolean mUserRepin;
    public boolean mUserLike;
    public boolean mUserDislike;
    public long mUserRepinTime;

    public boolean mBanComment;
    public boolean mFromPush;

    public long mReadTimestamp;
    public long mImpressionTimestamp;
    public long mStatsTimestamp;

    public SpipeItem(ItemType itemType, long groupId) {
        this(itemType, groupId, 0, 0);
    }

    public SpipeItem(ItemType itemType, long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
        mItemType = itemType;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public abstract String getItemKey();

    /**
     * An item counts as impressed once it has been shown in a list.
     */
    public boolean isImpressed() {
        return mImpressionTimestamp > 0;
    }

    /**
     * Reads the counts and the user's state from a server item. Keys that are absent give 0 or
     * false, except the share url and tag, which keep their values.
     */
    public void updateFromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }
        mBehotTime = obj.optLong("behot_time");
        if (obj.has("share_url")) {
            mShareUrl = obj.optString("share_url");
        }
        if (obj.has("tag")) {
            mTag = obj.optString("tag");
        }
        mLevel = obj.optInt("level");
        mDiggCount = obj.optInt("digg_count");
        mBuryCount = obj.optInt("bury_count");
        mRepinCount = obj.optInt("repin_count");
        mCommentCount = obj.optInt("comment_count");
        mUserDigg = obj.optInt("user_digg") > 0;
        mUserBury = obj.optInt("user_bury") > 0;
        mUserRepin = obj.optInt("user_repin") > 0;
        mUserRepinTime = obj.optLong("user_repin_time");
    }

    /**
     * Copies the ids' companions: counts, user state and timestamps. The ids and type stay.
     */
    public void copyFrom(SpipeItem item) {
        if (item == null || item == this) {
            return;
        }
        mTag = item.mTag;
        mLevel = item.mLevel;
        mBehotTime = item.mBehotTime;
        mShareUrl = item.mShareUrl;
        mDiggCount = item.mDiggCount;
        mBuryCount = item.mBuryCount;
        mRepinCount = item.mRepinCount;
        mCommentCount = item.mCommentCount;
        mLikeCount = item.mLikeCount;
        mUserDigg = item.mUserDigg;
        mUserBury = item.mUserBury;
        mUserRepin = item.mUserRepin;
        mUserLike = item.mUserLike;
        mUserDislike = item.mUserDislike;
        mUserRepinTime = item.mUserRepinTime;
        mReadTimestamp = item.mReadTimestamp;
        mImpressionTimestamp = item.mImpressionTimestamp;
        mStatsTimestamp = item.mStatsTimestamp;
    }
}
