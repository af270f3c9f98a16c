/*
 * Accumulates total and longest stay time per impression for one groupType and key. A pause turns
 * an impression's resume time into a Pause event pushed into a subject. Each event is paired with
 * the JSON from its statParams observable, then merged into infoMap under the state key.
 * packImpressions turns infoMap into JSON objects and may clear it. The optional callback tells
 * the manager when visibility changed. A pause counts only after a resume, since pausing with
 * resumeTime ≤ 0 is ignored.
 */
package com.ss.android.framework.impression;

import android.os.SystemClock;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.TopicDurationTracker;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

class ImpressionRecorder implements ImpressionController {

    private static final String TAG = "ImpressionRecorder";

    /**
     * A concurrent map lets packImpressions iterate while updates are added, without a
     * concurrent-modification failure.
     */
    private final Map<String, ImpressionInfo> infoMap = new ConcurrentHashMap<>();
    public final int groupType;
    public final String key;
    private final VisibilityCallback callback;
    private final PublishSubject<ImpressionEvent> eventSubject;
    private final EventParams statisticRecorder;

    public ImpressionRecorder(int groupType, String key, VisibilityCallback callback,
                              final EventParams statisticRecorder) {
        this.groupType = groupType;
        this.key = key;
        this.callback = callback;
        this.statisticRecorder = statisticRecorder;
        eventSubject = PublishSubject.create();
        eventSubject
                .flatMap(new Func1<ImpressionEvent, Observable<Pair<ImpressionEvent, JSONObject>>>() {
                    @Override
                    public Observable<Pair<ImpressionEvent, JSONObject>> call(final ImpressionEvent event) {
                        // Each JSON emitted by statParams merges the event once; if statParams
                        // errors, the event is dropped silently.
                        return event.state.statParams.getObservable()
                                .map(new Func1<JSONObject, Pair<ImpressionEvent, JSONObject>>() {
                                    @Override
                                    public Pair<ImpressionEvent, JSONObject> call(JSONObject json) {
                                        return new Pair<>(event, json);
                                    }
                                })
                                .onErrorResumeNext(Observable.<Pair<ImpressionEvent, JSONObject>>empty());
                    }
                })
                .subscribe(new Observer<Pair<ImpressionEvent, JSONObject>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Pair<ImpressionEvent, JSONObject> pair) {
                        try {
                            // Only Pause is handled. Exceptions are reported and swallowed, so one
                            // bad event does not end the subscription.
                            switch (pair.first.type) {
                                case Pause:
                                    Logger.d(TAG, "mProducer.onNext inst" + pair.first.state.key);
                                    updateImpressionInfo(pair.first, pair.second);
                                    break;
                            }
                        } catch (Throwable thr) {
                            CrashReporter.logException(thr);
                        }
                    }
                });
    }

    /**
     * Resumed at 10,000 ms and paused at 13,500 gives 3,500; a later 2,000 ms visit gives stayTime
     * 5,500 and maxStayTime 3,500.
     */
    private void updateImpressionInfo(ImpressionEvent event, JSONObject statParams) {
        Impression.ImpressionState state = event.state;
        Logger.d(TAG, "updateImpressionInfo: " + state.key);
        ImpressionInfo info = infoMap.get(state.key);
        if (info == null) {
            info = new ImpressionInfo();
            info.commentId = state.commentId;
            info.key = state.key;
            info.type = state.type;
            // endTime is set only when the entry is created, so it keeps the first pause's end
            // time.
            info.endTime = event.endTime;
            info.stayTime = 0;
            info.maxStayTime = 0;
            info.trackerTag = state.trackerTag;
            info.pageTag = state.pageTag;
            info.sortOrder = state.sortOrder;
            info.channel = state.channel;
            info.positionIndex = state.positionIndex;
            info.extra = statParams;
            infoMap.put(state.key, info);
            Logger.d(TAG, "updateImpressionInfo new: " + state.key);
        }

        long duration = event.endTime - event.startTime;
        // Negative spans are counted as zero.
        if (duration < 0) {
            duration = 0;
        }
        if (info.maxStayTime < duration) {
            info.maxStayTime = duration;
        }
        info.stayTime += duration;
        // The latest stat parameters replace earlier ones.
        info.extra = statParams;
    }

    @Override
    public void resumeGroup(ImpressionGroup group) {
        setGroupVisible(group, true);
    }

    @Override
    public void pauseGroup(ImpressionGroup group) {
        setGroupVisible(group, false);
    }

    private void setGroupVisible(ImpressionGroup group, boolean visible) {
        // Resuming needs canResume; pausing proceeds regardless.
        if (group == null || (visible && !group.canResume())) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.d(TAG, (visible ? "resume" : "pause") + "AllImpression " + key);
        }
        if (!visible) {
            // Every group pause also flushes the topic duration tracker.
            TopicDurationTracker.getInstance().reportAndClear();
        }
        List<Impression> impressions = group.getImpressions();
        if (impressions == null || impressions.isEmpty()) {
            return;
        }
        boolean succStart = false;
        final int size = impressions.size();
        for (int i = 0; i < size; i++) {
            Impression impression = impressions.get(i);
            if (impression == null) {
                continue;
            }
            // Inactive items get resumeTime 0, so a later pause skips them.
            if (visible && !group.isImpressionActive(i, impression)) {
                impression.state.resumeTime = 0;
            } else {
                succStart = true;
                if (visible) {
                    // The per-item hook is off so the callback fires at most once for the whole
                    // group, below.
                    setImpressionVisible(impression, false);
                } else {
                    setImpressionPaused(impression, false);
                }
            }
        }
        // No callback when every entry was null.
        if (!succStart) {
            return;
        }
        if (callback != null) {
            callback.onVisibilityChanged(visible);
        }
    }

    @Override
    public void resumeImpression(Impression impression) {
        setImpressionVisible(impression, true);
    }

    private void setImpressionVisible(Impression impression, boolean invokeHook) {
        if (impression == null) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.d(TAG, "resumeImpression " + impression.state.key + " " + key + " invokeHook " + invokeHook);
        }
        final long now = SystemClock.elapsedRealtime();
        if (impression.state.resumeTime > 0) {
            // a repeated resume within one second is ignored
            if (now < impression.state.resumeTime || now - impression.state.resumeTime >= 1000) {
                if (Logger.isDebug()) {
                    Logger.i(TAG, "try to resume un-paused impression: " + impression.state.commentId + " " + impression.state.type + " " + impression.state.resumeTime);
                }
            } else {
                return;
            }
        }
        impression.state.resumeTime = now;
        // Children share the group's start time so each child's pause measures the same span.
        if (impression.state.isGroup()) {
            Impression.CompositeImpression group = (Impression.CompositeImpression) impression.state;
            for (Impression.ImpressionState state : group.children) {
                state.resumeTime = now;
            }
        }
        if (invokeHook && callback != null) {
            callback.onVisibilityChanged(true);
        }
    }

    @Override
    public void pauseImpression(Impression impression) {
        setImpressionPaused(impression, false);
    }

    private void setImpressionPaused(Impression impression, boolean invokeHook) {
        // Impressions that are not resumed, or have no key, produce nothing.
        if (impression == null || impression.state.key == null || impression.state.resumeTime <= 0) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.d(TAG, "pauseImpression " + impression.state.key + " " + key);
        }
        // For a composite, only the children emit events; the composite's own resumeTime is just
        // zeroed.
        if (impression.state.isGroup()) {
            Impression.CompositeImpression group = (Impression.CompositeImpression) impression.state;
            for (Impression.ImpressionState state : group.children) {
                emitPauseEvent(state);
            }
            impression.state.resumeTime = 0;
        } else {
            emitPauseEvent(impression.state);
        }
        if (invokeHook && callback != null) {
            callback.onVisibilityChanged(false);
        }
    }

    private void emitPauseEvent(Impression.ImpressionState state) {
        ImpressionEvent event = new ImpressionEvent();
        event.type = ImpressionEvent.Type.Pause;
        // The copy is taken before resumeTime is zeroed, so startTime keeps the resume time.
        event.state = state.copy();
        event.endTime = SystemClock.elapsedRealtime();
        event.startTime = event.state.resumeTime;
        eventSubject.onNext(event);
        Logger.d(TAG, "mProducer.onNext" + event.state.key + " " + key);
        state.resumeTime = 0;
    }

    public JSONArray packImpressions() {
        return packImpressions(true);
    }

    public JSONArray packImpressions(boolean clear) {
        final JSONArray array = new JSONArray();
        try {
            final long baseTime = SystemClock.elapsedRealtime();
            final long baseStdTime = System.currentTimeMillis();
            JSONObject o;
            for (ImpressionInfo info : infoMap.values()) {
                Logger.d(TAG, "packImpression: " + info.key);
                // An endTime of 0 or less means no pause was ever merged, so the entry is skipped.
                if (info.endTime <= 0) {
                    continue;
                }
                if (info.extra == null) {
                    o = new JSONObject();
                } else {
                    // The stored stat object is written to in place and placed in the array.
                    o = info.extra;
                }
                o.put("type", info.type);

                // Converts elapsed realtime to wall clock: elapsed 50,000, endTime 45,000 and wall
                // 1,000,000 give 995,000.
                long rawTimeStamp = baseTime > info.endTime ? baseStdTime - (baseTime - info.endTime) : baseStdTime;
                o.put("timeStamp", rawTimeStamp);
                if (info.stayTime > 0) {
                    // Milliseconds to seconds: 5,500 becomes 5.5.
                    o.put("Stay Time", info.stayTime / 1000.0);
                }
                if (info.maxStayTime > 0) {
                    o.put("Max Stay Time", info.maxStayTime / 1000.0);
                }
                // Only types 2 and 6 get a comment id.
                switch (info.type) {
                    case 2:
                    case 6:
                        o.put("Comment ID", info.commentId);
                        break;
                    default:
                        break;
                }

                array.put(o);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // The map is cleared even if packing threw part-way.
        if (clear){
            infoMap.clear();
        }
        return array;
    }

    /**
     * One pause carrying a frozen state copy and its elapsed-realtime span; only Pause is created
     * in this class.
     */
    private static class ImpressionEvent {
        public Type type;
        public Impression.ImpressionState state;
        public long endTime;
        public long startTime;

        public enum Type {
            Pause, Resume
        }
    }

    /**
     * Running totals for one state key, built from pause events and read by packImpressions.
     */
    private static class ImpressionInfo {
        public String commentId;
        public int type;
        public long endTime;
        public long stayTime;
        public long maxStayTime;
        public String key;
        public String trackerTag;
        public String pageTag;
        public long sortOrder;
        public String channel;
        public int positionIndex;

        public JSONObject extra;
    }

    /**
     * Implemented by the manager to schedule its delayed flush.
     */
    public interface VisibilityCallback {
        void onVisibilityChanged(boolean visible);
    }
}
