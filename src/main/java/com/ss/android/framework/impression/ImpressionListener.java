/*
 * Callbacks that receive ImpressionItem lists as impressions change, show, hide, arrive in batches
 * or get reported, plus a per-card check on whether reporting is allowed.
 */
package com.ss.android.framework.impression;

import java.util.List;

public interface ImpressionListener {
    boolean canReport(int cardType, String impressionId);

    void onImpressionsChanged(List<ImpressionItem> added, boolean removed, boolean reused);

    void onImpressionsVisible(List<ImpressionItem> items);

    void onImpressionsHidden(List<ImpressionItem> items);

    void onImpressionBatch(long timestamp, List<ImpressionItem> readded, int flags);

    /** Impressions taken from a recorder, to be sent. */
    void onImpressionsReported(List<ImpressionItem> items);
}
