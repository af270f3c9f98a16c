/*
 * Plain data holder for one account's profile fields, flags, type, status and expiry, with
 * platformMap keyed by string to PlatformItem; it has no behavior and every field is public and
 * mutable.
 */
package com.ss.android.application.social;

import java.util.HashMap;
import java.util.Map;

public class AccountInfo {
    public int userGender;

    public final Map<String, PlatformItem> platformMap = new HashMap<>();
    public PlatformItem platformInfo;

    public boolean userVerified;
    public boolean newsletterSubscribed;
    public boolean generated;

    public boolean showMyPosts;

    public String userName;
    public String email;
    public String userDescription;
    public String screenName;
    public String phoneNumber;
    public String secret;
    public int type;

    public long expireTime;
    public int status;
}
