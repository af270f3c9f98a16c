/*
 * Uploads one local image file to the image endpoint and returns the web URI the server assigns,
 * or null. The single static method is synchronized, so callers upload one at a time, and it
 * blocks on the calling thread through execute(). NetModelPrefs.getNetSdkType() picks the HTTP
 * stack. A value of 1 builds a part map for the ttnet Retrofit service, and any other value builds
 * an OkHttp multipart body for the other Retrofit interface. Both send a "watermark" field and an
 * "image" file part to the same path and read the same response type.
 */
package com.ss.android.wenda.ask.network;

import android.text.TextUtils;

import com.bytedance.retrofit2.body.TypedFile;
import com.bytedance.retrofit2.body.TypedString;
import com.bytedance.ttnet_wrapper.core.SessionInfo;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.wenda.network.ApiServiceFactory;
import com.ss.android.wenda.network.IWendaApi;
import com.ss.android.wenda.network.WendaRetrofitApi;
import com.ss.android.wenda.response.ImageUploadResponse;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ImageUploader {
    /**
     * Returns null for an empty path, a missing file, a null service, a null response or data, a
     * message other than "success", or any thrown error. Otherwise it returns data.web_uri.
     */
    public static synchronized String uploadImage(String path) {
        String uri = null;
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("watermark", "0");

                    com.ss.android.wenda.response.ImageUploadResponse response = null;
                    if (NetModelPrefs.getNetSdkType() == 1) {
                        WendaRetrofitApi wendaApi = ApiServiceFactory.createTtnetService(UrlConfig
                                .httpsIBase, WendaRetrofitApi.class);
                        if (wendaApi == null) {
                            return uri;
                        }
                        // On this path params is passed to uploadImage as is, and each entry is
                        // also copied into parts as a TypedString.
                        Map parts = new LinkedHashMap<>();
                        if (params != null) {
                            for (Map.Entry<String, String> param : params.entrySet()) {
                                parts.put(param.getKey(), new TypedString(param.getValue()));
                            }
                        }

                        // Added after the params, so the file comes last in the LinkedHashMap's
                        // insertion order.
                        parts.put("image", new TypedFile("application/octet-stream", file));
                        SessionInfo sessionInfo = new SessionInfo();
                        sessionInfo.timestamp = 30000L;

                        response = (com.ss.android.wenda.response.ImageUploadResponse) wendaApi.uploadImage("/buzzqa/v1/upload/image/", params, parts, sessionInfo).execute().body();
                    } else {
                        IWendaApi wendaApi = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class);
                        if (wendaApi == null) {
                            return uri;
                        }
                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        for (Map.Entry<String, String> param : params.entrySet()) {
                            builder.addFormDataPart(param.getKey(), param.getValue());
                        }
                        // The part's filename is the local file's name, and the media type is
                        // generic octet-stream whatever the image format.
                        builder.addFormDataPart("image", file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));

                        response = wendaApi.imageUpload("/buzzqa/v1/upload/image/", builder.build()).execute().body();
                    }
                    if (response != null && response.data != null) {
                        // A response that has data but a message other than "success" still yields
                        // null.
                        uri = TextUtils.equals("success", response.message) ? response.data.web_uri : null;
                    }
                }
            } catch (Throwable t) {
                // any failure leaves the result null
            }


        }
        return uri;
    }
}
