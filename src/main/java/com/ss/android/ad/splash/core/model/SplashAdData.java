package com.ss.android.ad.splash.core.model;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of splash ads of one response, in the server's order.
 */
public class SplashAdData {
    public List<SplashAd> ads = new ArrayList<SplashAd>();

    /**
     * Replaces the list with the ads of the array; entries that are not objects are skipped.
     */
    public void parse(JSONArray array, long fetchTime) {
        List<SplashAd> parsed = new ArrayList<SplashAd>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                SplashAd ad = SplashAd.parse(array.optJSONObject(i), fetchTime);
                if (ad != null) {
                    parsed.add(ad);
                }
            }
        }
        ads = parsed;
    }

    @Override
    public String toString() {
        return "SplashAdData{ads=" + ads + "}";
    }
}
