/*
 * Reports a one-time first-activation event carrying the install channel, Android ID and Google
 * advertising ID. reportActive checks an in-memory flag for the process, then an Observable on the
 * io scheduler checks a flag saved in the "app_active" preferences. When no earlier run has
 * reported, the event is built there and the saved flag committed. Delivery to EventReporter
 * happens on the main thread. A missing channel ends in onError, which clears the in-memory flag
 * so a later call can try again.
 */
package com.ss.android.application.app.event.active;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.usergrowth.ChannelHelper;
import com.ss.android.utils.app.AppUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppActiveReporter {
    /**
     * Set before the background work starts, so repeated calls in the same process return at once;
     * only onError clears it.
     */
    private static boolean reported = false;

    public static void reportActive(Context context) {
        if(reported) {
            return;
        }
        reported = true;
        // The background work holds the application context, so the context passed in, such as an
        // Activity, is not kept.
        final Context appContext = context.getApplicationContext();
        Observable.create(new Observable.OnSubscribe<ArticleEvents.AppFirstActive>() {
            @Override public void call(Subscriber<? super ArticleEvents.AppFirstActive> subscriber) {
                subscriber.onStart();

                SharedPreferences preferences = appContext.getSharedPreferences("app_active", 0);
                // Already reported on an earlier run: null is emitted and sendEvent skips it, so
                // nothing is sent.
                boolean appReported = preferences.getBoolean("app_active_reported", false);
                if(appReported) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } else {
                    final String channel = getChannel(appContext);
                    if(TextUtils.isEmpty(channel)) {
                        subscriber.onError(new RuntimeException("get channel error"));
                    } else {
                        ArticleEvents.AppFirstActive event = new ArticleEvents.AppFirstActive();
                        event.channel = channel;
                        event.androidId = AppUtils.getAndroidId(appContext);
                        event.googleAdId = AppLog.getGoogleAdId();
                        // commit writes synchronously on the io thread before the event is
                        // emitted, so once it succeeds every later run takes the already-reported
                        // branch.
                        preferences.edit().putBoolean("app_active_reported", true).commit();
                        subscriber.onNext(event);
                        subscriber.onCompleted();
                    }

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArticleEvents.AppFirstActive>() {
            @Override public void onCompleted() {}

            @Override public void onError(Throwable e) {
                // Lets a later reportActive call in this process retry after the channel came back
                // empty.
                reported = false;
            }

            @Override public void onNext(ArticleEvents.AppFirstActive event) {
                sendEvent(event);
            }

            public void sendEvent(ArticleEvents.AppFirstActive event) {
                // Null is the already-reported signal from the producer and must not reach
                // EventReporter.
                if(event != null) {
                    EventReporter.report(appContext, event);
                }
            }
        });
    }

    private static String getChannel(Context context) {
        // ChannelHelper is prepared before each read; an empty result makes the caller emit an
        // error instead of an event.
        ChannelHelper.prepare(0);
        return ChannelHelper.getChannel(context);
    }
}
