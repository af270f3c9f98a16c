/*
 * Talks to the account backend for three profile changes: the newsletter subscription flag, the
 * avatar and the display name. updateNewsletter subscribes its own Observable on a worker
 * scheduler and hands the outcome to a ResultCallback2 on the main thread. uploadAvatar and
 * updateUserName return Observables the caller must subscribe to. The avatar path chains three
 * steps: compressImage writes a JPEG into the activity's cache, the upload step posts that file
 * and reads the returned uri through parseUploadResult, and the last step sends the name and that
 * uri to the user-info endpoint. A server call counts as successful only when its reply's message
 * field is "success".
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 用户信息相关 API
 */
class SocialApi {
    /**
     * Callback for updateNewsletter. The first argument echoes the requested subscribe flag, the
     * second is the outcome, and msg holds the localized error text or null on success.
     */
    public interface ResultCallback2 {
        void onResult(boolean updateNewsletterStatus, boolean success, String msg);
    }

    /**
     * Carries the avatar outcome between the map steps of uploadAvatar and is also emitted by
     * updateUserName, where only success is set; thumbUrl and uri are filled only by
     * parseUploadResult.
     */
    public static class UploadResult {
        public boolean success;
        public String thumbUrl;
        public String uri;
    }

    /**
     * 更新邮件订阅状态
     */
    public void updateNewsletter(final Context context, final boolean subscribe, final ResultCallback2 callback) {
        // Only the application context is captured for the deferred request body and for looking
        // up the error strings.
        final Context appContext = context.getApplicationContext();

        Observable<Boolean> source = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                requestNewsletter((Subscriber) o);
            }

            public void requestNewsletter(Subscriber<? super Boolean> subscriber) {
                // Without a network the request is never sent; the subscriber gets an error with
                // the localized no-connection text, which onError below passes to the callback as
                // msg.
                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                    subscriber.onError(new RuntimeException(appContext.getString(R.string.ss_error_no_connections)));
                    subscriber.onCompleted();
                } else {
                    String url = ApiPaths.AUTH_UPDATE_USER_INFO;
                    // The body is built by hand, so subscribe true gives
                    // {"newsletter_subscription": 1} and false gives 0.
                    String args = "{\"newsletter_subscription\": " + (subscribe ? "1" : "0") + "}";
                    String entity = null;
                    try {
                        // A thrown exception leaves entity null, which the emptiness check below
                        // treats like an empty reply, that is, as a server error.
                        entity = RetrofitApiClient.getInstance().post(url, args);
                    } catch (Exception ignore) {
                    }

                    boolean error = TextUtils.isEmpty(entity);
                    if (!error) {
                        try {
                            JSONObject payload = new JSONObject(entity);
                            // A reply whose message is anything but exactly "success", including
                            // one with no message field, counts as an error.
                            error = !"success".equals(payload.optString("message"));
                            if (!error) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            error = true;
                        }
                    }
                    // Empty reply, bad JSON and a non-success message all end here with the same
                    // generic server-error text.
                    if (error) {
                        subscriber.onError(new RuntimeException(appContext.getString(R.string.ss_error_server_error)));
                        subscriber.onCompleted();
                    }
                }
            }
        });

        // The request runs on the shared thread-pool scheduler and results are observed on the
        // main thread, so the callback is invoked on the main thread.
        source.subscribeOn(ThreadPools.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Object o) {
                notifySuccess((Boolean) o);
            }

            @Override
            public void onError(Throwable e) {
                callback.onResult(subscribe, false, e.getMessage());
            }

            // The emitted value is not read; success is reported with the original subscribe flag
            // and a null message.
            public void notifySuccess(Boolean subscribeNewsletterSuccess) {
                callback.onResult(subscribe, true, null);
            }
        });
    }

    /**
     * Decodes the image file and rewrites it as a JPEG into the fixed cache file from
     * getAvatarCacheFile, emitting that file's absolute path. Because the file name never changes,
     * each call overwrites the previous output. The work runs on whatever scheduler the subscriber
     * chooses.
     */
    public static Observable<String> compressImage(String imagePath, final Activity activity) {
        return Observable.just(imagePath).map(new Func1() {
            @Override
            public Object call(Object o) {
                return compress((String) o);
            }

            public String compress(String imagePath) {
                Bitmap cropped = BitmapFactory.decodeFile(imagePath);
                File file = getAvatarCacheFile(activity);
                FileOutputStream outputStream = null;
                String executionResult = null;
                try {
                    outputStream = new FileOutputStream(file);
                    // The bitmap is re-encoded as JPEG at quality 70 whatever format the source
                    // file had.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    // The path is recorded only after the JPEG has been written, flushed and
                    // closed.
                    executionResult = file.getAbsolutePath();
                } catch (IOException e) {
                    rx.exceptions.Exceptions.propagate(e);
                } finally {
                    // The try block may already have closed the stream; closing again here covers
                    // the case where compress or flush threw first, and an error from this second
                    // close is dropped.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ignore2) {
                        }
                    }
                }
                return executionResult;
            }
        });
    }

    /**
     * Chains compression, image upload and the profile update. The emitted UploadResult is never
     * null, because the last step replaces a null with a failed result. The name given here is
     * sent together with the new avatar uri.
     */
    public static Observable<UploadResult> uploadAvatar(final String imagePath, final String name, final Activity activity) {
        return compressImage(imagePath, activity).map(new Func1() {
            @Override
            public Object call(Object o) {
                return upload((String) o);
            }

            public UploadResult upload(String imagePath) {
                UploadResult result = null;
                // With no activity, or with no network, nothing is posted and null is passed on;
                // only the no-network case shows a toast.
                if (activity != null) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.show(activity.getResources().getString(R.string.ss_error_no_connections), Toast.LENGTH_SHORT);
                    } else {
                        String ret = null;
                        try {
                            // If this post throws, ret stays null and result stays null, which the
                            // next step turns into a failed result.
                            ret = RetrofitApiClient.getInstance().postImage(ApiPaths.IMAGE_UPLOAD, null, imagePath);
                        } catch (Exception ignore) {
                            ToastUtils.show(activity.getResources().getString(R.string.ss_error_connect_timeout), Toast.LENGTH_SHORT);
                        }
                        // A reply that parses but has no data object also yields null from
                        // parseUploadResult.
                        if (ret != null) {
                            result = parseUploadResult(ret);
                        }
                    }
                }

                return result;
            }
        }).map(new Func1() {
            @Override
            public Object call(Object o) {
                return applyUpload((UploadResult) o);
            }

            public UploadResult applyUpload(UploadResult result) {
                JSONObject json = new JSONObject();
                // Null means the upload produced no usable reply, so the profile update is skipped
                // and a failed result is returned.
                if (result == null) {
                    result = new UploadResult();
                    result.success = false;
                } else {
                    JSONObject obj = null;
                    try {
                        json.put("name", name);
                        json.put("avatar_uri", result.uri);
                        // A failed post or an unparsable reply lands in the catch below, leaving
                        // obj null.
                        String ret = RetrofitApiClient.getInstance().post(ApiPaths.AUTH_UPDATE_USER_INFO, json.toString());
                        obj = new JSONObject(ret);
                    } catch (Exception ignore) {
                        if (activity != null) {
                            ToastUtils.show(activity.getResources().getString(R.string.ss_error_connect_timeout), Toast.LENGTH_SHORT);
                        }
                    }
                    // When obj is null, success keeps its default false even though the upload
                    // itself returned a uri.
                    if (obj != null) {
                        result.success = "success".equals(obj.opt("message"));
                    }
                }
                return result;
            }
        });
    }

    /**
     * Returns <cacheDir>/images/upload.JPEG after creating the images directory. The mkdirs result
     * is not checked, so a failure only shows when the file is opened.
     */
    private static File getAvatarCacheFile(Activity activity) {
        String dirName = activity.getCacheDir() + "/images/";
        File dir = new File(dirName);
        dir.mkdirs();
        return new File(dir, "upload.JPEG");
    }

    /**
     * Expects data.uri and data.thumb_url_list[0].url. A reply without data, such as an error,
     * returns null, which the next step turns into a failed result. A JSONException returns an
     * object with null fields and success false, not null.
     */
    private static UploadResult parseUploadResult(String imgUrl) {
        UploadResult result = new UploadResult();
        try {
            JSONObject json = new JSONObject(imgUrl).optJSONObject("data");
            if (json == null) {
                result = null;
            } else {
                JSONArray thumbUrlList = json.getJSONArray("thumb_url_list");
                // Only the first entry of thumb_url_list is read; a missing or empty list throws
                // and is handled by the catch.
                JSONObject thumb = (JSONObject) thumbUrlList.get(0);
                String url = thumb.optString("url");
                String uri = json.optString("uri");
                result.thumbUrl = url;
                result.uri = uri;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts only the new name to the user-info endpoint and emits an UploadResult whose success
     * mirrors the reply's message, with thumbUrl and uri left null. No scheduler is set here, so
     * the request runs where the caller subscribes. A null application context makes the
     * Observable emit nothing at all.
     */
    public static Observable<UploadResult> updateUserName(final String name, final Activity activity) {
        final Context appContext = activity.getApplicationContext();
        Observable<UploadResult> source = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                requestUserName((Subscriber) o);
            }

            public void requestUserName(Subscriber<? super UploadResult> subscriber) {
                JSONObject json = new JSONObject();
                if (appContext != null) {
                    if (!NetworkUtils.isNetworkAvailable(appContext)) {
                        subscriber.onError(new RuntimeException(appContext.getString(R.string.ss_error_no_connections)));
                        subscriber.onCompleted();
                    } else {
                        String ret = null;
                        JSONObject obj = null;
                        try {
                            json.put("name", name);
                        } catch (JSONException e) {
                            subscriber.onError(e);
                            subscriber.onCompleted();
                        }

                        try {
                            // Any failure here, from the post or from parsing, is reported as a
                            // connection-timeout error whatever the real cause.
                            ret = RetrofitApiClient.getInstance().post(ApiPaths.AUTH_UPDATE_USER_INFO, json.toString());
                            obj = new JSONObject(ret);
                        } catch (Exception ignore) {
                            subscriber.onError(new RuntimeException(appContext.getResources().getString(R.string.ss_error_connect_timeout)));
                            subscriber.onCompleted();
                        }

                        // The error has already been reported when the request failed
                        if (obj != null) {
                            UploadResult result = new UploadResult();
                            // Unlike updateNewsletter, a non-success reply is emitted as a result
                            // with success false rather than as an error.
                            result.success = obj.optString("message").equals("success");
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }
                    }
                }
            }
        });
        return source;
    }
}
