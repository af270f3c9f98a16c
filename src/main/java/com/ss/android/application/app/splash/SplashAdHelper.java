/*
 * Configures the splash ad library and connects its hooks to the app. On first use,
 * getSplashManager installs an event listener that logs and reports ad events. It also installs an
 * image loader for GIF or still files and a data store that downloads assets into an external
 * cache directory and fetches JSON extras. The ad request is built from common device parameters
 * and fixed app metadata. handleAdClick routes a click by ad type to the scheme router, the in-app
 * browser or a system view intent. It returns whether a target was opened, which callers use to
 * choose between finishing and moving to the main screen.
 */
package com.ss.android.application.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bytedance.common.utility.DebugUtils;
import com.ss.android.ad.R;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.ad.splash.ImageLoader;
import com.ss.android.ad.splash.SplashAd;
import com.ss.android.ad.splash.SplashAdData;
import com.ss.android.ad.splash.SplashAdProvider;
import com.ss.android.ad.splash.SplashAdRequest;
import com.ss.android.ad.splash.SplashAds;
import com.ss.android.ad.splash.SplashCallback;
import com.ss.android.ad.splash.SplashDataStore;
import com.ss.android.ad.splash.SplashEventListener;
import com.ss.android.ad.splash.SplashOptions;
import com.ss.android.ad.splash.utils.SplashTextUtils;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class SplashAdHelper {
    /**
     * Double-checked flag: setup runs at most once even when several threads call
     * getSplashManager. Being volatile makes the write, done after setup, visible to the
     * unsynchronized first check.
     */
    private static volatile boolean initialized = false;

    public static SplashOptions getSplashManager(Context context) {
        // Options are fetched on every call, but setup is applied to them only on the first.
        SplashOptions options = SplashAds.getOptions(context);
        if (!initialized) {
            synchronized (SplashAdHelper.class) {
                if (!initialized) {
                    setupSplashManager(context, options);
                    initialized = true;
                }
            }
        }
        return options;
    }

    public static SplashAdProvider getSplashLoader(Context context) {
        return SplashAds.getProvider(context);
    }

    private static void setupSplashManager(Context context, SplashOptions options) {
        options
            .setCallback(new SplashEventListener() {
                @Override
                public void onEvent(String tag, String label, long value, long extValue, JSONObject extJson) {
                    onAdEvent(tag, label, value, extValue, extJson);
                }
            })
            .setImageLoader(new ImageLoader() {
                @Override
                public void loadImage(ImageView imageView, String imagePath, int type, SplashCallback callback) {
                    showSplashImage(imageView, imagePath, type, callback);
                }
            })
            .setDataStore(new SplashDataStore() {
                // One client per data store, reused by every saveData download.
                private OkHttpClient okHttpClient = new OkHttpClient();

                @Override
                public SplashAdData loadExtras(String extraPath) {
                    return fetchSplashData(extraPath);
                }

                @Override
                public boolean saveData(String dataPath, String localPath, int type) {
                    return downloadSplashFile(okHttpClient, dataPath, localPath);
                }

                @Override
                public boolean contains(String localPath) {
                    // False for a null or empty path; otherwise true only if the file is already
                    // on disk.
                    return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
                }
            })
            .setEnabled(true)
            .setFlags(com.ss.android.ad.splash.R.drawable.splash_ad_logo)
            .setTimeout(com.ss.android.article.pagenewark.R.style.Theme_Splash)
            .setAdRequest(buildAdConfig())
            .setExpireTime(1000L * 60L * 60L * 24L * 7L)
            .setFlag(getSplashCacheDir(context), true)
            .setDelay(R.string.splash_skip);
    }

    /**
     * Every event is logged and recorded as an AdDetail. Only the labels show, click and skip are
     * also turned into a typed event and reported; any other label stops after logging.
     */
    private static void onAdEvent(String tag, String label, long value, long extValue, JSONObject extJson) {
        Log.d("SplashAdManagerHolder", "onEvent :  tag = " + tag + " label = " + label + " value = " + value
            + " ext_value = " + extValue
            + " extJson = " + (extJson == null ? "" : extJson.toString()));
        AdDetail adDetail = new AdDetail.Builder().setTag(tag).setLabel(label).setValue(value).setExtValue(extValue)
            .setExtJson(extJson).build();
        AppLogHelper.logAdEvent(adDetail);
        BaseEvent event = null;
        if ("show".equals(label)) {
            event = new ArticleEvents.AdShow();
        } else if ("click".equals(label)) {
            event = new ArticleEvents.AdClick();
        } else if ("skip".equals(label)) {
            event = new ArticleEvents.AdSkip();
        }
        if (event != null) {
            DebugUtils.debug("SplashAdManagerHolder", "send event");
            sendAdEvent(event, value, extJson);
        }
    }

    /**
     * The ad id goes both into the JSON payload and into the params as aid. The event is reported
     * twice: once as is, and once as converted by toV3 with those params.
     */
    private static void sendAdEvent(BaseEvent event, long adId, JSONObject extJson) {
        JSONObject json = new JSONObject();
        try {
            json.put("AD ID", adId);
            json.put("View", "Splash");
        } catch (Exception ignored) {
            // do nothing
        }
        EventParams eventParams = new EventParams(SplashAdHelper.class);
        eventParams.putString("ad_position", "splash");
        eventParams.putLong("aid", adId);

        event.combineJsonObject(json);
        event.combineJsonObject(extJson);
        EventReporter.report(BaseApplication.getInstance(), event);
        EventReporter.report(BaseApplication.getInstance(), event.toV3(eventParams));
    }

    private static void showSplashImage(final ImageView view, String localPath, int type, final SplashCallback callback) {
        DebugUtils.debug("SplashAdManagerHolder", "localPath-->" + localPath);
        // An empty path leaves the view untouched and never calls the callback.
        if (SplashTextUtils.isEmpty(localPath)) {
            return;
        }
        // Type 1 is played as a GIF exactly once, and its completion fires the callback. Still
        // images never call the callback here. A GIF that fails to open is only printed, leaving
        // the view empty.
        if (type == 1) { //gif
            try {
                GifDrawable gifDrawable = new GifDrawable(localPath);

                gifDrawable.setLoopCount(1);
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        callback.onComplete();
                    }
                });
                view.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // decodeFile returns null for a missing or undecodable file, which clears the image.
            view.setImageBitmap(BitmapFactory.decodeFile(localPath));
        }
    }

    /**
     * An existing file at localPath counts as success without a download. Otherwise the body is
     * streamed to localPath plus ".tmp", for example a.jpg to a.jpg.tmp, and then renamed, so a
     * partial download never appears at localPath. It returns false on an empty url, an
     * unsuccessful response, an exception or a failed rename; the failure paths after the temp
     * file was written delete it.
     */
    private static boolean downloadSplashFile(final OkHttpClient client, String dataPath, String localPath) {
        if (!SplashTextUtils.isEmpty(dataPath)) {
            File cacheFile = new File(localPath);
            if (cacheFile.exists()) {
                return true;
            } else {
                File tmpFile = new File(localPath + ".tmp");

                Request request = new Request.Builder().url(dataPath).build();
                Response response = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(tmpFile);
                        // Copies in 2048-byte chunks until read returns -1 at end of stream.
                        byte[] buf = new byte[2048];
                        int readByte;
                        while (true) {
                            readByte = is.read(buf);
                            if (readByte == -1) {
                                break;
                            }
                            fos.write(buf, 0, readByte);
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        boolean renameTo = tmpFile.renameTo(cacheFile);
                        if (renameTo) {
                            return true;
                        } else {
                            if (tmpFile.exists()) {
                                tmpFile.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                } finally {
                    // Runs even after the early true return, so the stream and the response are
                    // released on every path.
                    Util.closeQuietly(fos);
                    if (response != null) {
                        // closes the body and its stream
                        Util.closeQuietly(response);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses the string that resolveStaticDns returns for the url as JSON and wraps it as valid
     * extras. An empty url or any failure yields null.
     */
    private static SplashAdData fetchSplashData(String url) {
        if (!SplashTextUtils.isEmpty(url)) {
            try {
                String resp = RetrofitApiClient.getInstance().resolveStaticDns(url);
                JSONObject json = new JSONObject(resp);
                return new SplashAdData(new SplashAdData.SplashAdDataBuilder().setValid(true).setExtras(json));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Resolves to <external storage root>/Android/data/<package name>/splashCache/, with a
     * trailing slash.
     */
    private static String getSplashCacheDir(Context context) {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName()
            + "/splashCache/";
    }

    /**
     * With no common params the request is built from an empty builder. Otherwise each id is set
     * only when non-empty, and the language only when an app locale exists.
     */
    private static SplashAdRequest buildAdConfig() {
        Map<String, String> commonParams = BaseApiClient.getCommonParams();
        if (commonParams == null) {
            return new SplashAdRequest(new SplashAdRequest.Builder());
        }
        String deviceId = commonParams.get("device_id");
        String uuid = commonParams.get("uuid");
        String iid = commonParams.get("iid");
        String openudid = commonParams.get("openudid");
        SplashAdRequest.Builder builder = new SplashAdRequest.Builder();
        if (!TextUtils.isEmpty(deviceId)) {
            builder.setDeviceId(deviceId);
        }
        if (!TextUtils.isEmpty(uuid)) {
            builder.setUuid(uuid);
        }
        if (!TextUtils.isEmpty(iid)) {
            builder.setInstallId(iid);
        }
        if (!TextUtils.isEmpty(openudid)) {
            builder.setOpenUdid(openudid);
        }
        if (AppCore.getInstance().getAppLocale() != null) {
            builder.setLanguage(AppCore.getInstance().getAppLocale().getLanguage());
        }
        // Fixed app metadata: every version code field is the string "584".
        builder
            .setAppId("APP_ID")
            .setAppName("topbuzz")
            .setChannel("gp")
            .setVersionCode(String.valueOf(584))
            .setUpdateVersionCode(String.valueOf(584))
            .setVersionName("5.8.4")
            .setManifestVersionCode(String.valueOf(584));
        return new SplashAdRequest(builder);
    }

    /**
     * The image URL is passed along as the browser title. Type 1 goes to the scheme router, type 2
     * to BrowserActivity, and any other type to a system ACTION_VIEW intent.
     */
    public static boolean handleAdClick(Activity activity, SplashAd splashAd) {
        String landingUrl = splashAd.getLandingUrl();
        int clickType = splashAd.getType();
        String title = splashAd.getImageUrl();
        DebugUtils.debug("SplashAdManagerHolder", "handleAdClick, url-->" + landingUrl);
        if (clickType == 1) {
            return SchemeRouter.getInstance().openUri((Context) activity, landingUrl, (EventParams) null);
        } else if (clickType == 2) {
            return openBrowser(activity, landingUrl, title);
        } else {
            return openSystemUrl(activity, landingUrl);
        }
    }

    private static boolean openBrowser(Context context, String url, String title) {
        boolean success = false;

        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.setData(Uri.parse(url));
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                // Starting an activity from a non-activity context requires the new-task flag.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                success = true;
            } catch (Throwable ignored) {
                // do nothing
            }
        }

        return success;
    }

    /**
     * Returns false for an empty url, or when startActivity throws, for example when no app
     * handles the view intent.
     */
    private static boolean openSystemUrl(Context context, String url) {
        boolean success = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                success = true;
            } catch (Throwable ignored) {
                DebugUtils.debug("SplashAdManagerHolder", "start activity failed");
            }
        }
        return success;
    }
}
