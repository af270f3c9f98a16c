package com.ss.android.lockscreen.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.settings.SettingsManager;

import java.util.ArrayList;

public class LockScreenProvider extends ContentProvider {

    /**
     * Built lazily on the first match and kept for the whole process. If authority was still null
     * at that moment, no URI is ever registered and every later match fails.
     */
    private static UriMatcher uriMatcher;
    private static final int UM_SETTING = 1;
    /**
     * Static so that the static matchUri can use it; for example com.example.app becomes
     * com.example.app.lockscreen.
     */
    private static String authority;

    @Override
    public boolean onCreate() {
        if (getContext() != null) {
            authority = getContext().getPackageName() + ".lockscreen";
        }
        return true;
    }

    /**
     * Returns UM_SETTING for the lockscreen path under this authority, and -1 for anything else.
     */
    private static int matchUri(Uri uri) {
        int matchResult = -1;
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            if (authority != null) {
                uriMatcher.addURI(authority, "lockscreen", UM_SETTING);
            }
        }
        switch (uriMatcher.match(uri)) {
            case UM_SETTING:
                matchResult = UM_SETTING;
                break;
            default:
                break;
        }

        return matchResult;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (matchUri(uri)) {
            case UM_SETTING:
                if (getContext() != null) {
                    // The manager is initialised before settings are read because a provider call
                    // can be the first thing to run in this process.
                    LockScreenManager.getInstance().init(getContext());
                    LockScreenManager.getInstance().startDaemon();
                    String[] columns = {"setting_state"};
                    ArrayList<Object[]> data = new ArrayList<>();
                    // The single row holds 1 when the local switch is on and 0 otherwise.
                    data.add(new Object[]{SettingsManager.getLocalSettings().isLocalEnabled() ? 1 : 0});
                    cursor = buildCursor(columns, data);
                }
                break;
            default:
                break;
        }

        // Null when the URI does not match or no context is available.
        return cursor;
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
        // Returns 1 (UM_SETTING) once the value is stored, and -1 otherwise.
        // AbsLockSettingActivity treats a negative result as failure and falls back to
        // TmpActivity.
        int matchResult = -1;
        switch (matchUri(uri)) {
            case UM_SETTING:
                if (getContext() != null && values != null && values.containsKey("setting_state")) {
                    // Only the value 1 turns the switch on; 0 or any other integer turns it off.
                    boolean state = values.getAsInteger("setting_state") == 1;
                    LockScreenManager.getInstance().init(getContext());
                    SettingsManager.getLocalSettings().setLocalEnabled(state);
                    LockScreenManager.getInstance().startDaemon();
                    matchResult = UM_SETTING;
                }
                break;
            default:
                break;
        }
        return matchResult;
    }

    /**
     * Returns null when there are no columns or when any row's length differs from the column
     * count. A null or empty data list gives a cursor with no rows.
     */
    private Cursor buildCursor(String[] columns, ArrayList<Object[]> data) {
        if(columns ==null || columns.length ==0){
            return null;
        }
        int columnCount = columns.length;

        MatrixCursor cursor = new MatrixCursor(columns);

        for(int i = 0; data != null && i < data.size(); ++i) {
            Object[] rowData = data.get(i);
            if(rowData !=null && rowData.length == columnCount){
                cursor.addRow(rowData);
            } else {
                return null;
            }
        }
        return cursor;
    }
}
