/*
 * Gathers JSON sources for one event into an ordered list and merges them into a single JSONObject
 * only when the result is subscribed to. The list always starts with the event's own JSON
 * observable. The combine methods append lazy sources after it, and getObservable concatenates
 * them in list order and folds them with AppUtils.mergeJson from an empty seed.
 * mergeArticleParamsToViewWithPrefix swaps slot 0 so that the list and mCurrentJson point at the
 * same observable.
 */
package com.ss.android.framework.statistic.event;

import android.text.TextUtils;

import com.ss.android.utils.app.AppUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func1;

public class CombinableEvent extends ObservableEvent {
    /**
     * Transient, so Java serialization and Gson skip it. Slot 0 is reserved for the event's own
     * JSON, which mergeArticleParamsToViewWithPrefix relies on.
     */
    private transient List<Observable<JSONObject>> mTransformations = new LinkedList<>();

    public CombinableEvent() {
        super();
        // Seeds slot 0; while nothing else is added, getObservable returns this observable
        // directly.
        mTransformations.add(mCurrentJson);
    }

    /**
     * Parse json string into JSONObject and combine it to this event. If {@param json} is not a valid json
     * object, use an empty json object.
     */
    public void combineJsonObject(final String json) {
        // A null or empty string adds no source at all.
        if (!TextUtils.isEmpty(json)) {
            mTransformations.add(Observable.fromCallable(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    JSONObject o = null;
                    try {
                        // Parsing waits until subscription; invalid JSON becomes an empty object,
                        // so it adds no keys but still takes part in the merge.
                        o = new JSONObject(json);
                    } catch (JSONException e) {
                        o = new JSONObject();
                    }
                    return o;
                }
            }));
        }
    }

    public void combineJsonObject(final JSONObject... jsonObjects) {
        if (jsonObjects != null) {
            // Each element becomes its own source in array order, and each is read from the
            // captured array at subscription rather than at this call.
            for (int i = 0; i < jsonObjects.length; i++) {
                final int finalI = i;
                mTransformations.add(Observable.fromCallable(new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        return jsonObjects[finalI];
                    }
                }));
            }
        }
    }

    public void combineMap(final Map<String, ?> map) {
        // A null or empty map adds nothing; if building the JSONObject throws, an empty object is
        // used instead.
        if (map != null && map.size() != 0) {
            mTransformations.add(Observable.fromCallable(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    return parseMap();
                }

                public JSONObject parseMap() {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(map);
                    } catch (Exception e) {
                        jo = new JSONObject();
                    }
                    return jo;
                }
            }));
        }
    }

    public void combineEvent(ObservableEvent... events) {
        if (events != null) {
            for (int i = 0; i < events.length; i++) {
                // Null events are skipped; the others are merged in argument order after the
                // sources already added.
                if (events[i] != null) mTransformations.add(events[i].getObservable());
            }
        }
    }

    @Override
    public Observable<JSONObject> getObservable() {
        // With only the own JSON present, the reduce step is skipped entirely.
        if (mTransformations.size() <= 1) {
            return mCurrentJson;
        }
        // concatMap subscribes to the sources one after another, so the order is kept. For
        // example, the list [own, string, map] folds as mergeJson(mergeJson(mergeJson({}, own),
        // string), map).
        Observable<JSONObject> result = Observable.from(mTransformations)
                .concatMap(new Func1<Observable<JSONObject>, Observable<? extends JSONObject>>() {
                    @Override
                    public Observable<? extends JSONObject> call(Observable<JSONObject> source) {
                        return source;
                    }
                })
                .reduce(new JSONObject(), new Func2<JSONObject, JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject o1, JSONObject o2) {
                        return AppUtils.mergeJson(o1, o2);
                    }
                });
        return result;
    }

    public void mergeArticleParamsToViewWithPrefix(ObservableEvent articleEvent, boolean merge) {
        if (articleEvent != null) {
            // Slot 0 must be replaced too; otherwise getObservable would still merge the
            // observable from before this call.
            mCurrentJson = EventReporter.mergeViewParams(mCurrentJson, articleEvent.mCurrentJson, merge);
            mTransformations.set(0, mCurrentJson);
        }
    }
}
