/*
 * Stores T-point display state in the multi-process shared preferences file 'tpoint_model'. It
 * combines that state with the remote guide setting to decide whether the treasure box and the
 * invite dialog may appear. One instance, created eagerly, serves all callers. Dates are kept as
 * 'yyyy-MM-dd' strings in the default time zone and compared as text, with the default
 * '0000-00-00' meaning not yet recorded. Several checks also write state, so the order and number
 * of calls matter.
 */
package com.ss.android.application.app.mine.tpoints.models;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;
import com.ss.android.utils.kit.string.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TPointPrefs extends MultiProcessSharedPrefModel{
    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    private static TPointPrefs instance = new TPointPrefs();
    public BooleanPref treasureBoxShow = new BooleanPref("treasure_box_show",  true);

    public BooleanPref inviteFriendDialogShow = new BooleanPref("invite_friend_dialog_show", true);
    /**
     * Date the invite dialog first appeared. markInviteDialogShown sets it once, and
     * shouldShowInviteDialog counts days from it.
     */
    private StringPref inviteFriendDialogShowTime = new StringPref("invite_friend_dialog_show_time", "0000-00-00");
    /**
     * Last day the invite dialog was shown. It is written by markInviteTodayShown and also inside
     * shouldShowInviteDialog, which returns true at most once for a given stored day.
     */
    private StringPref inviteFriendDialogTodayShowTime = new StringPref("invite_friend_dialog_today_show_time", "0000-00-00");
    public LongPref lastUploadTime = new LongPref("tpoint_last_upload_time", 0L);

    public IntPref treasureBoxShowTimes = new IntPref("treasure_box_show_times", 0);

    public BooleanPref treasureBoxHasShow = new BooleanPref("treasurebox_has_show", true);

    /**
     * Day the treasure box was last marked shown; checkAndResetDaily resets the daily counters
     * whenever this differs from today.
     */
    private StringPref treasureBoxShowTime = new StringPref("treasure_box_show_time", "0000-00-00");

    public StringPref inviteCodeValue = new StringPref("invite_code_value", "");

    public StringPref inviteSchema = new StringPref("invite_schema", "");

    /**
     * Start count for the current day. checkAndResetDaily sets it to 1 on a new day and blocks
     * display once it exceeds getShowTimes.
     */
    public IntPref startTimeCurrent = new IntPref("start_time_current", 0);
    /**
     * True until dismissFloatBox clears it; after that, checkAndResetDaily returns false on every
     * call.
     */
    private BooleanPref floatBoxNeverShow = new BooleanPref("tpoint_float_box_never_show",true);
    /**
     * Remote guide configuration, kept through Gson with a TypeToken for its type and defaulting
     * to a new TpointGuide.
     */
    private GsonPref<RemoteConfig.TpointGuide> guideSetting = new GsonPref<>(
            "tpoint_guide_setting",
            new RemoteConfig.TpointGuide(),
            new GsonTypeAdapter<TypeToken<RemoteConfig.TpointGuide>>() {
                @Override
                protected TypeToken<RemoteConfig.TpointGuide> create() {
                    return new TypeToken<RemoteConfig.TpointGuide>() {
                    };
                }
            });


    public static TPointPrefs getInstance() {
        return instance;
    }

    @Override
    protected String getPrefName() {
        return "tpoint_model";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {
    }

    /**
     * Adds one to the stored start count, which checkAndResetDaily compares with getShowTimes.
     */
    public void incrementStartCount() {
        int startTime = startTimeCurrent.get();
        startTimeCurrent.set(startTime + 1);
    }

    public int getStartCount() {
        return startTimeCurrent.get();
    }

    public void setInviteCode(String code) {
        inviteCodeValue.set(code);
    }


    /**
     * Copies mTPointGuideSetting from the remote config into the stored guide setting through a
     * bulk editor.
     */
    public void updateFromSettings(RemoteConfig remoteConfig) {
        bulk((BulkEditor editor) -> {
            guideSetting.setBulk(remoteConfig.mTPointGuideSetting, editor);
        });
    }

    /**
     * Creates a new SimpleDateFormat on each call, because that class is not thread-safe when
     * shared.
     */
    private String getTodayDate() {

        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns null, after printing the stack trace, when the text does not parse as 'yyyy-MM-dd'.
     */
    private Date parseDate(String dateStr) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void markTreasureBoxShown() {
        String dateString = getTodayDate();
        treasureBoxShowTime.set(dateString);
    }

    /**
     * True only when the counter is exactly 1 and the has-shown flag is set; a count of 0 or 2
     * gives false.
     */
    public boolean shouldShowTreasureBox() {
        return treasureBoxShowTimes.get() == 1
                && treasureBoxHasShow.get();
    }

    /**
     * Resets the daily state on a new day, then reports whether the box may show. Until
     * markTreasureBoxShown stores today's date, every call repeats the reset and puts the start
     * count back to 1.
     */
    public boolean checkAndResetDaily() {
        if (!treasureBoxShowTime.get().equals(getTodayDate())) {
            treasureBoxShow.set(true);
            treasureBoxShowTimes.set(0);
            startTimeCurrent.set(1);
            treasureBoxHasShow.set(true);
        }
        // Any one condition blocks display. Example: with show_times 3 and a start count of 4, the
        // first test already gives false, whatever the flags.
        if (getStartCount() > getShowTimes() || !treasureBoxShow.get() || !isTpointShowEnabled() || !isFloatBoxNeverShow()) {
            return false;
        }
        return true;
    }
    public void dismissFloatBox() {
        floatBoxNeverShow.set(false);
    }

    private boolean isFloatBoxNeverShow(){
        return floatBoxNeverShow.get();
    }

    /**
     * Records the first-show date once; later calls keep it, because only the '0000-00-00' default
     * is overwritten.
     */
    public void markInviteDialogShown() {
        //第一次弹窗出现时存一下当前时间
        if (isEmptyDate(inviteFriendDialogShowTime.get())) {
            inviteFriendDialogShowTime.set(getTodayDate());
        }
    }

    public void markInviteTodayShown() {
        inviteFriendDialogTodayShowTime.set(getTodayDate());
    }

    /**
     * Null counts as not empty, so only the exact default string means no date has been recorded.
     */
    private boolean isEmptyDate(String time) {
        if (time == null) {
            return false;
        }
        return time.equals("0000-00-00") ? true : false;
    }

    /**
     * Has a side effect: when a first-show date is recorded and it returns true, it also stores
     * today as the day shown, so a second call on the same day returns false.
     */
    public boolean shouldShowInviteDialog() {
        Date currentDate = new Date(System.currentTimeMillis());
        Date saveTime = parseDate(inviteFriendDialogShowTime.get());

        if (saveTime == null || currentDate == null) return false;
        // Counts whole days, truncated: 6 days and 23 hours counts as 6.
        long daysBetween = (currentDate.getTime() - saveTime.getTime()) / (1000 * 3600 * 24);
        if (!isEmptyDate(inviteFriendDialogShowTime.get())) {
            // From day 7 on, the stored invite code is cleared, which also changes what
            // isTpointShowEnabled returns.
            if (daysBetween > 7 || daysBetween == 7) {
                inviteCodeValue.set("");
            }
            String todayDate = getTodayDate();
            String todayShowTime = inviteFriendDialogTodayShowTime.get();
            // Example: a first show 3 days ago with no show yet today gives true; at 7 days or
            // more the result is false.
            if (daysBetween < 7 && !todayDate.equals(todayShowTime)) {
                inviteFriendDialogTodayShowTime.set(todayDate);
                return true;
            } else {
                return false;
            }
        }
        // no first-show date recorded yet
        return true;
    }

    public boolean isTpointShowEnabled() {
        // Evaluates as (check alert on and invite code non-empty) ? true : remote mTpointShow. So
        // a stored invite code with check alerts on forces display whatever the remote flag says.
        return this.isCheckAlertShow()  && !StringUtils.isEmpty(inviteCodeValue.get()) ? true : guideSetting.get().mTpointShow;
    }

    public boolean isCheckAlertShow(){
        return guideSetting.get().mCheckAlertShow;
    }

    public boolean isEnableTask(){
        return guideSetting.get().mEnableTask;
    }
    //每日内弹出的次数
    public int getShowTimes(){
        return guideSetting.get().show_times;
    }
}
