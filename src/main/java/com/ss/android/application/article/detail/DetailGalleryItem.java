/*
 * Models one page of a detail gallery as one of three kinds picked by itemType: an image with a
 * description, a video ad, or a list of related items. The static factories set the type code
 * together with its payload, and parseImageList turns a JSON array of image objects into image
 * items. equals and hashCode cover every field, so two items are equal only when their type and
 * all payloads match.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.ad.inhouse.VideoAd;
import com.ss.android.framework.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailGalleryItem {
    public int itemType; //0 image, 1 ad, 2 related

    public ImageInfo image;
    public String description = "";

    public VideoAd adItem;
    public List<RelatedItem> relatedItems;

    public boolean isImageType() {
        return itemType == 0;
    }

    public boolean isAdType() {
        return itemType == 1;
    }

    public boolean isRelatedType() {
        return itemType == 2;
    }

    /**
     * Returns null for a null or empty array, and also when any element throws while parsing, so
     * one bad entry discards the items already built. Entries whose image parses to null are
     * skipped; for example, three entries where the second yields a null image give a list of two.
     */
    public static List<DetailGalleryItem> parseImageList(JSONArray imgArray) {
        if (imgArray != null && imgArray.length() > 0) {
            try {
                List<DetailGalleryItem> result = new ArrayList();
                int len = imgArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = imgArray.getJSONObject(i);

                    // getJSONObject throws when the "image" key is absent, which ends the whole
                    // parse with null rather than skipping only that entry.
                    ImageInfo image = ImageInfo.fromJson(obj.getJSONObject("image"), true);
                    // optString returns an empty string for a missing key, so description is
                    // non-null for parsed items.
                    String description = obj.optString("description");

                    if (image != null) {
                        DetailGalleryItem item = new DetailGalleryItem();
                        item.image = image;
                        item.description = description;
                        item.itemType = 0;
                        result.add(item);
                    }
                }
                return result;
            } catch (Exception ignore) {
            }
        }

        return null;
    }

    public static DetailGalleryItem fromAd(VideoAd ad) {
        DetailGalleryItem item = new DetailGalleryItem();
        item.itemType = 1;
        item.adItem = ad;

        return item;
    }

    public static DetailGalleryItem fromRelated(List<RelatedItem> items) {
        DetailGalleryItem item = new DetailGalleryItem();
        item.itemType = 2;
        item.relatedItems = items;

        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DetailGalleryItem item = (DetailGalleryItem) o;

        // Null fields match only null fields, so an image item never equals an ad item even if
        // both have no description.
        return itemType == item.itemType
                && (image != null ? image.equals(item.image) : item.image == null)
                && (description != null ? description.equals(item.description) : item.description == null)
                && (adItem != null ? adItem.equals(item.adItem) : item.adItem == null)
                && (relatedItems != null ? relatedItems.equals(item.relatedItems) : item.relatedItems == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal items always produce the same
        // hash.
        int result = image != null ? image.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (adItem != null ? adItem.hashCode() : 0);
        result = 31 * result + itemType;
        result = 31 * result + (relatedItems != null ? relatedItems.hashCode() : 0);
        return result;
    }
}
