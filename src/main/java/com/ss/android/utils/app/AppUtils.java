package com.ss.android.utils.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ss.android.framework.config.UrlConfig;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.leak.LeakUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** App-wide helpers: packages and intents, device state, urls, json merging and cache folders. */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /* ---------------------------- packages and intents ------------------------ */

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The launcher intent of the package, or null when it has none. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /** The launcher intent of the package, brought to the top of its task: for going "home". */
    public static Intent buildHomeIntent(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    public static boolean launchApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Opens the store page of the package: the market app when there is one, else the web page. */
    public static void openGooglePlay(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!start(context, market)) {
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Opens the store page of this app. */
    public static void openAppStore(Context context) {
        if (context != null) {
            openGooglePlay(context, context.getPackageName());
        }
    }

    /** Opens the url in the given package when it is installed, else in whatever handles it. */
    public static void openUrl(Context context, String packageName, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(packageName) && isAppInstalled(context, packageName)) {
            intent.setPackage(packageName);
            if (start(context, intent)) {
                return;
            }
            intent.setPackage(null);
        }
        start(context, intent);
    }

    /** Opens the button's source (a url or an app scheme), telling it which dialog it came from. */
    public static void openSource(Context context, String source, String buttonSource) {
        if (context == null || TextUtils.isEmpty(buttonSource)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonSource));
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("source", source);
        }
        start(context, intent);
    }

    /** Tells the media scanner of a new file, so that galleries show it. */
    public static void scanMediaFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager manager, int maxNum, int flags) {
        if (manager == null) {
            return Collections.emptyList();
        }
        try {
            return manager.getRecentTasks(maxNum, flags);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "getProcessName: " + e);
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (line != null) {
                return line.trim().replace("\u0000", "");
            }
        } catch (Exception e) {
            Logger.w(TAG, "getProcessName: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return context.getPackageName();
    }

    /** Lets go of what system services keep of a destroyed activity. */
    public static void onActivityDestroy(Activity activity) {
        LeakUtils.releaseContext(activity);
    }

    /** True when the object is an activity that is finishing or destroyed, or is null. */
    public static boolean isDestroyed(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /* ---------------------------- device state ------------------------ */

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /** The network type as its NetworkUtils.NetworkType value. */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context).getValue();
    }

    public static boolean isCharging(Context context) {
        try {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return false;
            }
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMediaPlaying(Context context) {
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audio != null && audio.isMusicActive();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return power != null && power.isInteractive();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDeviceUnlocked(Context context) {
        try {
            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguard == null || !keyguard.isKeyguardLocked();
        } catch (Exception e) {
            return true;
        }
    }

    /** Turns the screen on for the given milliseconds. */
    @SuppressWarnings("deprecation")
    public static void lightUpScreen(Context context, int durationMillis) {
        if (context == null || durationMillis <= 0) {
            return;
        }
        try {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (power == null || power.isInteractive()) {
                return;
            }
            PowerManager.WakeLock lock = power.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "app:lightup");
            lock.acquire(durationMillis);
        } catch (Exception e) {
            Logger.w(TAG, "lightUpScreen: " + e);
        }
    }

    public static boolean isMiui() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            Object name = get.invoke(null, "ro.miui.ui.version.name");
            return name instanceof String && !TextUtils.isEmpty((String) name);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* ---------------------------- urls ------------------------ */

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isValidUrl(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return !TextUtils.isEmpty(uri.getHost());
    }

    /** A url whose content is inline or local: data:, content:, file: or javascript:. */
    public static boolean isContentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("data:") || lower.startsWith("content:") || lower.startsWith("file:")
                || lower.startsWith("javascript:");
    }

    /** A url on one of the app's own hosts. */
    public static boolean isInternalUrl(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return hasSuffix(host, UrlConfig.domainSuffix) || hasSuffix(host, UrlConfig.domainSuffixFallback);
    }

    private static boolean hasSuffix(String host, String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }
        String bare = suffix.startsWith(".") ? suffix.substring(1) : suffix;
        return host.equals(bare) || host.endsWith("." + bare);
    }

    /* ---------------------------- json ------------------------ */

    /** Copies every field of {@code from} into {@code into} (from wins), and returns into. */
    public static JSONObject mergeJson(JSONObject into, JSONObject from) {
        if (into == null) {
            into = new JSONObject();
        }
        if (from == null) {
            return into;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException e) {
                Logger.w(TAG, "mergeJson: " + e);
            }
        }
        return into;
    }

    /** Merges the json text into {@code into}; text that is not a json object adds nothing. */
    public static JSONObject mergeJson(JSONObject into, String json) {
        if (TextUtils.isEmpty(json)) {
            return into == null ? new JSONObject() : into;
        }
        try {
            return mergeJson(into, new JSONObject(json));
        } catch (JSONException e) {
            return into == null ? new JSONObject() : into;
        }
    }

    /** Puts the event's label into the object as "label". */
    public static JSONObject addParam(JSONObject object, String label) {
        if (object == null) {
            object = new JSONObject();
        }
        try {
            object.put("label", label);
        } catch (JSONException e) {
            Logger.w(TAG, "addParam: " + e);
        }
        return object;
    }

    /** The map with each value as its string; null values are left out. */
    public static Map<String, String> toStringMap(Map<String, Object> map) {
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return result;
    }

    /* ---------------------------- cache folders ------------------------ */

    /** Deletes everything under the directory but the files whose names are kept. */
    public static void clearDirectory(String path, Set<String> keepFiles) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        clearDirectory(new File(path), keepFiles);
    }

    private static void clearDirectory(File dir, Set<String> keepFiles) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file, keepFiles);
                String[] left = file.list();
                if (left == null || left.length == 0) {
                    file.delete();
                }
            } else if (keepFiles == null || !keepFiles.contains(file.getName())) {
                file.delete();
            }
        }
    }

    /** The bytes of the files in the directory: its own files only, or all below it. */
    public static long getDirectorySize(File dir, boolean topLevelOnly) {
        long total = 0L;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0L;
        }
        for (File file : files) {
            if (file.isFile()) {
                total += file.length();
            } else if (!topLevelOnly && file.isDirectory()) {
                total += getDirectorySize(file, false);
            }
        }
        return total;
    }
}
