/*
 * Keeps push-notification state in a shared-preference store named "push_model", exposed through
 * one static instance whose typed preference fields are read and written by the push code.
 * ReachFilter reads lastPushShowTime to judge how recently a push appeared.
 * updateDetailBackStrategy copies a remote config value and clearLightTimes resets both light-time
 * strings, each through one bulk call on the store.
 */
package com.ss.android.application.app.notify;

import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;

public class PushModel extends MultiProcessSharedPrefModel {
    /**
     * Created eagerly at class load, so getInstance never returns null; the public constructor
     * still lets other code build more instances over the same preference name.
     */
    private static final PushModel instance = new PushModel();
    /**
     * -1 marks that no push has been shown yet; ReachFilter subtracts this from the current time,
     * so the gap is huge and its reach check does not fire.
     */
    public LongPref lastPushShowTime = new LongPref("push_model_last_push_show_time", -1L);
    public IntPref detailBackStrategy = new IntPref("push_detail_back_strategy", 0);
    public IntPref lastWindowMessageId = new IntPref("last_push_window_event_send_message_id", -1);
    public StringPref lightUpTimes = new StringPref("push_user_light_up_times", "");
    public StringPref lightOffTimes = new StringPref("push_user_light_off_times", "");
    public BooleanPref tokenRegisterSuccess = new BooleanPref("last_token_register_success", false);
    public BooleanPref sendTokenEnabled = new BooleanPref("push_enable_send_token", true);

    public PushModel() {
        super();
    }

    @Override
    protected int getMigrationVersion() {
        // Version 0 together with the empty onMigrate means stored values are never converted.
        return 0;
    }

    @Override
    protected String getPrefName() {
        return "push_model";
    }

    @Override
    protected void onMigrate(int oldVersion) {
    }

    public static PushModel getInstance() {
        return instance;
    }

    /**
     * Any Throwable raised by the bulk call is logged through CrashReporter rather than thrown to
     * the caller.
     */
    public void updateDetailBackStrategy(final RemoteConfig config) {
        try {
            this.bulk(new BulkEdit() {
                @Override
                public void run(BulkEditor bundle) {
                    PushModel.this.detailBackStrategy.setBulk(config.pushDetailBackStrategy, bundle);
                }
            });
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Unlike updateDetailBackStrategy, this has no try/catch, so a failure from bulk reaches the
     * caller.
     */
    public void clearLightTimes() {
        this.bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor bundle) {
                PushModel.this.lightOffTimes.setBulk("", bundle);
                PushModel.this.lightUpTimes.setBulk("", bundle);
            }
        });
    }
}
