/*
 * Gson model for an earnings response: a settlement link, an amount kept as a string, an invite
 * link and a banner list, each read from its JSON key. It overrides equals and hashCode so that
 * two parsed responses compare by value and not by identity.
 */
package com.ss.android.application.article.myposts.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.cycleviewpager.CycleBanner;

import java.util.ArrayList;

public class MyEarningsInfo {
    @SerializedName("settlement_url")
    public String getMyEarningsUrl;

    @SerializedName("earning_amount")
    public String myEarning;

    @SerializedName("invite_url")
    public String inviteFriendsUrl;

    @SerializedName("banners")
    public ArrayList<CycleBanner> banners;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        MyEarningsInfo earningsInfo = (MyEarningsInfo) obj;
        // Each field is compared null-safely, so two nulls match and a null never matches a
        // non-null. The banner lists compare element by element through the list's equals, so
        // banner equality rests on CycleBanner's own equals.
        return (getMyEarningsUrl != null ? getMyEarningsUrl.equals(earningsInfo.getMyEarningsUrl)
                : earningsInfo.getMyEarningsUrl == null)
                && (myEarning != null ? myEarning.equals(earningsInfo.myEarning)
                : earningsInfo.myEarning == null)
                && (inviteFriendsUrl != null ? inviteFriendsUrl.equals(earningsInfo.inviteFriendsUrl)
                : earningsInfo.inviteFriendsUrl == null)
                && (banners != null ? banners.equals(earningsInfo.banners)
                : earningsInfo.banners == null);

    }

    @Override
    public int hashCode() {
        // Starts from the banners and folds in the other three fields with the usual 31
        // multiplier, and null fields add 0. It hashes the same four fields that equals compares,
        // so equal objects get equal hashes.
        int result = banners != null ? banners.hashCode() : 0;
        result = 31 * result + (getMyEarningsUrl != null ? getMyEarningsUrl.hashCode() : 0);
        result = 31 * result + (myEarning != null ? myEarning.hashCode() : 0);
        result = 31 * result + (inviteFriendsUrl != null ? inviteFriendsUrl.hashCode() : 0);
        return result;
    }
}
