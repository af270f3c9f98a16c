package com.ss.android.application.app.image.listener;

import com.ss.android.application.app.image.initializer.ImageInitializer;
import com.ss.android.framework.image.ImageFetcherFactory;
import com.ss.android.framework.image.ImageLoaderFactory;

/**
 * Holds the factories that the application registers at start. The loader factory, when it is an
 * ImageInitializer, receives the load reports; the fetcher factory, when it is an
 * ImageErrorClassifier, classifies the load errors.
 */
public class ImageLoaderRegistry {
    private static final ImageLoaderRegistry instance = new ImageLoaderRegistry();

    private volatile ImageLoaderFactory imageLoaderFactory;
    private volatile ImageFetcherFactory imageFetcherFactory;

    public static ImageLoaderRegistry getInstance() {
        return instance;
    }

    public void setImageLoaderFactory(ImageLoaderFactory factory) {
        this.imageLoaderFactory = factory;
    }

    public void setImageFetcherFactory(ImageFetcherFactory factory) {
        this.imageFetcherFactory = factory;
    }

    /**
     * Null when nothing that can take reports is registered.
     */
    public ImageInitializer getImageInitializer() {
        Object factory = imageLoaderFactory;
        return factory instanceof ImageInitializer ? (ImageInitializer) factory : null;
    }

    /**
     * Null when nothing that can classify errors is registered.
     */
    public ImageErrorClassifier getErrorClassifier() {
        Object factory = imageFetcherFactory;
        return factory instanceof ImageErrorClassifier ? (ImageErrorClassifier) factory : null;
    }
}
