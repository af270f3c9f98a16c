package com.ss.android.framework.statistic.event;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * Holds the event's JSON as an Observable. The field is transient, so Gson leaves it out when
 * serializing the event.
 */
public class ObservableEvent {
    protected transient Observable<JSONObject> mCurrentJson;

    public ObservableEvent() {
        mCurrentJson = EventReporter.getJsonObservable(this);
    }

    public ObservableEvent(Observable<JSONObject> observable) {
        // A null observable falls back to this event's own JSON.
        if (observable != null)
            mCurrentJson = observable;
        else
            mCurrentJson = EventReporter.getJsonObservable(this);
    }

    public Observable<JSONObject> getObservable() {
        return  mCurrentJson;
    }

    public ObservableEvent map(Func1<JSONObject, JSONObject> func) {
        // Returns a new event and leaves this one unchanged.
        return new ObservableEvent(mCurrentJson.map(func));
    }

    /**
     * The sink this event goes to ("AppLog", "Facebook", "Amplitude", or "all_category" for
     * every sink); a plain observable event goes to the app's own log.
     */
    public String getCategory() {
        return "AppLog";
    }

    public boolean triggerEventReport() {
        return false;
    }

    public int getAppLogChannel() {
        return 0;
    }
}
