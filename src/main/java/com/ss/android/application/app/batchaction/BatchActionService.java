/*
 * Runs as an Android service that uploads stored action records in batches and then stops itself.
 * A start request launches a BatchSyncThread unless one is already registered. The thread fetches
 * up to 200 records newer than a time cursor from AppCore and posts them as one "actions" array.
 * After a successful post it deletes that batch from the store, and it moves the cursor forward
 * until a batch gives no newer time or the thread is canceled. A static weak reference to the live
 * instance lets stopRunningService cancel the thread and stop the service from elsewhere.
 */
package com.ss.android.application.app.batchaction;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.application.app.core.AbsService;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.framework.config.InitCallbackHolder;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchActionService extends AbsService {
    /**
     * Set in onCreate; being a weak reference, this static field alone does not keep the service
     * object reachable.
     */
    private static WeakReference<BatchActionService> instanceRef;
    private BatchSyncThread syncThread;
    /**
     * Set in onDestroy so that later paths do not call stopSelf on a service that is already
     * destroyed.
     */
    private boolean destroyed = false;
    private AppCore actionStore;

    public static void stopRunningService() {
        BatchActionService instance = instanceRef == null ? null : instanceRef.get();
        if (instance != null) {
            instance.cancelAndStop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only start commands drive this service.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        instanceRef = new WeakReference<>(this);
        this.actionStore = AppCore.getInstance();

        // An init listener, if one is registered, receives the service as soon as it is created.
        InitCallbackHolder.InitListener initListener = InitCallbackHolder.getInitListener();
        if (initListener != null) {
            initListener.onInit(this);
        }
    }

    @Override
    public void onDestroy() {
        if (this.syncThread != null) {
            this.syncThread.cancel();
            this.syncThread = null;
        }
        this.destroyed = true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        startSync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startSync();
        // After the process is killed, the system does not recreate the service unless start
        // intents are pending.
        return START_NOT_STICKY;
    }

    private void startSync() {
        // Start requests that arrive while a thread is registered are ignored, so this path runs
        // at most one sync thread at a time.
        if (this.syncThread == null) {
            syncThread = new BatchSyncThread(this);
            syncThread.start();
        }
    }

    private void cancelAndStop() {
        if (this.syncThread != null) {
            this.syncThread.cancel();
            this.syncThread = null;
        }
        if (!this.destroyed) {
            stopSelf();
        }
    }

    class BatchSyncThread extends AbsApiThread {
        private Context context;

        public BatchSyncThread(Context context) {
            super("BatchSyncThread");
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            Logger.i("BatchActionService", "start batch_item_action");
            syncAllActions();
            // The field is cleared only if it still points to this thread, so a thread started
            // after a cancel is not dropped. The service stops only when no thread is registered
            // and it is not destroyed.
            if (BatchActionService.this.syncThread == this) {
                BatchActionService.this.syncThread = null;
            }
            Logger.i("BatchActionService", "stop batch_item_action");
            if (BatchActionService.this.syncThread == null && !BatchActionService.this.destroyed) {
                BatchActionService.this.stopSelf();
            }
        }

        private void syncAllActions() {
            // A cursor of 0 makes the first fetch start from the earliest stored records.
            long minTime = 0;
            while (!isCanceled()) {
                long maxTime = sendActionsSince(minTime);
                // The loop ends when a batch returns the time it was given. Example: the first
                // call returns 500, and the next fetch after 500 finds nothing, so it returns 500
                // and the loop stops.
                if (maxTime == minTime) {
                    break;
                }
                minTime = maxTime;
            }
        }

        /**
         * @return the latest action time of this batch, or lastTime if there was nothing newer
         */
        private long sendActionsSince(long lastTime) {
            // send no more than 200 actions at a time
            final int limit = 200;
            List<ActionRecord> records = (BatchActionService.this.actionStore != null)
                ? BatchActionService.this.actionStore.fetchRecords(lastTime, limit) : null;
            if (records == null || records.isEmpty()) {
                return lastTime;
            }
            JSONArray list = new JSONArray();
            // Tracks the largest time among valid records only; invalid records are skipped here
            // but are still deleted with the batch after a successful post.
            long maxTime = 0;
            for (ActionRecord record : records) {
                if (!record.isValid()) {
                    continue;
                }
                if (maxTime < record.time) {
                    maxTime = record.time;
                }
                String json = record.toJson();
                if (!StringUtils.isEmpty(json)) {
                    try {
                        list.put(new JSONObject(json));
                    } catch (Exception e) {
                        // If one record's JSON cannot be parsed, the batch is dropped without
                        // posting and the cursor moves to the latest time seen so far.
                        return maxTime;
                    }
                }
            }
            // This covers batches whose valid records are all at or before the cursor, and batches
            // with no valid record, where maxTime stays 0. Returning lastTime then ends the loop.
            if (lastTime >= maxTime) {
                Logger.d("BatchActionService", "sendActionV2 : next_min_time >= max_time: " + lastTime + " " + maxTime);//NON-NLS
                return lastTime;
            }

            JSONObject result = new JSONObject();
            try {
                result.put("actions", list);
                if (sendToServer(result.toString())) {
                    if (BatchActionService.this.actionStore != null) {
                        // Runs only after the server accepts the post, and removes every fetched
                        // record, invalid ones included.
                        BatchActionService.this.actionStore.deleteRecords(records);
                    }
                }
            } catch (Exception e) {
            }

            // The cursor advances even when the post failed, so those records stay stored but are
            // not sent again during this run.
            return maxTime;
        }

        private boolean sendToServer(String json) {
            if (this.context == null || !NetworkUtils.isNetworkAvailable(this.context)) {
                // Without a network connection the batch counts as not sent and is left in the
                // store.
                return false;
            }
            if (StringUtils.isEmpty(json)) {
                return false;
            }
            String url = SocialAccountManager.actionPushPath;
            url = NetworkServiceHelper.appendTimestamp(url);
            final int NETWORK_RETRY_COUNT = 2;
            // Allows two attempts, and the first attempt that does not throw returns its result.
            // An HTTP response exception stops further attempts, while other throwables lead to
            // the second try.
            for (int i = 0; i < NETWORK_RETRY_COUNT; i++) {
                try {
                    String response = RetrofitApiClient.getInstance().post(url, json);
                    return ((response != null) && (response.length() != 0))
                        && isApiSuccess(new JSONObject(response));
                } catch (Throwable throwable) {
                    if (NetworkServiceHelper.isHttpResponseException(throwable)) {
                        break;
                    }
                }
            }
            return false;
        }
    }
}
