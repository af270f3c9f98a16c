/*
 * Root of tag events: subclasses supply the tag name, and the base chooses the category and
 * app-log channel that EventReporter reads. By default an event goes to every category, and its
 * channel depends on the new-app-log config. compare renders two events as JSON for a side-by-side
 * dump, and toV3 is the conversion hook that subclasses override.
 */
package com.ss.android.framework.statistic.event;

import com.ss.android.framework.applog.AppLogConfigModel;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * tag事件的顶层抽象类
 */
public abstract class BaseEvent extends CombinableEvent {
    /**
     * Each non-null event's JSON gets its tag name and class added, then is appended with an
     * indent of 2 between start and end markers. Null events emit nothing.
     */
    public static void compare(BaseEvent first, BaseEvent second) {
        RuntimeException exception = new RuntimeException();
        Observable.just(first, second)
                .flatMap(new Func1<BaseEvent, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(final BaseEvent baseEvent) {
                        if (baseEvent == null) {
                            return Observable.empty();
                        }
                        return baseEvent.getObservable().map(new Func1<JSONObject, JSONObject>() {
                            @Override
                            public JSONObject call(JSONObject jsonObject) {
                                try {
                                    jsonObject.put("Event Name", baseEvent.getTagName());
                                    jsonObject.put("Event Class", baseEvent.getClass());
                                } catch (JSONException e) {
                                    // If adding the keys fails, this event maps to null.
                                    jsonObject = null;
                                    e.printStackTrace();
                                }
                                return jsonObject;
                            }
                        });
                    }
                })
                .subscribe(new Subscriber<JSONObject>() {

                    StringBuilder sb = new StringBuilder();

                    @Override
                    public void onCompleted() {
                        sb.append("\n============end==============\n");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            sb.append(jsonObject.toString(2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        sb.append("\n============start==============\n");
                    }

                });
    }

    public abstract String getTagName();

    public AbsTaggedEvent toV3(EventParams baseParams) {

        if (Logger.isDebug()) {
            throw new RuntimeException("Not implemented");
        } else {
            return new StatEventLabels.V3TransNotImplementEvent();
        }
    }

    @Override
    public String getCategory() {
        return "all_category";
    }

    @Override
    public int getAppLogChannel() {
        // When useNewAppLog equals 1 the parent's channel is used; otherwise the channel is 3,
        // which StatisticManager.sendToAppLog treats as no app-log output.
        int useNewAppLog = AppLogConfigModel.getInstance().useNewAppLog.get();
        if (useNewAppLog == 1) {
            return super.getAppLogChannel();
        } else {
            return 3;
        }
    }
}
