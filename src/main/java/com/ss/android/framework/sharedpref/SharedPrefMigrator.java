/*
 * Moves entries from a fixed list of per-module preference files into one 'app_setting' file and
 * records the move in LiteMigrateModel. needsMigration decides whether to run, and migrate copies
 * each entry unless a rule for its key holds it back. migrate clears each old file after reading
 * it, and putMigratedValue writes each single value according to its runtime type.
 */
package com.ss.android.framework.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPrefMigrator {
    /**
     * Files read by migrate, in this order. A key found in several files is put once per file, so
     * a later file's value overwrites an earlier one in the shared editor.
     */
    private static List<String> PREF_NAMES = new ArrayList<String>();
    /**
     * Looked up by preference key only, and migrate reads just each rule's type, not its first
     * argument. 'show_category_scroll_animation' is put twice, and the later put replaces the
     * earlier one in the HashMap.
     */
    private static Map<String, MigrationRule> MIGRATION_RULES;

    static {
        PREF_NAMES.add("push_model");
        PREF_NAMES.add("badge_model");
        PREF_NAMES.add("deeplink_model");
        PREF_NAMES.add("comment_model");
        PREF_NAMES.add("Jobs");
        PREF_NAMES.add("detail_model");
        PREF_NAMES.add("guide_model");
        PREF_NAMES.add("account_model");
        PREF_NAMES.add("report_model");
        PREF_NAMES.add("app_config_model");
        PREF_NAMES.add("global_config_model");
        PREF_NAMES.add("net_model");
        PREF_NAMES.add("setting_model");
        PREF_NAMES.add("category_model");
        PREF_NAMES.add("feed_model");
        PREF_NAMES.add("location_model");
        PREF_NAMES.add("search_model");
        PREF_NAMES.add("feedback_model");
        PREF_NAMES.add("instant_view_model");
        PREF_NAMES.add("locale_model");
        PREF_NAMES.add("app_local_setting_model");
        PREF_NAMES.add("app_model");
        PREF_NAMES.add("video_model");
        PREF_NAMES.add("splash_model");

        MIGRATION_RULES = new HashMap<>();
        MIGRATION_RULES.put("push_detail_back_strategy", new MigrationRule("push_model"));
        MIGRATION_RULES.put("package_install_check_list", new MigrationRule("net_model"));
        MIGRATION_RULES.put("net_sdk_type", new MigrationRule("net_model"));
        MIGRATION_RULES.put("show_category_scroll_animation", new MigrationRule("badge_model", 2));
        MIGRATION_RULES.put("font_size_pref", new MigrationRule("setting_model", 3));
        MIGRATION_RULES.put("ui_style_title_bar", new MigrationRule("feed_model", 2));
        MIGRATION_RULES.put("feed_refresh_tip_display", new MigrationRule("feed_model", 3));
        MIGRATION_RULES.put("water_fall_show_view_count", new MigrationRule("feed_model", 2));
        MIGRATION_RULES.put("ui_style_feed_last_read", new MigrationRule("feed_model", 2));
        MIGRATION_RULES.put("stream_title_lines_strategy", new MigrationRule("feed_model", 2));
        MIGRATION_RULES.put("ui_style_bottom_tab", new MigrationRule("feed_model", 2));
        MIGRATION_RULES.put("comment_login_label", new MigrationRule("comment_model", 3));
        MIGRATION_RULES.put("last_upload_token_time", new MigrationRule("Jobs"));
        MIGRATION_RULES.put("gcm_wake_job_interval_changed", new MigrationRule("Jobs"));
        MIGRATION_RULES.put("gcm_wake_job_interval", new MigrationRule("Jobs"));
        MIGRATION_RULES.put("did_show_bottom_tab_refresh_tip", new MigrationRule("guide_model"));
        MIGRATION_RULES.put("show_category_scroll_animation", new MigrationRule("guide_model", 2));
        MIGRATION_RULES.put("https_retry_http", new MigrationRule("app_config_model"));
        MIGRATION_RULES.put("https_retry_http_domains", new MigrationRule("app_config_model"));
        MIGRATION_RULES.put("locale", new MigrationRule("locale_model"));
        MIGRATION_RULES.put("version_code", new MigrationRule("app_model", 3));
        MIGRATION_RULES.put("current_app_active_count", new MigrationRule("app_model", 2));
        MIGRATION_RULES.put("last_shrink_db_time", new MigrationRule("app_local_setting_model"));
        MIGRATION_RULES.put("is_first_gcm_token_send", new MigrationRule("app_local_setting_model"));
        MIGRATION_RULES.put("did_report_deferred_app_link", new MigrationRule("app_local_setting_model"));
        MIGRATION_RULES.put("is_first_stream_event", new MigrationRule("app_local_setting_model"));
        MIGRATION_RULES.put("is_first_stream_request", new MigrationRule("app_local_setting_model"));
        MIGRATION_RULES.put("splash_ad_time_gap", new MigrationRule("splash_model", 3));
    }

    /**
     * 判断是否需要将各模块的旧数据一次性迁移到 app_setting 中
     * @param context 初始化的Context
     */
    public static boolean needsMigration(Context context) {
        // Migration also needs no recorded lite version (lastLiteVersion at or below 0, with
        // default -1) and a non-empty 'app_model' file.
        return "com.ss.android.article.topbuzzlite".equals("com.ss.android.article.topbuzzvideo.general") &&
                LiteMigrateModel.getInstance().lastLiteVersion.getTyped() <= 0 &&
                context.getSharedPreferences("app_model", Context.MODE_PRIVATE).getAll().size() > 0;
    }

    /**
     * Copies entries from every listed file into one editor for 'app_setting' and clears each old
     * file. It then applies the editor and records version 584 in LiteMigrateModel.
     */
    public static void migrate(Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();

        for (String prefName : PREF_NAMES) {
            SharedPreferences oldSp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            Map<String, ?> map = oldSp.getAll();
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>)it.next();
                String key = entry.getKey();
                MigrationRule rule = MIGRATION_RULES.get(key);
                // 存在迁移规则
                if (rule != null) {
                    // A key with a rule is copied only when the rule's type is 3. For any other
                    // type it is left out, and clearing the old file below drops it. Example:
                    // 'font_size_pref' (type 3) is copied, while 'ui_style_title_bar' (type 2) is
                    // not.
                    if (rule.type == 3) {
                        putMigratedValue(editor, key, entry.getValue());
                    }

                } else {
                    // Keys with no rule are copied unchanged.
                    putMigratedValue(editor, key, entry.getValue());
                }


            }

            // Each old file is cleared with apply() right after it is read, before the new editor
            // is applied at the end.
            oldSp.edit().clear().apply();
        }

        // All migrated values are written in a single asynchronous apply.
        editor.apply();

        // Recording a positive version means lastLiteVersion no longer passes the "<= 0" check in
        // needsMigration.
        LiteMigrateModel.getInstance().setLastVersion(584);

    }

    /**
     * Example: key 'version_code' with Integer 12 is written as the int 'last_version_code' = 12.
     */
    public static void putMigratedValue(SharedPreferences.Editor editor, String key, Object value) {
        if ("version_code".equals(key)) {
            key = "last_version_code";
        }

        // Only int, long, float, boolean, string and string-set values are written; a value of
        // any other type is skipped.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        }
    }
}
