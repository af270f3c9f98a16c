/*
 * Decides whether a UGC guide bubble should show and loads its image into a view. shouldShow
 * checks a persisted shown count, the tip config and an AppCore counter. loadGuideImage serves the
 * image from a disk cache under the "metab-cache" key, or downloads and saves it first. showBubble
 * then puts the image in the view and reports through BubbleCallback. One lazily created instance
 * holds the application context.
 */
package com.ss.android.application.ugc.guide;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageCacheManager;
import com.ss.android.application.ugc.model.UgcTipConfig;
import com.ss.android.uilib.base.SSImageView;

import java.io.File;

public class UgcGuideLoader {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UgcGuideLoader instance;
    private Context context;

    public static UgcGuideLoader getInstance() {
        if (instance == null) {
            synchronized (UgcGuideLoader.class) {
                if (instance == null) {
                    instance = new UgcGuideLoader(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private UgcGuideLoader(Context context) {
        this.context = context;
    }

    public static boolean shouldShow(final UgcTipConfig config) {
        if (UgcGuideModel.getInstance().isBottomTabGuideShown()) {
            return false;
        }

        if (config == null || !config.enable) {
            return false;
        }

        // Shows once the AppCore counter reaches config.times and an image URL is set. Example:
        // times 3 with counter 2 gives false, and with counter 3 gives true.
        return AppCore.getInstance().getPreloadOrFlag() >= config.times
                && !TextUtils.isEmpty(config.imageUrl);
    }

    public void loadGuideImage(final String url, final SSImageView view,
                               final BubbleCallback callback) {
        final File file =
                ImageCacheManager.getInstance(context).getImageFile(url, "metab-cache");

        // A cached file is shown straight away on the calling thread; otherwise the image is
        // downloaded and saved first.
        if (file.exists()) {
            showBubble(file, view, callback);
        } else {
            ImageCacheManager.getInstance(context).loadAndSaveImage(url, "metab-cache",
                    new ImageCacheManager.ImageSaveCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("UGCTest", "loadUgcGuideImage onSuccess");

                    // The file is looked up again after saving, and view.post moves the display
                    // onto the UI thread.
                    final File file = ImageCacheManager.getInstance(context).getImageFile(url
                            , "metab-cache");
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            showBubble(file, view, callback);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    Log.d("UGCTest", "loadUgcGuideImage onError");
                    // A failed download only hides the view; BubbleCallback is not called on this
                    // path.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    private void showBubble(File file, final SSImageView view,
                            final BubbleCallback callback) {
        // Passes 0 for the drawable argument; both load outcomes call onFinished with true, and a
        // failure also hides the view.
        ImageLoader.loadImage(context, file, view, 0, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess(int width, int height) {
                Log.d("UGCTest", "showVideoBubble onAfterLoad");
                view.setVisibility(View.VISIBLE);
                callback.onFinished(true);
            }

            @Override
            public void onFailed() {
                Log.d("UGCTest", "showVideoBubble onRelease");
                view.setVisibility(View.GONE);
                callback.onFinished(true);
            }
        });
    }

    /**
     * Gets one call from each showBubble, once image loading ends.
     */
    public interface BubbleCallback {
        void onFinished(boolean success);
    }
}
