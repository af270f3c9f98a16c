/*
 * Describes one social or contact login platform: a fixed key and title resource, an icon, and
 * mutable account state such as user name, uid, flags and expiry. Six shared instances are
 * declared, and findByName looks up a key among the five held in DEFAULT_PLATFORMS.
 */
package com.ss.android.application.social;

import android.text.TextUtils;

import com.ss.android.article.pagenewark.R;
import com.ss.android.utils.kit.Logger;

public class PlatformItem {
    /**
     * These constants are shared mutable objects, so setting a field such as connected on FACEBOOK
     * is seen by every user of the constant.
     */
    public static final PlatformItem FACEBOOK =
            new PlatformItem("facebook", R.drawable.fb_connection, com.ss.android.ad.R.string.ss_pname_facebook);
    public static final PlatformItem TWITTER =
            new PlatformItem("twitter", R.drawable.tw_connection, com.ss.android.ad.R.string.ss_pname_twitter);
    public static final PlatformItem GOOGLE =
            new PlatformItem("google", R.drawable.g_connection, com.ss.android.ad.R.string.ss_pname_google);
    public static final PlatformItem LINE =
            new PlatformItem("line", R.drawable.line_connection, com.ss.android.ad.R.string.ss_pname_line);
    public static final PlatformItem PHONE =
            new PlatformItem("phone", R.drawable.line_connection, com.ss.android.ad.R.string.phone_num);
    public static final PlatformItem EMAIL =
            new PlatformItem("email", R.drawable.line_connection,
                    com.ss.android.ad.R.string.account_item_email);
    /**
     * GOOGLE is not listed here, so findByName with the key google returns null and logs a
     * warning.
     */
    private static final PlatformItem[] DEFAULT_PLATFORMS
            = new PlatformItem[]{FACEBOOK, TWITTER, LINE, PHONE, EMAIL};
    public final String key;
    public final int titleRes;
    public int iconRes;
    public String userName;
    public String profileImageUrl;
    public boolean selected;
    public boolean connected;
    public boolean loggedIn;
    public boolean verified;
    public String platformUid;
    public long expiresAt;
    public long expiresIn;
    public long expireTime = -1;

    /**
     * Find the first platform with the specified key
     *
     * @param key The platform key
     * @return the platform if found otherwise, null
     */
    public static PlatformItem findByName(String key) {

        PlatformItem found = null;
        // A linear search in array order. TextUtils.equals accepts a null key, which matches no
        // entry and so yields null.
        for (PlatformItem i : DEFAULT_PLATFORMS) {
            if (TextUtils.equals(i.key, key)) {
                found = i;
                break;
            }
        }
        if (found == null) {
            Logger.w("PlatformItem", "Could not find platform by name " + key);
        }

        return found;
    }

    /**
     * Starts with an empty user name and uid, a null image URL and every flag false. expireTime
     * keeps its field default of -1, while expiresAt and expiresIn stay 0.
     */
    public PlatformItem(final String key, final int iconRes, final int titleRes) {
        super();
        this.iconRes = iconRes;
        this.key = key;
        this.titleRes = titleRes;
        connected = false;
        loggedIn = false;
        verified = false;
        userName = "";
        profileImageUrl = null;
        selected = false;
        platformUid = "";
    }
}
