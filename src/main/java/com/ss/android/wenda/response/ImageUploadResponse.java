package com.ss.android.wenda.response;

/**
 * Answer to an image upload: message "success" and the uri of the stored image.
 */
public class ImageUploadResponse {
    public String message;
    public ImageData data;

    public static class ImageData {
        public String web_uri;
    }
}
