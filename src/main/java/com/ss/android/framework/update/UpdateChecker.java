/*
 * Checks a remote endpoint for an app update on a background thread and reports the outcome to a
 * one-shot listener through a WeakHandler message. The fetched fields are written into one shared
 * UpdateInfo under the instance lock. shouldNotify then compares the fetched id with the id and
 * time stored in preferences, and saveLastNotifyTime records each offer. handleMsg delivers the
 * result and clears the listener, so each check calls back at most once.
 */
package com.ss.android.framework.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.utils.kit.Logger;

import org.json.JSONObject;

public class UpdateChecker implements WeakHandler.IHandler {
    private static final String TAG = UpdateChecker.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UpdateChecker instance;
    private Context context;
    /**
     * Shared between the fetch thread and handleMsg; writes to its fields go under the instance
     * lock.
     */
    private UpdateInfo updateInfo = new UpdateInfo();
    /**
     * Receives the messages posted by the fetch thread and passes them to handleMsg.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Set by fetchUpdateInfo when the response's message is not success; reset at the start of
     * each check.
     */
    private boolean serverError;

    private UpdateChecker(Context context) {
        this.context = context;
        loadLocalInfo();
    }

    /**
     * The first caller's context decides the instance, and only its application context is kept;
     * later callers' contexts are ignored.
     */
    public static UpdateChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the response reports success and has data.update. The fields then
     * replace those in updateInfo, with missing strings read as empty and a missing force_update
     * as false. A success response without data or update, or any exception while fetching or
     * parsing, returns false and leaves serverError unset.
     */
    private boolean fetchUpdateInfo() {
        boolean hasUpdate = false;
        try {
            String url = AppUpdateApi.UPDATE_URL;
            String response = RetrofitApiClient.getInstance().resolveStaticDns(url);
            JSONObject root = new JSONObject(response);
            String message = root.optString("message");
            // A missing message reads as an empty string, which is not success, so it counts as a
            // server error.
            if (message != null && message.equals("success")) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    JSONObject update = data.optJSONObject("update");
                    if (update != null) {
                        String id = update.optString("id");
                        String downloadUrl = update.optString("url");
                        String title = update.optString("title");
                        String messageInfo = update.optString("message");
                        boolean forceUpdate = update.optBoolean("force_update");
                        String cancelTitle = update.optString("cancel_title");
                        String confirmTitle = update.optString("confirm_title");
                        // All seven fields are swapped under the lock, so copyFrom in handleMsg
                        // never sees a half-written update.
                        synchronized (this) {
                            updateInfo.id = id;
                            updateInfo.url = downloadUrl;
                            updateInfo.title = title;
                            updateInfo.message = messageInfo;
                            updateInfo.forceUpdate = forceUpdate;
                            updateInfo.cancelTitle = cancelTitle;
                            updateInfo.confirmTitle = confirmTitle;
                            hasUpdate = true;
                        }
                    }
                }
            } else {
                serverError = true;
            }
        } catch (Throwable t) {
            // do nothing
        }
        return hasUpdate;
    }

    private AutoUpdateListener listener;

    /**
     * Starts a new AbsApiThread on each call. Overlapping calls share the listener field, so only
     * the most recent listener is kept, and the first message delivered consumes it.
     */
    public void checkAutoUpdate(AutoUpdateListener l) {
        Logger.d(TAG, "checkAutoUpate");
        this.listener = l;
        // Cleared here so a server error from an earlier check does not suppress this check's
        // no-update message.
        serverError = false;
        new AbsApiThread() {
            @Override
            public void run() {
                // An update worth showing posts MSG_HAS_AUTO_UPDATE. No update, a suppressed
                // repeat or an exception posts MSG_NO_UPDATE. A non-success message posts
                // nothing, so the listener is never called.
                if (fetchUpdateInfo() && shouldNotify()) {
                    // Saved before posting, so the id and time are recorded even if no listener is
                    // set when the message arrives.
                    saveLastNotifyTime();
                    handler.sendEmptyMessage(MSG_HAS_AUTO_UPDATE);
                } else if (!serverError) {
                    handler.sendEmptyMessage(MSG_NO_UPDATE);
                }
            }
        }.start();
    }

    private UpdateManualCallback manualCallback;

    /**
     * Loads the cached update id and last notify time.
     */
    private void loadLocalInfo() {
        // Defaults of "0" and 0 match the UpdateInfo defaults when nothing has been saved yet.
        SharedPreferences sp = context.getSharedPreferences("gp_update_info", Context.MODE_PRIVATE);
        long lastNotifyTime = sp.getLong("key_last_notify_update_time", 0);
        String id = sp.getString("key_update_id", "0");
        synchronized (this) {
            updateInfo.id = id;
            updateInfo.lastNotifyTime = lastNotifyTime;
        }
    }

    /**
     * Stores the current time and the id just fetched; apply writes asynchronously, and
     * shouldNotify reads these keys on the next check.
     */
    private synchronized void saveLastNotifyTime() {
        SharedPreferences.Editor editor = context.getSharedPreferences("gp_update_info", Context.MODE_PRIVATE).edit();
        editor.putLong("key_last_notify_update_time", System.currentTimeMillis());
        editor.putString("key_update_id", updateInfo.id);
        editor.apply();
    }

    /**
     * Worked example: stored id 7 notified 10 hours ago and fetched id 7 gives 36,000,000 ms, not
     * above the 43,200,000 ms limit, so false; a fetched id of 8, or a forced update, gives true.
     */
    private boolean shouldNotify() {
        synchronized (this) {
            // A forced update is offered on every check, whatever the stored id or time.
            if (updateInfo.forceUpdate) {
                return true;
            }
            SharedPreferences sp = context.getSharedPreferences("gp_update_info", Context.MODE_PRIVATE);
            String id = sp.getString("key_update_id", "0");
            long lastNotifyTime = sp.getLong("key_last_notify_update_time", 0);
            // The comparison reads preferences rather than updateInfo.lastNotifyTime, so it
            // reflects the last saveLastNotifyTime of this process too.
            if (id.equals(updateInfo.id)) {
                // not notify same update in recent 12 hours after this update has been notified
                if (System.currentTimeMillis() - lastNotifyTime > 1 * 12 * 3600 * 1000) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public interface AutoUpdateListener {
        void onUpdateAvailable(UpdateInfo updateInfo, boolean forceUpdate);

        void onNoUpdate();
    }

    public interface UpdateManualCallback {
        void onUpdateAvailable(UpdateInfo updateInfo);

        void onNoUpdate();

        void onError();
    }

    /**
     * checkAutoUpdate posts MSG_HAS_AUTO_UPDATE or MSG_NO_UPDATE; each case below nulls the
     * callback it calls, so a callback fires at most once.
     */
    private static final int MSG_HAS_AUTO_UPDATE = 0;
    private static final int MSG_HAS_MANUAL_UPDATE = 1;
    private static final int MSG_NO_UPDATE = 2;
    private static final int MSG_HTTP_ERROR = 3;

    /**
     * Codes without a case are ignored; a case whose callback is null does nothing.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_HAS_AUTO_UPDATE:
                Logger.d(TAG, "handleMsg, MSG_HAS_AUTO_UPDATE");
                if (listener != null) {
                    // The listener gets the shared updateInfo itself, not a copy, so a later fetch
                    // writes into the same object it holds.
                    listener.onUpdateAvailable(updateInfo, updateInfo.forceUpdate);
                    listener = null;
                }
                break;
            case MSG_HAS_MANUAL_UPDATE:
                Logger.d(TAG, "hadleMsg, MSG_HAS_MANUAL_UPDATE");
                if (manualCallback != null) {
                    UpdateInfo tmp = new UpdateInfo();
                    synchronized (this) {
                        tmp.copyFrom(updateInfo);
                    }
                    manualCallback.onUpdateAvailable(tmp);
                    manualCallback = null;
                }
                break;
            case MSG_NO_UPDATE:
                Logger.d(TAG, "handleMsg, MSG_HAS_NO_UPDATE");
                // MSG_NO_UPDATE answers both the auto listener and the manual callback, whichever
                // are set.
                if (listener != null) {
                    UpdateInfo tmp = new UpdateInfo();
                    synchronized (this) {
                        tmp.copyFrom(updateInfo);
                    }
                    listener.onNoUpdate();
                    listener = null;
                }
                if (manualCallback != null) {
                    UpdateInfo tmp = new UpdateInfo();
                    synchronized (this) {
                        tmp.copyFrom(updateInfo);
                    }
                    manualCallback.onNoUpdate();
                    manualCallback = null;
                }
                break;
            case MSG_HTTP_ERROR:
                Logger.d(TAG, "handleMsg, MSG_HTTP_ERROR");
                if (manualCallback != null) {
                    manualCallback.onError();
                    manualCallback = null;
                }
                break;
        }
    }

    /**
     * Non-static inner class, so each instance belongs to an UpdateChecker; its defaults stand
     * until loadLocalInfo or a successful fetch overwrites them.
     */
    public class UpdateInfo {
        public String id = "0";
        public String url = "";
        public String title = "";
        public String message = "";
        public boolean forceUpdate = false;
        public String cancelTitle = "";
        public String confirmTitle = "";
        /**
         * Package-private; filled by loadLocalInfo and carried over by copyFrom.
         */
        long lastNotifyTime = 0;

        /**
         * Copies every field, lastNotifyTime included; the callers in handleMsg hold the instance
         * lock while copying.
         */
        public void copyFrom(UpdateInfo src) {
            this.id = src.id;
            this.url = src.url;
            this.title = src.title;
            this.message = src.message;
            this.forceUpdate = src.forceUpdate;
            this.cancelTitle = src.cancelTitle;
            this.confirmTitle = src.confirmTitle;
            this.lastNotifyTime = src.lastNotifyTime;
        }
    }
}
