// Stand-in for the maker's native video upload engine, which no registry serves: it hands the file on to okhttp, to the server's upload call.
package com.ss.ttuploader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the file at the path name in one multipart POST to https://DOMAIN/api/584/video/upload
 * (DOMAIN: the video upload domain), with the upload cookie and the user key, and reads
 * {data:{video_id, cover_url}} from the answer. The listener hears progress (1), then complete (0)
 * or failure (2), on the main thread.
 */
public class TTVideoUploader {
    public static final int ERROR_FILE_MISSING = -10001;
    public static final int ERROR_UPLOAD_FAILED = -10002;
    public static final int ERROR_NO_DOMAIN = -10003;
    static final String UPLOAD_PATH = "/api/584/video/upload";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TTVideoUploaderListener mListener;
    private String mFileUploadDomain;
    private String mVideoUploadDomain;
    private String mUserKey;
    private String mPathName;
    private float mPoster;
    private String mCookie;
    private int mFileRetryCount;
    private int mSliceRetryCount;
    private int mSocketNum;
    private int mSliceSize;
    private int mSliceTimeout;
    private boolean mUseCacheControl;
    private int mMaxFailTime;
    private boolean mStarted;
    private boolean mClosed;

    public void setListener(TTVideoUploaderListener listener) {
        mListener = listener;
    }

    public void setFileUploadDomain(String domain) {
        mFileUploadDomain = domain;
    }

    public void setVideoUploadDomain(String domain) {
        mVideoUploadDomain = domain;
    }

    public void setUserKey(String userKey) {
        mUserKey = userKey;
    }

    public void setPathName(String pathName) {
        mPathName = pathName;
    }

    public void setPoster(float seconds) {
        mPoster = seconds;
    }

    public void setUploadCookie(String cookie) {
        mCookie = cookie;
    }

    public void setFileRetryCount(int count) {
        mFileRetryCount = count;
    }

    public void setSliceReTryCount(int count) {
        mSliceRetryCount = count;
    }

    public void setSocketNum(int num) {
        mSocketNum = num;
    }

    public void setSliceSize(int size) {
        mSliceSize = size;
    }

    public void setSliceTimeout(int timeout) {
        mSliceTimeout = timeout;
    }

    public void setUseCacheControl(boolean use) {
        mUseCacheControl = use;
    }

    public void setMaxFailTime(int times) {
        mMaxFailTime = times;
    }

    /** Starts the upload on a thread of its own; a missing file fails as such. */
    public synchronized void start() {
        if (mStarted || mClosed) {
            return;
        }
        mStarted = true;
        final String path = mPathName;
        final String domain = mVideoUploadDomain;
        final String cookie = mCookie;
        final String userKey = mUserKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TTVideoInfo info;
                if (path == null || !new File(path).isFile()) {
                    info = new TTVideoInfo(null, null, ERROR_FILE_MISSING);
                } else if (TextUtils.isEmpty(domain)) {
                    info = new TTVideoInfo(null, null, ERROR_NO_DOMAIN);
                } else {
                    notifyListener(1, 50L, null, false);
                    info = upload(path, domain, cookie, userKey);
                }
                JSONObject event = new JSONObject();
                try {
                    event.put("state", info.mErrcode == 0 ? "success" : "fail");
                    event.put("errc", info.mErrcode);
                    event.put("video_upload_domain", domain);
                } catch (JSONException ignored) {
                }
                UploadEventManager.instance.addEvent(event);
                if (info.mErrcode == 0) {
                    notifyListener(1, 100L, null, false);
                }
                int action = info.mErrcode == 0 ? 0 : 2;
                notifyListener(action, action == 0 ? 100L : 0L, info, true);
            }
        }, "ttuploader").start();
    }

    private static TTVideoInfo upload(String path, String domain, String cookie, String userKey) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_key", userKey == null ? "" : userKey)
                .addFormDataPart("video", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
                .build();
        Request.Builder request = new Request.Builder().url("https://" + domain + UPLOAD_PATH).post(body);
        if (!TextUtils.isEmpty(cookie)) {
            request.header("Cookie", cookie);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            JSONObject data = answer.optJSONObject("data");
            String videoId = data == null ? null : data.optString("video_id", null);
            if (!response.isSuccessful() || !"success".equals(answer.optString("message")) || TextUtils.isEmpty(videoId)) {
                return new TTVideoInfo(null, null, response.isSuccessful() ? ERROR_UPLOAD_FAILED : -response.code());
            }
            return new TTVideoInfo(videoId, data.optString("cover_url", null), 0);
        } catch (Exception e) {
            return new TTVideoInfo(null, null, ERROR_UPLOAD_FAILED);
        }
    }

    /** Reports to the listener on its handler, while started; the last report ends the upload. */
    private void notifyListener(final int action, final long current, final TTVideoInfo info, final boolean last) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TTVideoUploaderListener listener;
                synchronized (TTVideoUploader.this) {
                    if (!mStarted || mClosed) {
                        return;
                    }
                    if (last) {
                        mStarted = false;
                    }
                    listener = mListener;
                }
                if (listener != null) {
                    listener.onStateChanged(action, current, info);
                }
            }
        });
    }

    public synchronized void stop() {
        mStarted = false;
    }

    public synchronized void close() {
        mStarted = false;
        mClosed = true;
        mListener = null;
    }
}
