/*
 * Holds one placement's fill settings as Gson maps them from JSON: the provider priority order
 * under "sort", keywords, gender and groups of providers that load concurrently. Getters return
 * empty lists instead of null, and toJson writes the object back for storage.
 */
package com.ss.android.ad.strategy;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;

public class FillStrategy {
    private static final String TAG = FillStrategy.class.getSimpleName();

    /**
     * Definition for a strategy
     */
    @SerializedName("sort")
    private List<Integer> priority;

    @SerializedName("keywords")
    private List<String> keywords;

    @SerializedName("gender")
    private int gender;

    @SerializedName("concurrent_providers")
    public List<List<Integer>> concurrentProviders;

    /**
     * Shared instance used when no strategy is stored; it has no priority list, so getPriority
     * returns an empty list.
     */
    public static final FillStrategy DEFAULT = new FillStrategy();

    /**
     * Gson uses this no-argument constructor, so concurrentProviders stays an empty list when the
     * JSON lacks that key.
     */
    public FillStrategy() {
        concurrentProviders = new ArrayList<>();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("priority-->" + getPriority());
        if (concurrentProviders != null && !concurrentProviders.isEmpty()) {
            sb.append(getConcurrentProviders());
        }
        return sb.toString();
    }

    /**
     * Serializes current object to json string.
     * The object is usually persisted to storage and used later.
     * @return json string.
     */
    public String toJson() {
        String ret = null;
        // Any serialization failure is swallowed and null is returned;
        // FillStrategyManager.saveStrategies skips null results.
        try {
            Gson gson = new Gson();
            ret = gson.toJson(this, FillStrategy.class);
        } catch (Exception e) {
        }

        Logger.d(TAG, "dump-->" + ret);

        return ret;
    }

    public List<Integer> getPriority() {
        // Replaces the stored list with a copy that has null ids dropped, so [1000, null, 2000]
        // becomes [1000, 2000]. A missing list yields a fresh empty list that is not stored.
        priority = filterNullPriorities(priority);
        return priority != null ? priority : new ArrayList<Integer>();
    }

    public void setPriority(List<Integer> priority) {
        this.priority = priority;
    }

    public List<String> getKeywords() {
        return keywords != null ? keywords : new ArrayList<String>();
    }

    public List<List<Integer>> getConcurrentProviders() {
        return concurrentProviders != null ? concurrentProviders : new ArrayList<List<Integer>>();
    }

    public int getGender() {
        return gender;
    }

    private List<Integer> filterNullPriorities(List<Integer> providers) {
        List<Integer> result;
        if (providers == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            for (Integer id : providers) {
                if (id != null) {
                    result.add(id);
                }
            }
        }
        return result;
    }
}
