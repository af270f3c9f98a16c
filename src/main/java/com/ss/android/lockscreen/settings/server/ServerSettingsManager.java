/*
 * Owns the process-wide ServerSettings and keeps it current from the server. The first init with a
 * context creates the store and schedules refreshTask on a Timer thread, and later calls are
 * ignored. Each run needs a host delegate and an HTTP client: it fetches the settings URL, stores
 * the parsed JSON, and then notifies the registered listeners on the timer thread.
 */
package com.ss.android.lockscreen.settings.server;

import android.content.Context;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.http.api.DeviceInfoProvider;
import com.ss.android.lockscreen.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSettingsManager {
    static ServerSettings settings;
    static Context context;
    /**
     * A single background Timer for the whole process. refreshTask may be scheduled only once, and
     * init's context check makes sure it is.
     */
    private static Timer timer = new Timer();

    private static TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            refresh();
        }
    };

    public static void init(Context context, String storeName) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (ServerSettingsManager.context == null) {
            ServerSettingsManager.context = context;
            settings = new ServerSettings(context, storeName);
            scheduleRefresh();
        }
    }

    public static ServerSettings getSettings() {
        return settings;
    }

    // refresh immediately, then every 4 hours
    private static void scheduleRefresh() {
        timer.schedule(refreshTask, 0, 14400000L);
    }

    private static void refresh() {
        // Without a host delegate the run is skipped silently, and the next attempt is the
        // following scheduled run.
        if (LockScreenManager.getInstance().getHostDelegate() == null) {
            return;
        }
        String data = DeviceInfoProvider.getSettingsUrl(context);
        LockScreenApi.HttpClient httpClient = LockScreenManager.getInstance().getHttpClient();
        if (httpClient != null) {
            // A blocking call on the timer thread. An empty result or invalid JSON leaves the
            // stored settings unchanged and notifies nobody.
            String result = httpClient.get(data);
            if (!StringUtils2.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    settings.updateFromJson(json);
                    // Listeners are called while the list lock is held, so an addListener call
                    // from another thread waits until they all return.
                    synchronized (listeners) {
                        for (SettingsListener listener : listeners) {
                            listener.onSettingsChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Guarded by synchronizing on the list itself, in both addListener and refresh.
     */
    private static ArrayList<SettingsListener> listeners = new ArrayList<>();

    /**
     * Ignores null, and adds a given listener only once, compared by identity; there is no way to
     * remove one.
     */
    public static void addListener(SettingsListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                boolean exist = false;
                for (SettingsListener l : listeners) {
                    if (l == listener) {
                        exist = true;
                    }
                }
                if (!exist) {
                    listeners.add(listener);
                }
            }
        }
    }

    public interface SettingsListener {
        void onSettingsChanged();
    }
}
