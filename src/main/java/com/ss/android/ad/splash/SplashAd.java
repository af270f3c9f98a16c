/*
 * Holds one splash ad's values, built through SplashAdBuilder. Each builder setter stores one
 * field and returns the builder for chaining. build() copies the builder's current values into a
 * new SplashAd through the private constructor, and there are no setters afterwards. Only type,
 * landing URL and image URL have getters. Fields never set keep Java defaults: 0, false or null.
 */
package com.ss.android.ad.splash;

public class SplashAd {
    /*广告过期时间*/
    private long expireTime;
    /*广告ID*/
    private String adId;
    /*广告类型*/
    private int type;
    /*广告跳转地址*/
    private String landingUrl;
    /*广告是否能点击*/
    private boolean clickable;
    /*广告图片地址*/
    private String imageUrl;
    private int duration;
    private SplashKeyValue listener;

    /**
     * Private, so SplashAdBuilder.build() is the only way to create an instance.
     */
    private SplashAd(long expireTime, String adId, int type, String landingUrl, boolean clickable, String imageUrl, int duration, SplashKeyValue listener) {
        this.expireTime = expireTime;
        this.adId = adId;
        this.type = type;
        this.landingUrl = landingUrl;
        this.clickable = clickable;
        this.imageUrl = imageUrl;
        this.duration = duration;
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**************************** Builder类 ***************************/
    public static class SplashAdBuilder {
        /*广告过期时间*/
        private long expireTime;
        /*广告ID*/
        private String adId;
        /*广告类型*/
        private int type;
        /*广告跳转地址*/
        private String landingUrl;
        /*广告是否能点击*/
        private boolean clickable;
        /*广告图片地址*/
        private String imageUrl;
        private int duration;
        private SplashKeyValue listener;


        public SplashAdBuilder setExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public SplashAdBuilder setListener(SplashKeyValue listener) {
            this.listener = listener;
            return this;
        }

        public SplashAdBuilder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public SplashAdBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public SplashAdBuilder setLandingUrl(String landingUrl) {
            this.landingUrl = landingUrl;
            return this;
        }

        public SplashAdBuilder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public SplashAdBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SplashAdBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Each call takes a snapshot of the current values, so setters called later do not change
         * ads that were already built.
         */
        public SplashAd build() {
            return new SplashAd(expireTime, adId, type, landingUrl, clickable, imageUrl, duration, listener);
        }
    }

    /**
     * A string key and value pair that a builder can attach through setListener.
     */
    public static class SplashKeyValue {
        private String key;
        private String value;

        public SplashKeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
