package com.ss.android.application.app.image.listener;

import com.ss.android.application.app.imagecache.ImageRequest;

/**
 * Callbacks for one image request and for the library being released.
 */
public interface ImageLoadListener {

    /**
     * Callback when image is loaded.
     */
    void onImageLoaded(ImageRequest request);

    /**
     * Callback when app will release lib.
     */
    void onRelease();
}
