/*
 * Describes one JavaScript package by its md5, download url and relative install path, and moves
 * it between the js_prefs shared preferences, the server's hotfix JSON and fixed values given by
 * callers. Saved records carry the version stamp 584, and load rejects any record without it.
 * Equality and hashing use only md5 and url, so the same package at a different path counts as
 * equal.
 */
package com.ss.android.articlecache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

class JsPackageInfo {
    final String md5;
    final String url;
    final String path;

    private JsPackageInfo(String md5, String url, String path) {
        this.md5 = md5;
        this.url = url;
        this.path = path;
    }

    /**
     * Returns null when the stamp differs, including a cleared file where it reads as 0, or when
     * md5 or url is empty; a missing path falls back to defaultPath.
     */
    static JsPackageInfo load(Context context, String defaultPath) {
        SharedPreferences prefs = context.getSharedPreferences("js_prefs", 0);
        if (prefs.getInt("app_version", 0) != 584) {
            return null;
        }

        String md5 = prefs.getString("saved_md5", null);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }

        String url = prefs.getString("saved_url", null);
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String path = prefs.getString("saved_path", defaultPath);
        return new JsPackageInfo(md5, url, path);
    }

    /**
     * Reads hotfix.md5 and hotfix.patch, using patch as the url; for example
     * {"hotfix":{"md5":"a","patch":"b"}} gives md5 a and url b at the given path, and a missing or
     * empty value gives null.
     */
    static JsPackageInfo parseFromJson(JSONObject jsonObject, String path) {
        JSONObject patch = jsonObject.optJSONObject("hotfix");
        if (patch == null) {
            return null;
        }

        String md5 = patch.optString("md5", null);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }

        String url = patch.optString("patch", null);
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return new JsPackageInfo(md5, url, path);
    }

    static JsPackageInfo createAndSave(Context context, String md5, String url, String path) {
        JsPackageInfo pkgInfo = new JsPackageInfo(md5, url, path);
        return saveToPrefs(context, pkgInfo);
    }

    /**
     * A null record clears the whole js_prefs file; otherwise all four keys are written with
     * apply, which saves in the background. The argument is returned so callers can save and
     * assign in one expression.
     */
    static JsPackageInfo saveToPrefs(Context context, JsPackageInfo pkgInfo) {
        SharedPreferences prefs = context.getSharedPreferences("js_prefs", 0);
        if (pkgInfo == null) {
            prefs.edit().clear().apply();
        } else {
            prefs.edit().putInt("app_version", 584)
                    .putString("saved_md5", pkgInfo.md5)
                    .putString("saved_url", pkgInfo.url)
                    .putString("saved_path", pkgInfo.path)
                    .apply();
        }
        return pkgInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        JsPackageInfo that = (JsPackageInfo) o;

        // path is not compared, matching hashCode, so update and scheduleUpdate treat a package at
        // another path as the same one.
        if (md5 != null) {
            return md5.equals(that.md5) && (url != null ? url.equals(that.url) : that.url == null);
        } else { // this.md5 == null
            //noinspection SimplifiableIfStatement
            if (that.md5 != null) {
                return false;
            }
            return url != null ? url.equals(that.url) : that.url == null;
        }
    }

    @Override
    public int hashCode() {
        int result = md5 != null ? md5.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
