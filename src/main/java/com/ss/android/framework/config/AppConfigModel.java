/*
 * A single, eagerly created instance exposes typed prefs under the name returned by getPrefName.
 * updateFromJson maps the JSON onto AppConfigData with Gson and writes the https retry flag, the
 * retry domains and the exception depth together in one bulk edit. httpProtocolPolicy is not
 * written by that update.
 */
package com.ss.android.framework.config;

import com.google.gson.reflect.TypeToken;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.page.BootSpeedLogger;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 存放APP全局配置数据
 */
public class AppConfigModel extends MultiProcessSharedPrefModel {

    private static final AppConfigModel instance = new AppConfigModel();

    public IntPref httpsRetryHttpPref = new IntPref("https_retry_http", 0);
    public GsonPref<List<String>> httpsRetryHttpDomains =
            new GsonPref<List<String>>("https_retry_http_domains", new ArrayList<String>(), new GsonTypeAdapter() {
                @Override
                protected Object createValue() {
                    return typeToken();
                }

                // The anonymous TypeToken subclass keeps the full List<String> type, which a bare
                // List.class would lose.
                protected TypeToken<List<String>> typeToken() {
                    return new TypeToken<List<String>>() {};
                }
            });

    @Deprecated public IntPref httpProtocolPolicy = new IntPref("http_protocol_policy", 0);

    public IntPref httpExceptionDepth = new IntPref("http_exception_depth", 1);

    /**
     * Private, so getInstance is the only way in; the boot stage is marked once, when the static
     * instance is created.
     */
    private AppConfigModel() {
        BootSpeedLogger.markBootStage("AppConfigModel");
    }

    @Override
    protected String getPrefName() {
        return "app_config_model";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {

    }

    public static AppConfigModel getInstance() {
        return instance;
    }

    public void updateFromJson(final JSONObject json) {
        // The JSONObject is round-tripped through its string form; keys missing from it leave the
        // matching AppConfigData fields null, and those nulls go to setBulk unchanged.
        final AppConfigData config = GsonProvider.getGson().fromJson(json.toString(), AppConfigData.class);
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                httpsRetryHttpPref.setBulk(config.httpsRetryHttp, editor);
                httpsRetryHttpDomains.setBulk(config.httpsRetryHttpDomains, editor);
                httpExceptionDepth.setBulk(config.httpExceptionDepth, editor);
            }
        });
    }
}
