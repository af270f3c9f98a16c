package com.ss.android.media.video;

import android.app.Activity;

/**
 * What the video recorder needs from the capture page hosting it.
 */
public interface VideoCaptureCallback {
    Activity hostActivity();

    /**
     * The recorder is ready: the page may hook its record and beauty controls up.
     */
    void bindRecorderListeners();

    void setBeauty(boolean open);

    /**
     * The recorded segments were joined: a positive result means the video file is ready, -100 or
     * -3003 mean the camera or microphone permission is missing, anything else is a failure.
     */
    void onRecordFinished(int result);

    int getSegmentCount();

    /**
     * Opens the system settings of the app, coming back with requestCode.
     */
    void openAppSettings(int requestCode, String value);
}
