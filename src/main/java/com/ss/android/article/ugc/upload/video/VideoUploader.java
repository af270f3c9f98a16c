/*
 * Builds and configures a TTVideoUploader for one video item. The constructor sets the upload
 * hosts and user key from UploadConfigManager, and the chained setters attach the file path,
 * poster time and listener. startUpload applies tuning values for the current network type,
 * attaches the session cookie and starts the upload. If construction fails twice, uploader stays
 * null, every setter does nothing and startUpload returns false.
 */
package com.ss.android.article.ugc.upload.video;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.article.ugc.core.CookieUrlStore;
import com.ss.android.network.utils.CookieManagerHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.ttuploader.TTVideoUploader;

public class VideoUploader {
    private TTVideoUploader uploader;

    public VideoUploader(Context context) {
        try {
            // Construction is tried twice; a second failure is sent to Crashlytics and the
            // constructor returns without setting the upload domains.
            uploader = new TTVideoUploader();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                uploader = new TTVideoUploader();
            } catch (Exception ex2) {
                Crashlytics.logException(ex2);
                return;
            }
        }
        uploader.setFileUploadDomain(UploadConfigManager.INSTANCE.getFileHost(context));
        uploader.setVideoUploadDomain(UploadConfigManager.INSTANCE.getVideoHost(context));
        uploader.setUserKey(UploadConfigManager.INSTANCE.getUserKey(context));
    }

    public VideoUploader setUploadListener(com.ss.ttuploader.TTVideoUploaderListener listener) {
        if (uploader != null) {
            uploader.setListener(listener);
        }
        return this;
    }

    public VideoUploader setVideoInfo(VideoItemInfo itemInfo) {
        if (uploader != null) {
            uploader.setPathName(itemInfo.videoPath);
            // The cover timestamp is divided by 1000 as a float, e.g. 2500 becomes 2.5.
            uploader.setPoster(itemInfo.videoCoverTimeStamp / 1000f);
        }
        return this;
    }

    public TTVideoUploader getUploader() {
        return uploader;
    }

    public boolean startUpload(Context context) {
        if (uploader != null) {
            // The application context is used for the network checks, the config lookups and the
            // cookie URL.
            context = context.getApplicationContext();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return false;
            }
            // type picks the per-network config: 0 for Wi-Fi, 1 for mobile, 2 for any other
            // available network.
            int type;
            if (NetworkUtils.isWifi(context)) {
                type = 0;
            } else if (NetworkUtils.isMobile(context)) {
                type = 1;
            } else {
                type = 2;
            }
            uploader.setFileRetryCount(UploadConfigManager.INSTANCE.getFileRetryCount(context, type));
            uploader.setSliceReTryCount(UploadConfigManager.INSTANCE.getSliceRetryCount(context, type));
            uploader.setSocketNum(UploadConfigManager.INSTANCE.getSocketCount(context, type));
            uploader.setSliceSize(UploadConfigManager.INSTANCE.getSliceSize(context, type));
            uploader.setSliceTimeout(UploadConfigManager.INSTANCE.getSliceTimeout(context, type));
            uploader.setUseCacheControl(UploadConfigManager.INSTANCE.isCacheControlEnabled(context, type));
            uploader.setMaxFailTime(UploadConfigManager.INSTANCE.getMaxTcpFailTime(context, type));

            // The upload starts only when a cookie exists for the stored URL; otherwise this
            // returns false and the uploader is never started.
            String url = CookieUrlStore.getUrl(context);
            if (!TextUtils.isEmpty(url)) {
                String cookie = CookieManagerHelper.getCookieManager().getCookie(url);
                if (!TextUtils.isEmpty(cookie)) {
                    uploader.setUploadCookie(cookie);

                    uploader.start();
                    return true;
                }
            }
        }
        return false;
    }
}
