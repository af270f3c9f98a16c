/*
 * Holds the T-point analytics events and a lookup from task-type numbers to event names. Each
 * nested class extends AppLogEvent and names its event through getTagName. Fields marked
 * @SerializedName get the given JSON key from Gson. The static map is filled once, when the class
 * loads, and is read by getEventName.
 */
package com.ss.android.application.app.mine.tpoints.managers;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.statistic.event.AppLogEvent;

import java.util.HashMap;
import java.util.Map;

public class TPointEvents {
    /**
     * Public and mutable, so entries added elsewhere change what getEventName returns. Its keys 0,
     * 10, 30 and 32 are among the task types SchemaRouter dispatches on.
     */
    public static Map<Integer, String> eventNames = new HashMap<>();

    static {
        eventNames.put(10, "read_qa");
        eventNames.put(0, "invite_friends");
        eventNames.put(30, "showoff");
        eventNames.put(32, "share_content");
    }

    /**
     * Returns the mapped name, or an empty string for an unmapped type. Example: 30 gives
     * 'showoff' and 31 gives ''.
     */
    public static String getEventName(int type) {

        return eventNames.containsKey(type) ?
                eventNames.get(type) : "";
    }

// region app tpoint

    public static class InvitePageShowEvent extends AppLogEvent {
        /**
         * Gson writes this field under 'enter_from'.
         */
        @SerializedName("enter_from")
        public String enter_from;

        @Override
        public String getTagName() {
            // Every tag name returned in this class starts with 'tpoint_'.
            return "tpoint_invite_page_show";
        }

    }

    /**
     * Has no fields of its own; only its tag name distinguishes it.
     */
    public static class SettingAccountLinkClickEvent extends AppLogEvent {

        @Override
        public String getTagName() {
            return "tpoint_setting_account_link_click";
        }
    }

    public static class SettingAccountShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_setting_account_show";
        }
    }

    public static class UnlinkButtonClickEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_unlink_button_click";
        }
    }

    public static class UnlinkResultEvent extends AppLogEvent {
        /**
         * Outcome string under the key 'result'; callers decide its values.
         */
        @SerializedName("result")
        public String result;
        @Override
        public String getTagName() {
            return "tpoint_unlink_result";
        }
    }

    public static class CashoutClickEvent extends AppLogEvent {
        /**
         * Uses the same 'result' key as UnlinkResultEvent, but under a different tag.
         */
        @SerializedName("result")
        public String result;
        @Override
        public String getTagName() {
            return "tpoint_cashout_click";
        }
    }

    /**
     * The cash-out, cash-list and record-list show events carry no fields.
     */
    public static class CashoutShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_cashout_show";
        }
    }

    public static class CashListShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_cash_list_show";
        }
    }

    public static class RecordListShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_record_list_show";
        }
    }

    public static class InviteListShowEvent extends AppLogEvent {
        /**
         * Stored as an int under 'login_status'; callers decide what each value means.
         */
        @SerializedName("login_status")
        public int login_status;

        @Override
        public String getTagName() {
            return "tpoint_invitelist_show";
        }
    }

    public static class InviteListCopyCodeEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_invitelist_copycode";
        }
    }

    /**
     * Combines the two parameters, entry page and login status, that the invite events use
     * separately.
     */
    public static class TaskListPageShowEvent extends AppLogEvent {
        @SerializedName("enter_from")
        public String enter_from;
        @SerializedName("login_status")
        public int login_status;

        @Override
        public String getTagName() {
            return "tpoint_task_list_page_show";
        }
    }

    public static class CheckinAlertClickEvent extends AppLogEvent {
        /**
         * The Java field name differs from the key: Gson writes alert_button as 'alert_button_id'.
         */
        @SerializedName("alert_button_id")
        public String alert_button;

        @Override
        public String getTagName() {
            return "tpoint_checkin_alert_click";
        }
    }

    public static class CheckinAlertShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_checkin_alert_show";
        }
    }

    public static class WinPointAlertShowEvent extends AppLogEvent {
        /**
         * Gson writes taskName under the snake_case key 'task_name'.
         */
        @SerializedName("task_name")
        public String taskName;
        @Override
        public String getTagName() {
            return "tpoint_win_point_alert_show";
        }
    }

    /**
     * From here on the events carry no fields; the show and click variants differ only in the
     * suffix of their tag.
     */
    public static class MetabBannerShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_metab_banner_show";
        }
    }

    public static class MetabBannerClickEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_metab_banner_click";
        }
    }

    public static class MetabTpointShowEvent extends AppLogEvent {

        @Override
        public String getTagName() {
            return "tpoint_metab_tpoint_show";
        }
    }

    public static class MetabInviteCellShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_metab_invite_cell_show";
        }
    }

    public static class MetabInviteCellClickEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_metab_invite_cell_click";
        }
    }

    public static class NewFloatShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_new_float_show";
        }
    }

    public static class NewFloatClickEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_new_float_click";
        }
    }



// endregion
}
