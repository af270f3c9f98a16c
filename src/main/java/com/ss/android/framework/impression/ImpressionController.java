/*
 * Receives resume and pause signals for single impressions or whole impression groups.
 */
package com.ss.android.framework.impression;

public interface ImpressionController {
    void resumeGroup(ImpressionGroup group);

    void resumeImpression(Impression impression);

    void pauseGroup(ImpressionGroup group);

    void pauseImpression(Impression impression);
}
