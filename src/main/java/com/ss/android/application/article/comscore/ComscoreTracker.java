/*
 * Runs RetrofitApiClient's resolveStaticDns on an article's comScore tracking URL on a background
 * scheduler. The result is ignored and only failures are logged.
 */
package com.ss.android.application.article.comscore;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;

import rx.Observable;
import rx.Subscriber;

public class ComscoreTracker {

    /**
     * Returns false without doing anything when the article or its URL is missing, the context is
     * null or no network is available. Otherwise it returns true at once, before the background
     * work finishes, so true does not mean the call succeeded.
     */
    public static boolean trackComscore(final Article article, Context context) {
        Logger.d("comscore_tag", "try track comscore");
        if (article == null || TextUtils.isEmpty(article.comScoreTrackUrl)
                || context == null
                || !NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
            return false;
        }
        // The URL is captured in a final local so the background task uses the same value that
        // passed the check.
        final String trackUrl = article.comScoreTrackUrl;

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // Any exception is logged and forwarded to onError instead of escaping on the
                    // scheduler thread.
                    subscriber.onNext(RetrofitApiClient.getInstance().resolveStaticDns(trackUrl));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(ThreadPools.getScheduler())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        String tag = "comscore_tag";
                        Logger.e(tag, "", e);
                        try {
                            // The Crashlytics call is wrapped so that a failure there is only
                            // logged and never thrown out of onError.
                            Crashlytics.logException(e);
                        } catch (Exception ex) {
                            Logger.e(tag, "", ex);
                        }

                    }

                    @Override
                    public void onNext(String result) {
                        // the response is not used
                    }
                });
        return true;
    }
}
