// Stand-in for the Facebook Audience Network SDK, whose served versions no longer have the calls the code makes: no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/** loadAd always ends in onError with NO_FILL, on the main thread; the ad's content stays empty. */
public class NativeAd implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    private AdListener mAdListener;
    private View mRegisteredView;
    private boolean mDestroyed;

    public NativeAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mAdListener;
                if (listener != null && !mDestroyed) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /**
     * Only keeps the view: the SDK attaches its click and impression tracking here, so in this
     * stub onAdClicked and onLoggingImpression never fire.
     */
    public void registerViewForInteraction(View view) {
        mRegisteredView = view;
    }

    /**
     * clickableViews is ignored here, whereas the SDK makes just those views clickable.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        mRegisteredView = view;
    }

    public void unregisterView() {
        mRegisteredView = null;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mRegisteredView = null;
    }

    public static class Image {
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;

        public Image(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
