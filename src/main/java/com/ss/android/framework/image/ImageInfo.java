package com.ss.android.framework.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * An article's image: the server's uri, its url list kept as the json text of
 * [{"url": ...}, ...], its size, and, for images taken on the device, a local path.
 */
public class ImageInfo implements Serializable, Parcelable {

    /** The server's uri of the image. */
    public final String mUri;
    /** The key of the cached file: the MD5 hex of the uri. */
    public final String mKey;
    /** The url list as json text: [{"url": "..."}, ...]. */
    public String mUrlList;
    public int mWidth;
    public int mHeight;
    public boolean mIsGif;
    /** The image's own url, when the json names one; else the first of the url list. */
    public String mImageInfoUrl;
    public String mLocalUri;
    /** Set when a feed card has shown the image at its full height. */
    public boolean mIsExpanded;
    /** Parsed as a large image (a large_image or a gallery picture). */
    public boolean mIsLarge;

    public ImageInfo(String uri, String urlList) {
        this(uri, urlList, 0, 0);
    }

    public ImageInfo(String uri, String urlList, int width, int height) {
        this.mUri = uri;
        this.mKey = TextUtils.isEmpty(uri) ? null : md5Hex(uri);
        this.mUrlList = urlList;
        this.mWidth = width;
        this.mHeight = height;
        this.mImageInfoUrl = firstUrl(urlList);
    }

    protected ImageInfo(Parcel in) {
        this.mUri = in.readString();
        this.mKey = in.readString();
        this.mUrlList = in.readString();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mIsGif = in.readInt() != 0;
        this.mImageInfoUrl = in.readString();
        this.mLocalUri = in.readString();
        this.mIsExpanded = in.readInt() != 0;
        this.mIsLarge = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri);
        dest.writeString(mKey);
        dest.writeString(mUrlList);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mIsGif ? 1 : 0);
        dest.writeString(mImageInfoUrl);
        dest.writeString(mLocalUri);
        dest.writeInt(mIsExpanded ? 1 : 0);
        dest.writeInt(mIsLarge ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    /**
     * Reads {"uri", "url_list", "width", "height", "url", "image_type"} (image_type 2 or a
     * "gif" flag mark a gif). Null when the object is null or names neither a uri nor a url.
     */
    public static ImageInfo fromJson(JSONObject obj, boolean isLarge) {
        if (obj == null) {
            return null;
        }
        String uri = obj.optString("uri", null);
        JSONArray urls = obj.optJSONArray("url_list");
        String urlList = urls == null ? null : urls.toString();
        String url = obj.optString("url", null);
        if (TextUtils.isEmpty(uri) && TextUtils.isEmpty(url) && (urls == null || urls.length() == 0)) {
            return null;
        }
        ImageInfo info = new ImageInfo(uri, urlList, obj.optInt("width"), obj.optInt("height"));
        if (!TextUtils.isEmpty(url)) {
            info.mImageInfoUrl = url;
        }
        info.mIsGif = obj.optInt("image_type", obj.optInt("type")) == Image.TYPE_GIF || obj.optBoolean("gif");
        info.mLocalUri = obj.optString("local_uri", null);
        info.mIsLarge = isLarge;
        return info;
    }

    /** The images of a json array; entries that are not images are skipped. */
    public static List<ImageInfo> parseImageList(JSONArray array, boolean isLarge) {
        List<ImageInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            ImageInfo info = fromJson(array.optJSONObject(i), isLarge);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * The url to load the image from: the local path when asked for and there is one, else the
     * first url of the list, else the image's own url, else the uri when it is a url (an image
     * made from a url alone, as the feedback and profile pages make theirs). Null when there is
     * none.
     */
    public static String getUrlFromImageInfo(ImageInfo info, boolean preferLocal) {
        if (info == null) {
            return null;
        }
        if (preferLocal && !TextUtils.isEmpty(info.mLocalUri)) {
            return info.mLocalUri;
        }
        String url = firstUrl(info.mUrlList);
        if (TextUtils.isEmpty(url)) {
            url = info.mImageInfoUrl;
        }
        if (TextUtils.isEmpty(url)) {
            url = info.mLocalUri;
        }
        if (TextUtils.isEmpty(url) && info.mUri != null && info.mUri.contains("://")) {
            url = info.mUri;
        }
        return url;
    }

    /** The image as fromJson reads it. */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uri", mUri);
            if (!TextUtils.isEmpty(mUrlList)) {
                obj.put("url_list", new JSONArray(mUrlList));
            }
            obj.put("width", mWidth);
            obj.put("height", mHeight);
            if (mImageInfoUrl != null) {
                obj.put("url", mImageInfoUrl);
            }
            if (mIsGif) {
                obj.put("image_type", Image.TYPE_GIF);
            }
            if (mLocalUri != null) {
                obj.put("local_uri", mLocalUri);
            }
        } catch (JSONException e) {
            // a broken url list is left out
        }
        return obj;
    }

    private static String firstUrl(String urlList) {
        if (TextUtils.isEmpty(urlList)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(urlList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String url = item == null ? array.optString(i, null) : item.optString("url", null);
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
