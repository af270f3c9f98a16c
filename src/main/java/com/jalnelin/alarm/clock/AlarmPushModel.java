/*
 * Persists the last reported alarm time, log time, and time-zone name and offset in a
 * multi-process shared preference file named by PREF_NAME. A lazily created singleton gives
 * AlarmPushConfig one shared view of these values.
 */
package com.jalnelin.alarm.clock;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class AlarmPushModel extends MultiProcessSharedPrefModel {

    private static final String PREF_NAME = "Alarm_Push_Model";

    private static volatile AlarmPushModel sInstance = null;

    public StringPref mTzName;
    public IntPref mTzOffset;
    public LongPref mAlarmTime;
    public LongPref mLogTime;

    public AlarmPushModel() {
        // The -1 defaults for both times act as "never reported" markers, checked before the
        // same-day comparison.
        mAlarmTime = new LongPref("alarm_push_alarm_time", -1L);
        mLogTime = new LongPref("alarm_push_log_time", -1L);
        mTzOffset = new IntPref("alarm_push_tz_offset", 0);
        // The null default name never equals a real zone ID, so the duplicate check fails until a
        // name is stored.
        mTzName = new StringPref("alarm_push_tz_name", null);
    }

    public static AlarmPushModel getInstance() {
        if (sInstance == null) {
            synchronized (AlarmPushModel.class) {
                if (sInstance == null) {
                    sInstance = new AlarmPushModel();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getPrefName() {
        return PREF_NAME;
    }

    @Override
    protected int getMigrationVersion() {
        // Version 0 with an empty onMigrate means stored keys are read as they are.
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {

    }
}
