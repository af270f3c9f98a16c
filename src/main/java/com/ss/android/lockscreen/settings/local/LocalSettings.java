/*
 * Typed accessors over one SharedPreferencesStore. Each getter and setter pair uses one fixed key,
 * and the getter supplies a fixed default when nothing is stored. SettingsManager reads the app
 * and local switches here, alongside reading progress, the open API token, close-card tip
 * counters, feed timing, and lock type, style and visibility.
 */
package com.ss.android.lockscreen.settings.local;

import android.content.Context;

import com.ss.android.lockscreen.http.data.OpenApiToken;
import com.ss.android.lockscreen.storage.prefs.SharedPreferencesStore;

public class LocalSettings {

    SharedPreferencesStore store;

    public LocalSettings(Context context, String storeName) {
        store = new SharedPreferencesStore(context, storeName);
    }

    public void setAppEnabled(boolean enabled) {
        store.putBoolean("lock_screen_app_setting", enabled);
    }

    public boolean isAppEnabled() {
        // Defaults to false, so the feature stays off until the host stores true.
        return store.getBoolean("lock_screen_app_setting", Boolean.valueOf(false));
    }

    /**
     * 本地锁屏开关（私有）
     *
     * @param enabled
     */
    public void setLocalEnabled(boolean enabled) {
        store.putBoolean("lock_screen_local_setting", enabled);
    }

    public boolean isLocalEnabled() {
        // Defaults to true, so until the user turns it off, only the app and server switches
        // decide the result of SettingsManager.isLockScreenEnabled.
        return store.getBoolean("lock_screen_local_setting", Boolean.valueOf(true));
    }

    public void setLastReadGroupId(long groupId) {
        store.putLong("lock_last_read_group_id", groupId);
    }

    public long getLastReadGroupId() {
        // Returns 0 when no group id has been stored.
        return store.getLong("lock_last_read_group_id", 0L);
    }

    /**
     * Builds a new OpenApiToken on every call from two separate keys, with the expiry defaulting
     * to 0.
     */
    public OpenApiToken getOpenApiToken() {
        String token = store.getString("lock_open_api_token", "");
        long expire = store.getLong("lock_open_api_token_expires", 0L);
        return new OpenApiToken(token, expire);
    }

    /**
     * 设置关闭卡片提示最大显示次数
     *
     * @param maxTimes：最大显示次数
     */
    public void setCloseSettingTipShowMaxTimes(int maxTimes) {
        store.putInt("lock_close_setting_tip_show_max_times", maxTimes);
    }

    /**
     * 获取关闭卡片提示最大显示次数
     *
     * @return 关闭卡片提示最大显示次数
     */
    public int getCloseSettingTipShowMaxTimes() {
        // Defaults to 0 when no maximum has been stored.
        return store.getInt("lock_close_setting_tip_show_max_times", 0);
    }

    public void setSupportLittleVideo(boolean isSupportLittleVideo) {
        store.putBoolean("lock_is_support_little_video", isSupportLittleVideo);
    }

    public boolean isSupportLittleVideo() {
        return store.getBoolean("lock_is_support_little_video", Boolean.valueOf(false));
    }

    /**
     * 设置关闭卡片提示连续显示次数
     *
     * @param times：显示次数
     */
    public void setCloseSettingTipShowTimes(int times) {
        store.putInt("lock_close_setting_tip_show_times", times);
    }

    /**
     * 获取关闭卡片提示连续显示次数
     *
     * @return 关闭卡片提示连续显示次数
     */
    public int getCloseSettingTipShowTimes() {
        // Defaults to 0 when no count has been stored.
        return store.getInt("lock_close_setting_tip_show_times", 0);
    }

    public void setFeedLastRefreshTime(long feedLastRefreshTime) {
        store.putLong("lock_feed_last_refresh_time", feedLastRefreshTime);
    }

    public long getFeedLastRefreshTime() {
        return store.getLong("lock_feed_last_refresh_time", 0L);
    }

    /**
     * 获取流出来的最新数据的最大hot时间
     */
    public long getLastStreamMaxBeHotTime() {
        // The default is computed at read time as the current time in seconds minus 10; for
        // example, at 5,000,000 ms it returns 4,990.
        return store.getLong("lock_last_stream_max_be_hot_time", System.currentTimeMillis() / 1000L - 10);
    }

    /**
     * 设置流出来的最新数据的最大hot时间
     *
     * @param maxBeHotTime
     */
    public void setLastStreamMaxBeHotTime(long maxBeHotTime) {
        store.putLong("lock_last_stream_max_be_hot_time", maxBeHotTime);
    }

    public void setCloseCardType(int closeCardType) {
        store.putInt("lock_close_card_type", closeCardType);
    }

    public int getCloseCardType() {
        // Type, lock type and style all default to 0 when unset.
        return store.getInt("lock_close_card_type", 0);
    }

    public void setLockType(int type) {
        store.putInt("lock_type", type);
    }

    public int getLockType() {
        return store.getInt("lock_type", 0);
    }

    public void setLockStyle(int style) {
        store.putInt("lock_style", style);
    }

    public int getLockStyle() {
        return store.getInt("lock_style", 0);
    }

    public void setLockVisible(boolean visible) {
        store.putBoolean("lock_visible", visible);
    }

    public boolean isLockVisible() {
        // Defaults to true, so the lock stays visible until it is explicitly hidden.
        return store.getBoolean("lock_visible", Boolean.valueOf(true));
    }
}
