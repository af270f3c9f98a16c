/*
 * Answers the publish-state queries by reading and writing UgcPrefs.getInstance() directly, with
 * no caching, so every value lives in the ugc preference file and a write is visible to the next
 * read. Most methods are a single get or set. A few add logic: the title reminder counter either
 * jumps or increments, the hardware-encode answer combines the pref with an API level check, and
 * the full-screen reset restores the pref's default of true.
 */
package com.ss.android.application.ugc;

import android.os.Build;

import com.ss.android.article.ugc.callback.UgcPublishState;

/**
 * Backs the publish state with UgcPrefs fields. Each method is named after the pref it reads or
 * writes.
 */
public class UgcPrefsAccessor implements UgcPublishState {
    @Override
    public boolean shouldShowBeautyRedDot() {
        return UgcPrefs.getInstance().showBeautyRedDot.get();
    }

    @Override
    public void setShowBeautyRedDot(boolean show) {
        UgcPrefs.getInstance().showBeautyRedDot.set(show);
    }

    @Override
    public boolean isCutVideoFullScreen() {
        return UgcPrefs.getInstance().cutVideoFullScreen.get();
    }

    @Override
    public void setSaveToMediaStore(boolean save) {
        UgcPrefs.getInstance().saveToMediaStore.set(save);
    }

    @Override
    public boolean isSaveToMediaStore() {
        return UgcPrefs.getInstance().saveToMediaStore.get();
    }

    @Override
    public void updateTitleReminderShownTimes(boolean ready) {
        // ready sets the count straight to 2; otherwise the stored value is read and one is added.
        // For example, two not-ready calls starting from 0 reach the same 2 that one ready call
        // sets.
        if (ready) {
            UgcPrefs.getInstance().titleReminderShownTimes.set(2);
        } else {
            int times = getTitleReminderShownTimes();
            // The read and the write are separate pref calls, each going through UgcPrefs.
            UgcPrefs.getInstance().titleReminderShownTimes.set(times + 1);
        }
    }

    @Override
    public boolean hasRequestedCameraPermission() {
        return UgcPrefs.getInstance().requestedCameraPermission.get();
    }

    @Override
    public void setRequestedMicPermission(boolean requested) {
        UgcPrefs.getInstance().requestedMicPermission.set(requested);
    }

    @Override
    public boolean hasRequestedStoragePermission() {
        return UgcPrefs.getInstance().requestedStoragePermission.get();
    }

    @Override
    public void setRequestedCameraPermission(boolean requested) {
        UgcPrefs.getInstance().requestedCameraPermission.set(requested);
    }

    @Override
    public boolean isHardwareEncodeEnabled() {
        // True only when the stored flag is exactly 1 and the device runs API 19 (KitKat) or
        // later; the default 0 or any other value, such as 2, gives false.
        return UgcPrefs.getInstance().hardwareEncodeEnable.get() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void setRequestedStoragePermission(boolean requested) {
        UgcPrefs.getInstance().requestedStoragePermission.set(requested);
    }

    @Override
    public boolean hasRequestedMicPermission() {
        return UgcPrefs.getInstance().requestedMicPermission.get();
    }

    @Override
    public void setShareToFacebook(boolean share) {
        UgcPrefs.getInstance().shareToFacebook.set(share);
    }

    @Override
    public void resetCutVideoFullScreen() {
        // Restores true, the same value as the pref's default.
        UgcPrefs.getInstance().cutVideoFullScreen.set(true);
    }

    @Override
    public int getTitleReminderShownTimes() {
        return UgcPrefs.getInstance().titleReminderShownTimes.get();
    }

    @Override
    public void setLastCameraId(int cameraId) {
        // Stored as given; the default returned before any write is 1.
        UgcPrefs.getInstance().lastCameraId.set(cameraId);
    }

    @Override
    public int getResInitVersion() {
        return UgcPrefs.getInstance().resInitVersion.get();
    }

    @Override
    public void setResInitVersion(int version) {
        UgcPrefs.getInstance().resInitVersion.set(version);
    }

    @Override
    public int getMaxRecordTime() {
        // 30 unless applyConfig overrides it.
        return UgcPrefs.getInstance().maxRecordTime.get();
    }

    @Override
    public int getLastCameraId() {
        // The default is 1.
        return UgcPrefs.getInstance().lastCameraId.get();
    }

    @Override
    public int getDeleteSegmentReminderShownTimes() {
        return UgcPrefs.getInstance().deleteSegmentReminderShownTimes.get();
    }

    @Override
    public void setDeleteSegmentReminderShownTimes(int times) {
        // Stores the count as given; unlike the title reminder, the caller does the counting.
        UgcPrefs.getInstance().deleteSegmentReminderShownTimes.set(times);
    }

    @Override
    public String getPermissionGuideTitle() {
        return UgcPrefs.getInstance().permissionGuideTitle.get();
    }

    @Override
    public void setRecoverRecordingInfo(String info) {
        // Accepts null or empty; RecoverRecordingStore clears the draft by passing an empty string
        // here.
        UgcPrefs.getInstance().recoverRecordingInfo.set(info);
    }

    @Override
    public String getRecoverRecordingInfo() {
        // Can return null (the pref default) or an empty string, and callers such as
        // RecoverRecordingStore check for both.
        return UgcPrefs.getInstance().recoverRecordingInfo.get();
    }

}
