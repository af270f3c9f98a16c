/*
 * Runs upload jobs for item infos as a remote service, keeping tasks in a pending queue, a running
 * list and a retry list, matched by item info equality. Client calls such as startUpload,
 * setTaskFlag and setUploadEnabled move tasks between these collections under the object lock.
 * They also post messages 1, 2 or 3 to a private handler thread, where handleMsg launches pending
 * tasks while fewer than the configured uploader count are running. Each state change goes through
 * notifyStateChanged, which informs every registered callback, posts a per-task registry runnable,
 * updates the foreground notification, logs results and requests another scheduling pass.
 * Uploaders sit in a weak map and report back through onError.
 */
package com.ss.android.article.ugc.upload;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.callback.UgcEventLogger;
import com.ss.android.article.ugc.callback.UgcNotificationFactory;
import com.ss.android.article.ugc.upload.notification.UgcUploadNotifier;
import com.ss.android.article.ugc.upload.video.UploadConfigManager;
import com.ss.android.article.ugc.upload.video.VideoItemInfo;
import com.ss.android.article.ugc.upload.video.VideoUploadTask;
import com.ss.android.framework.handler.WeakHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class UgcUploadManager extends UploadManager.Stub implements BaseUploadTask.UploadErrorListener, WeakHandler.IHandler {
    private final Context context;
    private final Handler handler;
    private final HandlerThread handlerThread;
    private final UgcUploadNotifier notifier;
    private final UploadTaskRegistry notificationProvider;
    /**
     * Holds one runnable per task so that updateNotification can remove a still-queued post before
     * posting again, leaving at most one queued run per task.
     */
    private final Map<UgcUploadTask, Runnable> notifyRunnables = new HashMap();
    /**
     * FIFO that handleMsg drains one poll per pass; lookups walk it and compare item infos with
     * equals.
     */
    private final Queue<UgcUploadTask> pendingTasks = new LinkedBlockingQueue();
    /**
     * Starts true, so nothing launches until message 1 arrives; startUpload sends message 1, and
     * message 2 sets this back to true.
     */
    private boolean paused = true;
    /**
     * Tasks here may still have an uploader in the map, which startUpload and launchUpload reuse
     * when it can still execute.
     */
    private final List<UgcUploadTask> retryTasks = new ArrayList();
    private final List<UgcUploadTask> runningTasks = new ArrayList();
    final RemoteCallbackList<UploadCallback> listeners = new RemoteCallbackList();
    /**
     * Weak keys: an entry lasts only while its task is strongly reachable, for example from one of
     * the lists, so every lookup checks for null.
     */
    private final Map<UgcUploadTask, BaseUploadTask> uploaders = new WeakHashMap();

    /**
     * Posted to the handler by updateNotification, so it runs on the upload thread after the
     * current message finishes.
     */
    static class TaskNotifyRunnable implements Runnable {
        private final Context context;
        private final UploadTaskRegistry provider;
        private final UgcUploadTask task;

        TaskNotifyRunnable(Context context, UploadTaskRegistry provider, UgcUploadTask task) {
            // Keeps only the application context, so the runnable holds no reference to the
            // context it was given.
            this.context = context.getApplicationContext();
            this.provider = provider;
            this.task = task;
        }

        @Override
        public void run() {
            // The state is read when the runnable runs, not when it was posted, so the latest
            // state decides between cancel and retry.
            if (this.task.state == 5 || this.task.state == 6) {
                this.provider.cancelTask(this.context, this.task);
            } else {
                this.provider.retryTask(this.context, this.task);
            }
        }
    }

    public UgcUploadManager(Service service, UploadTaskRegistry registry, UgcNotificationFactory notificationFactory) {
        this.context = service;
        this.notificationProvider = registry;
        this.notifier = new UgcUploadNotifier(service);
        this.notifier.setProvider(notificationFactory);
        // A dedicated thread makes handleMsg and the notify runnables run one at a time, off the
        // threads that call the remote methods.
        this.handlerThread = new HandlerThread("ugc_upload_thread");
        this.handlerThread.start();
        this.handler = new WeakHandler(this.handlerThread.getLooper(), this);
    }

    /**
     * Only VideoItemInfo is supported; any other item info type throws, and the exception
     * propagates out of launchUpload into handleMsg.
     */
    private static BaseUploadTask createUploader(UgcUploadTask task) {
        if (VideoItemInfo.class.isInstance(task.getItemInfo())) {
            return new VideoUploadTask(task);
        }
        throw new RuntimeException("No UgcUploader can handle " + task.getItemInfo().getClass().getSimpleName());
    }

    @Override
    public synchronized void startUpload(UgcItemInfo itemInfo, String postBy) throws RemoteException {
        if (itemInfo == null) {
            return;
        }
        // An already pending task only gets the new postBy, a broadcast and message 1; no second
        // task is queued.
        for (UgcUploadTask ugcUploadTask : this.pendingTasks) {
            if (itemInfo.equals(ugcUploadTask.itemInfo)) {
                ugcUploadTask.postBy = postBy;
                notifyStateChanged(ugcUploadTask);
                this.handler.sendEmptyMessage(1);
                return;
            }
        }
        // For a running match: if its uploader is gone, or its state is 0, 2, 3, 5 or 6, or it
        // cannot execute, the task moves to retryTasks and the retry lookup below picks it
        // straight back up; otherwise the call returns with nothing changed.
        for (UgcUploadTask ugcUploadTask : this.runningTasks) {
            if (itemInfo.equals(ugcUploadTask.itemInfo)) {
                BaseUploadTask uploader = this.uploaders.get(ugcUploadTask);
                if (uploader == null) {
                    this.runningTasks.remove(ugcUploadTask);
                    if (!this.retryTasks.contains(ugcUploadTask)) {
                        this.retryTasks.add(ugcUploadTask);
                    }
                } else if (!(ugcUploadTask.state == 0 || 5 == ugcUploadTask.state || 6 == ugcUploadTask.state || 2 == ugcUploadTask.state || 3 == ugcUploadTask.state || !uploader.canExecute(this.context))) {
                    return;
                } else {
                    this.uploaders.remove(ugcUploadTask);
                    this.runningTasks.remove(ugcUploadTask);
                    if (!this.retryTasks.contains(ugcUploadTask)) {
                        this.retryTasks.add(ugcUploadTask);
                    }
                }
                break;
            }
        }
        // Takes the first retry task with this item info out of the list; the loop breaks right
        // after removing it.
        UgcUploadTask task = null;
        Iterator<UgcUploadTask> it = this.retryTasks.iterator();
        while (it.hasNext()) {
            UgcUploadTask candidate = it.next();
            if (itemInfo.equals(candidate.itemInfo)) {
                this.retryTasks.remove(candidate);
                task = candidate;
                break;
            }
        }
        if (task != null) {
            task.setPostBy(postBy);
            BaseUploadTask uploader = this.uploaders.get(task);
            // A stored uploader that can still execute puts the task back into runningTasks with
            // no state change, broadcast or queueing; otherwise the uploader is dropped so
            // launchUpload builds a new one.
            if (uploader != null) {
                if (uploader.canExecute(this.context)) {
                    this.runningTasks.add(task);
                    return;
                }
                this.uploaders.remove(task);
            }
        } else {
            task = new UgcUploadTask(itemInfo);
            task.setPostBy(postBy);
        }
        // Reset to state 0 and queue; notifyStateChanged for state 0 also sends message 3, and
        // message 1 here clears the paused flag.
        task.state = 0;
        this.pendingTasks.offer(task);
        notifyStateChanged(task);
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public synchronized UgcUploadTask queryTask(UgcItemInfo itemInfo) throws RemoteException {
        if (itemInfo == null) {
            return null;
        }
        UgcUploadTask task = findTaskIn(this.pendingTasks, itemInfo);
        if (task == null) {
            task = findTaskIn(this.runningTasks, itemInfo);
        }
        if (task == null) {
            return findTaskIn(this.retryTasks, itemInfo);
        }
        return task;
    }

    private UgcUploadTask findTaskIn(Collection<UgcUploadTask> c, UgcItemInfo ugcInfo) {
        for (UgcUploadTask task : c) {
            if (ugcInfo.equals(task.itemInfo)) {
                return task;
            }
        }
        return null;
    }

    @Override
    public synchronized List<UgcUploadTask> listTasks() throws RemoteException {
        // The HashSet merges a task found in more than one collection (per UgcUploadTask equals
        // and hashCode), so the list order is not kept.
        Set<UgcUploadTask> result = new HashSet();
        result.addAll(this.retryTasks);
        result.addAll(this.runningTasks);
        result.addAll(this.pendingTasks);
        return new ArrayList(result);
    }

    @Override
    public synchronized void setTaskFlag(UgcItemInfo itemInfo, boolean delete) throws RemoteException {
        if (!cancelTaskIn(this.pendingTasks, itemInfo, delete) && !cancelTaskIn(this.runningTasks, itemInfo, delete) && !cancelTaskIn(this.retryTasks, itemInfo, delete)) {
            UgcUploadTask task = new UgcUploadTask(itemInfo);
            task.postBy = "unknown";
            if (delete) {
                task.state = 6;
            } else {
                task.state = 2;
            }
            notifyStateChanged(task);
        }
    }

    /**
     * Removes the first match from c and returns right away. With delete, the state becomes 6 and
     * the uploader is dropped; otherwise the state becomes 2 and the task is appended to
     * retryTasks with its uploader kept for reuse.
     */
    private boolean cancelTaskIn(Collection<UgcUploadTask> c, UgcItemInfo itemInfo, boolean delete) {
        for (UgcUploadTask task : c) {
            if (itemInfo.equals(task.itemInfo)) {
                c.remove(task);
                BaseUploadTask uploader = this.uploaders.get(task);
                if (uploader != null) {
                    uploader.execute();
                }
                if (delete) {
                    task.state = 6;
                    if (uploader != null) {
                        this.uploaders.remove(task);
                    }
                } else {
                    task.state = 2;
                    this.retryTasks.add(task);
                }
                notifyStateChanged(task);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setUploadEnabled(boolean enabled) throws RemoteException {
        synchronized (this) {
            this.handler.sendEmptyMessage(2);
            for (UgcUploadTask task : this.retryTasks) {
                BaseUploadTask uploader = this.uploaders.get(task);
                if (uploader != null) {
                    uploader.execute();
                }
            }
            for (UgcUploadTask task : this.pendingTasks) {
                BaseUploadTask uploader = this.uploaders.get(task);
                if (uploader != null) {
                    uploader.execute();
                }
            }
            this.retryTasks.addAll(this.pendingTasks);
            this.pendingTasks.clear();
            for (UgcUploadTask upTask : this.runningTasks) {
                BaseUploadTask baseUploadTask = this.uploaders.get(upTask);
                if (baseUploadTask != null) {
                    baseUploadTask.execute();
                }
            }
            this.retryTasks.addAll(this.runningTasks);
            this.runningTasks.clear();
        }
    }

    @Override
    public void registerCallback(UploadCallback callback) throws RemoteException {
        this.listeners.register(callback);
    }

    @Override
    public void unregisterCallback(UploadCallback callback) throws RemoteException {
        this.listeners.unregister(callback);
    }

    /**
     * Unregisters every registered callback, walking the broadcast snapshot from the last index
     * down to 0; no task collection is touched.
     */
    @Override
    public synchronized void clearTasks() throws RemoteException {
        int count = this.listeners.beginBroadcast();
        while (true) {
            int index = count - 1;
            if (count > 0) {
                this.listeners.unregister(this.listeners.getBroadcastItem(index));
                count = index;
            } else {
                this.listeners.finishBroadcast();
                return;
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1:
                // resume, then schedule the next pending task like message 3
                this.paused = false;
            case 3:
                // Dropping queued 3s folds repeated scheduling requests into this one pass.
                this.handler.removeMessages(3);
                synchronized (this) {
                    int current = getRunningCount();
                    // Launches at most one task per pass. Example: uploader count 2, one running,
                    // three pending: one task is polled; if launchUpload returns true, nothing
                    // more is sent here, so the next launch waits for another message 3.
                    if (!this.paused && current < UploadConfigManager.INSTANCE.getUploaderCount(this.context) && this.pendingTasks.size() > 0) {
                        if (!launchUpload(this.pendingTasks.poll())) {
                            this.handler.sendEmptyMessage(3);
                        }
                    } else if (current <= 0) {
                        // With nothing running, show(null) clears the notifier's current task, and
                        // the foreground notification is removed if the factory builds none for
                        // null.
                        this.notifier.show(null);
                    }
                }
                return;
            // Pausing stops new launches only; running uploads are not touched here.
            case 2:
                this.paused = true;
                this.handler.removeMessages(3);
                if (getRunningCount() <= 0) {
                    this.notifier.show(null);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private int getRunningCount() {
        return this.runningTasks.size();
    }

    @Override
    public synchronized void onError(BaseUploadTask uploader, Throwable error) {
        UgcUploadTask task = uploader.getTask();
        if (task == null) {
            Log.e("ugc_uploader_tag", "onStateChange with a uploader with no task");
            return;
        }
        switch (task.state) {
            case 0:
            case 1:
            case 4:
                break;
            case 2:
            case 3:
                this.pendingTasks.remove(task);
                this.runningTasks.remove(task);
                if (!this.retryTasks.contains(task)) {
                    this.retryTasks.add(task);
                    break;
                }
                break;
            case 5:
            case 6:
                this.pendingTasks.remove(task);
                this.runningTasks.remove(task);
                this.retryTasks.remove(task);
                this.uploaders.remove(task);
                break;
            default:
                throw new RuntimeException("unknown state: " + task.toString());
        }
        notifyStateChanged(task);
    }

    /**
     * Callbacks are called from the last index down; a RemoteException from one is printed and the
     * loop goes on to the next.
     */
    private synchronized void notifyStateChanged(UgcUploadTask task) {
        int count = this.listeners.beginBroadcast();
        while (true) {
            int index = count - 1;
            if (count > 0) {
                try {
                    this.listeners.getBroadcastItem(index).onUploadTask(task);
                    count = index;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    count = index;
                }
            } else {
                this.listeners.finishBroadcast();
                updateNotification(task);
                // States 3, 5 and 6 log "ugc_post_result". For state 3 the event is sent only when
                // errorType is nonzero and errorCode is non-empty and not "none"; for example
                // errorType 2 with errorCode "none" returns early, after message 3 is sent and
                // with no event logged.
                if (task.state == 3 || task.state == 5 || task.state == 6) {
                    UgcEventLogger eventLogger;
                    Map<String, Object> extra = new HashMap();
                    if (task.state == 5) {
                        extra.put("result", "success");
                    } else {
                        String errorCode;
                        if (task.state == 6) {
                            errorCode = "client_delete";
                        } else if (task.errorType == 0 || TextUtils.isEmpty(task.errorCode) || "none".equals(task.errorCode)) {
                            this.handler.sendEmptyMessage(3);
                            return;
                        } else {
                            errorCode = task.errorCode;
                        }
                        extra.put("result", "fail");
                        extra.put("error_code", errorCode);
                        extra.put("error_msg", task.errorMessage);
                    }
                    // post_by is lowercased and left out when postBy is null or empty.
                    if (!TextUtils.isEmpty(task.postBy)) {
                        extra.put("post_by", task.postBy.toLowerCase());
                    }
                    eventLogger = UgcComponents.getInstance().getEventLogger();
                    if (eventLogger != null) {
                        eventLogger.logEvent("ugc_post_result", extra);
                    }
                    this.handler.sendEmptyMessage(3);
                } else if (task.state == 0) {
                    // A newly queued task is shown only when it is the sole pending task and
                    // nothing runs; message 3 is sent either way.
                    if (this.pendingTasks.size() <= 1 && getRunningCount() == 0) {
                        this.notifier.show(task);
                    }
                    this.handler.sendEmptyMessage(3);
                } else if (task.state == 2) {
                    this.handler.sendEmptyMessage(3);
                } else {
                    // Any other state (for example 1 or 4) only redraws the notification and
                    // requests no scheduling pass.
                    this.notifier.show(task);
                }
                return;
            }
        }
    }

    private synchronized void updateNotification(UgcUploadTask task) {
        Runnable runnable = this.notifyRunnables.get(task);
        if (runnable == null) {
            runnable = new TaskNotifyRunnable(this.context, this.notificationProvider, task);
            this.notifyRunnables.put(task, runnable);
        } else {
            this.handler.removeCallbacks(runnable);
        }
        this.handler.post(runnable);
    }

    /**
     * Any stored uploader is taken out of the map first; if it can still execute, the task is put
     * into runningTasks and the method returns true.
     */
    private boolean launchUpload(UgcUploadTask task) {
        BaseUploadTask uploadTask = this.uploaders.remove(task);
        if (uploadTask != null) {
            if (uploadTask.canExecute(this.context)) {
                this.pendingTasks.remove(task);
                this.retryTasks.remove(task);
                if (!this.runningTasks.contains(task)) {
                    this.runningTasks.add(task);
                }
                return true;
            }
            this.uploaders.remove(task);
        }
        uploadTask = createUploader(task);
        // The listener is added before canExecute, so this manager's onError receives reports from
        // the new uploader.
        uploadTask.addListener(this);
        if (uploadTask.canExecute(this.context)) {
            this.pendingTasks.remove(task);
            this.retryTasks.remove(task);
            this.runningTasks.add(task);
            this.uploaders.put(task, uploadTask);
            return true;
        }
        // false means the task was polled off the queue but not started: it waits in retryTasks
        // as failed, and handleMsg requests another pass.
        task.state = 3;
        this.retryTasks.add(task);
        notifyStateChanged(task);
        return false;
    }

    /**
     * Rebuilds the collections from a saved list: states 0, 1 and 4 go through startUpload, which
     * queues a fresh task unless the item is already known; 2 and 3 join retryTasks with a
     * broadcast; 5 and 6 only post the registry runnable. An unknown state throws and leaves the
     * remaining tasks unprocessed.
     */
    synchronized void restoreTasks(List<UgcUploadTask> tasks) {
        for (UgcUploadTask task : tasks) {
            switch (task.state) {
                case 0:
                case 1:
                case 4:
                    try {
                        startUpload(task.itemInfo, task.postBy);
                        break;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        break;
                    }
                case 2:
                case 3:
                    this.retryTasks.add(task);
                    notifyStateChanged(task);
                    break;
                case 5:
                case 6:
                    updateNotification(task);
                    break;
                default:
                    throw new RuntimeException("unknown state: " + task.toString());
            }
        }
    }
}
