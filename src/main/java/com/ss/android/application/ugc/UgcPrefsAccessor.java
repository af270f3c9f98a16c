package com.ss.android.application.ugc;

import android.os.Build;

import com.ss.android.article.ugc.callback.UgcPublishState;

/**
 * Backs the publish state with UgcPrefs fields. A getter and setter of one property do not always
 * touch the same pref; for example setCanceled writes saveToMediaStore, which isReady reads. Check
 * both sides before moving either one.
 */
public class UgcPrefsAccessor implements UgcPublishState {
    @Override
    public boolean isPublishing() {
        return UgcPrefs.getInstance().showBeautyRedDot.get();
    }

    @Override
    public void setPublishing(boolean publishing) {
        UgcPrefs.getInstance().showBeautyRedDot.set(publishing);
    }

    @Override
    public boolean isCanceled() {
        return UgcPrefs.getInstance().cutVideoFullScreen.get();
    }

    @Override
    public void setCanceled(boolean canceled) {
        UgcPrefs.getInstance().saveToMediaStore.set(canceled);
    }

    @Override
    public boolean isReady() {
        return UgcPrefs.getInstance().saveToMediaStore.get();
    }

    @Override
    public void setReady(boolean ready) {
        // true stores 2. false adds one to the stored count, so 0 becomes 1.
        if (ready) {
            UgcPrefs.getInstance().titleReminderShownTimes.set(2);
        } else {
            int times = getProgress();
            UgcPrefs.getInstance().titleReminderShownTimes.set(times + 1);
        }
    }

    @Override
    public boolean isFailed() {
        return UgcPrefs.getInstance().requestedCameraPermission.get();
    }

    @Override
    public void setFailed(boolean failed) {
        UgcPrefs.getInstance().requestedMicPermission.set(failed);
    }

    @Override
    public boolean isFinished() {
        return UgcPrefs.getInstance().requestedStoragePermission.get();
    }

    @Override
    public void setFinished(boolean finished) {
        UgcPrefs.getInstance().requestedCameraPermission.set(finished);
    }

    @Override
    public boolean isPaused() {
        // True only when the remote flag equals 1 and the device runs API 19 or later.
        return UgcPrefs.getInstance().hardwareEncodeEnable.get() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void setPaused(boolean paused) {
        UgcPrefs.getInstance().requestedStoragePermission.set(paused);
    }

    @Override
    public boolean isVisible() {
        return UgcPrefs.getInstance().requestedMicPermission.get();
    }

    @Override
    public void setVisible(boolean visible) {
        UgcPrefs.getInstance().shareToFacebook.set(visible);
    }

    @Override
    public void reset() {
        UgcPrefs.getInstance().cutVideoFullScreen.set(true);
    }

    @Override
    public int getProgress() {
        return UgcPrefs.getInstance().titleReminderShownTimes.get();
    }

    @Override
    public void setProgress(int progress) {
        UgcPrefs.getInstance().lastCameraId.set(progress);
    }

    @Override
    public int getMaxProgress() {
        return UgcPrefs.getInstance().resInitVersion.get();
    }

    @Override
    public void setMaxProgress(int max) {
        UgcPrefs.getInstance().resInitVersion.set(max);
    }

    @Override
    public int getRetryCount() {
        // Reads maxRecordTime, which is 30 unless applyConfig overrides it.
        return UgcPrefs.getInstance().maxRecordTime.get();
    }

    @Override
    public int getMaxRetries() {
        // Reads lastCameraId, the pref setProgress writes. The default is 1.
        return UgcPrefs.getInstance().lastCameraId.get();
    }

    @Override
    public int getState() {
        return UgcPrefs.getInstance().deleteSegmentReminderShownTimes.get();
    }

    @Override
    public void setState(int state) {
        UgcPrefs.getInstance().deleteSegmentReminderShownTimes.set(state);
    }

    @Override
    public String getMessage() {
        return UgcPrefs.getInstance().permissionGuideTitle.get();
    }

    @Override
    public void setMessage(String message) {
        UgcPrefs.getInstance().recoverRecordingInfo.set(message);
    }

    @Override
    public String getStatusText() {
        // Reads recoverRecordingInfo, the pref setMessage writes. getMessage reads
        // permissionGuideTitle instead.
        return UgcPrefs.getInstance().recoverRecordingInfo.get();
    }

}
