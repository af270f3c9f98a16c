package com.ss.android.article.ugc.upload.publish;

import android.text.TextUtils;

import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.callback.UgcUrlResolver;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Publishes an uploaded video through the app's publish call (the UgcUrlResolver registered with
 * UgcComponents takes the request JSON and returns the server's answer).
 */
public class PublishApi {
    private static final PublishApi INSTANCE = new PublishApi();

    public static PublishApi getInstance() {
        return INSTANCE;
    }

    /**
     * Emits one PublishResponse, or an error when no publisher is registered, the answer is empty
     * or it is not JSON.
     */
    public Observable<PublishResponse> publish(final PublishRequest request) {
        return Observable.create(new Observable.OnSubscribe<PublishResponse>() {
            @Override
            public void call(Subscriber<? super PublishResponse> subscriber) {
                try {
                    UgcUrlResolver publisher = UgcComponents.getInstance().getUrlResolver();
                    if (publisher == null) {
                        throw new IllegalStateException("no publisher registered");
                    }
                    String answer = publisher.resolveUrl(request.toJson());
                    if (TextUtils.isEmpty(answer)) {
                        throw new IllegalStateException("empty publish response");
                    }
                    subscriber.onNext(PublishResponse.fromJson(new JSONObject(answer)));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * code 0 is success, with the new article's item id; any other code is a failure with its
     * message.
     */
    public static class PublishResponse {
        public int code;
        public long articleItemId;
        public String errorMsg;

        static PublishResponse fromJson(JSONObject obj) {
            PublishResponse response = new PublishResponse();
            String message = obj.optString("message");
            response.code = obj.optInt("code", "success".equals(message) ? 0 : -1);
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                response.articleItemId = data.optLong("item_id", data.optLong("group_id"));
            }
            response.errorMsg = obj.optString("error_msg", message);
            return response;
        }
    }
}
