/*
 * Describes what the media chooser offers and accepts. The object is built only through Builder or
 * read back from a Parcel. writeToParcel and the Parcel constructor use the same field order, so
 * the config survives being passed between components.
 */
package com.ss.android.media.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the media chooser offers and accepts: the media type (1 images, 2 videos, 3 both), how
 * many items, and the accepted video length (ms) and size (bytes). 0 means no limit.
 */
public class MediaChooserConfig implements Parcelable {
    /**
     * By default the chooser offers images and videos, exactly one item, shows the camera and
     * compresses, with no video limits.
     */
    private int type = 3;
    private int minCount = 1;
    private int maxCount = 1;
    private boolean showCamera = true;
    private boolean compress = true;
    private long minDuration;
    private long maxDuration;
    private long maxSize;

    /**
     * Private, so new configs come only from Builder, or from a Parcel through CREATOR.
     */
    private MediaChooserConfig() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: five ints, with the
     * booleans stored as 1 or 0, then three longs. Any change must be made in both places.
     */
    protected MediaChooserConfig(Parcel in) {
        type = in.readInt();
        minCount = in.readInt();
        maxCount = in.readInt();
        // Any non-zero int reads back as true, matching the 1 that writeToParcel writes for true.
        showCamera = in.readInt() != 0;
        compress = in.readInt() != 0;
        minDuration = in.readLong();
        maxDuration = in.readLong();
        maxSize = in.readLong();
    }

    public int getType() {
        return type;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public long getMaxSize() {
        return maxSize;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(minCount);
        dest.writeInt(maxCount);
        dest.writeInt(showCamera ? 1 : 0);
        dest.writeInt(compress ? 1 : 0);
        dest.writeLong(minDuration);
        dest.writeLong(maxDuration);
        dest.writeLong(maxSize);
    }

    /**
     * The CREATOR field that Android's Parcelable mechanism uses to rebuild configs and arrays of
     * them.
     */
    public static final Creator<MediaChooserConfig> CREATOR = new Creator<MediaChooserConfig>() {
        @Override
        public MediaChooserConfig createFromParcel(Parcel in) {
            return new MediaChooserConfig(in);
        }

        @Override
        public MediaChooserConfig[] newArray(int size) {
            return new MediaChooserConfig[size];
        }
    };

    public static class Builder {
        /**
         * Every setter changes this single instance in place.
         */
        private final MediaChooserConfig config = new MediaChooserConfig();

        public static Builder create() {
            return new Builder();
        }

        public Builder setType(int type) {
            config.type = type;
            return this;
        }

        public Builder setMinCount(int minCount) {
            config.minCount = minCount;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        public Builder setCompress(boolean compress) {
            config.compress = compress;
            return this;
        }

        public Builder setMinDuration(long minDuration) {
            config.minDuration = minDuration;
            return this;
        }

        public Builder setMaxDuration(long maxDuration) {
            config.maxDuration = maxDuration;
            return this;
        }

        public Builder setMaxSize(long maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public MediaChooserConfig build() {
            // Returns the builder's own instance rather than a copy, so setters called on the
            // builder afterwards still change the config already returned.
            return config;
        }
    }
}
