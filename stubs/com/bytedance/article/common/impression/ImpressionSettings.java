// Stand-in for the maker's impression library, which no registry serves: how long and how much of a view must show to count as seen.
package com.bytedance.article.common.impression;

public class ImpressionSettings {
    public static final ImpressionSettings DEFAULT = new ImpressionSettings(0L, 0f);

    public final long minDurationMillis;
    public final float minVisibleRatio;

    public ImpressionSettings(long minDurationMillis, float minVisibleRatio) {
        this.minDurationMillis = minDurationMillis;
        this.minVisibleRatio = minVisibleRatio;
    }
}
