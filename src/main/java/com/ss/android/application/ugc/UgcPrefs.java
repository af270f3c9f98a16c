/*
 * Holds the UGC settings in a multi-process shared preference file named ugc, exposed as typed
 * pref fields on one eagerly created instance. applyConfig copies four server-sent values into
 * their prefs in a single bulk edit, and UgcPrefsAccessor reads and writes the fields one by one.
 * The migration version is 0 and onMigrate is empty, so no stored values are ever transformed.
 */
package com.ss.android.application.ugc;

import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class UgcPrefs extends MultiProcessSharedPrefModel {

    /**
     * Created when the class loads, so getInstance needs no null check or locking.
     */
    private static final UgcPrefs instance = new UgcPrefs();

    public static UgcPrefs getInstance() {
        return instance;
    }

    public StringPref publishTitleHint = new StringPref("record_publish_title_hint", "");
    public IntPref maxRecordTime = new IntPref("record_max_time",30);
    public IntPref hardwareEncodeEnable = new IntPref("video_hardware_encode_enable", 0);
    public StringPref permissionGuideTitle = new StringPref("permission_guide_title", "");
    public BooleanPref showBeautyRedDot = new BooleanPref("show_beauty_red_dot", false);
    public BooleanPref cutVideoFullScreen = new BooleanPref("cut_video_first_full_screen", true);
    public IntPref lastCameraId = new IntPref("key_last_camera_id", 1);
    // 直接发到视频到系统多媒体库中
    public BooleanPref saveToMediaStore = new BooleanPref("is_video_save_to_media_store", true);
    public BooleanPref shareToFacebook = new BooleanPref("is_share_to_facebook_by_default", true);

    /**
     * These three defaults are whatever PermissionHelper.hasPermissions returns when the instance
     * is created; a default applies only while nothing is stored under its key.
     */
    public BooleanPref requestedCameraPermission = new BooleanPref("has_requested_camera_permission", PermissionHelper.hasPermissions(3));
    public BooleanPref requestedMicPermission = new BooleanPref("has_requested_microphone_permission", PermissionHelper.hasPermissions(6));
    public BooleanPref requestedStoragePermission = new BooleanPref("has_requested_storage_permission", PermissionHelper.hasPermissions(5));
    //拍摄后标题引导提示次数
    public IntPref titleReminderShownTimes = new IntPref("title_reminder_shown_times", 0);
    public IntPref resInitVersion = new IntPref("res_init_version", 0);
    public IntPref deleteSegmentReminderShownTimes = new IntPref("delete_segment_reminder_shown_times", 0);

    /**
     * Defaults to null, so a read can return null as well as the empty string that
     * RecoverRecordingStore writes when clearing.
     */
    public StringPref recoverRecordingInfo = new StringPref("recover_recording_info", null);

    @Override
    protected String getPrefName() {
        return "ugc";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int currentVersion) {

    }

    public void applyConfig(final RemoteConfig config) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                // With a null config the bulk edit sets nothing and every pref keeps its value.
                if (config != null) {
                    publishTitleHint.setBulk(config.ugcPublishTitleHint, editor);
                    // Replaces the default 30 for record time and the default 0 for hardware
                    // encoding; only a stored 1 turns encoding on in UgcPrefsAccessor.
                    maxRecordTime.setBulk(config.ugcRecordMaxTime, editor);
                    hardwareEncodeEnable.setBulk(config.ugcVideoHardwareEncodeEnable, editor);
                    permissionGuideTitle.setBulk(config.ugcPermissionGuideTitle, editor);
                }
            }
        });
    }

}
