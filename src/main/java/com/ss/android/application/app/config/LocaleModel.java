/*
 * Persists the locale lists received from the remote config, a daily record of locale events, and
 * the state that decides whether a language-selection alert is shown. saveLocaleSettings copies
 * three RemoteConfig values in one bulk edit. Afterwards, if shouldShowLanguageAlert holds, it
 * posts a RefreshTipEvent on the default EventBus. The alert needs the server flag to be 1 and the
 * local shown-count to be 0, and markLanguageAlertShown raises that count. recordLocaleEventDate
 * lets each key pass at most once per calendar day.
 */
package com.ss.android.application.app.config;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.app.events.RefreshTipEvent;
import com.ss.android.framework.locale.LocaleItem;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Locale setting model, used to record/save locale related settings.
 */
public class LocaleModel extends MultiProcessSharedPrefModel {
    private static LocaleModel instance = new LocaleModel();

    public GsonPref<List<LocaleItem>> locales =
            new GsonPref<>("locales", new ArrayList<LocaleItem>(), new GsonTypeAdapter() {
                @Override
                protected TypeToken<List<LocaleItem>> typeToken() {
                    return new TypeToken<List<LocaleItem>>() { };
                }
            });

    public GsonPref<List<LocaleItem>> alertAvailableLocales =
                new GsonPref<>("alert_available_locales", new ArrayList<LocaleItem>(), new GsonTypeAdapter() {
                            @Override
                            protected TypeToken<List<LocaleItem>> typeToken() {
                            return new TypeToken<List<LocaleItem>>() { };
                            }
                    });

    /**
     * Maps an event key to the yyyy-MM-dd date on which it was last recorded.
     */
    public GsonPref<Map<String, String>> localeEventRecord =
            new GsonPref<>("locale_event_record", new HashMap<String, String>(), new GsonTypeAdapter() {
                @Override
                protected TypeToken<Map<String, String>> typeToken() {
                    return new TypeToken<Map<String, String>>() {};
                }
            });

    public IntPref showLanguageSelectAlert =
            new IntPref("show_language_select_alert", 0);

    /**
     * Counts how often the alert was shown; it is private, so within this class only
     * markLanguageAlertShown changes it.
     */
    private IntPref hasShownLanguageSelectAlert =
            new IntPref("has_shown_language_select_alert", 0);

    public LongPref clientTimeFix =
            new LongPref("client_time_fix", 0L);

    @Override
    protected String getPrefName() {
        return "locale_model";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {
    }

    private LocaleModel(){}

    public static LocaleModel getInstance(){
        return instance;
    }

    public List<LocaleItem> getLocales() {
        return this.locales == null ? null : this.locales.get();
    }
    public List<LocaleItem> getAlertAvailableLocales() {
        return this.alertAvailableLocales.get();
    }

    public boolean shouldShowLanguageAlert() {
        // Example: server flag 1 and count 0 gives true. After one markLanguageAlertShown the
        // count is 1, and this stays false whatever the server sends.
        return hasShownLanguageSelectAlert.get() == 0 && showLanguageSelectAlert.get() == 1;
    }

    public void markLanguageAlertShown() {
        int currentCount = hasShownLanguageSelectAlert.get();
        hasShownLanguageSelectAlert.set(currentCount + 1);
    }

    public void saveLocaleSettings(final RemoteConfig config) {
        // One bulk edit writes the three remote values together before the alert check below reads
        // showLanguageSelectAlert.
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                locales.setBulk(config.availableLocales, editor);
                showLanguageSelectAlert.setBulk(config.showLanguageSelectAlert, editor);
                alertAvailableLocales.setBulk(config.alertAvailableLocales, editor);
            }
        });
        if (shouldShowLanguageAlert()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshTipEvent(3, true, "."));
        }
    }

    /**
     * Returns true and stores today's date when the key is new or was last stored on an earlier
     * day. Returns false when the key already holds today's date or the stored map is null.
     * Example: a key stored yesterday passes on the first call today, and a second call today
     * returns false.
     */
    public boolean recordLocaleEventDate(String accessKey) {
        final Map<String, String> localeMap = localeEventRecord.get();
        boolean canRecord = false;
        if(localeMap != null){
            if(localeMap.containsKey(accessKey)){
                String date = localeMap.get(accessKey);
                if(!date.equals(currentDateString())){
                    localeMap.put(accessKey, currentDateString());
                    // The map is set back so the change is persisted through the pref, not only
                    // held in the map object.
                    localeEventRecord.set(localeMap);
                    canRecord = true;
                } else {
                    canRecord = false;
                }
            } else {
                localeMap.put(accessKey, currentDateString());
                localeEventRecord.set(localeMap);
                canRecord = true;
            }
        }
        return canRecord;
    }

    private String currentDateString(){
        // SimpleDateFormat uses the default time zone, so day boundaries follow the device's local
        // time.
        return (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis()));
    }
}
