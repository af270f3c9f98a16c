/*
 * Holds one banner's image url and link url, read from the image_url and direct_url fields, and
 * compares banners by both values.
 */
package com.ss.android.application.app.cycleviewpager;

import com.google.gson.annotations.SerializedName;

/**
 * One banner of a cycling banner pager: its image and the url a tap opens.
 */
public class CycleBanner {
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("direct_url")
    public String directUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CycleBanner)) {
            return false;
        }
        CycleBanner that = (CycleBanner) o;
        // Both urls must match, and null matches only null.
        return (imageUrl != null ? imageUrl.equals(that.imageUrl) : that.imageUrl == null)
                && (directUrl != null ? directUrl.equals(that.directUrl) : that.directUrl == null);
    }

    @Override
    public int hashCode() {
        // Combines the hashes as 31 * image + direct, with null counting as 0, which keeps it
        // consistent with equals.
        return 31 * (imageUrl != null ? imageUrl.hashCode() : 0) + (directUrl != null ? directUrl.hashCode() : 0);
    }
}
