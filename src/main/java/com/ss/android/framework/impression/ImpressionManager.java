/*
 * A singleton that gathers impression data from per-key recorders and hands batches to a weakly
 * held listener. setListener must run before createRecorder or getOrCreateRecorder, since both
 * dereference listenerRef. Cached recorders report visibility changes back here, which schedules
 * main-looper message 101 for 25 s later. If 25 s have passed since the last flush when it
 * arrives, a non-clearing snapshot goes to onImpressionsHidden. flushAsync drains every recorder
 * on the main thread, then builds event JSON on the network scheduler.
 */
package com.ss.android.framework.impression;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.applog.AppLogConfigModel;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ImpressionManager implements WeakHandler.IHandler,
        ImpressionRecorder.VisibilityCallback {
    /**
     * Keyed by "position_key"; recorders whose key starts with "subject_" are dropped after a
     * clearing collection.
     */
    private HashMap<String, ImpressionRecorder> recorders = new HashMap<>();
    /**
     * Written by collectAll and read then cleared in the same flushAsync subscription.
     */
    private volatile List<ImpressionItem> pendingBatch;
    /**
     * Held weakly, so every use checks for null before calling the listener.
     */
    private WeakReference<ImpressionListener> listenerRef;

    /**
     * Session stamp set by callers. flushIfDue flushes nothing while it is <= 0.
     */
    private AtomicLong timestamp = new AtomicLong();
    /**
     * Wall-clock time of the last flush, compared against the 25 s interval.
     */
    private long lastFlushTime;
    /**
     * Set once a visibility change has been seen, so later changes do not queue more messages;
     * cleared when a flush runs or the stamp is not positive.
     */
    private boolean flushScheduled = false;

    private static ImpressionManager instance;
    /**
     * Delivers message 101 to handleMsg on the main thread.
     */
    private final Handler handler = new WeakHandler(Looper.getMainLooper(), this);
    private NoOpController noOpController;

    private ImpressionManager() {
    }

    public static synchronized ImpressionManager getInstance() {
        if (instance == null) {
            instance = new ImpressionManager();
        }
        return instance;
    }

    public void setListener(ImpressionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setTimestamp(long ts) {
        this.timestamp.set(ts);
    }

    public long getTimestamp() {
        return timestamp.get();
    }

    /**
     * Created lazily and shared by every caller the listener refuses.
     */
    private ImpressionController getNoOpController() {
        if (noOpController == null) {
            noOpController = new NoOpController();
        }
        return noOpController;
    }

    /**
     * The recorder is neither cached nor given a callback, so collectInto never sees its data and
     * its visibility changes schedule nothing; it is reached only through reportRecorder.
     */
    public ImpressionController createRecorder(Context context, int position, String key,
                                               EventParams statRecorder) {
        ImpressionListener listener = listenerRef.get();
        if (listener == null || !listener.canReport(position, key)) {
            return getNoOpController();
        }

        return new ImpressionRecorder(position, key, null, statRecorder);
    }

    public ImpressionController getOrCreateRecorder(Context context, int position, String key,
                                                    EventParams statRecorder) {
        // An empty key returns null, while a refused listener returns the no-op controller, so
        // callers must handle both.
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (recorders == null) {
            recorders = new HashMap<>();
        }
        // Position 3 with key "feed" gives "3_feed"; the same pair always returns the same cached
        // recorder.
        String recorderKey = position + "_" + key;
        ImpressionRecorder controller = recorders.get(recorderKey);
        if (controller == null) {
            // The listener is asked only when creating; a cached recorder is returned without
            // asking again.
            ImpressionListener listener = listenerRef.get();
            if (listener == null || !listener.canReport(position, key)) {
                return getNoOpController();
            }
            controller = new ImpressionRecorder(position, key, this, statRecorder);
            recorders.put(recorderKey, controller);
        }
        return controller;
    }

    public Observable<JSONArray> flushAsync(final long ts) {
        Observable<List<ImpressionItem>> ob = Observable.create(new Observable.OnSubscribe<List<ImpressionItem>>() {
            @Override
            public void call(Subscriber<? super List<ImpressionItem>> subscriber) {
                List<ImpressionItem> batch = new ArrayList<>();
                // Collection runs inside the subscription, so nothing is drained until a
                // subscriber arrives.
                collectAll(ts);
                if (pendingBatch != null) {
                    batch.addAll(pendingBatch);
                }
                pendingBatch = null;
                subscriber.onNext(batch);
                subscriber.onCompleted();
            }
        });
        // Draining happens on the main thread, where recorders are updated; listener notification
        // and JSON conversion run on the network scheduler.
        return ob.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(ThreadPools.getNetworkScheduler())
                .map(new Func1<List<ImpressionItem>, JSONArray>() {
                    @Override
                    public JSONArray call(List<ImpressionItem> batch) {
                        ImpressionListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onImpressionsChanged(batch, false, true);
                            Logger.d("ImpressionBug", "memory batch update: " + ts);
                        }
                        return toJsonArray(batch);
                    }
                });
    }

    public static JSONArray toJsonArray(List<ImpressionItem> impressions) {
        if (impressions == null || impressions.isEmpty()) {
            return new JSONArray();
        }
        JSONArray array = new JSONArray();
        try {
            for (ImpressionItem item : impressions) {
                // Invalid items are skipped; every object of a valid item is examined.
                if (!item.isValid()) {
                    continue;
                }
                for (int i = 0; i < item.dataArray.length(); i++) {
                    JSONObject o = item.dataArray.getJSONObject(i);

                    // The type and time keys are removed from the object in place, so event_params
                    // carries only the remaining fields.
                    int eventType = o.getInt("type");
                    o.remove("type");

                    long timestamp;
                    // Prefers the "timeStamp" written by packImpressions and falls back to "time".
                    if (o.has("timeStamp")) {
                        timestamp = o.getLong("timeStamp");
                        o.remove("timeStamp");
                    } else {
                        timestamp = o.getLong("time");
                        o.remove("time");
                    }

                    // -1 means no index; in that case event_index is left out of the output.
                    long type = o.optLong("Event Index", -1);
                    o.remove("Event Index");

                    String label = null;
                    // Type 1 becomes "Widget Stay" or "Article Stay". Type 20 is reported as a
                    // separate comment event and never added to the array. Any other type leaves
                    // the label null and is skipped below.
                    switch (eventType) {
                        case 1:
                            if (o.has("Widget ID")) {
                                label = "Widget Stay";
                            } else {
                                label = "Article Stay";
                                Logger.d(StatEventLabels.TAG, "list2JsonArray: " + o);
                                EventReporter.report(BaseApplication.getInstance(),
                                        new StatEventLabels.GroupImpressionEvent(o));
                            }
                            break;
                        case 20:
                            StatEventLabels.CommentImpressionEvent reportEvent = new StatEventLabels.CommentImpressionEvent();
                            reportEvent.combineJsonObjectV3(o);
                            reportEvent.combineJsonObjectV3(item.extraInfo);
                            EventReporter.report(BaseApplication.getInstance(), reportEvent);
                            continue;
                    }

                    // Labelled events are also dropped while the sendEventV1 setting is 0.
                    if (StringUtils.isEmpty(label) || AppLogConfigModel.getInstance().sendEventV1.get() == 0) {
                        continue;
                    }

                    JSONObject data = new JSONObject();
                    data.put("event_name", label);
                    // Milliseconds to seconds, so 12,500 becomes 12.5.
                    data.put("event_time", timestamp / 1000.0);
                    data.put("event_params", o);
                    if (type >= 0) {
                        data.put("event_index", type);
                    }

                    array.put(data);
                }
            }

        } catch (Exception e) {
            // Any exception makes the method return null rather than a partial array.
            array = null;
            Logger.e("ImpressionHelper", "batch impression exception: " + e);
            Crashlytics.logException(e);
        }
        return array;
    }

    public List<ImpressionItem> collectImpressions(long ts, String key, int type) {
        List<ImpressionItem> batch = new ArrayList<>();
        ImpressionListener listener = listenerRef.get();
        if (listener != null) {
            // The batch is filled only by the listener; with no listener an empty list is
            // returned.
            listener.onImpressionBatch(ts, batch, type);
        }
        return batch;
    }

    /**
     * Clearing collection: cancels any pending message 101 and resets the timer and flag, so the
     * next visibility change schedules afresh.
     */
    private void collectAll(long ts) {
        List<ImpressionItem> batch = new ArrayList<>();
        collectInto(ts, batch, true);
        pendingBatch = batch;
        handler.removeMessages(101);
        lastFlushTime = System.currentTimeMillis();
        flushScheduled = false;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 101:
                flushIfDue();
                break;
        }
    }

    /**
     * With reset true, each recorder's accumulated info is cleared as it is packed.
     */
    private void collectInto(long ts, List<ImpressionItem> dst, boolean reset) {
        if (recorders.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, ImpressionRecorder>> it = this.recorders.entrySet().iterator();
        while (it.hasNext()) {
            ImpressionRecorder recorder = it.next().getValue();
            if (recorder == null) {
                continue;
            }
            String key = recorder.key;
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            JSONArray impressions = recorder.packImpressions(reset);
            // Removed only after packing, so its last data is still included in the batch.
            if (reset && key.startsWith("subject_")) {
                it.remove();
            }
            if (impressions != null) {
                ImpressionItem item = new ImpressionItem();
                item.impressionKey = key;
                item.position = recorder.groupType;
                item.timestamp = ts;
                item.dataArray = impressions;
                item.extraInfo = null;
                dst.add(item);
            }
        }
    }

    /**
     * Packs without clearing, so the same data is still available to a later flushAsync.
     */
    private void flushToListener(long ts) {
        List<ImpressionItem> batch = new ArrayList<>();
        collectInto(ts, batch, false);
        ImpressionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onImpressionsHidden(batch);
        }
    }

    public void flushIfDue() {
        long ts = timestamp.get();
        if (ts <= 0) {
            // Clearing the flag lets the next visibility change schedule another attempt.
            flushScheduled = false;
            return;
        }
        long now = System.currentTimeMillis();
        // If the last flush was at 100,000 ms, a check at 125,000 flushes (25,000 ≥ 25,000), while
        // one at 124,999 does nothing.
        if (now - lastFlushTime >= 25000L) {
            handler.removeMessages(101);
            lastFlushTime = now;
            flushToListener(ts);
            flushScheduled = false;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Keeps at most one pending message 101.
        if (flushScheduled) {
            return;
        }
        if (!handler.hasMessages(101)) {
            handler.sendEmptyMessageDelayed(
                    101,
                    25000L);
        }
        flushScheduled = true;
    }

    /**
     * Packs and clears one recorder and sends it immediately; the no-op controller and null are
     * ignored.
     */
    public void reportRecorder(ImpressionController controller, String key) {
        if (controller == null || StringUtils.isEmpty(key)) {
            return;
        }
        ImpressionRecorder recorder = controller instanceof ImpressionRecorder ? (ImpressionRecorder) controller : null;
        if (recorder == null) {
            return;
        }
        final int type = recorder.groupType;
        JSONArray impressions = recorder.packImpressions();
        if (impressions == null) {
            return;
        }
        ImpressionItem item = new ImpressionItem();
        item.impressionKey = key;
        item.position = type;
        item.dataArray = impressions;
        // Stamped with the session stamp rather than a clock reading.
        item.timestamp = getTimestamp();

        List<ImpressionItem> batch = new ArrayList<>();
        batch.add(item);

        ImpressionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onImpressionsReported(batch);
        }

        if (Logger.isDebug()) {
            Logger.d("ImpressionHelper", type + " " + key + " impression " + impressions.toString());
        }
    }

    /**
     * Overwrites every item's timestamp with the session stamp, changing the caller's objects.
     */
    public void reportBatch(List<ImpressionItem> batch) {
        ImpressionListener listener = listenerRef.get();
        if (listener == null || batch == null || batch.isEmpty()) {
            return;
        }

        long ts = getTimestamp();
        Iterator<ImpressionItem> iterator = batch.iterator();
        while (iterator.hasNext()) {
            iterator.next().timestamp = ts;
        }

        listener.onImpressionsReported(batch);
    }

    /**
     * Given out when the listener refuses a position and key, so callers can resume and pause
     * without null checks.
     */
    static class NoOpController implements ImpressionController {

        @Override
        public void resumeGroup(ImpressionGroup group) {
            // no-op
        }

        @Override
        public void pauseGroup(ImpressionGroup group) {
            // no-op
        }

        @Override
        public void resumeImpression(Impression impression) {
            // no-op
        }

        @Override
        public void pauseImpression(Impression impression) {
            // no-op
        }
    }
}
