/*
 * Keeps app-wide settings in memory, mirrored in the SharedPreferences file "app_setting", and
 * tells registered listeners when login or notification state changes. load copies stored values
 * into the fields and save writes them back. Both run only while the SettingsCallback given to
 * setListener is still reachable, and each first lets that callback read or write its own entries.
 * The login, notification and instant-view setters persist at once, while the two counters stay in
 * memory until the next save.
 */
package com.ss.android.framework.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ss.android.framework.FrameworkContext;
import com.ss.android.utils.app.GsonTypeAdapter;
import com.ss.android.utils.compat.SharedPrefsCompat;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppSettings {
    private static final String TAG = AppSettings.class.getSimpleName();

    public interface SettingsListener {
        void onLoginChanged();
        void onNotifyChanged();
    }

    /**
     * Listeners are called in the order they were added; one added twice is called twice for each
     * change.
     */
    private List<SettingsListener> listeners = new ArrayList<>();

    /**
     * Kept when the file has no entry, because load passes the current value as the default.
     */
    protected long clearCacheTime = 0;
    private boolean loginStatus;
    private boolean notifyEnabled;
    private String originalChannel;
    private boolean defaultInstantView;
    private int clickInstantViewTimes;
    private int instantViewCheckBoxCheckedTimes;
    private boolean hasRefreshedTips;
    private Context appContext;
    public final boolean debugMode = false;

    /**
     * Set to 10 only by a load that found the callback still reachable; otherwise it stays 0.
     */
    private int loadVersion;

    private AppSettings() {
    }

    public void addListener(SettingsListener listener) {
        listeners.add(listener);
    }

    public void notifyLoginChanged() {
        for (SettingsListener listener: listeners) {
            listener.onLoginChanged();
        }
    }

    public void notifyNotifyChanged() {
        for (SettingsListener listener: listeners) {
            listener.onNotifyChanged();
        }
    }

    /**
     * The constructor is private, so create() here is the only place an instance is built;
     * getInstance returns whatever the holder's get() yields.
     */
    private static GsonTypeAdapter<AppSettings> sInstanceHolder =
            new GsonTypeAdapter<AppSettings>() {
                @Override
                protected AppSettings create() {
                    return new AppSettings();
                }
            };

    public static synchronized AppSettings getInstance() {
        return sInstanceHolder.get();
    }

    /**
     * Held weakly, so once the callback is collected, load and save do nothing. setListener must
     * run before either of them, because until then listenerRef is null and they dereference it.
     */
    WeakReference<SettingsCallback> listenerRef;

    public void setListener(SettingsCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * The context argument is not used: the file always comes from FrameworkContext.application,
     * so this works even before load has set appContext.
     */
    protected SharedPreferences getPrefs(Context context) {
        return FrameworkContext.application
                .getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public void load(Context context) {
        appContext = context.getApplicationContext();
        SettingsCallback listener = listenerRef.get();
        if (listener != null) {
            // The callback loads first, then the shared keys are read; notify_enabled defaults to
            // true and the other flags to false when absent.
            listener.loadSettings(context);
            SharedPreferences sp = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
            clearCacheTime = sp.getLong("clear_cache_time", clearCacheTime);
            loginStatus = sp.getBoolean("login_status", false);
            notifyEnabled = sp.getBoolean("notify_enabled", true);

            // Only read here; this key is written by getOriginalChannel, not by save.
            originalChannel = sp.getString("original_channel", "");

            defaultInstantView = sp.getBoolean("default_instant_view", false);
            clickInstantViewTimes = sp.getInt("click_instant_view_times", 0);
            instantViewCheckBoxCheckedTimes = sp.getInt("instant_view_check_box_default_checked_times", 0);
            hasRefreshedTips = sp.getBoolean("has_refreshed_tips", false);

            loadVersion = 10;
        }
    }

    public void save(Context context) {
        SettingsCallback listener = listenerRef.get();
        if (listener != null) {
            // The callback adds its entries first, then the shared keys follow, and all of them
            // are written by the single apply at the end.
            Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
            listener.saveSettings(editor);
            editor.putLong("clear_cache_time", clearCacheTime);
            editor.putBoolean("login_status", loginStatus);
            editor.putBoolean("notify_enabled", notifyEnabled);

            editor.putBoolean("default_instant_view", defaultInstantView);
            editor.putInt("click_instant_view_times", clickInstantViewTimes);
            editor.putInt("instant_view_check_box_default_checked_times", instantViewCheckBoxCheckedTimes);
            editor.putBoolean("has_refreshed_tips", hasRefreshedTips);

            SharedPrefsCompat.apply(editor);
        }
    }

    /**
     * @param sendResult        发送设置状态
     */
    public void setSendUserSettingsResult(final Context context,final boolean sendResult) {
        // No field caches this flag, so each get reads the file. It is false until
        // SettingSyncThread stores true after a successful post.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("send_user_settings_result", sendResult);
        SharedPrefsCompat.apply(editor);
    }

    public boolean getSendUserSettingsResult(final Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("send_user_settings_result", false);
    }

    public void setLoginStatus(boolean loginStatus) {
        // Writes and notifies only on a real change, so passing the current value again triggers
        // no listener calls.
        if (this.loginStatus != loginStatus) {
            this.loginStatus = loginStatus;
            Editor editor = getPrefs(appContext).edit();
            editor.putBoolean("login_status", this.loginStatus);
            SharedPrefsCompat.apply(editor);
            // Listeners run on the caller's thread after the field is updated, so isLoginStatus
            // already returns the new value inside them.
            notifyLoginChanged();
        }
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        if (this.notifyEnabled != notifyEnabled) {
            this.notifyEnabled = notifyEnabled;
            Editor editor = getPrefs(appContext).edit();
            editor.putBoolean("notify_enabled", this.notifyEnabled);
            SharedPrefsCompat.apply(editor);
            notifyNotifyChanged();
        }
    }

    public boolean isLoginStatus() {
        return loginStatus;
    }

    /**
     * When nothing is stored, falls back to "gp", stores it and returns it, so later calls and the
     * next load see the same value.
     */
    public String getOriginalChannel() {
        String result = "";
        if (!StringUtils.isEmpty(originalChannel)) {
            result = originalChannel;
        } else {
            String channel = null;
            try {
                channel = "gp";
            } catch (Exception e) {
            }
            originalChannel = channel;
            Editor editor = getPrefs(appContext).edit();
            editor.putString("original_channel", originalChannel);
            SharedPrefsCompat.apply(editor);
            result = originalChannel;
        }
        return result;
    }

    public boolean isDefaultInstantView() {
        return defaultInstantView;
    }

    /**
     * Unlike setLoginStatus, this writes on every call, even when the value is unchanged, and
     * notifies no listener.
     */
    public void setDefaultInstantView(boolean defaultInstantView) {
        this.defaultInstantView = defaultInstantView;
        Editor editor = getPrefs(appContext).edit();
        editor.putBoolean("default_instant_view", this.defaultInstantView);
        SharedPrefsCompat.apply(editor);
    }

    public int getClickInstantViewTimes() {
        Logger.d(TAG, "getClickInstantViewTimes, times-->" + clickInstantViewTimes);
        return clickInstantViewTimes;
    }

    public void addClickInstantViewTimes() {
        // At Integer.MAX_VALUE (2147483647) the counter drops to 1073741823, so the increment
        // below gives 1073741824 instead of wrapping to a negative number.
        if (clickInstantViewTimes == Integer.MAX_VALUE) {
            clickInstantViewTimes = Integer.MAX_VALUE / 2;
        }
        // Only the field changes here; the count reaches the file on the next save.
        clickInstantViewTimes++;
        Logger.d(TAG, "addClickInstantViewTimes, times-->" + clickInstantViewTimes);
    }

    public int getInstantViewCheckBoxDefaultCheckedTimes() {
        Logger.d(TAG, "getInstantViewCheckBoxDefaultCheckedTimes, times-->" + instantViewCheckBoxCheckedTimes);
        return instantViewCheckBoxCheckedTimes;
    }

    public void addInstantViewCheckBoxDefaultCheckedTimes() {
        // Same overflow guard as in addClickInstantViewTimes.
        if (instantViewCheckBoxCheckedTimes == Integer.MAX_VALUE) {
            instantViewCheckBoxCheckedTimes = Integer.MAX_VALUE / 2;
        }
        instantViewCheckBoxCheckedTimes++;
        Logger.d(TAG, "addInstantViewCheckBoxDefaultCheckedTimes, times-->" + instantViewCheckBoxCheckedTimes);
    }
}
