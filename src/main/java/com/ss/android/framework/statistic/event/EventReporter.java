/*
 * Turns events into JSON and hands them to StatisticManager. report reads the category, tag,
 * trigger flag and channel from the event up front, stamps the current time, and subscribes to the
 * event's JSON stream. Each emitted object is then forwarded to StatisticManager.sendEvent.
 * getJsonObservable serializes an event with Gson on the shared pool, and mergeViewParams folds a
 * child stream into a parent stream with key prefixes.
 */
package com.ss.android.framework.statistic.event;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class EventReporter {
    public static final Gson GSON = GsonProvider.getGson();

    public static final String TAG = EventReporter.class.getSimpleName();

    public static void report(final Context context, final BaseEvent event) {

        // The timestamp is taken when report is called, not when the JSON arrives.
        reportInternal(context, event.getCategory(), event.getTagName(), event.getObservable(),
                System.currentTimeMillis(), event.triggerEventReport(), event.getAppLogChannel());
    }

    private static void reportInternal(final Context context, final String category,
                                       final String tagName, Observable<JSONObject> rxJsonObs, final long timestamp, final boolean triggerEventReport, final int channel) {
        // A null stream means nothing is reported.
        if (rxJsonObs != null) {
            rxJsonObs.subscribe(new Observer<JSONObject>() {

                @Override
                public void onCompleted() {
                    Logger.d(TAG, "onCompleted: " + this);
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only logged, so a failing event is dropped.
                    Logger.d(TAG, "onError: ", e);
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    handle(jsonObject);
                }

                public void handle(JSONObject jsonObject) {
                    Logger.d(TAG, "onNext: " + tagName + " " + jsonObject.toString());
                    reportToAppLog(context, category, tagName, jsonObject, timestamp, triggerEventReport, channel);
                }
            });
        }
    }

    private static void reportToAppLog(final Context context, final String category,
                                       final String tag, final JSONObject jsonObject, final long timestamp, final boolean triggerEventReport, final int channel) {
        StatisticManager.sendEvent(context, category, tag, jsonObject, timestamp, triggerEventReport, channel);
    }

    public static Observable<JSONObject> getJsonObservable(ObservableEvent unionEvent) {


        // Serialization runs on the pool scheduler. If the Gson output cannot be parsed, an empty
        // object is emitted so the stream still completes.
        return Observable.just(unionEvent)
                .subscribeOn(ThreadPools.getScheduler())
                .map(new Func1<ObservableEvent, JSONObject>() {
                    @Override
                    public JSONObject call(final ObservableEvent observableEvent) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(GSON.toJson(observableEvent));
                        } catch (JSONException e) {
                            Logger.d(TAG, "getJsonObsFromEvent: ", e);
                            jsonObject = new JSONObject();
                        }
                        return jsonObject;
                    }

                });
    }

    public static void reportTestEvent(Context context) throws JSONException {

        // Sends a fixed TestEvent through the normal report path.
        final BaseEvent event = new TestEvent();
        EventReporter.report(context, event);
    }

    public static class TestEvent extends AppLogEvent {
        @SerializedName("TestField")
        public String testField = "test1111";

        @Override
        public String getTagName() {
            return "TestEvent";
        }
    }

    public static Observable<JSONObject> mergeViewParams(Observable<JSONObject> rxParentObs,
                                                         Observable<JSONObject> rxChildObs, final boolean viewParent) {
        // With a null child the parent stream is returned unchanged. Otherwise every emission is
        // reduced pairwise into the first parent object, which is mutated and returned.
        return rxChildObs != null ? rxParentObs.concatWith(rxChildObs).reduce(new rx.functions.Func2<JSONObject, JSONObject, JSONObject>() {
            @Override
            public JSONObject call(JSONObject parent, JSONObject child) {
                Logger.d("RxJavaHang", "mergeArticleParamToViewWithPrefix: " + Thread.currentThread());
                try {
                    // First pass: child keys that do not already start with View or Source are
                    // copied with a "View " or "Source " prefix. For example, "Group ID" becomes
                    // "View Group ID" when viewParent is true.
                    Iterator<String> parentIter = child.keys();

                    while (parentIter.hasNext()) {
                        String key = parentIter.next();
                        if (!TextUtils.isEmpty(key) && !key.startsWith("View") && !key.startsWith("Source")) {
                            parent.put((viewParent ? "View" : "Source") + " " + key, child.opt(key));
                        }
                    }

                    // Second pass: child keys starting with View are copied as-is when viewParent
                    // is true. Otherwise every "View" in the key is replaced by "Source", so "View
                    // Position" becomes "Source Position". Keys starting with Source are copied by
                    // neither pass.
                    parentIter = child.keys();
                    while (parentIter.hasNext()) {
                        String key = parentIter.next();
                        if (viewParent && key.startsWith("View")) {
                            parent.put(key, child.opt(key));
                        } else if (!viewParent && key.startsWith("View")) {
                            parent.put(key.replace("View", "Source"), child.opt(key));
                        }
                    }
                } catch (JSONException e) {
                }
                // A JSON error ends copying early, and the parent is returned with whatever was
                // added so far.
                return parent;
            }
        }) : rxParentObs;
    }
}
