/*
 * Turns a File into a Uri that other apps can open. The static initializer picks one strategy
 * once, from the running SDK level: raw file Uris below Android N, and FileProvider content Uris
 * from N on. Callers go through getUri, which hands off to that shared strategy.
 */
package com.ss.android.application.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;

public class FileUriHelper {
    static UriStrategy strategy;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            strategy = new LegacyUriStrategy();
        } else {
            strategy = new FileProviderUriStrategy();
        }
    }

    public static Uri getUri(Context context, File file){
        return strategy.toUri(context, file);
    }

    interface UriStrategy {
        Uri toUri(Context context, File file);
    }

    static class FileProviderUriStrategy implements UriStrategy {
        @Override
        public Uri toUri(Context context, File file) {
            if (context == null || file == null) {
                return null;
            }

            // The file is created empty if it is missing, so the provider can map it; a creation
            // failure is only logged to Crashlytics, and the Uri is still attempted.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }

            Uri fileUri = null;
            // Any failure here, such as a path outside the provider's configured roots, is logged
            // and leaves the result null.
            try {
                fileUri = FileProvider.getUriForFile(context, "com.ss.android.article.topbuzzvideo.general.fileprovider", file);
                grantPackagePermissions(context, fileUri);
            } catch (Throwable e) {
                Log.e("UriParser", e.toString());
            }

            return fileUri;
        }

        private static void grantPackagePermissions(Context context, Uri fileUri){
            if(context == null || fileUri == null) {
                return;
            }

            // Read access is granted to each package in grantedPackages, through the application
            // context.
            for (String _packageName : grantedPackages) {
                context.getApplicationContext().grantUriPermission(_packageName, fileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    static class LegacyUriStrategy implements UriStrategy {
        @Override
        public Uri toUri(Context context, File file) {
            return file == null ? null : Uri.fromFile(file);
        }
    }

    public static String[] grantedPackages = {"com.google.android.packageinstaller"};
}
