/*
 * Decides whether a finished request should be reported as an HTTP statistics event by matching it
 * against the URL sampling rules from AppLogHelper. sendSampledEvent runs this check on a
 * background pool. It looks up a rule and, on a match, turns the request into JSON and reports it
 * as a success or failure event. The single instance registers itself as NetworkServiceHelper's
 * listener when it is first created.
 */
package com.ss.android.framework.statistic;

import android.content.Context;

import com.ss.android.application.app.imagecache.ImageRequest;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class ApiSampler implements NetworkServiceHelper.NetworkListener {

    /**
     * Used only as the Observable's item type; no value of it is ever emitted.
     */
    static class SampleResult {
        //不需要监听返回结果
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile ApiSampler instance;

    public static ApiSampler getInstance() {
        if (instance == null) {
            synchronized (ApiSampler.class) {
                if (instance == null) {
                    instance = new ApiSampler();
                }
            }
        }
        return instance;
    }

    private ApiSampler() {
        NetworkServiceHelper.setListener(this);
    }

    /**
     * Returns the first rule whose endpoint equals endPoint exactly and that passes both a random
     * draw and a regex find on url, or null if none does. Each candidate gets its own draw in
     * 0..999. With a success ratio of 0.05 the bound is 50, so draws 0..49 pass, about 5% of
     * calls.
     */
    public AppLog.SamplingConfig findSampleRule(String endPoint, boolean success, String url) {
        List<AppLog.SamplingConfig> rules = AppLogHelper.getUrlRules();
        if (rules == null || rules.isEmpty()) {
            return null;
        }
        if (StringUtils.isEmpty(endPoint)) {
            return null;
        }
        AppLog.SamplingConfig matchRule = null;
        for (AppLog.SamplingConfig rule : rules) {
            if (!endPoint.equals(rule.mEndPoint)) {
                continue;
            }
            double probability = success ? rule.mLogSampleRatio : rule.mFailureSampleRatio;
            int sampleBound = 1000;
            int sampleItem = new Random().nextInt(sampleBound);
            Pattern pattern = Pattern.compile(rule.mUrlPattern);
            Matcher matcher = pattern.matcher(url);
            // The debug switch bypasses only the probability check; the URL pattern must still
            // match.
            if ((DebugSettings.getInstance().isAlwaysSendHttpSample()  //debug 开关打开
                || (sampleItem < (probability * sampleBound))) //落在了采样范围内
                && matcher.find()) { //正则匹配到了规则
                matchRule = rule;
                break;
            }
        }
        return matchRule;
    }

    /**
     * A null request is ignored. Rule lookup uses the raw success field, while the event type
     * follows isSuccess(), which subclasses such as HttpStatisticEvent narrow with a check of the
     * response body.
     */
    public void sendSampledEvent(final Context context, final ImageRequest request) {
        if (request != null) {
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    sample((Subscriber<? super SampleResult>) o);
                }

                public void sample(Subscriber<? super SampleResult> subscriber) {
                    if (findSampleRule(request.name, request.success, request.url) != null) {
                        // matched 采样命中规则
                        StatisticEvents.BaseStatisticEvent mStatisticEvent = request.isSuccess() ? new StatisticEvents.HttpLogEvent()
                            : new StatisticEvents.HttpFailureEvent();
                        JSONObject eventObj = request.toJson();
                        // A null JSON result means building it failed, so nothing is reported.
                        if (eventObj != null) {
                            mStatisticEvent.combineJsonObject(eventObj);
                            EventReporter.report(context, mStatisticEvent);
                        }
                    } else { // no matched
                        Logger.d("APISample", request.name + " Sample Miss");
                    }
                    // Only completion is signalled. Exceptions thrown during the check reach the
                    // onError below and are dropped.
                    subscriber.onCompleted();//sample执行结束
                }
            }).subscribeOn(ThreadPools.background())
                .observeOn(ThreadPools.background())
                .subscribe(new Subscriber<SampleResult>() {
                    @Override
                    public void onCompleted() {
                        // 忽略
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 忽略
                    }

                    @Override
                    public void onNext(SampleResult result) {
                        onSampled(result);
                    }

                    public void onSampled(SampleResult result) {
                        // 采样完成回调,这里不需要处理
                    }
                });
        }
    }

}
