/*
 * Example: language "pt" with region "BR" gives "pt_br"; a missing region gives "pt", and a null
 * item or empty language gives null.
 */
package com.ss.android.framework.locale;

import android.text.TextUtils;

import java.util.Locale;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one locale entry read by Gson from the JSON keys shown. localeKeyOf turns it into the
 * lower-case key used to compare it against locale lists.
 */
public class LocaleItem {
    @SerializedName("language")
    public String language;

    @SerializedName("region")
    public String region;

    @SerializedName("display_name")
    public String display_name;

    @SerializedName("selected")
    public boolean selected;

    public static String localeKeyOf(LocaleItem item) {
        if (item == null || TextUtils.isEmpty(item.language)) {
            return null;
        } else if (TextUtils.isEmpty(item.region)) {
            return item.language.toLowerCase(Locale.ROOT);
        } else {
            return (item.language + "_" + item.region).toLowerCase(Locale.ROOT);
        }
    }
}
