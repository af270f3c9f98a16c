/*
 * Builds an ad log event: the Builder's setters fill the plain fields, setLogExtra and setExtras
 * merge entries into one JSON object that is created on the first entry, and build copies every
 * field into an AdDetail. The built AdDetail holds the same JSON object as the builder, so entries
 * put through that builder after build also show up in it.
 */
package com.ss.android.ad.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One ad log event: category, tag, label, value (the ad id), ext value and the extra JSON.
 */
public class AdDetail {
    private final String category;
    private final String tag;
    private final String label;
    private final long value;
    private final long extValue;
    private final JSONObject extJson;

    private AdDetail(Builder builder) {
        category = builder.category;
        tag = builder.tag;
        label = builder.label;
        value = builder.value;
        extValue = builder.extValue;
        extJson = builder.extJson;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }

    public long getExtValue() {
        return extValue;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    public static class Builder {
        /**
         * The category is preset to this literal; setCategory replaces it, null included.
         */
        private String category = "umeng";
        private String tag;
        private String label;
        /**
         * value and extValue stay 0 unless set.
         */
        private long value;
        private long extValue;
        private JSONObject extJson;

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setValue(long value) {
            this.value = value;
            return this;
        }

        public Builder setExtValue(long extValue) {
            this.extValue = extValue;
            return this;
        }

        /**
         * This replaces the whole object: entries put earlier through setLogExtra or setExtras are
         * lost if it is called after them, while calling it first lets later puts add to the given
         * object.
         */
        public Builder setExtJson(JSONObject extJson) {
            this.extJson = extJson;
            return this;
        }

        /**
         * Puts "log_extra" into the extra JSON; a null or empty value adds nothing.
         */
        public Builder setLogExtra(String logExtra) {
            if (logExtra != null && logExtra.length() > 0) {
                put("log_extra", logExtra);
            }
            return this;
        }

        /**
         * Copies every entry into the extra JSON.
         */
        public Builder setExtras(Map<String, Object> extras) {
            if (extras != null) {
                for (Map.Entry<String, Object> entry : extras.entrySet()) {
                    // JSONObject.put overwrites an existing key, so an extras entry named
                    // "log_extra" and a setLogExtra call replace each other, whichever comes last
                    // winning.
                    put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        private void put(String key, Object value) {
            // Created lazily, so a builder that never receives an entry builds an AdDetail with a
            // null extJson.
            if (extJson == null) {
                extJson = new JSONObject();
            }
            try {
                // On Android, a null value makes put remove the key instead of storing JSON null,
                // so a map entry with a null value leaves no trace.
                extJson.put(key, value);
            } catch (JSONException e) {
                // a key the JSON refuses is left out
            }
        }

        public AdDetail build() {
            return new AdDetail(this);
        }
    }
}
