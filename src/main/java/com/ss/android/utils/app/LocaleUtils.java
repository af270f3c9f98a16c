/*
 * Converts between locale strings of the form language_COUNTRY and Locale objects, maps locales to
 * the tags and language codes used elsewhere, and reads the device and SIM locale. parseLocale
 * falls back to the device locale from getDeviceLocale when its input fails isValidLocaleString.
 * toLocaleTag writes strings that parseLocale reads back, with Traditional Chinese carried as the
 * "zh-Hant" language part.
 */
package com.ss.android.utils.app;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.locale.LocaleSettingController;

import java.util.Locale;

public class LocaleUtils {

    public static Locale parseLocale(String localeString) {
        if (isValidLocaleString(localeString)) {
            String[] strs = localeString.split("_");
            // "zh-Hant_TW", as written by toLocaleTag, becomes language zh with variant #Hant. Its
            // toString is "zh_TW_#Hant", so it maps back to the same tag.
            if (strs[0].equalsIgnoreCase("zh-hant")) {
                return new Locale("zh", strs[1], "#Hant");
            }
            return new Locale(strs[0], strs[1]);
        } else {
            return LocaleSettingController.resolveLocale(getDeviceLocale(BaseApplication.getInstance()));
        }
    }

    public static String toLocaleTag(Locale locale) {
        // Matching on toString catches both a plain zh_TW locale and the #Hant variant built by
        // parseLocale.
        if (locale.toString().equalsIgnoreCase("zh_TW") || locale.toString().equalsIgnoreCase("zh_TW_#Hant")) {
            return "zh-Hant_TW";
        }
        if (locale.toString().equalsIgnoreCase("zh_HK") || locale.toString().equalsIgnoreCase("zh_HK_#Hant")) {
            return "zh-Hant_HK";
        }
        // Other locales drop any variant. For example, en_US gives "en_US", and a locale with only
        // a language, such as fr, gives "fr".
        String strLocal = locale.getLanguage();
        String strCoutry = locale.getCountry();
        StringBuilder sb = new StringBuilder(strLocal);
        if (!TextUtils.isEmpty(strCoutry)) {
            sb.append("_").append(strCoutry);
        }
        return sb.toString();
    }

    public static String toLanguageCode(Locale locale) {
        // here we do some hack
        if (locale.getLanguage().toLowerCase().equalsIgnoreCase("in")) {
            return "id";
        }
        if (locale.getLanguage().toLowerCase().equalsIgnoreCase("zh")) {
            if (locale.getCountry().equalsIgnoreCase("hk") || locale.getCountry().equalsIgnoreCase("tw")) {
                return "zh-Hant";
            }
        }
        // Chinese outside HK and TW, such as zh_CN, falls through to plain "zh".
        return locale.getLanguage(); // other languages uses default value
    }

    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    public static Locale getDeviceLocale(Context context) {
        // Only Android N and above have a LocaleList, and its first entry is the user's preferred
        // locale. Earlier versions, an empty list or a null first entry use the JVM default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localList = context.getResources().getConfiguration().getLocales();
            if (!localList.isEmpty()) {
                if (localList.get(0) != null) {
                    return localList.get(0);
                }
            }
        }
        return java.util.Locale.getDefault();
    }

    public static String getDeviceCountry(Context context) {
        return getDeviceLocale(context).getCountry();
    }

    public static String getDeviceLanguage(Context context) {
        return getDeviceLocale(context).getLanguage();
    }

    public static boolean isValidLocaleString(String localeString) {
        if (!TextUtils.isEmpty(localeString)) {
            // split drops trailing empty parts, so "en_" yields one part and fails. "en_US_x"
            // fails with three parts, and "_US" fails on the empty language.
            String[] strs = localeString.split("_");
            if (strs.length == 2 && !TextUtils.isEmpty(strs[0]) && !TextUtils.isEmpty(strs[1])) {
                return true;
            }
        }
        return false;
    }
}
