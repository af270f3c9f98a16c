/*
 * Holds a JSON extras object and a validity flag, copied from a SplashAdDataBuilder whose chained
 * setters fill them. Values never set stay null and false.
 */
package com.ss.android.ad.splash;

import org.json.JSONObject;

public final class SplashAdData {
    private JSONObject extras;
    private boolean valid;

    /**
     * The fields are copied from the builder, but the extras JSONObject is shared, not copied.
     */
    public SplashAdData(SplashAdDataBuilder builder) {
        this.extras = builder.extras;
        this.valid = builder.valid;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public boolean isValid() {
        return valid;
    }

    public static class SplashAdDataBuilder {
        private JSONObject extras;
        private boolean valid;

        public SplashAdDataBuilder setExtras(JSONObject extras) {
            this.extras = extras;
            return this;
        }

        public SplashAdDataBuilder setValid(boolean valid) {
            this.valid = valid;
            return this;
        }
    }
}
