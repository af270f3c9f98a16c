/*
 * Models one comment or reply and carries its counts and flags between the server, the screens and
 * an impression record. Data can come in by hand through parseFromJson, or by the field names in
 * the serialized-name annotations. It can then be copied with copyFrom, compared with equals and
 * hashCode, and sent through a Parcel. equals, hashCode, copyFrom and both Parcel methods all
 * cover the same field set, and any new field needs adding to all five. The lazily built
 * impression object reads the live id, reply id and position fields each time it is queried.
 */
package com.ss.android.application.article.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionDetail;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem implements Parcelable {
    @SerializedName("id")
    public long         mId;

    @SerializedName("user_name")
    public String       mUserName;

    @SerializedName("create_time")
    public long         mPublishTime;

    @SerializedName("text")
    public String       mContent;

    @SerializedName("platform")
    public String       mPlatform;

    @SerializedName("user_profile_image_url")
    public String       mAvatar;

    @SerializedName("user_verified")
    public boolean      mUserVerified;

    @SerializedName("user_id")
    public long         mUserId;

    @SerializedName("user_profile_url")
    public String       mUserProfileUrl;

    @SerializedName("digg_count")
    public int          mDiggCount;

    @SerializedName("anonymous_digg_count")
    public int          mAnonymousDiggCount;

    @SerializedName("bury_count")
    public int          mBuryCount;

    @SerializedName("user_digg")
    public boolean      mUserDigg;

    @SerializedName("user_bury")
    public boolean      mUserBury;

    @SerializedName("group_id")
    public long         mGroupId;

    @SerializedName("item_id")
    public long         mItemId;

    @SerializedName("aggr_type")
    public int          mAggrType;

    /**
     * Has no serialized name, so it is never filled from JSON by name, but it still counts in
     * equals, hashCode, copying and parceling.
     */
    public String       key;

    @SerializedName("reply_count")
    public int          mCommentCount;

    /**
     * Zero marks a top-level comment, and any other value marks a reply; the impression extras
     * choose their comment_type from this.
     */
    @SerializedName("reply_to_comment_id")
    public long         mReplyId;

    @SerializedName("reply_index")
    public int mReplyIndex;


    public CommentItem() {

    }

    /**
     * A null source leaves every field at its Java default, since copyFrom needs a real item to
     * read from.
     */
    public CommentItem(CommentItem item) {
        if (item != null) {
            copyFrom(item);
        }
    }

    /**
     * The id, from either key, and text are required; every other field falls back to zero, false
     * or an empty string when its key is absent.
     */
    public void parseFromJson(JSONObject json) throws JSONException {
        // id takes priority over comment_id when both are present. With neither, the exception is
        // thrown before any field is written.
        if (json.has("id")) {
            mId = json.getLong("id");
        } else if (json.has("comment_id")) {
            mId = json.getLong("comment_id");
        } else {
            throw new JSONException("must have comment id");
        }
        mGroupId = json.optLong("group_id");
        mItemId = json.optLong("item_id");
        mAggrType = json.optInt("aggr_type");
        mPublishTime = json.optLong("create_time");
        mUserName = json.optString("user_name");
        // An absent or empty user_name falls back to screen_name; avatar_url below is used the
        // same way for the avatar.
        if (StringUtils.isEmpty(mUserName)) {
            mUserName = json.optString("screen_name");
        }
        // getString throws when text is missing, and by then the id and earlier fields are already
        // set, so a failed parse can leave the item partly filled.
        mContent = json.getString("text");
        mAvatar = json.optString("user_profile_image_url");
        if (StringUtils.isEmpty(mAvatar)) {
            mAvatar = json.optString("avatar_url");
        }
        mPlatform = json.optString("platform");
        mUserVerified = json.optBoolean("user_verified");
        mUserId = json.optLong("user_id"); // 注意是int64位
        mUserProfileUrl = json.optString("user_profile_url");
        mCommentCount = json.optInt("reply_count");
        mDiggCount = json.optInt("digg_count");
        mAnonymousDiggCount = json.optInt("anonymous_digg_count");
        mBuryCount = json.optInt("bury_count");
        // The server sends these flags as integers, and any positive value means true: user_digg
        // of 1 gives true, while 0 or a missing key gives false.
        mUserDigg = json.optInt("user_digg") > 0;
        mUserBury = json.optInt("user_bury") > 0;
        mReplyId = json.optLong("reply_to_comment_id");
        mReplyIndex = json.optInt("reply_index");

        // A comment the user has dugg counts at least one digg.
        if (mUserDigg && mDiggCount <= 0) {
            mDiggCount = 1;
        }
    }

    public String getMentionPrefix() {
        return String.format("@%s ", mUserName);
    }


    /**
     * A real comment: not null and with a server id.
     */
    public static boolean isValid(CommentItem item) {
        return item != null && item.mId > 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares every data field, key included, but not the cached impression object or the
        // stored comment position.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CommentItem that = (CommentItem) o;

        if (mId != that.mId)
            return false;
        if (mPublishTime != that.mPublishTime)
            return false;
        if (mUserVerified != that.mUserVerified)
            return false;
        if (mUserId != that.mUserId)
            return false;
        if (mDiggCount != that.mDiggCount)
            return false;
        if (mAnonymousDiggCount != that.mAnonymousDiggCount)
            return false;
        if (mBuryCount != that.mBuryCount)
            return false;
        if (mUserDigg != that.mUserDigg)
            return false;
        if (mUserBury != that.mUserBury)
            return false;
        if (mGroupId != that.mGroupId)
            return false;
        if (mItemId != that.mItemId)
            return false;
        if (mAggrType != that.mAggrType)
            return false;
        if (mCommentCount != that.mCommentCount)
            return false;
        if (mReplyId != that.mReplyId) {
            return false;
        }
        if (mReplyIndex != that.mReplyIndex) {
            return false;
        }

        if (mUserName != null ? !mUserName.equals(that.mUserName) : that.mUserName != null) {
            return false;
        }
        if (mContent != null ? !mContent.equals(that.mContent) : that.mContent != null) {
            return false;
        }
        if (mPlatform != null ? !mPlatform.equals(that.mPlatform) : that.mPlatform != null) {
            return false;
        }
        if (mAvatar != null ? !mAvatar.equals(that.mAvatar) : that.mAvatar != null) {
            return false;
        }
        if (mUserProfileUrl != null ? !mUserProfileUrl.equals(that.mUserProfileUrl)
                : that.mUserProfileUrl != null) {
            return false;
        }
        return key != null ? key.equals(that.key) : that.key == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items hash alike; each long is folded to an int
        // by xoring its upper and lower 32 bits.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mUserName != null ? mUserName.hashCode() : 0);
        result = 31 * result + (int) (mPublishTime ^ (mPublishTime >>> 32));
        result = 31 * result + (mContent != null ? mContent.hashCode() : 0);
        result = 31 * result + (mPlatform != null ? mPlatform.hashCode() : 0);
        result = 31 * result + (mAvatar != null ? mAvatar.hashCode() : 0);
        result = 31 * result + (mUserVerified ? 1 : 0);
        result = 31 * result + (int) (mUserId ^ (mUserId >>> 32));
        result = 31 * result + (mUserProfileUrl != null ? mUserProfileUrl.hashCode() : 0);
        result = 31 * result + mDiggCount;
        result = 31 * result + mAnonymousDiggCount;
        result = 31 * result + mBuryCount;
        result = 31 * result + (mUserDigg ? 1 : 0);
        result = 31 * result + (mUserBury ? 1 : 0);
        result = 31 * result + (int) (mGroupId ^ (mGroupId >>> 32));
        result = 31 * result + (int) (mItemId ^ (mItemId >>> 32));
        result = 31 * result + mAggrType;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + mCommentCount;
        result = 31 * result + (int) (mReplyId ^ (mReplyId >>> 32));
        result = 31 * result + mReplyIndex;
        return result;
    }

    /**
     * Returns false and writes nothing when the items are already equal, otherwise copies every
     * field that equals compares and returns true, so the result tells whether anything changed.
     * The impression object and position stay as they were.
     */
    public boolean copyFrom(CommentItem that) {
        if (this.equals(that)) {
            return false;
        }

        this.mId = that.mId;
        this.mUserName = that.mUserName;
        this.mPublishTime = that.mPublishTime;
        this.mContent = that.mContent;
        this.mPlatform = that.mPlatform;
        this.mAvatar = that.mAvatar;
        this.mUserVerified = that.mUserVerified;
        this.mUserId = that.mUserId;
        this.mUserProfileUrl = that.mUserProfileUrl;
        this.mDiggCount = that.mDiggCount;
        this.mAnonymousDiggCount = that.mAnonymousDiggCount;
        this.mBuryCount = that.mBuryCount;
        this.mUserDigg = that.mUserDigg;
        this.mUserBury = that.mUserBury;
        this.mGroupId = that.mGroupId;
        this.mItemId = that.mItemId;
        this.mAggrType = that.mAggrType;
        this.key = that.key;
        this.mCommentCount = that.mCommentCount;
        this.mReplyId = that.mReplyId;
        this.mReplyIndex = that.mReplyIndex;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly; a
        // field added in only one place, or at a different spot, shifts every later read to the
        // wrong value.
        dest.writeLong(this.mId);
        dest.writeString(this.mUserName);
        dest.writeLong(this.mPublishTime);
        dest.writeString(this.mContent);
        dest.writeString(this.mPlatform);
        dest.writeString(this.mAvatar);
        // Booleans go out as one byte, 1 or 0, and the reader turns any nonzero byte back into
        // true.
        dest.writeByte(this.mUserVerified ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mUserId);
        dest.writeString(this.mUserProfileUrl);
        dest.writeInt(this.mDiggCount);
        dest.writeInt(this.mAnonymousDiggCount);
        dest.writeInt(this.mBuryCount);
        dest.writeByte(this.mUserDigg ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mUserBury ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mGroupId);
        dest.writeLong(this.mItemId);
        dest.writeInt(this.mAggrType);
        dest.writeString(this.key);
        dest.writeInt(this.mCommentCount);
        dest.writeLong(this.mReplyId);
        dest.writeInt(this.mReplyIndex);
    }

    protected CommentItem(Parcel in) {
        this.mId = in.readLong();
        this.mUserName = in.readString();
        this.mPublishTime = in.readLong();
        this.mContent = in.readString();
        this.mPlatform = in.readString();
        this.mAvatar = in.readString();
        this.mUserVerified = in.readByte() != 0;
        this.mUserId = in.readLong();
        this.mUserProfileUrl = in.readString();
        this.mDiggCount = in.readInt();
        this.mAnonymousDiggCount = in.readInt();
        this.mBuryCount = in.readInt();
        this.mUserDigg = in.readByte() != 0;
        this.mUserBury = in.readByte() != 0;
        this.mGroupId = in.readLong();
        this.mItemId = in.readLong();
        this.mAggrType = in.readInt();
        this.key = in.readString();
        this.mCommentCount = in.readInt();
        this.mReplyId = in.readLong();
        this.mReplyIndex = in.readInt();
    }

    /**
     * Parcelable requires this static creator to rebuild single items and arrays of items from a
     * parcel.
     */
    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        public CommentItem createFromParcel(Parcel source) {
            return new CommentItem(source);
        }

        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };

    /**
     * True only when an account is logged in and its cached user id equals this comment's author
     * id. A null item or a logged-out state gives false.
     */
    public static final boolean isOwnComment(CommentItem item) {
        boolean result = false;
        if (item != null) {
            SocialAccountManager accountManager = SocialAccountManager.getInstance();
            if (accountManager.isLoggedIn()) {
                long uidInCache = accountManager.getUserId();
                if (uidInCache == item.mUserId) {
                    result = true;
                }
            }
        }
        return result;
    }

    private ImpressionDetail mImprItem;

    private String mCommentPosition;

    /**
     * Builds the impression object once, behind a check, a lock on this item and a second check,
     * so two threads can't both create it, and later calls get the same object. The position is
     * stored on every call and read when extras are built, so the last position passed applies to
     * every later report.
     */
    public ImpressionDetail getImpressionItem(String commentPosition) {
        this.mCommentPosition = commentPosition;
        if (mImprItem == null) {
            synchronized (this) {
                if (mImprItem == null) {
                    mImprItem = new ImpressionDetail() {
                        @Override
                        public long getImpressionGroupId() {
                            // Group id, item id and stay ratio are all reported as zero, and the
                            // comment is identified by its key instead.
                            return 0;
                        }

                        @Override
                        public long getImpressionItemId() {
                            return 0;
                        }

                        @Override
                        public float getStayRatio() {
                            return 0;
                        }

                        @Override
                        public int getImpressionType() {
                            return 20;
                        }

                        @Override
                        public String getImpressionKey() {
                            // Read when called rather than when built, so a later change to mId
                            // shows up in the key.
                            return String.valueOf(mId);
                        }

                        @Override
                        public JSONObject getImpressionExtras() {
                            // Example: a reply with id 42 at position detail gives
                            // comment_position detail, comment_type comment_reply and comment_id
                            // "42". If a put fails, null is returned rather than a half-built
                            // object.
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject();
                                ret.put("comment_position", mCommentPosition);
                                ret.put("comment_type", mReplyId == 0 ? "comment" : "comment_reply");
                                ret.put("comment_id", String.valueOf(mId));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ret = null;
                            }
                            return ret;
                        }
                    };
                }
            }
        }
        return mImprItem;
    }
}
