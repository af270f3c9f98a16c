package com.ss.android.application.article.ad;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

/**
 * Stored ad switches: preloading feed ads at start-up, whether the old splash images were
 * cleared, and the availability of each ad provider and ad feature.
 */
public class AdConfigs extends MultiProcessSharedPrefModel {

    private static volatile AdConfigs sInstance;

    public static AdConfigs getInstance() {
        if (sInstance == null) {
            synchronized (AdConfigs.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigs();
                }
            }
        }
        return sInstance;
    }

    /**
     * Whether feed ads are preloaded as soon as the ad configs arrive.
     */
    public BooleanPref appCore = new BooleanPref("ad_preload_feed_on_start", true);

    /**
     * Set once the splash images of the old splash ad cache have been deleted.
     */
    public BooleanPref splashCleared = new BooleanPref("ad_splash_images_cleared", false);

    public final ProviderConfig facebookConfig = new ProviderConfig("ad_facebook_available");

    public final ProviderConfig admobConfig = new ProviderConfig("ad_admob_available");

    public final ArticleConfig article = new ArticleConfig();

    public final AdSettings adSettings = new AdSettings();

    /**
     * Whether ads of one provider may be filled.
     */
    public class ProviderConfig {
        public final BooleanPref available;

        ProviderConfig(String key) {
            available = new BooleanPref(key, true);
        }

        public boolean isAvailable() {
            return Boolean.TRUE.equals(available.get());
        }
    }

    public class ArticleConfig {
        public final BooleanPref facebookMediaEnabled = new BooleanPref("ad_facebook_media_enabled", true);

        /**
         * Whether Facebook ads in articles render their media view rather than a plain image.
         */
        public boolean isFacebookMediaEnabled() {
            return Boolean.TRUE.equals(facebookMediaEnabled.get());
        }
    }

    public class AdSettings {
        public final BooleanPref videoPreloadEnabled = new BooleanPref("ad_video_preload_enabled", false);

        public boolean isVideoPreloadEnabled() {
            return Boolean.TRUE.equals(videoPreloadEnabled.get());
        }
    }

    @Override
    protected String getPrefName() {
        return "ad_configs";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int version) {
    }
}
