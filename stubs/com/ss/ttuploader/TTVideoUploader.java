// Stand-in for the maker's native video upload engine, which no registry serves: it cannot upload, so every upload ends in the failure callback.
package com.ss.ttuploader;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class TTVideoUploader {
    public static final int ERROR_FILE_MISSING = -10001;
    public static final int ERROR_NO_ENGINE = -10002;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private a_2 mListener;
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

    public void setListener(a_2 listener) {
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

    /** A missing file fails as such; any other upload fails because no upload engine is present. */
    public synchronized void start() {
        if (mStarted || mClosed) {
            return;
        }
        mStarted = true;
        final long errcode = mPathName == null || !new File(mPathName).isFile() ? ERROR_FILE_MISSING : ERROR_NO_ENGINE;
        JSONObject event = new JSONObject();
        try {
            event.put("state", "fail");
            event.put("errc", errcode);
            event.put("video_upload_domain", mVideoUploadDomain);
        } catch (JSONException ignored) {
        }
        UploadEventManager.instance.addEvent(event);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                a_2 listener;
                synchronized (TTVideoUploader.this) {
                    if (!mStarted || mClosed) {
                        return;
                    }
                    mStarted = false;
                    listener = mListener;
                }
                if (listener != null) {
                    listener.a(2, 0L, new TTVideoInfo(null, null, errcode));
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
