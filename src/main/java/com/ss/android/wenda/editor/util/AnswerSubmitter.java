/*
 * Uploads an answer's local images on background threads and posts the answer once every image has
 * a remote URI, replacing each path in the text with its uploaded URI. submit collects the images
 * with no known remote URI; it posts at once when there are none, and otherwise starts one mode 2
 * UploadThread per image. The shared listener counts results down and, on the last one, either
 * posts or reports failure through SubmitCallback. uploadImage starts a standalone mode 1 upload
 * whose result only feeds the uploadedUrls cache. cancelAll stops pending threads and suppresses
 * the final callback.
 */
package com.ss.android.wenda.editor.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.io.FileUtils;
import com.bytedance.retrofit2.body.TypedFile;
import com.bytedance.retrofit2.body.TypedString;
import com.bytedance.ttnet_wrapper.core.SessionInfo;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.monitor.WendaMonitorHelper;
import com.ss.android.wenda.network.ApiCallback;
import com.ss.android.wenda.network.ApiServiceFactory;
import com.ss.android.wenda.network.IWendaApi;
import com.ss.android.wenda.network.WendaApi;
import com.ss.android.wenda.network.WendaRetrofitApi;
import com.ss.android.wenda.response.ImageUploadResponse;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.WendaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AnswerSubmitter
{

    private interface UploadListener
    {

        void onUploadResult(String uri, String webUri, int errorCode, int type);
    }

    /**
     * Each thread uploads one file and calls its listener on the upload thread itself, not on the
     * main thread.
     */
    private class UploadThread extends AbsApiThread
    {
        private String filePath;
        private UploadListener listener;
        private int uploadMode;

        @Override
        public void run()
        {
            // Cancellation is checked before and after the network call; a thread cancelled at
            // either point returns without calling the listener.
            if (isCanceled())
            {
                return;
            }
            int errorCode = 0;
            String webUri = "";
            String errorMessage = "";
            long uploadSize = 0;
            int fileType = 0;

            try
            {
                if (filePath.startsWith("file://"))
                {
                    Uri uri = Uri.parse(filePath);
                    File file = new File(uri.getPath());
                    if (!file.exists())
                    {
                        errorCode = -1;
                    } else
                    {
                        uploadSize = WendaUtils.calculateFileSize(file);
                        fileType = FileUtils.getImageType(file).ordinal();
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("watermark", "0");
                        ImageUploadResponse data;
                        // Net SDK type 1 selects the ttnet Retrofit client, and any other value
                        // builds an OkHttp multipart body. Both send watermark=0 and the file as
                        // the image part.
                        if (NetModelPrefs.getNetSdkType() == 1) {
                            WendaRetrofitApi wendaApiInner = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class);
                            if (wendaApiInner == null) {
                                // Returns without reporting any result when no service can be
                                // created.
                                return;
                            }
                            Map<String, com.bytedance.retrofit2.body.TypedOutput> map = new LinkedHashMap<>();
                            if (parameters != null) {
                                Set<Map.Entry<String, String>> parametersSet = parameters.entrySet();
                                for (Map.Entry<String, String> item : parametersSet)
                                {
                                    map.put(item.getKey(), new TypedString(item.getValue()));
                                }
                            }
                            map.put("image", new TypedFile("application/octet-stream", file));
                            SessionInfo sessionInfo = new SessionInfo();
                            sessionInfo.timestamp = 30000L;
                            data = wendaApiInner.uploadImage("/buzzqa/v1/upload/image/", parameters, map, sessionInfo).execute().body();
                        } else {
                            IWendaApi wendaApi = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class);
                            if (wendaApi == null) {
                                return;
                            }
                            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                            for (Map.Entry<String, String> item : parameters.entrySet())
                            {
                                bodyBuilder.addFormDataPart(item.getKey(), item.getValue());
                            }
                            bodyBuilder.addFormDataPart("image", file.getName(),
                                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
                            data = wendaApi.imageUpload("/buzzqa/v1/upload/image/", bodyBuilder.build()).execute().body();
                        }
                        // Success needs a non-null body with data and a message exactly equal to
                        // success. The web_uri from data is what replaces the path in the answer
                        // text.
                        if (data == null || data.data == null)
                        {
                            errorCode = 16;
                        } else if (TextUtils.equals("success", data.message))
                        {
                            webUri = data.data.web_uri;
                        } else
                        {
                            errorCode = 16;
                        }
                    }
                } else
                {
                    errorCode = -1;
                }
            } catch (Throwable t)
            {
                // Catching Throwable turns any failure, including network and parsing errors, into
                // code 17, keeping the exception message for monitoring.
                errorCode = 17;
                errorMessage = t.getMessage();
            }

            if (isCanceled())
            {
                return;
            }
            // The listener runs first. Failed uploads are also reported to monitoring, with size,
            // path and image type.
            this.listener.onUploadResult(this.filePath, webUri, errorCode, this.uploadMode);
            if (errorCode != 0) {
                WendaMonitorHelper.reportImageUploadError(2, errorCode, errorMessage, uploadSize, filePath, fileType);
            }
        }

        public UploadThread(String filePath, UploadListener listener, int uploadMode)
        {
            this.filePath = filePath;
            this.listener = listener;
            this.uploadMode = uploadMode;
        }
    }

    public interface SubmitCallback
    {

        /**
         * success is true when every batch upload succeeded, just before the answer is posted.
         * localError tells whether an upload has failed with code -1.
         */
        public abstract void onSubmitResult(boolean success, int uploadMode, boolean localError);
    }

    /**
     * Maps a local or display path to its remote URI. It is filled by successful uploads and, by
     * collectUnuploaded, for images that already have a URI; buildContent uses it to rewrite the
     * text.
     */
    private HashMap<String, String> uploadedUrls;
    /**
     * Paths of failed batch uploads. Cleared at the start of each submit; if it is non-empty when
     * the last upload reports, the submit failed.
     */
    private List<String> failedUris;
    /**
     * Running threads keyed by path, each removed as it reports. A second upload of the same path
     * replaces the entry.
     */
    private HashMap<String, UploadThread> uploaders;
    private String qid;
    private String contentText;
    private List<Image> images;
    private boolean forceUpload;
    private boolean localError;
    private boolean cancelled;
    private SubmitCallback callback;
    private ApiCallback<SimpleApiResponse<Answer>> responseCallback;
    private Context context;
    /**
     * Code of the most recent failed batch upload, used for the failure report.
     */
    private int lastErrorCode;
    // batch uploads started by the last submit that have not reported yet
    private int pendingUploads;
    // upload mode 1: single image upload, 2: batch upload before posting the answer
    private UploadListener uploadListener =
            new UploadListener()
            {

                @Override
                public void onUploadResult(String uri, String webUri, int errorCode,
                                           int uploadMode)
                {
                    String message = null;
                    // Callbacks arrive from several upload threads, and result handling is guarded
                    // with the same lock that cancelAll uses.
                    synchronized (uploaders)
                    {
                        // Removed on every result, success or failure, so cancelAll only reaches
                        // threads still running.
                        uploaders.remove(uri);
                    if (errorCode == 0)
                        uploadedUrls.put(uri, webUri);
                    else
                    {
                        if (errorCode == -1)
                            localError = true;
                        // Only batch failures count against the submit. A failed single upload
                        // does not touch failedUris; its path stays out of uploadedUrls and is
                        // uploaded again by the next submit.
                        if (uploadMode == 2)
                        {
                            failedUris.add(uri);
                            lastErrorCode = errorCode;
                        }
                    }
                    // Single uploads are reported to monitoring on every result, with an error
                    // label only for failures.
                    if (uploadMode == 1)
                    {
                        if (errorCode != 0)
                            message = errorMessage(errorCode);
                        WendaMonitorHelper.reportImageUpload(errorCode, message);
                    }
                    // The batch completes when every upload that submit started has reported.
                    // Example: 3 images, one already remote, one upload ok and one failed gives
                    // 2 uploads reported, so the failure path runs.
                    if (!cancelled && uploadMode != 1 && images != null &&
                            --pendingUploads == 0)
                    {
                        // On success, SubmitCallback fires first and postAnswer is then called
                        // from this upload thread, with the text rewritten by buildContent.
                        if (failedUris.isEmpty())
                        {
                            if (callback != null)
                                callback.onSubmitResult(true, uploadMode,
                                        localError);

                            WendaApi.postAnswer(qid, buildContent(),
                                    sourceTag, responseCallback, isAnonymous);

                            // errorCode here belongs to the last upload and is 0 on this path,
                            // since a failed last upload would have made failedUris non-empty.
                            WendaMonitorHelper.reportImageUpload(errorCode, null);
                        } else
                        {
                            if (callback != null)
                                callback.onSubmitResult(false, uploadMode,
                                        localError);
                            if (lastErrorCode != 0)
                                message = errorMessage(lastErrorCode);
                            WendaMonitorHelper.reportImageUpload(lastErrorCode, message);
                        }
                    }
                    }
                    return;
                }

            };
    private boolean isAnonymous;
    private String sourceTag;


    public AnswerSubmitter(String sourceTag, Context context) {
        uploadedUrls = new HashMap<String, String>();
        failedUris = new ArrayList<String>();
        uploaders = new HashMap<String, UploadThread>();
        this.sourceTag = sourceTag;
        this.context = context;
    }

    /**
     * Any code other than -1, 16 and 17, including 0, maps to the unknown label.
     */
    public static String errorMessage(int errorCode)
    {
        String errorMessage = "OP_ERROR_UNKNOW";
        switch (errorCode)
        {
            case -1:
                errorMessage = "OP_ERROR_LOCAL_ERROR";
                break;

            case 17:
                errorMessage = "OP_ERROR_API_THROWABLE";
                break;

            case 16:
                errorMessage = "OP_ERROR_SERVER_ERROR";
                break;
        }
        return errorMessage;
    }

    public void uploadImage(String uri)
    {
        // Does nothing when the network is unavailable. No result is reported for the path, and it
        // stays unuploaded for submit.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            UploadThread thread = new UploadThread(uri, uploadListener, 1);
            synchronized (uploaders)
            {
                uploaders.put(uri, thread);
            }
            thread.start();
        }
    }

    /**
     * Resets the cancel flag and the failure list but keeps uploadedUrls, so images uploaded by
     * earlier calls are not uploaded again.
     */
    public void submit(String qid, String contentText, List<Image> images, boolean forceUpload, ApiCallback<SimpleApiResponse<Answer>> callback, SubmitCallback submitCallback, boolean isAnonymous)
    {
        cancelled = false;
        this.qid = qid;
        this.contentText = contentText;
        this.images = images;
        this.forceUpload = forceUpload;
        this.isAnonymous = isAnonymous;
        responseCallback = callback;
        this.callback = submitCallback;
        failedUris.clear();
        List<String> result = collectUnuploaded(images);
        // With nothing left to upload, the answer is posted right away from the caller's thread,
        // and SubmitCallback is not called.
        if (CollectionUtils.isEmpty(result))
            WendaApi.postAnswer(this.qid, buildContent(), sourceTag,
                    responseCallback, this.isAnonymous);
        else
        {
            String uri;
            // Set before any thread starts, so an early result cannot bring the count to zero
            // while other threads are still being started.
            pendingUploads = result.size();
            for (Iterator<String> iterator = result.iterator(); iterator.hasNext();)
            {
                uri = iterator.next();
                UploadThread thread = new UploadThread(uri, uploadListener, 2);
                synchronized (uploaders)
                {
                    uploaders.put(uri, thread);
                }
                thread.start();
            }

        }
    }

    public void cancelAll()
    {
        // Set first, so results handled after this point skip both the final post and the failure
        // callback.
        cancelled = true;
        synchronized (uploaders)
        {
            if (uploaders.size() > 0)
            {
                for (Map.Entry<String, UploadThread> entry : this.uploaders.entrySet())
                {
                    // run checks isCanceled before and after the upload, so a request already in
                    // flight still finishes but its result is dropped.
                    entry.getValue().cancel();
                }
            }
        }
    }

    public boolean hasUnuploaded(List<Image> images)
    {
        // Also updates uploadedUrls, because collectUnuploaded adds and prunes entries.
        return !CollectionUtils.isEmpty(collectUnuploaded(images));
    }

    /**
     * Replaces every occurrence of each mapped path in the text with its remote URI. Returns the
     * text unchanged when it is empty or nothing is mapped.
     */
    private String buildContent() {
        String contentBuilder = this.contentText;
        if (!this.uploadedUrls.isEmpty() && !StringUtils2.isEmpty(contentBuilder)) {
            for (Map.Entry<String, String> item : this.uploadedUrls.entrySet()) {
                contentBuilder = contentBuilder.replace(item.getKey(), item.getValue());
            }
        }
        return contentBuilder;
    }

    private List<String> collectUnuploaded(List<Image> images)
    {
        Object result;
        if (CollectionUtils.isEmpty(images))
            result = Collections.emptyList();
        else
        {
            List<String> allUris = new ArrayList<String>();
            for (Image image : images)
            {
                // Images with only a local_uri become upload candidates, and images with both url
                // and uri are recorded as already uploaded under url. Images matching neither case
                // are left out of both lists.
                if (StringUtils2.isEmpty(image.uri) && !StringUtils2.isEmpty(image.local_uri))
                    allUris.add(image.local_uri);
                else
                if (!StringUtils2.isEmpty(image.url) && !StringUtils2.isEmpty(image.uri))
                {
                    uploadedUrls.put(image.url, image.uri);
                    allUris.add(image.url);
                }
            }

            List<String> unuploaded = new ArrayList<String>();
            // Drops mappings for paths that are no longer among the images, so stale uploads do
            // not affect the text.
            for (Iterator<Map.Entry<String, String>> iterator = uploadedUrls.entrySet().iterator();
                 iterator.hasNext();)
                if (!allUris.contains(iterator.next().getKey()))
                    iterator.remove();

            Set<String> urlsSet = uploadedUrls.keySet();
            // Example: with A local, B carrying url and uri, and C local but uploaded earlier,
            // allUris is A, B, C. B and C are already in the map, so only A is returned.
            for (String key : allUris)
                if (!urlsSet.contains(key))
                    unuploaded.add(key);
            result = unuploaded;
        }
        return (List) result;
    }
}
