package com.jalnelin.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content provider the sync account is bound to. The periodic sync only uses it to wake the
 * app, so it holds no data: queries find nothing and writes change nothing.
 */
public class AccountProvider extends ContentProvider {

    /**
     * Must match the authority the sync account is registered with in SyncAdapterUtils.
     */
    public static final String AUTHORITY = "com.jalnelin.account.AccountProvider1193";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sync");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
