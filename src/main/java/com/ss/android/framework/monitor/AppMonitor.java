/*
 * Process-wide holder of startup timestamps and start counters, plus helpers that send timing and
 * storage figures through MonitorReporter. getInstance lazily builds one shared instance with
 * double-checked locking. The timestamp fields are only stored and returned here. reportDuration,
 * reportAppStats and reportArticleLoad work from their arguments and the current clock.
 */
package com.ss.android.framework.monitor;

import android.content.Context;
import android.content.pm.PackageStats;

import com.bytedance.framwork.core.monitor.MonitorReporter;
import com.crashlytics.android.Crashlytics;
import com.ss.android.framework.usage.CacheUtils;
import com.ss.android.utils.kit.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMonitor {

    public static final String TAG = AppMonitor.class.getSimpleName();
    private long launchTime;
    private long startTime;
    private long endTime;
    private long resumeTime;
    private long pauseTime;
    private long firstFrameTime;

    /**
     * Public counters with no logic here; callers read and update them directly.
     */
    public long coldStartCount;
    public long warmStartCount;

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly built
     * instance.
     */
    private static volatile AppMonitor instance;

    private AppMonitor() { }

    public static AppMonitor getInstance() {
        if (instance == null) {
            synchronized (AppMonitor.class) {
                if (instance == null) {
                    instance = new AppMonitor();
                }
            }
        }
        return instance;
    }

    public void setLaunchTime(long startTime) {
        this.launchTime = startTime;
    }

    public long getLaunchTime() {
        return this.launchTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public long getResumeTime() {
        return this.resumeTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setFirstFrameTime(long drawTime) {
        this.firstFrameTime = drawTime;
    }

    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    /**
     * Times arrive in milliseconds and are converted to seconds. Only durations above zero and
     * under the threshold are recorded; others are just logged as warnings. Example: a startTime
     * 1500 ms ago with threshHold 3000 gives 1.5 under 3.0, so 1.5 is recorded and logged at info
     * level.
     */
    public void reportDuration(String monitorName, long startTime, float threshHold) {

        long endTime = System.currentTimeMillis();
        float duration = (float) (endTime - startTime);
        duration = duration / 1000;
        boolean isWarnLevel = true;
        threshHold = threshHold / 1000;
        if (duration < threshHold && duration > 0.0f) {
            MonitorReporter.recordFloat(monitorName, "duration", duration);
            isWarnLevel = false;
        }

        String message = "monitorDuration, type-->" + monitorName + ", duration-->" + duration;
        if (isWarnLevel) {
            Logger.w(TAG, message);
        } else {
            Logger.i(TAG, message);
        }
    }

    public boolean reportAppStats(Context context, PackageStats src) {
        JSONObject event = new JSONObject();
        try {
            // Any negative size makes the whole report fail before anything is sent.
            if (src.externalDataSize < 0) {
                return false;
            }

            if (src.externalCodeSize < 0) {
                return false;
            }

            if (src.externalCacheSize < 0) {
                return false;
            }

            if (src.dataSize < 0) {
                return false;
            }

            if (src.codeSize < 0) {
                return false;
            }

            if (src.cacheSize < 0) {
                return false;
            }

            CacheUtils.StorageInfo storageInfo = CacheUtils.getInternalStorageInfo();
            // Sizes are divided by 1048576 with integer division, so 1572864 bytes is reported as
            // 1.
            event.put("rom_total_size", storageInfo.total / 1048576L);
            event.put("rom_free_size", storageInfo.available / 1048576L);

            long totalRam = CacheUtils.totalMemory(context);
            event.put("ram_size", totalRam / 1048576L);

            // Plausibility checks: internal sizes must fit in internal storage, and external sizes
            // are compared against total RAM. Failing either check returns false, and nothing is
            // reported.
            if (src.dataSize + src.cacheSize + src.codeSize > storageInfo.total) {
                return false;
            }

            if (src.externalCacheSize + src.externalCodeSize + src.externalDataSize > totalRam) {
                return false;
            }

            long totalSize = src.cacheSize + src.codeSize + src.dataSize + src.externalCacheSize + src.externalCodeSize + src.externalDataSize;
            // 单位都取MB
            event.put("total_size", totalSize / 1048576L);
            event.put("cache_size", src.cacheSize / 1048576L);
            event.put("code_size", src.codeSize / 1048576L);
            event.put("data_size", src.dataSize / 1048576L);
            event.put("external_cache_size", src.externalCacheSize / 1048576L);
            event.put("external_code_size", src.externalCodeSize / 1048576L);
            event.put("external_data_size", src.externalDataSize / 1048576L);

            // Returns true only after the event is handed to MonitorReporter; a JSONException
            // returns false.
            MonitorReporter.reportEvent("app_stats", event, null);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports each Double entry as an offset from the "Article Click" value. Example: a click of
     * 100.0 and a "render" entry of 350.0 send render = 250.0. With a null map or no Double click
     * value, nothing is sent, and non-Double entries are left out.
     */
    public void reportArticleLoad(Map<String, Object> params) {
        if (params == null) {
            return;
        }
        Object startValue = params.get("Article Click");
        if (startValue instanceof Double) {
            JSONObject event = new JSONObject();
            double startTime = (Double) startValue;
            try {
                for (String key : params.keySet()) {
                    if ("Article Click".equals(key)) {
                        continue;
                    }
                    Object value = params.get(key);
                    if (value instanceof Double) {
                        double d = ((Double) value).doubleValue() - startTime;
                        event.put(key, d);
                    }
                }
                MonitorReporter.reportEvent("article_detail_load", event, null);
                Logger.i(TAG, "monitorArticleDetailLoad-->" + event.toString());
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }
        }
    }
}
