/*
 * Gson-mapped record of a notification's sender (ids, names, avatar, schema link, follow flag and
 * message id) that adds two plain fields, key and extra, on top of ConnectionInfo. Two instances
 * are equal only when both are this type, the superclass finds them equal, and key and extra both
 * match.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.social.ConnectionInfo;

public class NotificationDetailKey extends ConnectionInfo {
    public String key;
    public String extra;

    @SerializedName("id")
    public long id;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("name")
    public String userName;

    @SerializedName("screen_name")
    public String screenName;

    @SerializedName("avatar_url")
    public String avatarUrl;

    @SerializedName("schema")
    public String schema;

    /**
     * Boxed so it stays null when has_follow is absent from the JSON.
     */
    @SerializedName("has_follow")
    public Boolean hasFollowed;

    @SerializedName("msg_id")
    public long msgId;

    @Override
    public int hashCode() {
        // Extra is left out of the hash, so keys that differ only in extra share a hash code.
        return super.hashCode() + (key != null ? key.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        return !(obj instanceof NotificationDetailKey)
                ? false
                : super.equals(obj) && TextUtils.equals(key, ((NotificationDetailKey) obj).key) && TextUtils.equals(((NotificationDetailKey) obj).extra, extra);
    }
}
