// Stand-in for the MoPub SDK, which no registry serves: no ad is ever loaded; requests end in onNativeFail.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE("title"),
        TEXT("text"),
        ICON_IMAGE("iconimage"),
        MAIN_IMAGE("mainimage"),
        CALL_TO_ACTION_TEXT("ctatext"),
        STAR_RATING("starrating");

        private final String mAssetName;

        NativeAdAsset(String assetName) {
            mAssetName = assetName;
        }

        @Override
        public String toString() {
            return mAssetName;
        }
    }

    private final String mKeywords;
    private final Location mLocation;
    private final EnumSet<NativeAdAsset> mDesiredAssets;

    RequestParameters(Builder builder) {
        mKeywords = builder.mKeywords;
        mLocation = builder.mLocation;
        mDesiredAssets = builder.mDesiredAssets;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public Location getLocation() {
        return mLocation;
    }

    public String getDesiredAssets() {
        StringBuilder result = new StringBuilder();
        if (mDesiredAssets != null) {
            for (NativeAdAsset asset : mDesiredAssets) {
                if (result.length() > 0) {
                    result.append(',');
                }
                result.append(asset.toString());
            }
        }
        return result.toString();
    }

    public static final class Builder {
        private String mKeywords;
        private Location mLocation;
        private EnumSet<NativeAdAsset> mDesiredAssets;

        public Builder keywords(String keywords) {
            mKeywords = keywords;
            return this;
        }

        public Builder location(Location location) {
            mLocation = location;
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            mDesiredAssets = desiredAssets == null ? null : EnumSet.copyOf(desiredAssets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
