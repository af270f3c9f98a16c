/*
 * Takes the splash options and passes most of them straight into SplashAdRuntime's static state,
 * while the timeout, delay and flags stay in this instance. shouldShowSplash selects an ad and
 * keeps it in pendingAd; createView then takes that ad, or selects one if none is held, and loads
 * its image. Once the image is loaded it logs a "show" event, hands the ad to the listener and
 * schedules the end callback on the main thread. load starts the local loading and queues the
 * server fetch on the runtime's IO executor. The view provider reads this manager's pendingAd, so
 * it has to come from the same manager that ran shouldShowSplash.
 */
package com.ss.android.ad.splash.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ss.android.ad.splash.ImageLoader;
import com.ss.android.ad.splash.SplashAd;
import com.ss.android.ad.splash.SplashAdListener;
import com.ss.android.ad.splash.SplashAdProvider;
import com.ss.android.ad.splash.SplashAdRequest;
import com.ss.android.ad.splash.SplashCallback;
import com.ss.android.ad.splash.SplashDataStore;
import com.ss.android.ad.splash.SplashEventListener;
import com.ss.android.ad.splash.SplashOptions;
import com.ss.android.ad.splash.SplashViewProvider;
import com.ss.android.ad.splash.utils.SplashAdUtils;

import org.json.JSONObject;

/**
 * Takes the app's splash options and loads and shows the splash ads.
 */
public class SplashAdManager implements SplashOptions, SplashAdProvider {

    /**
     * setFlag key that turns on the toasts telling why no ad was shown.
     */
    public static final String FLAG_DEBUG_TOAST = "debug_toast";

    /**
     * The timeout is only a fallback for ads without a display time, and even then the larger of
     * it and the delay is used.
     */
    private int timeoutSeconds = 3;
    private int delaySeconds;
    /**
     * Stored and returned by getFlags; nothing else in this class reads it.
     */
    private int flags;
    /**
     * Set by the last shouldShowSplash call and cleared by createView; null when nothing has been
     * selected.
     */
    private com.ss.android.ad.splash.core.model.SplashAd pendingAd;

    @Override
    public SplashOptions setTimeout(int seconds) {
        // Not range-checked: with timeout and delay both 0, an ad without a display time ends as
        // soon as its image has loaded.
        timeoutSeconds = seconds;
        return this;
    }

    @Override
    public SplashOptions setExpireTime(long expireTime) {
        SplashAdRuntime.setExpireTime(expireTime);
        return this;
    }

    @Override
    public SplashOptions setAdRequest(SplashAdRequest request) {
        SplashAdRuntime.setAdRequest(request);
        return this;
    }

    @Override
    public SplashOptions setCallback(SplashEventListener callback) {
        SplashAdRuntime.setEventListener(callback);
        return this;
    }

    @Override
    public SplashOptions setImageLoader(ImageLoader imageLoader) {
        SplashAdRuntime.setImageLoader(imageLoader);
        return this;
    }

    @Override
    public SplashOptions setDataStore(SplashDataStore dataStore) {
        SplashAdRuntime.setDataStore(dataStore);
        return this;
    }

    /**
     * An absolute path set to true becomes the directory of the downloaded materials;
     * FLAG_DEBUG_TOAST switches the debug toasts.
     */
    @Override
    public SplashOptions setFlag(String key, boolean value) {
        if (key == null) {
            return this;
        }
        // The debug key is checked first, so both true and false apply to it; any other key counts
        // only if the value is true and the key starts with "/", e.g. setFlag("/some/dir", true)
        // sets the cache directory, while setFlag("/some/dir", false) or setFlag("cache", true) do
        // nothing.
        if (FLAG_DEBUG_TOAST.equals(key)) {
            SplashAdRuntime.setDebugToastEnabled(value);
        } else if (value && key.startsWith("/")) {
            SplashAdRuntime.setCacheDir(key);
        }
        return this;
    }

    @Override
    public SplashOptions setEnabled(boolean enable) {
        SplashAdRuntime.setEnabled(enable);
        return this;
    }

    @Override
    public SplashOptions setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    @Override
    public SplashOptions setDelay(int seconds) {
        delaySeconds = seconds;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Ready once enabled with a data store to load through.
     */
    @Override
    public boolean isReady() {
        // The image loader is not part of this check, so the manager can be ready while createView
        // still returns null for lack of a loader.
        return !SplashAdRuntime.isSplashDisabled() && SplashAdRuntime.getSplashNetwork() != null;
    }

    @Override
    public boolean shouldShowSplash() {
        // Each call selects again and overwrites pendingAd; when not ready it clears pendingAd and
        // returns false.
        pendingAd = isReady()
                ? SplashAdController.getInstance().selectAdToShow(SplashAdRuntime.isFirstRefresh()) : null;
        return pendingAd != null;
    }

    /**
     * Reads the stored ads into memory, then asks the server for new ones. Both run off the
     * calling thread.
     */
    @Override
    public void load() {
        // Returns without loading when not ready or when no IO executor is set.
        if (!isReady() || SplashAdRuntime.getIoExecutor() == null) {
            return;
        }
        LocalSplashLoader.getInstance().startLoad();
        SplashAdController.getInstance().loadLocalAd();
        // The Future from submit is dropped, so an exception thrown by fetchSplashAd is kept in
        // that Future and never reaches this caller.
        SplashAdRuntime.getIoExecutor().submit(new Runnable() {
            @Override
            public void run() {
                SplashAdController.getInstance().fetchSplashAd();
            }
        });
    }

    @Override
    public SplashViewProvider getViewProvider() {
        // Each call returns a new provider without a listener, but every provider shares this
        // manager's pendingAd.
        return new AdViewProvider();
    }

    /**
     * Shows the selected ad's image full screen for its display time, or the timeout when it has
     * none, and reports show and end to the listener.
     */
    private class AdViewProvider implements SplashViewProvider {
        private SplashAdListener listener;

        @Override
        public SplashViewProvider setListener(SplashAdListener adListener) {
            listener = adListener;
            return this;
        }

        @Override
        public ViewGroup createView(Context context) {
            // The ad chosen by shouldShowSplash is shown; without one, an ad is chosen now.
            final com.ss.android.ad.splash.core.model.SplashAd ad = pendingAd != null ? pendingAd
                    : SplashAdController.getInstance().selectAdToShow(SplashAdRuntime.isFirstRefresh());
            // Cleared so that a later createView cannot show the same selection again; the next
            // call selects anew.
            pendingAd = null;
            final ImageLoader imageLoader = SplashAdRuntime.getImageLoader();
            // If the image loader is missing, the ad that was selected is dropped as well, since
            // pendingAd is already cleared.
            if (ad == null || imageLoader == null) {
                return null;
            }
            final FrameLayout root = new FrameLayout(context);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final String localPath = SplashAdUtils.getLocalPath(SplashAdUtils.getImagePath(ad));
            // The view is returned at once, but the show event, the listener call and the end
            // timer happen only when the loader calls onComplete; if it never does, none of them
            // run.
            imageLoader.loadImage(imageView, localPath, ad.getMaterialType(), new SplashCallback() {
                @Override
                public void onComplete() {
                    onShown(root, ad, localPath);
                }
            });
            return root;
        }

        private void onShown(final View view, com.ss.android.ad.splash.core.model.SplashAd ad, String localPath) {
            // The show time is recorded when the image finishes loading, not when the view is
            // created.
            SplashAdController.getInstance().setLastShowTime(System.currentTimeMillis());
            sendEvent("show", ad);
            // openUrl wins when it is non-empty: openUrl "" with a web URL set gives the web URL,
            // and with both null or empty the shown ad is not clickable.
            String landingUrl = ad.getOpenUrl() != null && ad.getOpenUrl().length() > 0 ? ad.getOpenUrl() : ad.getWebUrl();
            SplashAd shown = new SplashAd.SplashAdBuilder()
                    .setAdId(String.valueOf(ad.getId()))
                    .setType(ad.getMaterialType())
                    .setLandingUrl(landingUrl)
                    .setClickable(landingUrl != null && landingUrl.length() > 0)
                    .setImageUrl(localPath)
                    .setDuration(ad.getDisplayTime())
                    .setExpireTime(ad.getExpireTime())
                    .build();
            if (listener != null) {
                listener.onSplashAdShow(view, shown);
            }
            // For example, a display time of 5 gives 5 s; a display time of 0 with timeout 3 and
            // delay 4 gives 4 s.
            int seconds = ad.getDisplayTime() > 0 ? ad.getDisplayTime() : Math.max(timeoutSeconds, delaySeconds);
            // Posted to the main looper, so onSplashAdEnd runs on the main thread whichever thread
            // onComplete came on; the listener is read when the timer fires, so a later
            // setListener changes who hears the end.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSplashAdEnd(view);
                    }
                }
            }, seconds * 1000L);
        }

        private void sendEvent(String label, com.ss.android.ad.splash.core.model.SplashAd ad) {
            SplashEventListener eventListener = SplashAdRuntime.getEventListener();
            // With no event listener set, no JSON is built at all.
            if (eventListener == null) {
                return;
            }
            JSONObject extJson = new JSONObject();
            try {
                // A null log extra makes put remove the key, so the event then goes out without
                // log_extra.
                extJson.put("log_extra", ad.getLogExtra());
            } catch (Exception e) {
                // sent without log_extra
            }
            // The ad id is the event value and extValue is always 0.
            eventListener.onEvent("splash_ad", label, ad.getId(), 0, extJson);
        }
    }
}
