/*
 * Fetches the publish status of a post in the background and reports it as a MyPostsEvent on the
 * default EventBus. loadPublishStatus serialises the signer's parameters to JSON with Gson and
 * sends them through ArticleApiClient.deleteArticle on the ThreadPools scheduler. It maps the raw
 * response through PublishStatusResult.parse and posts the event on the Android main thread.
 */
package com.ss.android.application.article.myposts.upload;

import android.text.TextUtils;

import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.myposts.event.MyPostsEvent;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.network.threadpool.ThreadPools;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PublishStatusLoader {

    private static PublishStatusLoader instance;

    private PublishStatusLoader() {
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static PublishStatusLoader getInstance() {
        if (instance == null) {
            instance = new PublishStatusLoader();
        }
        return instance;
    }

    public void loadPublishStatus(final PublishRequestSigner signer) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Request failures are caught, so the observable still emits a null result
                // followed by onCompleted instead of an error.
                String result = null;
                try {
                    Map<String, Object> params = signer.buildParams();
                    String requestContent = GsonProvider.getGson().toJson(params);
                    result = ArticleApiClient.getInstance().deleteArticle(requestContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).map(new Func1<String, MyPostsEvent>() {
            @Override
            public MyPostsEvent call(String s) {
                MyPostsEvent event = new MyPostsEvent();
                // An empty or null response yields an event with its default field values, which
                // is still posted.
                if (TextUtils.isEmpty(s)) {
                    return event;
                }

                // Example: {"data":{"code":0,"item_id":"42"}} gives success true and itemId "42";
                // a non-zero code sets success false with the tips text; an unparseable body
                // leaves the event at its defaults.
                PublishStatusResult result = PublishStatusResult.parse(s);
                if (result != null) {
                    if (result.code == 0) {
                        event.success = true;
                        event.itemId = result.itemId;
                    } else {
                        event.success = false;
                        event.message = result.tips;
                    }
                }
                return event;
            }
        }).subscribeOn(ThreadPools.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MyPostsEvent>() {
                    @Override
                    public void call(MyPostsEvent event) {
                        EventBus.getDefault().post(event);
                    }
                });
    }

    public static class PublishStatusResult {
        public int code;
        public String itemId;
        public String tips;

        public PublishStatusResult(int code, String itemId, String tips) {
            this.code = code;
            this.itemId = itemId;
            this.tips = tips;
        }

        /**
         * Reads code, item_id and tips from the "data" object, with code defaulting to -1 when
         * absent; any parse failure, including a missing "data" object, returns null.
         */
        public static PublishStatusResult parse(String rawJson) {
            PublishStatusResult result = null;
            try {
                JSONObject jsonObject = new JSONObject(rawJson);
                jsonObject = jsonObject.getJSONObject("data");
                result = new PublishStatusResult(
                        jsonObject.optInt("code", -1),
                        jsonObject.optString("item_id"),
                        jsonObject.optString("tips"));
            } catch (Exception e) {
            }
            return result;
        }
    }
}
