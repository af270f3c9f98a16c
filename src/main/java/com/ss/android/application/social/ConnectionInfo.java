/*
 * Holds one account connection's description, account name, icon URL, follow flags, create and
 * expire times and an enabled flag. It offers a copy constructor and value equality, with a hash
 * code that is consistent with that equality.
 */
package com.ss.android.application.social;

import android.text.TextUtils;

public class ConnectionInfo {
    public String description;
    public String accountName;

    public String iconUrl;
    public boolean following;
    public boolean followed;
    public long createTime;
    public long expireTime;
    public boolean enabled = true;

    public ConnectionInfo() {
        // do nothing
    }

    /**
     * Copies every field, including enabled, so the copy starts out equal to src. src must be
     * non-null.
     */
    public ConnectionInfo(ConnectionInfo src) {
        description = src.description;
        accountName = src.accountName;
        iconUrl = src.iconUrl;
        following = src.following;
        followed = src.followed;
        createTime = src.createTime;
        expireTime = src.expireTime;
        enabled = src.enabled;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal objects hash equally. For example,
        // expireTime 10, followed true, following false gives 310 + 6155 + 1237 = 7702.
        return (int) (expireTime * 31 + hashBoolean(followed) * 5 + hashBoolean(following));
    }

    /**
     * Returns the same two constants that Boolean.hashCode uses for true and false.
     */
    public static int hashBoolean(boolean b) {
        return b ? 1231 : 1237;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // String fields are compared with TextUtils.equals, so two nulls count as equal. enabled
        // is not compared, so two objects that differ only in enabled are equal.
        if (o instanceof ConnectionInfo) {
            ConnectionInfo other = (ConnectionInfo) o;
            result = TextUtils.equals(description, other.description)
                    && TextUtils.equals(accountName, other.accountName)
                    && TextUtils.equals(iconUrl, other.iconUrl)
                    && following == other.following
                    && followed == other.followed
                    && createTime == other.createTime
                    && expireTime == other.expireTime;
        }
        return result;
    }

}
