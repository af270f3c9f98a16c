/*
 * BaseAd variant that, after the base parse, also reads display_timeout, played_percent_to_preload
 * and predict_duration. predict_duration defaults to 3500 when absent, and the others default to
 * 0.
 */
package com.ss.android.application.article.ad.inhouse;

import com.ss.android.application.article.article.CellRef;

import org.json.JSONObject;

public class TimedAd extends BaseAd {
    public long displayTimeout = 0;
    public int preloadPercent = 0;
    public long predictDuration = 0;

    @Override
    public void parseFromJson(CellRef cellRef, JSONObject object, boolean inList) {
        super.parseFromJson(cellRef, object, inList);
        displayTimeout = object.optLong("display_timeout");
        preloadPercent = object.optInt("played_percent_to_preload");
        predictDuration = object.optLong("predict_duration", 3500);
    }
}
