/*
 * Stores typed preferences in one named file per model. The main process reads and writes through
 * a local store, and every other process goes through a content provider URI. A subclass names its
 * file and declares Pref fields such as IntPref or GsonPref, and each Pref routes get and set
 * according to the process flag fixed in the constructor. A read that finds no stored value falls
 * back to the Pref's default. bulk() groups writes: it collects ContentValues in a BulkEditor and
 * commits them in one call, and doMigrate() runs numbered onMigrate steps up to the subclass's
 * version.
 */
package com.ss.android.framework.sharedpref;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.ss.android.framework.config.ProcessCheck;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.page.AbsApplication;
import com.ss.android.framework.setting.SharedPrefProvider;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MultiProcessSharedPrefModel {
    private final String SCHEME = "content";
    private final String AUTHORITY = "com.ss.android.framework.setting.SharedPrefProvider1193";
    /**
     * Fixed in the constructor; it decides between local store and content provider for every read
     * and write.
     */
    private boolean mIsMainProcess;
    /**
     * Set only in the main process; null elsewhere.
     */
    protected SharedPrefProvider.PrefStore mLocalClient;
    /**
     * Set only outside the main process; null in the main process.
     */
    protected ContentResolver mContentResolver;

    protected Context mContext;

    /**
     * Target version for doMigrate: the steps above the stored version, up to and including this
     * one, are run.
     */
    protected abstract int getMigrationVersion();

    /**
     * Name of the preferences file. It is also the path segment of provider URIs and the name a
     * BulkEditor captures.
     */
    protected abstract String getPrefName();

    /**
     * Called by doMigrate once per version step, in ascending order.
     */
    protected abstract void onMigrate(int currentVersion);

    /**
     * One typed key in this model's file. Subclasses supply the local and provider reads; writes
     * share putValue, which maps the value into a ContentValues 'value' column beside 'key'.
     */
    public abstract class Pref<T> {
        protected String key;
        protected T defaultValue;
        protected Pref( String key, T defaultValue ) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * With preload true and the model enabled, this reads the value at construction and writes
         * the default if nothing is stored, so the key exists afterwards. A null default is not
         * written, because set ignores null.
         */
        public Pref( String key, T defaultValue, boolean preload ) {
            this(key, defaultValue);
            if ( preload && isEnable() ) {
                try {
                    readValue();
                } catch (NoSuchPreferenceException e) {
                    set(defaultValue);
                }
            }
        }

        /**
         * Returns the stored value, or the default when none is found. A provider query that fails
         * also yields the default, because queryCursor turns that failure into the same exception.
         */
        public T get() {
            try {
                return readValue();
            } catch (NoSuchPreferenceException e) {
                return defaultValue;
            }
        }

        public String getKey() {
            return this.key;
        }

        public T getDefaultValue() {
            return this.defaultValue;
        }

        /**
         * Adds this key's value to the editor instead of writing it. The URI's last path segment
         * is the model's file name, so a Pref from another model throws here. A null value is
         * skipped, and so is a value putValue cannot store, such as a Double without a type
         * adapter.
         */
        public void setBulk( T value, BulkEditor editor ) {
            if ( !getProviderUri().getLastPathSegment().equals( editor.prefName ) ) {
                throw new UnsupportedOperationException( "Cannot bulk insert the property '" + this.key + "'" +
                    " of '" + getProviderUri().getLastPathSegment() + "' to a different model '" + editor.prefName + "'" );
            } else if ( value == null ) {
                return;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put( "key", this.key );
            boolean isPut = putValue(contentValues, value);
            if ( isPut ) {
                editor.pendingValues.add( contentValues );
            }
        }

        public void set( T value ) {
            if (value != null) {
                writeValue( value );
            }
        }

        /**
         * The main process reads the local store; other processes query the provider.
         */
        protected T readValue() throws NoSuchPreferenceException {
            if ( mIsMainProcess ) {
                return readFromLocal();
            } else {
                return readFromProvider();
            }
        }

        /**
         * Any exception from the query is swallowed and, like a null cursor, reported as a missing
         * preference.
         */
        protected final Cursor queryCursor( Uri uri ) throws NoSuchPreferenceException {
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query( uri, null, null, null, null );
            } catch ( Exception e ) {
            }
            if ( cursor == null ) {
                throw new NoSuchPreferenceException();
            }
            return cursor;
        }

        protected abstract T readFromProvider() throws NoSuchPreferenceException;

        protected abstract T readFromLocal() throws NoSuchPreferenceException;

        /**
         * Inserts one key/value row at this Pref's URI. Insert failures are logged to Crashlytics
         * and not rethrown, so set() returns normally.
         */
        protected void writeProvider( T value ) {
            ContentValues contentValues = new ContentValues();
            contentValues.put( "key", this.key );
            boolean isPut = putValue(contentValues, value);
            if ( isPut ) {
                try {
                    mContentResolver.insert(getProviderUri(), contentValues);
                } catch ( Exception e ) {
                    Crashlytics.logException(e);
                }
            }
        }

        /**
         * With a type adapter the value is stored as its JSON string, which is what the Gson read
         * paths parse.
         */
        protected void writeLocal( T value ) {
            if ( getTypeAdapter() != null ) {
                mLocalClient.putValue(getPrefName(), getKey(), getTypeAdapter().toJson(value));
            } else {
                mLocalClient.putValue(getPrefName(), getKey(), value);
            }
        }

        protected void writeValue( T value ) {
            if ( mIsMainProcess ) {
                writeLocal(value);
            } else {
                writeProvider(value);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Shows the stored value, or null when none is stored, next to the default, for
            // example "[key: k, providerValue: null, default: 5]".
            T providerValue = null;
            try {
                providerValue = readValue();
            } catch (NoSuchPreferenceException e) {}
            builder.append("[")
                    .append("key: ")
                    .append(key)
                    .append(", providerValue: ")
                    .append(providerValue)
                    .append(", default: ")
                    .append(defaultValue)
                    .append("]");
            return builder.toString();
        }

        protected final Uri getProviderUri() {
            return new Uri.Builder()
                    .scheme(SCHEME)
                    .authority(AUTHORITY)
                    .appendPath(getPrefName())
                    .appendQueryParameter("key", this.key)
                    .build();
        }

        /**
         * Returns false for types it cannot put, so callers skip the write. The type adapter check
         * comes first, so a GsonPref stores JSON even when T is a basic type.
         */
        private boolean putValue( ContentValues contentValues, T value ) {
            if ( getTypeAdapter() != null ) {
                contentValues.put("value", getTypeAdapter().toJson(value));
                return true;
            } else if ( value instanceof Boolean ) {
                contentValues.put("value", (Boolean) value);
                return true;
            } else if ( value instanceof Integer ) {
                contentValues.put("value", (Integer) value);
                return true;
            } else if ( value instanceof Long ) {
                contentValues.put("value", (Long) value);
                return true;
            } else if ( value instanceof String ) {
                contentValues.put("value", (String) value);
                return true;
            } else if ( value instanceof Float ) {
                contentValues.put("value", (Float) value);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Null means the value is stored natively; GsonPref overrides this.
         */
        protected TypeAdapter<T> getTypeAdapter() {
            return null;
        }
    }

    /**
     * Stores any Gson-serialisable type as a JSON string. A stored string whose parse throws
     * IOException reads as the default.
     */
    @SuppressWarnings("WeakerAccess")
    public class GsonPref<T> extends Pref<T> {
        private final GsonTypeAdapter<TypeToken<T>> typeToken;

        public <U extends T> GsonPref( String key, U defaultValue,
                                       GsonTypeAdapter<TypeToken<T>> typeToken )
        {
            super( key, defaultValue );
            this.typeToken = typeToken;
        }

        @Override
        protected T readFromProvider() throws NoSuchPreferenceException {
            Cursor cursor = queryCursor( getProviderUri() );
            if ( !cursor.moveToFirst() ) {
                cursor.close();
                throw new NoSuchPreferenceException();
            }
            // Column 0 holds the stored value. An empty cursor has already been reported as
            // missing above.
            String json = cursor.getString(0);
            cursor.close();
            T ret;
            try {
                ret = getTypeAdapter().fromJson(json);
            } catch ( IOException e ) {
                ret = defaultValue;
            }
            return ret;
        }

        @Override
        protected T readFromLocal() throws NoSuchPreferenceException {
            T ret;
            if ( !mLocalClient.getPrefs( getPrefName() ).contains( getKey() ) ) {
                throw new NoSuchPreferenceException();
            }
            try {
                ret = getTypeAdapter().fromJson(mLocalClient.getPrefs(getPrefName()).getString(key, ""));
            } catch ( IOException e ) {
                ret = defaultValue;
            }
            return ret;
        }

        @Override
        protected TypeAdapter<T> getTypeAdapter() {
            // Looks up the adapter on every call, from the shared Gson instance, for the token's
            // type.
            return GsonProvider.getGson().getAdapter(typeToken.get());
        }

        @Override
        public T get() {
            return super.get();
        }

        @Override
        public void set( T value ) {
            super.set( value );
        }

        @Override
        public void setBulk( T value, BulkEditor editor ) {
            super.setBulk( value, editor );
        }
    }

    /**
     * Float-valued key. The typed Pref classes differ only in which cursor getter and
     * SharedPreferences getter they use.
     */
    public class FloatPref extends Pref<Float> {
        public FloatPref( String key, Float defaultValue ) {
            super( key, defaultValue );
        }

        @Override
        protected Float readFromProvider() throws NoSuchPreferenceException {
            Cursor cursor = queryCursor( getProviderUri() );
            if ( !cursor.moveToFirst() ) {
                cursor.close();
                throw new NoSuchPreferenceException();
            }
            Float ret = cursor.getFloat( 0 );
            cursor.close();
            return ret;
        }

        @Override
        protected Float readFromLocal() throws NoSuchPreferenceException {
            if ( !mLocalClient.getPrefs( getPrefName() ).contains( getKey() ) ) {
                throw new NoSuchPreferenceException();
            }
            // The key was checked with contains first, so the default passed here is only the
            // fallback the getter requires.
            return mLocalClient.getPrefs(getPrefName()).getFloat(key, defaultValue);
        }

        /**
         * Same as get(), returning the boxed Float.
         */
        public Float getTyped() {
            return super.get();
        }

        public void set( Float value ) {
            super.set( value );
        }

        public void setBulk( Float value, BulkEditor editor ) {
            super.setBulk( value, editor );
        }
    }

    /**
     * Integer-valued key; LiteMigrateModel and mMigrationVersion use this type.
     */
    public class IntPref extends Pref<Integer> {
        public IntPref( String key, Integer defaultValue ) {
            super( key, defaultValue );
        }

        @Override
        protected Integer readFromProvider() throws NoSuchPreferenceException {
            Cursor cursor = queryCursor( getProviderUri() );
            if ( !cursor.moveToFirst() ) {
                cursor.close();
                throw new NoSuchPreferenceException();
            }
            Integer ret = cursor.getInt( 0 );
            cursor.close();
            return ret;
        }

        @Override
        protected Integer readFromLocal() throws NoSuchPreferenceException {
            if ( !mLocalClient.getPrefs( getPrefName() ).contains( getKey() ) ) {
                throw new NoSuchPreferenceException();
            }
            return mLocalClient.getPrefs(getPrefName()).getInt(key, defaultValue);
        }

        /**
         * Same as get(), returning the boxed Integer.
         */
        public Integer getTyped() {
            return super.get();
        }

        public void setBulk( Integer value, BulkEditor editor ) {
            super.setBulk( value, editor );
        }

        public void set( Integer value ) {
            super.set( value );
        }
    }

    public class LongPref extends Pref<Long> {
        public LongPref( String key, Long defaultValue ) {
            super( key, defaultValue );
        }

        @Override
        protected Long readFromProvider() throws NoSuchPreferenceException {
            Cursor cursor = queryCursor( getProviderUri() );
            if ( !cursor.moveToFirst() ) {
                cursor.close();
                throw new NoSuchPreferenceException();
            }
            Long ret = cursor.getLong( 0 );
            cursor.close();
            return ret;
        }

        @Override
        protected Long readFromLocal() throws NoSuchPreferenceException {
            if ( !mLocalClient.getPrefs( getPrefName() ).contains( getKey() ) ) {
                throw new NoSuchPreferenceException();
            }
            return mLocalClient.getPrefs(getPrefName()).getLong(key, defaultValue);
        }

        public Long getTyped() {
            return super.get();
        }

        public void set( Long value ) {
            super.set( value );
        }

        public void setBulk( Long value, BulkEditor editor ) {
            super.setBulk( value, editor );
        }
    }

    public class StringPref extends Pref<String> {
        public StringPref( String key, String defaultValue ) {
            super( key, defaultValue );
        }

        @Override
        protected String readFromProvider() throws NoSuchPreferenceException {
            Cursor cursor = queryCursor( getProviderUri() );
            if ( !cursor.moveToFirst() ) {
                cursor.close();
                throw new NoSuchPreferenceException();
            }
            String ret = cursor.getString( 0 );
            cursor.close();
            return ret;
        }

        @Override
        protected String readFromLocal() throws NoSuchPreferenceException {
            if ( !mLocalClient.getPrefs( getPrefName() ).contains( getKey() ) ) {
                throw new NoSuchPreferenceException();
            }
            return mLocalClient.getPrefs(getPrefName()).getString(key, defaultValue);
        }

        public String getTyped() {
            return super.get();
        }

        public void set( String value ) {
            super.set( value );
        }

        public void setBulk( String value, BulkEditor editor ) {
            super.setBulk( value, editor );
        }
    }

    public class BooleanPref extends Pref<Boolean> {
        public BooleanPref( String key, Boolean defaultValue ) {
            super( key, defaultValue );
        }

        public BooleanPref( String key, Boolean defaultValue, boolean preload ) {
            super( key, defaultValue, preload );
        }

        @Override
        protected Boolean readFromProvider() throws NoSuchPreferenceException {
            Cursor cursor = queryCursor( getProviderUri() );
            if ( !cursor.moveToFirst() ) {
                cursor.close();
                throw new NoSuchPreferenceException();
            }
            // The provider value is read as a string and parsed: only "true", ignoring case, gives
            // true; anything else, including null, gives false.
            Boolean ret = Boolean.valueOf( cursor.getString( 0 ) );
            cursor.close();
            return ret;
        }

        @Override
        protected Boolean readFromLocal() throws NoSuchPreferenceException {
            if ( !mLocalClient.getPrefs( getPrefName() ).contains( getKey() ) ) {
                throw new NoSuchPreferenceException();
            }
            return mLocalClient.getPrefs(getPrefName()).getBoolean(key, defaultValue);
        }

        public Boolean getTyped() {
            return super.get();
        }

        public void set( Boolean value ) {
            super.set( value );
        }

        public void setBulk( Boolean value, BulkEditor editor ) {
            super.setBulk( value, editor );
        }
    }

    /**
     * Signals that no value is stored or the provider could not be reached; get() turns it into
     * the default.
     */
    private class NoSuchPreferenceException extends Exception {

    }

    /**
     * Body passed to bulk(). It should call setBulk on this model's Prefs with the given editor.
     */
    public interface BulkEdit {
        void run( BulkEditor editor );
    }

    /**
     * Collects rows for one commit. prefName is captured at construction and checked by setBulk.
     */
    public class BulkEditor {
        private List<ContentValues> pendingValues = new ArrayList<>();
        private String prefName;

        public BulkEditor() {
            prefName = MultiProcessSharedPrefModel.this.getPrefName();
        }
    }

    /**
     * Same as a Pref URI but without the key parameter, since each row carries its own key.
     */
    private Uri getBulkInsertUri() {
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(AUTHORITY)
                .appendPath(getPrefName())
                .build();
    }

    /**
     * Runs the block, then commits every collected row in one call. Nothing is written before the
     * block returns, and an exception thrown by the block commits nothing.
     */
    public final void bulk( BulkEdit block ) {
        BulkEditor bulkEditor = new BulkEditor();
        block.run( bulkEditor );
        commitBulkEdit( bulkEditor );
    }

    /**
     * An empty editor still calls putValues or bulkInsert, with an empty array. Provider failures
     * are logged to Crashlytics, not rethrown.
     */
    private void commitBulkEdit( BulkEditor bulkEditor ) {
        if ( mIsMainProcess ) {
            mLocalClient.putValues(getPrefName(), bulkEditor.pendingValues.toArray(new ContentValues[0]));
        } else {
            try {
                mContentResolver.bulkInsert(getBulkInsertUri(), bulkEditor.pendingValues.toArray(new ContentValues[0]));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Throws when two public Pref fields of the runtime class share a key. getFields sees only
     * public fields, so private ones such as mMigrationVersion are not checked. Example: two
     * public IntPrefs both keyed 'count' throw "Duplicate key 'count' declared in" followed by the
     * class name.
     */
    @SuppressWarnings( "unchecked" )
    protected final void checkForDuplicateKey() {
        Set<String> keySet = new HashSet<>();
        for ( Field field : getClass().getFields() ) {
            if ( Pref.class.isAssignableFrom( field.getType() ) ) {
                try {
                    Pref pref = (Pref) field.get( this );
                    if ( keySet.contains( pref.key ) ) {
                        throw new RuntimeException( "Duplicate key '" + pref.key + "' declared in " + getClass().getName() );
                    } else {
                        keySet.add( pref.key );
                    }
                } catch ( IllegalAccessException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Consulted only by the preloading Pref constructor; a subclass may override it to skip
     * preloading.
     */
    public boolean isEnable() {
        return true;
    }

    /**
     * Runs before subclass field initialisers, so Prefs declared as subclass fields see the
     * process flag and client already set, which preloading relies on. mMigrationVersion belongs
     * to this class and is created before this body, but it does not read at construction.
     */
    public MultiProcessSharedPrefModel() {
        mContext = AbsApplication.getInstance();
        mIsMainProcess = ProcessCheck.isMain();
        if ( mIsMainProcess ) {
            mLocalClient = new SharedPrefProvider.PrefStore( AbsApplication.getInstance() );
        } else {
            mContentResolver = AbsApplication.getInstance().getContentResolver();
        }
    }

    /**
     * In the main process this asks the local store for this file early; elsewhere it does
     * nothing.
     */
    public void preInit() {
        if (mIsMainProcess && mLocalClient != null) {
            mLocalClient.getPrefs(getPrefName());
        }
    }

    /**
     * Clears the platform file named by getPrefName directly in the calling process, without going
     * through the local store or the provider.
     */
    public void clear() {
        mContext.getSharedPreferences( getPrefName(), Context.MODE_PRIVATE )
            .edit()
            .clear()
            .apply();
    }

    /**
     * Stored in the model's own file alongside its other keys; reads 0 until the first doMigrate.
     */
    private final IntPref mMigrationVersion = new IntPref("__migration_version", 0);

    /**
     * Example: stored 1 and target 3 call onMigrate(2) and then onMigrate(3), then store 3. When
     * the stored version is already at or above the target, no step runs, but the target is still
     * written, so a higher stored value is replaced by it.
     */
    public void doMigrate() {
        for (int i = mMigrationVersion.getTyped() + 1; i <= getMigrationVersion(); i++) {
            onMigrate(i);
        }
        mMigrationVersion.set(getMigrationVersion());
    }
}
