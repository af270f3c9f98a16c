/*
 * Builds every host, base URL and endpoint URL once, in the static initializer, from domainSuffix
 * and domainSuffixFallback. A host is a subdomain label plus a suffix, a base puts a scheme in
 * front of a host, and each build helper appends a path to a base. The endpoint fields are
 * produced by those helpers, so the initializer must assign the suffixes, then the hosts, then the
 * bases, and only then the endpoints.
 */
package com.ss.android.framework.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UrlConfig {

    public static final String ichannelHost;
    public static final String iHost;
    public static final String isubHost;
    public static final String logHost;
    public static final String monHost;
    public static final String clientMonitorHost;
    public static final String partnerHost;
    public static final String iFallbackHost;
    public static final String openHost;

    public static final String httpsIBase;
    public static final String httpsIsubBase;
    public static final String httpsIchannelBase;
    public static final String httpsLogBase;
    public static final String httpsMonBase;
    public static final String httpsIBaseAlt;
    public static final String httpClientMonitorBase;
    public static final String httpsPartnerBase;
    public static final String httpsIFallbackBase;
    public static final String httpsOpenBase;

    public static final String appEventPath;
    public static final String locationUpdatePath;
    public static final String appLogConfigPath;
    public static final String appMonitorPath;
    public static final String deviceTokenPath;

    /**
     * The hosts copy this value during class initialization, so reassigning it later leaves every
     * host and URL unchanged.
     */
    public static String domainSuffix;
    public static String domainSuffixFallback;

    /**
     * Keys are lowercase language_region strings; the traditional Chinese entries use "zh-hant" as
     * their language part.
     */
    private static final Set<String> primaryLocales = new HashSet<>();
    private static final Set<String> secondaryLocales = new HashSet<>();

    static {
        primaryLocales.addAll(Arrays.asList(
                "bg_bg",
                "cs_cz",
                "da_dk",
                "de_ch",
                "de_de",
                "de_at",
                "en_us",
                "en_au",
                "en_wd",
                "en_gb",
                "en_ca",
                "es_es",
                "es_mx",
                "es_lm",
                "fr_ch",
                "fr_fr",
                "hr_hr",
                "hu_hu",
                "it_it",
                "ja_jp",
                "nl_nl",
                "no_no",
                "pl_pl",
                "pt_br",
                "ro_ro",
                "ru_ru",
                "ru_ua",
                "sv_se",
                "sk_sk",
                "sr_rs",
                "sl_si"));

        secondaryLocales.addAll(Arrays.asList(
                "ar_sa",
                "ar_ab",
                "en_my",
                "en_sg",
                "en_in",
                "hi_in",
                "in_id",
                "ko_kr",
                "ta_in",
                "th_th",
                "tr_tr",
                "vi_vn",
                "zh_cn",
                "zh-hant_tw",
                "zh-hant_hk"));
        // The suffixes must be set before the host lines that concatenate them; a host built
        // earlier would read null and embed the text "null".
        domainSuffix = ".apphost.example";
        domainSuffixFallback = ".apphost.example";

        ichannelHost = "ichannel" + domainSuffix;
        iHost = "i" + domainSuffix;
        isubHost = "isub" + domainSuffix;
        logHost = "log" + domainSuffix;
        monHost = "mon" + domainSuffix;
        clientMonitorHost = "client_monitor" + domainSuffix;
        partnerHost = "partner" + domainSuffix;
        // The only host built from domainSuffixFallback; both suffixes get the same string, so
        // this host equals iHost.
        iFallbackHost = "i" + domainSuffixFallback;
        openHost = "open" + domainSuffix;

        // httpsIBaseAlt is built from the same iHost as httpsIBase, so buildHttpsIUrl and
        // buildHttpsIAltUrl give identical results.
        httpsIBase = "https://" + iHost;
        httpsIsubBase = "https://" + isubHost;
        httpsIchannelBase = "https://" + ichannelHost;
        httpsLogBase = "https://" + logHost;
        httpsMonBase = "https://" + monHost;
        httpsIBaseAlt = "https://" + iHost;
        httpClientMonitorBase = "http://" + clientMonitorHost;
        httpsPartnerBase = "https://" + partnerHost;
        httpsIFallbackBase = "https://" + iFallbackHost;
        httpsOpenBase = "https://" + openHost;

        appEventPath = buildLogUrl("/api/584/service/app_event");
        locationUpdatePath = buildHttpsIUrl("/api/584/location/update");
        appLogConfigPath = buildLogUrl("/api/584/service/app_log_config");
        appMonitorPath = buildMonitorUrl("/api/584/service/app_monitor");
        deviceTokenPath = buildHttpsIUrl("/api/584/service/update_device_token");
    }

    /**
     * 是否支持该语言
     *
     * @return 是否支持该语言
     */
    public static boolean isSupportedLocale(Locale locale) {
        return false;
    }

    /**
     * Each builder concatenates a base and the path exactly as given, so the path must supply its
     * own leading '/'.
     */
    protected static String buildHttpsIUrl(String path) {
        return httpsIBase + path;
    }

    protected static String buildHttpsIAltUrl(String path) {
        return httpsIBaseAlt + path;
    }

    protected static String buildIsubUrl(String path) {
        return httpsIsubBase + path;
    }

    protected static String buildIchannelUrl(String path) {
        return httpsIchannelBase + path;
    }

    public static String buildLogUrl(String path) {
        return httpsLogBase + path;
    }

    public static String buildMonitorUrl(String path) {
        return httpsMonBase + path;
    }

    /**
     * The only builder that yields an http rather than https URL, because httpClientMonitorBase
     * uses the http scheme.
     */
    public static String buildClientMonitorUrl(String path) {
        return httpClientMonitorBase + path;
    }

    public static String buildPartnerUrl(String path) {
        return httpsPartnerBase + path;
    }
}
