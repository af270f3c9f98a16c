package com.ss.android.application.social;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain holder of one account's state. platformMap cannot be reassigned, but its contents can
 * change.
 */
public class AccountInfo {
    public int platformId;

    public final Map<String, PlatformItem> platformMap = new HashMap<>();
    public PlatformItem platformInfo;

    public boolean connected;
    public boolean enabled;
    public boolean subscribed;

    public boolean verified;

    public String userId;
    public String screenName;
    public String displayName;
    public String avatarUrl;
    public String token;
    public String secret;
    public int type;

    public long expireTime;
    public int status;
}
