package com.ss.android.ad.strategy;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ss.android.ad.loader.AdLoader;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.compat.SharedPrefsCompat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages fill strategies for different placements.
 */
public class  FillStrategyManager {
    private static final String TAG = FillStrategyManager.class.getSimpleName();

    /**
     * The common fallback strategy in case we have no config from server.
     */
    private final String defaultStrategy
            = "{\"sort\":[2000, 1000, 2100, 1100]}";

    /**
     * The fallback factory default strategy in case we have no config from server.
     */
    private final String fallbackStrategy
            = "{\"sort\":[1000, 2000, 1100, 2100, 7000, 5000, 6000, 8200], \"concurrent_provider\":[[1000, 2000]]}";

    private static volatile FillStrategyManager instance;

    private long lastSaveTime;

    private Map<String, FillStrategy> strategies;
    private Context context;

    private boolean useDebugStrategy;

    private Gson gson;

    private FillStrategyManager(Context context) {
        this.strategies = new ConcurrentHashMap<>();
        // Keeps the application context so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        gson = new Gson();
    }

    public static FillStrategyManager getInstance(Context context) {
        // Only the first caller's context is used. Later contexts are ignored.
        if (instance == null) {
            synchronized (FillStrategyManager.class) {
                if (instance == null) {
                    instance = new FillStrategyManager(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("sp_fill_strategy", Context.MODE_PRIVATE);
    }

    /**
     * Load all ad configurations.
     */
    public void loadStrategies() {
        // strategies saved before version 4 are ignored
        int version = getPreferences().getInt("key_version", 0);
        // A missing version reads as 0, so all saved JSON is ignored and the defaults are parsed.
        boolean newest = true;
        if (version < 4)
            newest = false;

        /**
         * get all saved strategy
         */
        Map<String, ?> all = getPreferences().getAll();
        // Only keys in ALL_PLACEMENT_TYPES are reloaded. Other keys stored by putStrategy are not
        // restored here.
        for (String placement : AdLoader.ALL_PLACEMENT_TYPES) {
            loadStrategy(all, placement, newest);
        }
        // load debug strategy
        Object userStrategy = all.get("debug_strategy");
        // The stored value must be a String, as written by saveStrategies with putString.
        parseStrategy("debug_strategy",
                newest && (userStrategy != null) ? (String) userStrategy : fallbackStrategy);
    }

    /**
     * load saved strategy by key
     *
     * @param all     Map of all strategies
     * @param key     key string
     * @param newest  whether is newest release version
     */
    private void loadStrategy(Map<String, ?> all, String key, boolean newest) {
        Object userStrategy = all.get(key);
        parseStrategy(key, newest && (userStrategy != null) ? (String) userStrategy : defaultStrategy);
    }

    private void parseStrategy(String key, String strategy) {
        try {
            // Parse errors are swallowed, which leaves any earlier entry for the key in place.
            FillStrategy fillStrategy = gson.fromJson(strategy, FillStrategy.class);
            strategies.put(key, fillStrategy);

        } catch (Throwable e) {
        }
    }

    /**
     * Save ad strategies to storage.
     */
    public void saveStrategies() {

        SharedPreferences.Editor settings = getPreferences().edit();
        // Iterating a ConcurrentHashMap tolerates concurrent puts. The null check covers entries
        // removed in between.
        for (String key : strategies.keySet()) {
            FillStrategy strategy = strategies.get(key);
            if (strategy != null) {
                Logger.d(TAG, "save strategy, key: " + key + ", strategy: "
                        + strategy.toString());
                String json = strategy.toJson();
                if (json != null) {
                    settings.putString(key, json);
                }
            }
        }
        // version
        settings.putInt("key_version", 4);
        SharedPrefsCompat.apply(settings);
    }


    public void setUseDebugStrategy(boolean useDebugStrategy) {
        this.useDebugStrategy = useDebugStrategy;
    }

    /**
     * Gets strategy of {@param placementType}. If the config is not available, constructs
     * the default one.
     *
     * @param placementType placement type
     * @return corresponding fill strategy
     */
    public FillStrategy getStrategy(String placementType) {
        FillStrategy config;
        if (useDebugStrategy) {
            // Debug mode ignores placementType and may return null when no debug strategy was
            // parsed.
            config = getDebugStrategy();
        } else {
            config = strategies.get(placementType);
            if (config == null) {  // use default strategy
                // Falls back to the shared DEFAULT with an empty priority, not to the parsed
                // defaultStrategy.
                config = FillStrategy.DEFAULT;
            }
        }

        return config;
    }

    /**
     * Adds or replaces strategy for specified {@param placementId}.
     *
     * @param placementId placement id
     * @param strategy    fill strategy
     */
    public void putStrategy(String placementId, FillStrategy strategy) {
        Logger.d(TAG, "setStrategy, strategy:" + strategy);

        strategies.put(placementId, strategy);

        // save
        if (System.currentTimeMillis() - lastSaveTime > 120 * 1000) {
            saveStrategies();
            lastSaveTime = System.currentTimeMillis();
        }

    }

    public void saveDebugPriority(List<Integer> priority) {
        FillStrategy fillStrategy = new FillStrategy();
        fillStrategy.setPriority(priority);
        strategies.put("debug_strategy", fillStrategy);

        // Saved at once, bypassing the throttle and leaving lastSaveTime unchanged.
        saveStrategies();
        Logger.d(TAG, "debug priority saved-->" + fillStrategy.getPriority());
    }

    public List<Integer> getDebugPriority() {
        return getDebugStrategy().getPriority();
    }

    public List<Integer> getDefaultPriority() {
        return parseDefaultStrategy().getPriority();
    }

    private FillStrategy parseDefaultStrategy() {
        // Parsed afresh on every call, so callers get an independent object.
        return gson.fromJson(fallbackStrategy, FillStrategy.class);
    }

    private FillStrategy getDebugStrategy() {
        return strategies.get("debug_strategy");
    }
}
