/*
 * Collects app and device identifiers through the Builder and writes them as query parameters onto
 * a Uri.Builder for splash ad requests. The constructor copies each builder field once, so setters
 * called on the builder afterwards do not change the request. Every parameter is optional: null or
 * empty values are skipped rather than sent empty, and appendTo can be applied to any number of
 * URI builders.
 */
package com.ss.android.ad.splash;

import android.net.Uri;

/**
 * The app and device parameters sent with every splash ad request.
 */
public class SplashAdRequest {
    private final String deviceId;
    private final String uuid;
    private final String installId;
    private final String openUdid;
    private final String language;
    private final String appId;
    private final String appName;
    private final String channel;
    private final String versionCode;
    private final String updateVersionCode;
    private final String versionName;
    private final String manifestVersionCode;

    /**
     * Takes the filled Builder directly; each value is read here, so the request does not follow
     * later changes to that builder.
     */
    public SplashAdRequest(Builder builder) {
        deviceId = builder.deviceId;
        uuid = builder.uuid;
        installId = builder.installId;
        openUdid = builder.openUdid;
        language = builder.language;
        appId = builder.appId;
        appName = builder.appName;
        channel = builder.channel;
        versionCode = builder.versionCode;
        updateVersionCode = builder.updateVersionCode;
        versionName = builder.versionName;
        manifestVersionCode = builder.manifestVersionCode;
    }

    /**
     * Adds every parameter that is set as a query parameter.
     */
    public void appendTo(Uri.Builder builder) {
        // Parameters go out in this fixed order, under names that differ from some field names:
        // installId is sent as "iid" and appId as "aid".
        append(builder, "device_id", deviceId);
        append(builder, "uuid", uuid);
        append(builder, "iid", installId);
        append(builder, "openudid", openUdid);
        append(builder, "language", language);
        append(builder, "aid", appId);
        append(builder, "app_name", appName);
        append(builder, "channel", channel);
        append(builder, "version_code", versionCode);
        append(builder, "update_version_code", updateVersionCode);
        append(builder, "version_name", versionName);
        append(builder, "manifest_version_code", manifestVersionCode);
    }

    private static void append(Uri.Builder builder, String key, String value) {
        // An empty string is treated like null: channel "" adds nothing, while channel "x" adds
        // channel=x.
        if (value != null && value.length() > 0) {
            // appendQueryParameter encodes the key and value, and it adds rather than replaces, so
            // calling appendTo twice on one builder, or on a builder that already has one of these
            // keys, repeats that key.
            builder.appendQueryParameter(key, value);
        }
    }

    /**
     * Setters store values as given, null included, and return this for chaining; setting a field
     * again overwrites it.
     */
    public static class Builder {
        private String deviceId;
        private String uuid;
        private String installId;
        private String openUdid;
        private String language;
        private String appId;
        private String appName;
        private String channel;
        private String versionCode;
        private String updateVersionCode;
        private String versionName;
        private String manifestVersionCode;

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder setOpenUdid(String openUdid) {
            this.openUdid = openUdid;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setVersionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setUpdateVersionCode(String updateVersionCode) {
            this.updateVersionCode = updateVersionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setManifestVersionCode(String manifestVersionCode) {
            this.manifestVersionCode = manifestVersionCode;
            return this;
        }
    }
}
