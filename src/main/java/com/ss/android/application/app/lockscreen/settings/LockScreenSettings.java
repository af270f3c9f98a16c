/*
 * Keeps the lock-screen switches in a multi-process shared preference store and fills them from a
 * RemoteConfig. A lazily created singleton holds four typed preferences, each with a default.
 * applySettings writes remote values through one bulk edit, and readers call get on each field.
 * The library-facing code reads these fields to set the lock style, enabled state, screen mode and
 * notification display.
 */
package com.ss.android.application.app.lockscreen.settings;

import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;

public class LockScreenSettings extends MultiProcessSharedPrefModel {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile LockScreenSettings sInstance = null;

    public static LockScreenSettings getInstance() {

        // The unsynchronized first check keeps later calls lock-free. The second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (null == sInstance) {
            synchronized (LockScreenSettings.class) {
                if (null == sInstance) {
                    sInstance = new LockScreenSettings();
                }
            }
        }

        return sInstance;
    }

    /**
     * Until a value is stored, these defaults apply: lock screen off, tip limit 3, card type 1 and
     * little video off.
     */
    public MultiProcessSharedPrefModel.BooleanPref enableLockScreen = new MultiProcessSharedPrefModel.BooleanPref("push_setting_enable_lock_screen", false);

    public MultiProcessSharedPrefModel.IntPref closeSettingTipMaxTimes = new MultiProcessSharedPrefModel.IntPref("push_setting_close_setting_tip_show_max_times", 3);

    public MultiProcessSharedPrefModel.IntPref lockScreenCardType = new MultiProcessSharedPrefModel.IntPref("push_setting_lock_screen_card_type", 1);

    public MultiProcessSharedPrefModel.BooleanPref supportLittleVideo = new MultiProcessSharedPrefModel.BooleanPref("push_setting_lockscreen_is_support_little_video", false);

    @Override
    protected String getPrefName() {
        // Names the preference store; changing it would point reads at a different store and leave
        // earlier values behind.
        return "lock_screen_setting_pref_name";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int version) {

    }

    /**
     * Writes the remote values in one bulk edit. A value that the config does not send keeps the
     * stored one.
     */
    public void applySettings(final RemoteConfig remoteConfig) {

        // Any Throwable thrown out of bulk is logged to CrashReporter and not rethrown.
        try {
            this.bulk(new MultiProcessSharedPrefModel.BulkEdit() {
                @Override
                public void run(MultiProcessSharedPrefModel.BulkEditor editor) {
                    if (remoteConfig.mEnableLockScreen != null) {
                        // setBulk stages the value on the editor passed in, so every field set
                        // here lands in the same bulk edit.
                        LockScreenSettings.this.enableLockScreen.setBulk(remoteConfig.mEnableLockScreen, editor);
                    }

                    if (remoteConfig.mLockScreenCardType != null) {
                        LockScreenSettings.this.lockScreenCardType.setBulk(remoteConfig.mLockScreenCardType, editor);
                    }

                    if(remoteConfig.mCloseSettingTipShowMaxTimes != null){
                        LockScreenSettings.this.closeSettingTipMaxTimes.setBulk(remoteConfig.mCloseSettingTipShowMaxTimes, editor);
                    }

                    if(remoteConfig.mIsSupportLittleVideo != null){
                        LockScreenSettings.this.supportLittleVideo.setBulk(remoteConfig.mIsSupportLittleVideo, editor);
                    }
                }
            });
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }
}
