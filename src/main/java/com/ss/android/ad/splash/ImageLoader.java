/*
 * Loads a splash image URL into an ImageView and reports completion through SplashCallback.
 */
package com.ss.android.ad.splash;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imageUrl, int imageState, SplashCallback callback);
}
