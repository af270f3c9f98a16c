/*
 * Keeps a map of known package names to integer priorities and turns it into a JSON list of the
 * packages that are installed on the device and contain the lock screen activity. The map is
 * filled with built-in defaults on first access, or replaced wholesale through
 * setPackagePriorities. Either path rebuilds the cached installedApps array. Package lookups use
 * the context held by LockScreenManager, so LockScreenManager.init must have run before the lists
 * can be built.
 */
package com.ss.android.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppRegistry {

    public static Map<String, Integer> priorityOverrides;
    public static boolean customEntryEnabled = false;
    public static int customEntryPriority = 0;
    public static String customEntryPackage = "";

    /**
     * Package name to priority. An empty map is what triggers loading the defaults, so an empty
     * map passed to setPackagePriorities gets the defaults written into it on the next read.
     */
    private static Map<String, Integer> packagePriorities = Collections.synchronizedMap(new ArrayMap<>());

    /**
     * Cached result of buildInstalledApps. It stays null until a build runs with a non-null
     * context, and each successful build replaces it rather than appending to it.
     */
    private static JSONArray installedApps = null;

    /**
     * Lazily seeds the map: when it is empty, the defaults are loaded and the installed list is
     * rebuilt before the map is returned. buildInstalledApps calls back into this method. Because
     * synchronized is reentrant and the map is no longer empty by then, the nested call just
     * returns the map.
     */
    public static synchronized Map<String, Integer> getPackagePriorities() {
        if (packagePriorities.size() <= 0) {
            // The defaults must be in place before the build, because the build iterates the keys
            // of this same map.
            fillDefaultPriorities();
            buildInstalledApps();
        }
        return packagePriorities;
    }

    /**
     * Replaces the map object itself and rebuilds the installed list immediately, so the new keys
     * take effect without waiting for a later read.
     */
    public static void setPackagePriorities(Map<String, Integer> packagePriorities) {
        InstalledAppRegistry.packagePriorities = packagePriorities;
        buildInstalledApps();
    }

    /**
     * The numbers are only stored. Nothing in this class sorts or compares them, so they matter
     * only to code that reads getPackagePriorities.
     */
    private static void fillDefaultPriorities() {
        packagePriorities.put("com.ss.android.article.news", 1000);
        packagePriorities.put("com.ss.android.article.local", 999);
        packagePriorities.put("com.ss.android.article.lite", 990);
        packagePriorities.put("com.ss.android.article.video", 980);
        packagePriorities.put("com.ss.android.ugc.live", 970);
        packagePriorities.put("com.ss.android.essay.joke", 960);
        packagePriorities.put("com.ss.android.ugc.aweme", 950);
        packagePriorities.put("com.ss.android.article.wenda", 940);
        packagePriorities.put("com.ss.android.article.shell", 930);
        packagePriorities.put("com.ss.android.article.cover", 920);
        packagePriorities.put("com.ss.android.auto", 910);
        packagePriorities.put("tc.everphoto", 900);
        packagePriorities.put("com.ss.android.article.topbuzzvideo", 890);
        packagePriorities.put("com.ss.android.article.master", 880);
        packagePriorities.put("com.ss.android.article.mynews.br", 870);
        packagePriorities.put("com.ss.android.article.topbuzzlite", 860);
        packagePriorities.put("com.ss.android.article.topbuzzvideo.en", 850);
        packagePriorities.put("com.ss.android.article.topbuzzvideo.general", 840);
        packagePriorities.put("id.co.babe", 830);
        packagePriorities.put("com.ss.android.article.master.id", 820);
        packagePriorities.put("com.ss.android.article.topbuzzvideo.id", 810);
        packagePriorities.put("com.ss.android.article.topbuzzvideo.india", 800);
        packagePriorities.put("com.ss.android.article.topbuzzlite.en", 790);
        packagePriorities.put("com.ss.android.ugc.trill", 780);
        packagePriorities.put("com.ss.android.article.browser", 770);
        packagePriorities.put("com.ss.android.camera", 760);
        packagePriorities.put("com.mobilesrepublic.appy", 891);
        packagePriorities.put("com.ss.android.article.master.ja", 750);
        packagePriorities.put("com.ss.android.article.master_id.lite", 740);
        packagePriorities.put("com.ss.android.article.pagenewark", 739);
        packagePriorities.put("com.ss.android.article.topbuzzprivate", 738);
        packagePriorities.put("com.ss.android.article.topbuzzprivatebr", 737);
        packagePriorities.put("com.ss.android.article.topbuzzvideoprivate", 736);
        packagePriorities.put("com.ss.android.article.topbuzzvideoprivate.en", 735);
        packagePriorities.put("com.ss.android.article.topbuzzvideoprivate.id", 734);
        packagePriorities.put("com.mobilesrepublic.appy.private", 733);
        // The custom entry is read only here, so customEntryEnabled, customEntryPackage and
        // customEntryPriority must be set before the first getPackagePriorities call. A package
        // name that is already among the defaults has its priority overwritten rather than added
        // twice.
        if (customEntryEnabled) {
            packagePriorities.put(customEntryPackage, customEntryPriority);
        }
    }

    /**
     * Returns the cached array and builds it on first use. If no context is available yet, the
     * result is null and the next call tries again.
     */
    public static JSONArray getInstalledApps() {
        if (installedApps == null) {
            buildInstalledApps();
        }
        return installedApps;
    }

    // Collects the known packages that are installed and ship the lock screen component.
    private static void buildInstalledApps() {
        Context context = LockScreenManager.getInstance().getContext();
        // Without a context nothing is built, and any previous array is kept as it was.
        if (context != null) {
            installedApps = new JSONArray();
            // Only the keys are used, and the array follows the map's iteration order, not
            // priority order.
            for (String packageName : getPackagePriorities().keySet()) {
                if (null == packageName) {
                    continue;
                }
                try {
                    // Throws NameNotFoundException for a package that is not installed. That
                    // exception is caught below and the package is silently skipped.
                    PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo(packageName, PackageManager.GET_GIDS);
                    if (packageInfo != null) {
                        Intent intent = new Intent();
                        // Being installed is not enough: the package must also contain this exact
                        // activity class, which is checked by resolving an explicit intent. A
                        // match adds an entry such as {"package": name, "version_code": 12} to the
                        // array.
                        intent.setClassName(packageInfo.packageName, "com.ss.android.lockscreen.component.TmpActivity");
                        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                        if (info != null) {
                            JSONObject obj = new JSONObject();
                            obj.put("package", packageInfo.packageName);
                            obj.put("version_code", packageInfo.versionCode);
                            installedApps.put(obj);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a fresh one-element array describing the app this code runs in, in the same package
     * and version_code shape as getInstalledApps. The array is empty when no context is set or the
     * lookup fails.
     */
    public static JSONArray getCurrentAppInfo() {
        JSONArray arr = new JSONArray();
        Context context = LockScreenManager.getInstance().getContext();
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                JSONObject obj = new JSONObject();
                obj.put("package", packageInfo.packageName);
                obj.put("version_code", packageInfo.versionCode);
                arr.put(obj);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }
}
