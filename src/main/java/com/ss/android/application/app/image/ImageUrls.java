/*
 * Builds ImageUrls holders from an Image, an ImageInfo's JSON URL list, or a plain list, and
 * builds ImageInfo from an Image in the other direction. Apart from fromUrls, the builders keep at
 * most the first three URL entries, drop empty ones, and mark the result local when a URL starts
 * with "/". toImageInfo writes the URLs as a JSON array of objects with a url key, which is the
 * format fromJson reads.
 */
package com.ss.android.application.app.image;

import android.text.TextUtils;

import com.ss.android.framework.image.Image;
import com.ss.android.framework.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUrls {

    /**
     * Set when the image has a local_uri or any kept URL starts with "/"; localPath then holds
     * that value.
     */
    public boolean isLocal;
    public String localPath;
    public List<String> urls;


    public static ImageUrls fromImage(Image image) {
        if (image == null) {
            return null;
        }
        ImageUrls result = new ImageUrls();
        if (!TextUtils.isEmpty(image.local_uri)) {
            result.isLocal = true;
            result.localPath = image.local_uri;
        }
        List<String> urls = new ArrayList<>();
        // Caps the scan at three entries, so with five URLs only indexes 0 to 2 are read; skipped
        // empty URLs can leave fewer than three.
        int size = image.url_list == null ? 0 : Math.min(image.url_list.size(), 3);
        for (int i = 0; i < size; i++) {
            String url = image.url_list.get(i).url;
            if (!TextUtils.isEmpty(url)) {
                // A URL starting with "/" replaces any local_uri set above, and the last such URL
                // in the scan wins.
                if (url.startsWith("/")) {
                    result.isLocal = true;
                    result.localPath = url;
                }
                urls.add(url);
            }
        }
        result.urls = urls;
        return result;
    }

    public static ImageUrls fromImageInfo(ImageInfo image) {
        if (image == null) {
            return null;
        }
        return fromJson(image.mUrlList);
    }

    /**
     * Unlike the other builders, this keeps the caller's list object as it is, with no cap, and
     * returns null for an empty list.
     */
    public static ImageUrls fromUrls(List<String> urls) {
        if (urls == null || urls.size() == 0) {
            return null;
        }
        ImageUrls result = new ImageUrls();
        result.urls = urls;
        return result;
    }

    /**
     * Never returns null: empty or unparsable input gives an empty urls list.
     */
    public static ImageUrls fromJson(String urlListJson) {
        ImageUrls result = new ImageUrls();
        List<String> urls = new ArrayList<>();

        if (!TextUtils.isEmpty(urlListJson)) {
            JSONArray urlArray;
            try {
                urlArray = new JSONArray(urlListJson);
                int size = Math.min(urlArray.length(), 3);
                for (int i = 0; i < size; i++) {
                    // A JSONException stops the loop but keeps the URLs already added: if the
                    // first two entries are valid and the third has no url key, the result has two
                    // URLs.
                    String url = urlArray.getJSONObject(i).getString(
                            "url");
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("/")) {
                            result.isLocal = true;
                            result.localPath = url;
                        }
                        urls.add(url);
                    }

                }
            } catch (JSONException e) {
            }

        }
        result.urls = urls;
        return result;
    }

    /**
     * Returns null when the Image or its url_list is null, and unlike the readers it writes every
     * URL with no three-entry cap.
     */
    public static ImageInfo toImageInfo(Image image) {
        if (image == null || image.url_list == null) {
            return null;
        }
        JSONArray urlArray = new JSONArray();
        int size = image.url_list.size();
        for (int i = 0; i < size; i++) {
            JSONObject json = new JSONObject();
            Image.UrlItem urlItem = image.url_list.get(i);
            try {
                json.put("url", urlItem.url);
                urlArray.put(json);
            } catch (JSONException e) {
            }
        }


        ImageInfo result = new ImageInfo(image.uri, urlArray.toString(), image.width, image.height);
        // Only the GIF type is carried over, as a boolean; other type values all map to false.
        result.mIsGif = image.type == Image.TYPE_GIF;
        result.mImageInfoUrl = image.url;
        result.mLocalUri = image.local_uri;
        return result;
    }
}
