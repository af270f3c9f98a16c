/*
 * Lets other processes read and write this app's SharedPreferences files through a
 * ContentProvider. The last path segment of each URI names the file. query looks up the key given
 * in the "key" query parameter, while insert and bulkInsert write key/value pairs taken from
 * ContentValues. delete and update change nothing and return 0.
 */
package com.ss.android.framework.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class SharedPrefProvider extends ContentProvider {
    /**
     * The only column; despite its name, each row carries the stored value, not the key.
     */
    public static final String[] PROJECTION = new String[] {
            "key"
    };
    private PrefStore store;

    @Override
    public boolean onCreate() {
        store = new PrefStore(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A missing key gives an empty cursor rather than null, so callers must check the row
        // count.
        String prefName = uri.getLastPathSegment();
        String key = uri.getQueryParameter("key");
        MatrixCursor cursor = new MatrixCursor(PROJECTION);
        if(store.containsKey(prefName, key)) {
            cursor.addRow(new Object[] {store.getValue(prefName, key)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A value of a type that putValueToEditor does not handle, null included, is skipped
        // without error, and the same uri is returned either way.
        String key = values.getAsString("key");
        Object value = values.get("value");
        String prefName = uri.getLastPathSegment();
        store.putValue(prefName, key, value);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All values share one editor and a single apply; the return is values.length even when
        // some entries were skipped.
        String prefName = uri.getLastPathSegment();
        store.putValues(prefName, values);
        return values.length;
    }

    public static class PrefStore {

        private Context context;

        public PrefStore(Context context) {
            this.context = context;
        }

        /**
         * getAll keeps each value in the type it was stored with, so the cursor cell holds that
         * boxed type.
         */
        private Object getValue(String prefName, String key) {
            return getPrefs(prefName).getAll().get(key);
        }

        private boolean containsKey(String prefName, String key) {
            return getPrefs(prefName).contains(key);
        }

        /**
         * @param prefName    SharedPreference名字
         * @param key         key
         * @param value       value
         */
        public void putValue(String prefName, String key, Object value) {
            Editor editor = getPrefs(prefName).edit();
            putValueToEditor(editor, key, value);
            editor.apply();
        }

        /**
         * Writes only Boolean, Integer, Long, String and Float values; anything else, null
         * included, leaves the key unchanged.
         */
        private void putValueToEditor(Editor editor, String key, Object value) {
            if(value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if(value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if(value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if(value instanceof String) {
                editor.putString(key, (String) value);
            } else if(value instanceof Float) {
                editor.putFloat(key, (Float) value);
            }
        }

        public SharedPreferences getPrefs(String name) {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public void putValues(String prefName, ContentValues[] cvArr) {
            SharedPreferences sharedPref = getPrefs(prefName);
            Editor editor = sharedPref.edit();
            for(ContentValues cv : cvArr) {
                String key = cv.getAsString("key");
                Object value = cv.get("value");
                putValueToEditor(editor, key, value);
            }
            editor.apply();
        }
    }
}
