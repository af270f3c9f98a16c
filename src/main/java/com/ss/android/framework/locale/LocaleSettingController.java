/*
 * Decides which locale the app uses and which locales it offers. A static list of enabled locale
 * keys is seeded from LanguageConfig, and updateLocales narrows it to the server entries from
 * LocaleModel that are already enabled, recording server display names as it goes. resolveLocale
 * keeps a requested locale only if its tag is enabled. Otherwise it guesses a key from the SIM,
 * network or device country, then from the default language, and falls back to defaultLocale. The
 * language-name and menu builders read the same shared lists, and server display names appear only
 * after updateLocales has run, either directly or through getEnabledLocales. Unmatched or degraded
 * resolutions are reported as statistic events.
 */
package com.ss.android.framework.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ss.android.ad.R;
import com.ss.android.application.app.config.LocaleModel;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.mine.MineMenuItem;
import com.ss.android.article.pagenewark.LanguageConfig;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleSettingController {
    /**
     * Referenced only as a refill for enabledLocales when resolveLocale finds that list null.
     */
    private static String[] supportedLocales = new String[]{"en_us", "en_gb", "en_ca", "ja_jp", "pt_br", "in_id"};
    /**
     * Lower-case keys such as "en_us". Membership checks use List.contains, so a key must match
     * exactly, including its case.
     */
    private static List<String> enabledLocales = new ArrayList();
    /**
     * Maps a locale key to the server's display_name for it. The map is created lazily by
     * updateLocales, and entries from earlier calls are kept.
     */
    private static Map<String, String> displayNameOverrides;

    /**
     * The fallback key returned by resolveDefaultLocaleCode when the guessed key is not enabled.
     */
    private static String defaultLocale;

    static {
        defaultLocale = "pt_br";

        if (!TextUtils.isEmpty(defaultLocale) && !LocaleUtils.isValidLocaleString(defaultLocale)) {
        }

        // Seeds the enabled keys from the build's configured list; updateLocales can later only
        // shrink this set.
        enabledLocales.addAll(Arrays.asList(LanguageConfig.supportedLocales));
        if (enabledLocales != null && enabledLocales.size() == 0) {
        }
    }

    /**
     * Returns the given locale unchanged when its tag from LocaleUtils.toLocaleTag equals an
     * enabled key, ignoring case. Otherwise it replaces the locale with one parsed from
     * resolveDefaultLocaleCode.
     */
    public static Locale resolveLocale(Locale locale) {
        Locale resolvedLocale = locale;
        String srcLocale = LocaleUtils.toLocaleTag(resolvedLocale);
        if (enabledLocales == null) {
            enabledLocales = new ArrayList();
            enabledLocales.addAll(Arrays.asList(supportedLocales));
        }
        boolean matched = false;
        Iterator iterator = enabledLocales.iterator();

        while (iterator.hasNext()) {
            String loc = (String) iterator.next();
            if (srcLocale.equalsIgnoreCase(loc)) {
                matched = true;
                break;
            }
        }

        if (!matched) {
            // The event carries the rejected source tag, so unmatched locales can be traced back.
            reportLocaleEvent("value_unmatched", srcLocale);
            // The code here is either an enabled key, defaultLocale, or "en_us" when defaultLocale
            // is empty.
            String resolvedLocaleCode = resolveDefaultLocaleCode();
            resolvedLocale = LocaleUtils.parseLocale(resolvedLocaleCode);
            // A parsed fallback that has no language or no country is still returned; these events
            // only record that it happened.
            if (TextUtils.isEmpty(resolvedLocale.getLanguage())) {
                reportLocalePosition("locale_degrade_language_empty");
            }
            if (TextUtils.isEmpty(resolvedLocale.getCountry())) {
                reportLocalePosition("locale_degrade_region_empty");
            }
        }
        return resolvedLocale;
    }

    /**
     * Guesses a key from the country first and from the default language second, then keeps it
     * only if it is enabled. Example: country "FR" maps to "fr_fr"; if "fr_fr" is not in
     * enabledLocales, the result is defaultLocale "pt_br".
     */
    private static String resolveDefaultLocaleCode() {
        String retCode = "";
        // Tries the SIM country first, then the network country, then the device country; the
        // first non-empty value wins.
        String country = getCurrentCountryCode(BaseApplication.getInstance());
        // Taken from the JVM default locale, not from the app locale stored in AppCore.
        String lang = Locale.getDefault().getLanguage();
        // Lower-casing lets the upper-case result of getNetworkCountryCode hit these lower-case
        // cases.
        switch (country.toLowerCase(Locale.ROOT)) {
            case "au": {
                retCode = "en_au";
                break;
            }
            case "gb": {
                retCode = "en_gb";
                break;
            }
            case "ca": {
                retCode = "en_ca";
                break;
            }
            case "mx": {
                retCode = "es_mx";
                break;
            }
            case "us": {
                retCode = "en_us";
                break;
            }
            case "co": {
                retCode = "es_co";
                break;
            }
            case "ar": {
                retCode = "es_ar";
                break;
            }
            case "fr": {
                retCode = "fr_fr";
                break;
            }
            case "de": {
                retCode = "de_de";
                break;
            }
            case "it": {
                retCode = "it_it";
                break;
            }
            case "jp": {
                retCode = "ja_jp";
                break;
            }
            case "br": {
                retCode = "pt_br";
                break;
            }
            case "ru": {
                retCode = "ru_ru";
                break;
            }
            case "tw": {
                retCode = "zh-hant_tw";
                break;
            }
            case "kr": {
                retCode = "ko_kr";
                break;
            }
            case "id": {
                retCode = "in_id";
                break;
            }
            case "in": {
                retCode = "en_in";
                break;
            }
            case "ph": {
                retCode = "en_ph";
                break;
            }
            case "my": {
                retCode = "ms_my";
                break;
            }
            case "vn": {
                retCode = "vi_vn";
                break;
            }
            case "th": {
                retCode = "th_th";
                break;
            }
            default:
                break;
        }
        // The language is consulted only when the country produced no mapping. Example: country
        // "ES" has no case, so language "es" yields "es_mx".
        if (TextUtils.isEmpty(retCode)) {
            switch (lang.toLowerCase()) {
                case "en": {
                    retCode = "en_us";
                    break;
                }
                case "es": {
                    retCode = "es_mx";
                    break;

                }
                case "fr": {
                    retCode = "fr_fr";
                    break;
                }
                case "de": {
                    retCode = "de_de";
                    break;
                }
                case "pt": {
                    retCode = "pt_br";
                    break;
                }
                case "ja": {
                    retCode = "ja_jp";
                    break;
                }
                case "ko": {
                    retCode = "ko_kr";
                    break;
                }
                case "vi": {
                    retCode = "vi_vn";
                    break;
                }
                case "zh": {
                    retCode = "zh-hant_tw";
                    break;
                }
                case "ru": {
                    retCode = "ru_ru";
                    break;
                }
                case "th": {
                    retCode = "th_th";
                    break;
                }
                case "ms": {
                    retCode = "ms_my";
                    break;
                }
                case "fil": {
                    retCode = "en_ph";
                    break;
                }
                // Java's Locale can report Indonesian under the legacy code "in", so both
                // spellings map to the same key.
                case "in":
                case "id": {
                    retCode = "in_id";
                    break;
                }
                case "it": {
                    retCode = "it_it";
                    break;
                }
                default:
                    break;
            }
        }
        // The defaultLocale or "en_us" fallback is returned without being checked against
        // enabledLocales.
        if (enabledLocales.contains(retCode)) {
            return retCode;
        } else {
            if (!TextUtils.isEmpty(defaultLocale)) {
                retCode = defaultLocale;
            } else {
                retCode = "en_us";
            }

            return retCode;
        }
    }

    /**
     * Refreshes from LocaleModel before reading. This has a side effect: it can shrink
     * enabledLocales and fill displayNameOverrides, and the array it returns is a snapshot of the
     * list.
     */
    public static String[] getEnabledLocales() {
        updateLocales(LocaleModel.getInstance().getLocales());
        return enabledLocales.toArray(new String[enabledLocales.size()]);
    }

    /**
     * Returns the server's available locales that are also enabled, in server order. A null or
     * empty server list gives an empty array, whereas loadLocaleList falls back to all enabled
     * keys in that case.
     */
    public static String[] getServerLocales() {
        List<LocaleItem> availableLocales = LocaleModel.getInstance().getAlertAvailableLocales();
        ArrayList<String> effectiveLocales = new ArrayList();
        if (availableLocales != null && !availableLocales.isEmpty()) {
            Iterator iterator = availableLocales.iterator();
            while (iterator.hasNext()) {
                LocaleItem item = (LocaleItem) iterator.next();
                // Rewrites the shared LocaleItem in place so that "id" keys become the "in_id"
                // form used by the enabled list.
                if ("id".equalsIgnoreCase(item.language)) {
                    item.language = "in";
                }
                String localeStr = LocaleItem.localeKeyOf(item);
                // contains(null) is false, so a null key from localeKeyOf is logged here rather
                // than added.
                if (!enabledLocales.contains(localeStr) || TextUtils.isEmpty(localeStr)) {
                    Logger.e("LocaleSettingController", "locale str doesn't match: ".concat(String.valueOf(localeStr)));
                } else {
                    effectiveLocales.add(localeStr);
                }
            }
        }
        return effectiveLocales.toArray(new String[effectiveLocales.size()]);
    }

    /**
     * Maps an exact lower-case key to its display-name string resource, and returns 0 for any key
     * not listed. Callers treat 0 as "no name".
     */
    public static int getLanguageStringRes(String lang) {
        int langRes = 0;
        switch (lang) {
            case "ja_jp":
                langRes = R.string.language_jp;
                break;
            case "pt_br":
                langRes = R.string.language_pt;
                break;
            case "en_gb":
                langRes = R.string.language_en_uk;
                break;
            case "en_ca":
                langRes = R.string.language_en_canada;
                break;
            case "en_us":
                langRes = R.string.language_en;
                break;
            case "ms_my":
                langRes = R.string.language_ms;
                break;
            case "en_my":
                langRes = R.string.language_en_malaysia;
                break;
            case "vi_vn":
                langRes = R.string.language_vi;
                break;
            case "th_th":
                langRes = R.string.language_th;
                break;
            case "en_ph":
                langRes = R.string.language_en_philippines;
                break;
            case "hi_in":
                langRes = R.string.language_hindi;
                break;
            case "en_in":
                langRes = R.string.language_en_india;
                break;
            case "ar_ab":
                langRes = R.string.language_ar_ab;
                break;
            case "ar_sa":
                langRes = R.string.language_ar_sa;
                break;
            case "bg_bg":
                langRes = R.string.language_bg_bg;
                break;
            case "cs_cz":
                langRes = R.string.language_cs_cz;
                break;
            case "da_dk":
                langRes = R.string.language_da_dk;
                break;
            case "de_at":
                langRes = R.string.language_de_at;
                break;
            case "de_ch":
                langRes = R.string.language_de_ch;
                break;
            case "de_de":
                langRes = R.string.language_de_de;
                break;
            case "en_au":
                langRes = R.string.language_en_au;
                break;
            case "te_in":
                langRes = R.string.language_te_in;
                break;
            case "en_mm":
                langRes = R.string.language_en_mm;
                break;
            case "en_sg":
                langRes = R.string.language_en_sg;
                break;
            case "en_wd":
                langRes = R.string.language_en_wd;
                break;
            case "es_es":
                langRes = R.string.language_es_es;
                break;
            case "es_lm":
                langRes = R.string.language_es_lm;
                break;
            case "es_mx":
                langRes = R.string.language_es_mx;
                break;
            case "es_us":
                langRes = R.string.language_es_us;
                break;
            case "es_ar":
                langRes = R.string.language_es_ar;
                break;
            case "es_cl":
                langRes = R.string.language_es_cl;
                break;
            case "es_co":
                langRes = R.string.language_es_co;
                break;
            case "fr_ch":
                langRes = R.string.language_fr_ch;
                break;
            case "fr_fr":
                langRes = R.string.language_fr_fr;
                break;
            case "hr_hr":
                langRes = R.string.language_hr_hr;
                break;
            case "hu_hu":
                langRes = R.string.language_hu_hu;
                break;
            case "in_id":
                langRes = R.string.language_id_id;
                break;
            case "it_it":
                langRes = R.string.language_it_it;
                break;
            case "ko_kr":
                langRes = R.string.language_ko_kr;
                break;
            case "nl_nl":
                langRes = R.string.language_nl_nl;
                break;
            case "no_no":
                langRes = R.string.language_no_no;
                break;
            case "pl_pl":
                langRes = R.string.language_pl_pl;
                break;
            case "ro_ro":
                langRes = R.string.language_ro_ro;
                break;
            case "ru_ru":
                langRes = R.string.language_ru_ru;
                break;
            case "ru_ua":
                langRes = R.string.language_ru_ua;
                break;
            case "sk_sk":
                langRes = R.string.language_sk_sk;
                break;
            case "sl_si":
                langRes = R.string.language_sl_si;
                break;
            case "sr_rs":
                langRes = R.string.language_sr_rs;
                break;
            case "sv_se":
                langRes = R.string.language_sv_se;
                break;
            case "ta_in":
                langRes = R.string.language_ta_in;
                break;
            case "tr_tr":
                langRes = R.string.language_tr_tr;
                break;
            case "zh_cn":
                langRes = R.string.language_zh_cn;
                break;
            case "zh-hant_hk":
                langRes = R.string.language_zh_hk;
                break;
            case "zh-hant_tw":
                langRes = R.string.language_zh_tw;
                break;
            default:
                break;
        }
        return langRes;
    }

    /**
     * A server display name wins over the bundled resource. A null override falls through to the
     * resource, and null is returned when neither exists.
     */
    public static String getLanguageName(String lang) {
        if (displayNameOverrides != null && displayNameOverrides.get(lang) != null) {
            return displayNameOverrides.get(lang);
        }
        if (getLanguageStringRes(lang) != 0) {
            return BaseApplication.getInstance().getString(getLanguageStringRes(lang));
        }
        return null;
    }


    /**
     * Builds the names in alphabetical order, with the app's current locale pulled out and put
     * first. Example: for ["en_us", "ja_jp", "pt_br"] with app locale pt_br, the names for en_us
     * and ja_jp are sorted, then the pt_br name is inserted at index 0. Locales with no name are
     * dropped.
     */
    public static List<String> buildLanguageNames(Context context, String[] localeList) {
        List<String> languageNames = new ArrayList<>();
        int selectIndex = -1;
        String selectLang = LocaleUtils.toLocaleTag(AppCore.getInstance().getAppLocale());
        for (int i = 0; i < localeList.length; i++) {
            String locale = localeList[i];
            String languageName = getLanguageName(locale);
            // If several entries match the current tag, the last one becomes the selected entry;
            // the selected entry is never added in the loop.
            if (!StringUtils.isEmpty(selectLang) && selectLang.equalsIgnoreCase(localeList[i]))
                selectIndex = i;
            else if (!TextUtils.isEmpty(languageName))
                languageNames.add(languageName);
            else {
                // Resolves the name through the given context's resources when getLanguageName
                // gave nothing; ids of 0 are skipped.
                int languageRes = getLanguageStringRes(locale);
                if (languageRes > 0)
                    languageNames.add(context.getResources().getString(languageRes));
            }
        }

        // Uses String natural order (UTF-16 code units), not a locale-aware collator, so names in
        // mixed scripts group by code point.
        Collections.sort(languageNames);
        // Adding the selected name after the sort is what keeps it at the top.
        if (selectIndex > -1 && selectIndex < localeList.length) {
            String languageName = getLanguageName(localeList[selectIndex]);
            if (!TextUtils.isEmpty(languageName))
                languageNames.add(0, languageName);
            else {
                int languageRes = getLanguageStringRes(localeList[selectIndex]);
                if (languageRes > 0)
                    languageNames.add(0, context.getResources().getString(languageRes));
            }
        }
        return languageNames;
    }

    /**
     * Produces a header row followed by one row for each non-empty name, in the order given by
     * buildLanguageNames.
     */
    public static List<MineMenuItem> buildLanguageMenuItems(Context context) {
        List<MineMenuItem> list = new ArrayList<MineMenuItem>();
        // This does not call updateLocales, so the names use server overrides only if they were
        // loaded earlier.
        String[] localeList = loadLocaleList();
        List<String> languageNames = buildLanguageNames(context, localeList);
        MineMenuItem header = new MineMenuItem();
        header.setText(context.getResources().getString(R.string.setting_feed_language_dialog));
        // 2: header row
        header.setType(2);
        list.add(header);
        for (int i = 0; languageNames != null && i < languageNames.size(); i++) {
            String languageName = languageNames.get(i);
            MineMenuItem item = new MineMenuItem();
            if (!TextUtils.isEmpty(languageName)) {
                item.setText(languageName);
                // 1: plain item row
                item.setType(1);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Filters the server list the same way as getServerLocales, but uses every enabled key when
     * the server list is null or empty. If the server list is non-empty and none of it is enabled,
     * the result is an empty array.
     */
    private static String[] loadLocaleList() {
        List<LocaleItem> availableLocales = LocaleModel.getInstance().getAlertAvailableLocales();
        String[] localeList;
        if (availableLocales != null && availableLocales.size() > 0) {
            List<String> effectiveLocales = new ArrayList<String>();
            for (LocaleItem item : availableLocales) {
                if ("id".equalsIgnoreCase(item.language)) {
                    item.language = "in";
                }
                String localeStr = LocaleItem.localeKeyOf(item);
                if (enabledLocales.contains(localeStr) && !TextUtils.isEmpty(localeStr)) {
                    effectiveLocales.add(localeStr);
                } else {
                    Logger.e("LocaleSettingController", "locale str doesn't match: " + localeStr);
                }
            }
            localeList = effectiveLocales.toArray(new String[effectiveLocales.size()]);
        } else {
            localeList = enabledLocales.toArray(new String[enabledLocales.size()]);
        }
        return localeList;
    }


    /**
     * Pushes AppCore's locale into the context's resource configuration. A null locale, or one
     * equal to the current configuration locale, leaves the resources untouched.
     */
    public static void applyLocale(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = AppCore.getInstance().getAppLocale();
        if (locale != null && !locale.equals(config.locale)) {
            // Mutates the Configuration object that Resources returned, then applies it with
            // updateConfiguration so the resources pick up the change.
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * The case of the result depends on its source: the network value is upper-cased, while the
     * other sources are returned as LocaleUtils gives them.
     */
    public static String getCurrentCountryCode(Context context) {
        String iso = LocaleUtils.getSimCountry(context);
        if (TextUtils.isEmpty(iso)) {
            iso = getNetworkCountryCode(context);
            if (TextUtils.isEmpty(iso)) {
                iso = LocaleUtils.getDeviceCountry(context);
            }
        }
        return iso;
    }

    /**
     * Reads the network country. It returns null on CDMA phones, on any exception such as a
     * missing telephony service, or when there is no value.
     */
    private static String getNetworkCountryCode(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                return null;
            }
            String networkCountry = telephonyManager.getNetworkCountryIso();
            if (networkCountry != null) {
                // Upper-cases with a fixed locale so the result does not depend on device locale
                // rules such as Turkish dotted i.
                return networkCountry.toUpperCase(Locale.US);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Sends nothing when either language is null. Both languages are lower-cased with Locale.ROOT
     * before the event is reported.
     */
    public static void reportLanguageChange(Context context, String choosedLanguage, String origLanguage, String position) {
        StatEventLabels.ChooseLocaleSubmitEvent chooseLocaleSubmitEvent = new StatEventLabels.ChooseLocaleSubmitEvent();
        if (origLanguage == null || choosedLanguage == null) return;
        chooseLocaleSubmitEvent.original_language = origLanguage.toLowerCase(Locale.ROOT);
        chooseLocaleSubmitEvent.choose_language = choosedLanguage.toLowerCase(Locale.ROOT);
        chooseLocaleSubmitEvent.position = position;
        EventReporter.report(context, chooseLocaleSubmitEvent);
    }

    /**
     * Reports a locale event that has no invalid value attached.
     */
    public static void reportLocalePosition(String position) {
        reportLocaleEvent(position, null);
    }

    /**
     * Sends only when LocaleModel.recordLocaleEventDate accepts this position. The locale field is
     * built from the device language and country joined by "_".
     */
    public static void reportLocaleEvent(String position, String invalidValue) {
        if (LocaleModel.getInstance().recordLocaleEventDate(position)) {
            StatEventLabels.LocaleBugTestEvent localeBugTestEvent = new StatEventLabels.LocaleBugTestEvent();
            localeBugTestEvent.mLocale = LocaleUtils.getDeviceLanguage(BaseApplication.getInstance()) + "_" + LocaleUtils.getDeviceCountry(BaseApplication.getInstance());
            localeBugTestEvent.position = position;
            // An empty or null value is left unset rather than sent as an empty field.
            if (!TextUtils.isEmpty(invalidValue)) {
                localeBugTestEvent.invalidValue = invalidValue;
            }
            EventReporter.report(BaseApplication.getInstance(), localeBugTestEvent);
        }
    }

    /**
     * Narrows enabledLocales to the server entries that are already enabled; keys that are not
     * already enabled are never added. Example: with enabled [en_us, ja_jp, pt_br] and a server
     * list of ja_jp and fr_fr, enabled becomes [ja_jp] and fr_fr is logged. A null or empty list,
     * or one with no matches, leaves the list unchanged.
     */
    public static void updateLocales(List<LocaleItem> availableLocales) {
        if (availableLocales == null || availableLocales.isEmpty()) {
            return;
        }
        List<String> effectiveLocales = new ArrayList<String>();
        if (displayNameOverrides == null) {
            displayNameOverrides = new ArrayMap<String, String>();
        }
        if (enabledLocales == null) {
            enabledLocales = new ArrayList<String>();
        }

        for (LocaleItem item : availableLocales) {
            if ("id".equalsIgnoreCase(item.language)) {
                item.language = "in";
            }
            String localeStr = LocaleItem.localeKeyOf(item);
            if (enabledLocales.contains(localeStr) && !TextUtils.isEmpty(localeStr)) {
                effectiveLocales.add(localeStr);
                // The display name is stored even when null; getLanguageName then falls back to
                // the resource.
                displayNameOverrides.put(localeStr, item.display_name);
            } else {
                Logger.e("LocaleSettingController", "locale str doesn't match: " + localeStr);
            }
            if (item.selected) {
            }
        }
        // Guarding against an empty result keeps the app from ending up with no enabled locale at
        // all.
        if (effectiveLocales.size() != 0) {
            enabledLocales.clear();
            enabledLocales.addAll(effectiveLocales);
        }
    }
}
