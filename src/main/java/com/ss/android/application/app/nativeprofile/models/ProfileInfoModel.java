/*
 * Holds a profile as Gson fills it from the homepage response, each field bound to its JSON key by
 * @SerializedName. Being Serializable, it can be written into an Intent or Bundle. The transient
 * mEnable is left out of that serialization and is also skipped by Gson by default.
 */
package com.ss.android.application.app.nativeprofile.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile page as the homepage API returns it: who the user is, the counts shown in the
 * header and the tabs of the page.
 */
public class ProfileInfoModel implements Serializable {
    @SerializedName("user_id")
    private long mUserId;
    @SerializedName("media_id")
    private long mMediaId;
    /**
     * String fields start as "", so a key missing from the JSON leaves "" rather than null; a key
     * sent as explicit null still sets null.
     */
    @SerializedName("name")
    private String mName = "";
    @SerializedName("avatar_url")
    private String mAvatarUrl = "";
    @SerializedName("description")
    private String mDescription = "";
    @SerializedName("share_url")
    private String mShareUrl = "";
    @SerializedName("is_following")
    private boolean mIsFollowing;
    @SerializedName("is_followed")
    private boolean mIsFollowed;
    @SerializedName("followers_count")
    private int mFollowersCount;
    @SerializedName("followings_count")
    private int mFollowingsCount;
    @SerializedName("post_count")
    private int mPostCount;
    @SerializedName("shared_count")
    private int mSharedCount;
    @SerializedName("user_liked_count")
    private int mUserLikedCount;
    @SerializedName("user_status")
    private int mUserStatus;
    /**
     * Has no default value, so it is null when the response has no top_tab key.
     */
    @SerializedName("top_tab")
    private List<TopTab> mTopTabs;

    /** Set by the page once the profile can be acted on; kept only on the client. */
    private transient boolean mEnable;

    public long getUserId() {
        return mUserId;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public String getName() {
        return mName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public boolean getIsFollowing() {
        return mIsFollowing;
    }

    /**
     * Only the follow flag, the followers count and mEnable have setters; every other field
     * changes only through deserialization.
     */
    public void setIsFollowing(boolean following) {
        mIsFollowing = following;
    }

    public boolean getIsFollowed() {
        return mIsFollowed;
    }

    public int getFollowersCount() {
        return mFollowersCount;
    }

    public void setFollowersCount(int count) {
        mFollowersCount = count;
    }

    public int getFollowingsCount() {
        return mFollowingsCount;
    }

    public int getPostCount() {
        return mPostCount;
    }

    public int getSharedCount() {
        return mSharedCount;
    }

    public int getUserLikedCount() {
        return mUserLikedCount;
    }

    public int getUserStatus() {
        return mUserStatus;
    }

    /**
     * Returns the stored list itself rather than a copy, and it may be null.
     */
    public List<TopTab> getTopTabs() {
        return mTopTabs;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
