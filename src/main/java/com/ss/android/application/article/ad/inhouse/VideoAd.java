/*
 * BaseAd variant that also reads played_percent_to_preload, which defaults to 0, after the base
 * fields are parsed.
 */
package com.ss.android.application.article.ad.inhouse;

import com.ss.android.application.article.article.CellRef;

import org.json.JSONObject;

public class VideoAd extends BaseAd {
    public int playedPercentToPreload;
    public boolean autoPreload;

    @Override
    public void parseFromJson(final CellRef cellRef, JSONObject object, boolean inList) {
        super.parseFromJson(cellRef, object, inList);
        playedPercentToPreload = object.optInt("played_percent_to_preload");
    }
}
