/*
 * Presenter for the ask screen. It checks the question title length against limits read once from
 * WendaSettings, and posts or edits a question after uploading its images. updateTitleLength has
 * to run before checkTitleLength or isTitleLengthValid, because both read the cached titleLength.
 * postQuestion runs an RxJava chain on a thread-pool scheduler: images without a remote uri are
 * compressed and uploaded, and the uris are joined with commas. The joined string goes to
 * createPostQuestionObservable, which sends a blocking request and reports the result to the view
 * on the main thread.
 */
package com.ss.android.wenda.ask.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.common.utility.io.FileUtils;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.wenda.ask.network.ImageUploader;
import com.ss.android.wenda.ask.view.AskView;
import com.ss.android.wenda.common.mvp.presenter.BasePresenter;
import com.ss.android.wenda.editor.util.ImageCompressor;
import com.ss.android.wenda.network.ApiServiceFactory;
import com.ss.android.wenda.network.IWendaApi;
import com.ss.android.wenda.network.WendaApiError;
import com.ss.android.wenda.network.WendaRetrofitApi;
import com.ss.android.wenda.response.PostQuestionResponse;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.WendaSettings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

public class AskPresenter extends BasePresenter<AskView> {
    private static final String TAG = AskPresenter.class.getSimpleName();
    /**
     * Both limits are read once, when the presenter is built, so later settings changes don't
     * reach this instance.
     */
    private final int maxTitleLength = WendaSettings.getInstance().getAskMaxWords();
    private final int minTitleLength = WendaSettings.getInstance().getAskMinWords();
    /**
     * Stays 0 until updateTitleLength runs.
     */
    private int titleLength;


    public AskPresenter(Context ctx) {
        super(ctx);
    }


    /**
     * Applies the same test as isTitleLengthValid, but also shows a toast for the limit that was
     * broken, checking the minimum first. Example: with limits 5 and 40, a length of 3 toasts the
     * minimum hint with 5 filled in and returns false.
     */
    public boolean checkTitleLength() {
        if (titleLength < minTitleLength) {
            ToastUtils.show(String.format(getContext().getString(R.string.tiwen_title_min_num_hint), minTitleLength), Toast.LENGTH_SHORT);
            return false;
        } else if (titleLength > maxTitleLength) {
            ToastUtils.show(String.format(getContext().getString(R.string.tiwen_title_max_num_hint), maxTitleLength), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    public boolean isTitleLengthValid() {
        return titleLength >= minTitleLength && titleLength <= maxTitleLength;
    }

    public void updateTitleLength() {
        String title = getView().getTitle();
        // A title with any question mark counts one character less, however many it has. "Why?"
        // gives 3, and "a?b?" also gives 3.
        titleLength = title.contains("?") ? title.length() - 1 : title.length();
    }

    public void postQuestion(String ext_share) {
         // A null qid makes the request a new question rather than an edit.
         postQuestion(null, ext_share);
    }

    public void postQuestion(final String qid, final String ext_share) {
        // Appending one extra Image means the stream is never empty, so the unseeded reduce below
        // always has an item to emit.
        addSubscription(Observable.from(getView().getImages())
                .concatWith(Observable.just(new Image()))
                .subscribeOn(ThreadPools.getScheduler())
                .map(new Func1<Image, String>() {
                    @Override
                    public String call(Image image) {
                        String uri = null;

                        // An image that already has a remote uri is reused without uploading.
                        // Otherwise it is compressed, uploaded on this pool thread, and on success
                        // has its uri set and is handed back to the view.
                        if (!TextUtils.isEmpty(image.uri)) {
                            uri = image.uri;
                        } else {

                            String local = image.local_uri;
                            Logger.d(TAG, "compress:" + local);
                            String path = compressImage(local);
                            Logger.d(TAG, "compressed:" + path);

                            uri = ImageUploader.uploadImage(path);

                            Logger.d(TAG, "upload:" + uri);

                            if (!TextUtils.isEmpty(uri)) {
                                image.uri = uri;
                                getView().addImage(image);
                            }
                        }

                        return uri;
                    }
                }).reduce(new Func2<String, String, String>() {
            @Override
            public String call(String accumulator, String newItem) {
                return !TextUtils.isEmpty(newItem) ? new StringBuffer(accumulator).append(",")
                        .append(newItem).toString() : accumulator;
            }
        }).last().flatMap(new Func1<String, Observable<PostQuestionResponse>>() {
            @Override
            public Observable<PostQuestionResponse> call(String s) {
                Logger.d(TAG, "flatMap:" + s);
                return createPostQuestionObservable(qid,s,ext_share);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostQuestionResponse>() {
                    @Override
                    public void onCompleted() {
                        Logger.d(TAG, "onCompleted!");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "onError:" + e.getMessage());
                        getView().onPostFailure(e);
                    }

                    @Override
                    public void onNext(PostQuestionResponse postQuestionResponse) {
                        Logger.d(TAG, "onNext:");
                        getView().onPostSuccess(postQuestionResponse);
                    }
                }));
    }

    /**
     * Counts the comma-separated uris and posts only if that count equals the number of images the
     * view currently holds. Example: three images but only two uploaded uris ends in onError
     * without any request; a null string counts as zero.
     */
    private Observable<PostQuestionResponse> createPostQuestionObservable(final String qid, final String pictures, final String ext_share) {
        return Observable.create(new Observable.OnSubscribe<PostQuestionResponse>() {
            @Override
            public void call(Subscriber<? super PostQuestionResponse> subscriber) {

                Logger.d(TAG, "createPostQuestionObservable");
                String url = null;

                int img_size = pictures == null ? 0 : TextUtils.split(pictures, ",").length;

                if (getView().getImages().size() != img_size) {
                    // 必传的图片和最终list中的图片个数不一致就不上传咯
                    subscriber.onError(new Exception());
                } else {
                    Map<String, String> params = new HashMap<>();
                    // An empty qid posts a new question; otherwise the edit endpoint is used and
                    // qid goes into the params.
                    if(TextUtils.isEmpty(qid)){
                        url = "/buzzqa/v1/commit/postquestion/";
                    }else{
                        url = "/buzzqa/v1/commit/editquestion/";
                        params.put("qid", qid);
                    }


                    params.put("title", getView().getTitle());
                    params.put("content", getView().getContent());
                    // pic_list is left out when there are no uris, and api_param when ext_share is
                    // empty.
                    if (!TextUtils.isEmpty(pictures)) {
                        params.put("pic_list", pictures);

                    }
                    params.put("is_anonymous_ask", getView().isAnonymous() ? "1" : "0");
                    if (!TextUtils.isEmpty(ext_share)) {
                        params.put("api_param", ext_share);
                    }

                    // Chooses the network stack the same way ImageUploader does. Both branches
                    // give a plain Exception for a null body and a WendaApiError with the server's
                    // error number and tips for an unsuccessful one. On success they emit the
                    // data, then complete. An IOException from execute() is logged and passed to
                    // onError.
                    if (NetModelPrefs.getNetSdkType() == 1) {
                        WendaRetrofitApi wendaApi = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class);
                        com.bytedance.retrofit2.Call<SimpleApiResponse<PostQuestionResponse>> response = wendaApi.postQuestion(url, params);
                        try {
                            SimpleApiResponse<PostQuestionResponse> resp = response.execute().body();
                            if (resp != null) {
                                if (!resp.isSuccess()) {
                                    subscriber.onError(new WendaApiError(resp.err_no,
                                            resp.err_tips));
                                } else {
                                    subscriber.onNext(resp.data);
                                    subscriber.onCompleted();
                                }
                            } else {
                                subscriber.onError(new Exception());
                            }
                        } catch (IOException e) {
                            Logger.e(TAG, e.getMessage());
                            subscriber.onError(e);
                        }
                    } else {
                        IWendaApi wendaApi = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class);
                        Call<SimpleApiResponse<PostQuestionResponse>> response = wendaApi.postQuestion(url, params);
                        try {
                            Response<SimpleApiResponse<PostQuestionResponse>> resp = response.execute();
                            if (resp != null && resp.body() != null) {
                                if (!resp.body().isSuccess()) {
                                    subscriber.onError(new WendaApiError(resp.body().err_no, resp.body().err_tips));
                                } else {
                                    subscriber.onNext(resp.body().data);
                                    subscriber.onCompleted();
                                }
                            } else {
                                subscriber.onError(new Exception());
                            }
                        } catch (IOException e) {
                            Logger.e(TAG, e.getMessage());
                            subscriber.onError(e);
                        }
                    }
                }

            }
        });
    }

    /**
     * Returns null for an empty path or a missing file. It returns the original path for a GIF or
     * when the compressor gives back null, and the compressed file's path otherwise. If anything
     * throws, the input path comes back unchanged.
     */
    public String compressImage(String imageUri) {
        String target = null;
        if (!TextUtils.isEmpty(imageUri)) {
            try {
                File file = new File(imageUri);
                if (file.exists()) {
                    File newfile = null;
                    // GIF files are never compressed.
                    if (!FileUtils.isGif(file)) {
                        newfile = ImageCompressor.compress(file.getAbsolutePath(), 3.0f);
                    }
                    if (newfile == null) {
                        newfile = file;
                    }
                    target = newfile.getAbsolutePath();
                }
            } catch (Throwable e) {
                // fall back to the original path
                target = imageUri;
            }
        }
        return target;
    }

}
