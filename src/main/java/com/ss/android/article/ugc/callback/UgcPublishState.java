/*
 * Contract for a set of publish-flow values: camera id, recovery info, beauty red dot, resource
 * init version, media-store saving, permission-request flags and reminder counters. Some values
 * are write-only here (share to Facebook), some read-only (maximum record time, hardware encoding,
 * permission guide title), and the title reminder count changes only through
 * updateTitleReminderShownTimes, so the implementation decides how those are derived.
 */
package com.ss.android.article.ugc.callback;

public interface UgcPublishState {

    void setLastCameraId(int cameraId);

    void setRecoverRecordingInfo(String info);

    void setShowBeautyRedDot(boolean show);

    boolean shouldShowBeautyRedDot();

    void setResInitVersion(int version);

    void setSaveToMediaStore(boolean save);

    boolean isCutVideoFullScreen();

    void resetCutVideoFullScreen();

    void setDeleteSegmentReminderShownTimes(int times);

    void setRequestedCameraPermission(boolean requested);

    int getMaxRecordTime();

    void setRequestedMicPermission(boolean requested);

    void setRequestedStoragePermission(boolean requested);

    boolean isHardwareEncodeEnabled();

    int getLastCameraId();

    void setShareToFacebook(boolean share);

    void updateTitleReminderShownTimes(boolean isReady);

    boolean isSaveToMediaStore();

    String getPermissionGuideTitle();

    boolean hasRequestedCameraPermission();

    boolean hasRequestedMicPermission();

    boolean hasRequestedStoragePermission();

    int getTitleReminderShownTimes();

    int getResInitVersion();

    int getDeleteSegmentReminderShownTimes();

    String getRecoverRecordingInfo();

}
