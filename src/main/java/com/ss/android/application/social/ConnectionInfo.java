package com.ss.android.application.social;

import android.text.TextUtils;

public class ConnectionInfo {
    public String accountId;
    public String accountName;

    public String token;
    public boolean connected;
    public boolean verified;
    public long createTime;
    public long expireTime;
    public boolean enabled = true;

    public ConnectionInfo() {
        // do nothing
    }

    /**
     * Copies every field, including enabled. src must not be null.
     */
    public ConnectionInfo(ConnectionInfo src) {
        accountId = src.accountId;
        accountName = src.accountName;
        token = src.token;
        connected = src.connected;
        verified = src.verified;
        createTime = src.createTime;
        expireTime = src.expireTime;
        enabled = src.enabled;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal objects hash equally. For example,
        // expireTime 10, verified true, connected false gives 310 + 6155 + 1237 = 7702.
        return (int) (expireTime * 31 + hashBoolean(verified) * 5 + hashBoolean(connected));
    }

    public static int hashBoolean(boolean b) {
        return b ? 1231 : 1237;
    }

    /**
     * enabled is not compared, so items differing only in enabled are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof ConnectionInfo) {
            ConnectionInfo other = (ConnectionInfo) o;
            result = TextUtils.equals(accountId, other.accountId)
                    && TextUtils.equals(accountName, other.accountName)
                    && TextUtils.equals(token, other.token)
                    && connected == other.connected
                    && verified == other.verified
                    && createTime == other.createTime
                    && expireTime == other.expireTime;
        }
        return result;
    }

}
