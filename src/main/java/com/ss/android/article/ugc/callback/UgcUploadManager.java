/*
 * Routes upload requests to a bound upload service through an UploadManager binder proxy.
 * startService binds once per context; when the first binding connects, onServiceConnected stores
 * the proxy, replays the queued actions in order, and wakes any getTasks subscriber waiting on the
 * class monitor. Until then, each request calls ensureConnected, which binds with the application
 * context if no connection exists, and queues an UploadAction. The proxy, the queue, the
 * connection map and a connected counter are shared, and the proxy is cleared when the counter
 * returns to zero.
 */
package com.ss.android.article.ugc.callback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.crashlytics.android.Crashlytics;
import com.ss.android.article.ugc.core.appfiles.AppFilesHolder;
import com.ss.android.article.ugc.upload.UgcItemInfo;
import com.ss.android.article.ugc.upload.UgcUploadService;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.UploadCallback;
import com.ss.android.article.ugc.upload.UploadManager;
import com.ss.android.article.ugc.upload.video.UploadConfigManager;
import com.ss.android.network.threadpool.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

public class UgcUploadManager implements UgcUploader {

    private volatile static UgcUploadManager instance;

    private UgcUploadManager() {
    }

    public static UgcUploadManager getInstance() {
        if (instance == null) {
            synchronized (UgcUploadManager.class) {
                if (instance == null) {
                    instance = new UgcUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Non-null only while at least one connection is live; every request checks it to choose
     * between calling now and queueing.
     */
    private UploadManager uploadManager;
    // Actions queued while the upload service is not connected yet
    private final List<UploadAction> pendingActions = new ArrayList<>();

    /**
     * Weak keys: an entry disappears once its Context is garbage-collected, without an explicit
     * stop.
     */
    private Map<Context, Intent> serviceIntents = new WeakHashMap<>();
    private Map<Context, UploadServiceConnection> connections = new WeakHashMap<>();
    /**
     * Counts connections that reached onServiceConnected; the proxy is set when the count goes
     * from 0 to 1 and cleared when it falls back to 0.
     */
    private AtomicInteger connectedCount = new AtomicInteger(0);

    @Override
    public boolean hasPendingUploads() {
        // Returns true unconditionally; it looks at neither the queue nor the service.
        return true;
    }

    @Override
    public void init(Context context) {
        // Starts the service once per context; a repeat call for the same context is ignored while
        // its entry is still in the map.
        if (!serviceIntents.keySet().contains(context)) {
            Intent intent = new Intent(context, UgcUploadService.class);
            serviceIntents.put(context, intent);
            context.startService(intent);
        }
    }

    @Override
    public void startService(Context context) {
        // Binds at most one connection per context; calling again reuses the existing one, even
        // while it is still connecting.
        UploadServiceConnection conn = connections.get(context);
        if (conn == null) {
            conn = new UploadServiceConnection(context);
            connections.put(context, conn);
            conn.bind();
        }
    }

    @Override
    public void stopService(Context context) {
        UploadServiceConnection conn = connections.remove(context);
        if (conn != null)
            conn.unbind();
    }

    @Override
    public void registerStatusCallback(UploadCallback callback) throws RemoteException {
        if (uploadManager != null)
            this.uploadManager.registerCallback(callback);
        else {
            ensureConnected();
            pendingActions.add(new UploadAction(UploadAction.REGISTER_CALLBACK, callback));
        }

    }

    @Override
    public void submitItem(UgcItemInfo info, String account) throws RemoteException {
        if (uploadManager != null)
            uploadManager.startUpload(info, account);
        else {
            ensureConnected();
            pendingActions.add(new UploadAction(UploadAction.START_UPLOAD, info, account));
        }
    }

    @Override
    public Observable<List<UgcUploadTask>> getTasks() {
        if (uploadManager != null) {
            try {
                return Observable.just(uploadManager.listTasks());
            } catch (RemoteException e) {
                e.printStackTrace();
                return Observable.error(e);
            }
        } else {
            ensureConnected();
            // Not connected yet: the returned Observable does its waiting on a background
            // scheduler thread, so the caller's thread is not blocked.
            return Observable.create((Observable.OnSubscribe<List<UgcUploadTask>>) subscriber -> {
                if (uploadManager == null) {
                    synchronized (UgcUploadManager.class) {
                        // Gives the service up to 3 seconds to connect
                        if (uploadManager == null)
                            try {
                                // wait releases the class lock and returns early when
                                // onServiceConnected calls notifyAll. For example, if the service
                                // connects after 1 s the list is fetched then; if it has not
                                // connected by 3 s, the next check emits Connect Failed.
                                UgcUploadManager.class.wait(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                                return;
                            }
                    }
                }
                if (uploadManager == null) {
                    subscriber.onError(new RuntimeException("Connect Failed"));
                } else {
                    try {
                        subscriber.onNext(uploadManager.listTasks());
                        subscriber.onCompleted();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }

                }
            }).subscribeOn(ThreadPools.backgroundScheduler());
        }
    }

    @Override
    public void submitTask(UgcUploadTask task) throws RemoteException {
        // Both paths mark the task's item with flag true: directly here, or through the queued
        // CANCEL_TASK, which the replay maps to the same setTaskFlag(..., true) call.
        if (uploadManager != null)
            uploadManager.setTaskFlag(task.getItemInfo(), true);
        else {
            ensureConnected();
            pendingActions.add(new UploadAction(UploadAction.CANCEL_TASK, task));
        }
    }

    @Override
    public void startTask(Context context, String config) {
        // Only stores the config string; no service call is made.
        UploadConfigManager.INSTANCE.saveConfig(context, config);
    }

    @Override
    public void registerAction(Class<? extends UgcNotificationFactory> factoryClass) {
        // Hands the factory class to the service through a static call, so no connection is
        // needed.
        UgcUploadService.setNotificationFactory(factoryClass);
    }

    private void ensureConnected() {
        // Binds with the application context only when no connection exists for any context; an
        // existing connection, even one still binding, is left to drain the queue.
        if (connections.isEmpty()) {
            startService(AppFilesHolder.application);
        }
    }

    /**
     * Replays queued actions in insertion order against the new proxy. A RemoteException stops the
     * loop and is logged; the finally block then clears the whole queue, so actions after the
     * failed one are dropped, not retried. An unknown type throws, and the queue is still cleared.
     */
    private void flushPendingActions(UploadManager uploadManager) {
        if (!pendingActions.isEmpty()) {
            try {
                for (UploadAction action : pendingActions) {
                    switch (action.type) {
                        case UploadAction.START_UPLOAD:
                            uploadManager.startUpload((UgcItemInfo) action.payload, (String) action.args[0]);
                            break;
                        case UploadAction.SET_TASK_FLAG:
                            uploadManager.setTaskFlag(((UgcUploadTask) action.payload).getItemInfo(), false);
                            break;
                        case UploadAction.REGISTER_CALLBACK:
                            uploadManager.registerCallback((UploadCallback) action.payload);
                            break;
                        case UploadAction.UNREGISTER_CALLBACK:
                            uploadManager.unregisterCallback((UploadCallback) action.payload);
                            break;
                        case UploadAction.SET_UPLOAD_ENABLED:
                            uploadManager.setUploadEnabled(true);
                            break;
                        case UploadAction.CANCEL_TASK:
                            uploadManager.setTaskFlag(((UgcUploadTask) action.payload).getItemInfo(), true);
                            break;
                        default:
                            throw new RuntimeException("Unsupported action: " + action.type);
                    }
                }
            } catch (RemoteException e) {
                Crashlytics.logException(e);
            } finally {
                pendingActions.clear();
            }
        }
    }

    /**
     * One deferred request: type selects the proxy call, payload is its main argument, and args
     * holds extras (only the account, for START_UPLOAD).
     */
    static class UploadAction {

        UploadAction(int type, Object payload, Object... args) {
            this.type = type;
            this.payload = payload;
            this.args = args;
        }

        final int type;
        final Object payload;
        final Object[] args;

        final static int START_UPLOAD = 3;
        final static int REGISTER_CALLBACK = 1;
        final static int UNREGISTER_CALLBACK = 2;
        final static int CANCEL_TASK = 5;
        final static int SET_TASK_FLAG = 4;
        final static int SET_UPLOAD_ENABLED = 6;
    }


    /**
     * Extends WeakReference so that holding the connection does not keep its Context alive; once
     * the Context is collected, bind and unbind do nothing.
     */
    class UploadServiceConnection extends WeakReference<Context> implements ServiceConnection {

        UploadServiceConnection(Context context) {
            super(context);
        }


        /**
         * Transitions: 0 initially and after a disconnect, 1 when a bind is requested, 3 once
         * connected, 2 after unbind; bind is skipped at 1 or 3.
         */
        int state = 0;

        void bind() {
            Context context = get();
            if (context != null && state != 3 && state != 1) {
                state = 1;
                context.bindService(new Intent(context, UgcUploadService.class), this, Context.BIND_AUTO_CREATE);
            }
        }

        void unbind() {
            Context context = get();
            if (context != null && state != 0 && state != 2) {
                // Only a connection that reached onServiceConnected was counted, so only such a
                // connection decrements the counter.
                boolean wasConnected = state == 3;
                state = 2;
                context.unbindService(this);
                if (wasConnected && connectedCount.decrementAndGet() == 0) {
                    uploadManager = null;
                }
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            state = 3;
            // Only the first live connection creates the proxy and drains the queue; with two
            // contexts bound, for example, the second callback raises the count to 2 and reuses
            // the existing proxy.
            if (connectedCount.incrementAndGet() == 1) {
                uploadManager = UploadManager.Stub.asInterface(service);
                flushPendingActions(uploadManager);
                // notifyAll must hold the same class monitor that getTasks subscribers wait on.
                synchronized (UgcUploadManager.class) {
                    UgcUploadManager.class.notifyAll();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            state = 0;
            // The last live connection going away clears the proxy, so new requests queue again.
            if (connectedCount.decrementAndGet() == 0) {
                uploadManager = null;
            }
            Context context = get();
            if (context != null) {
                // Releasing the binding and removing the entry lets the next ensureConnected or
                // bindUploadService create a fresh connection for this context.
                context.unbindService(this);
                connections.remove(context);
            }
        }
    }

}
