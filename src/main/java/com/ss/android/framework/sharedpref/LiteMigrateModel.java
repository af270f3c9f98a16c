/*
 * Keeps one int preference, the last lite version, in the 'lite_migrate' file, as a lazily created
 * singleton of the multi-process preference model.
 */
package com.ss.android.framework.sharedpref;

public class LiteMigrateModel extends MultiProcessSharedPrefModel {
    private LiteMigrateModel() {}

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static LiteMigrateModel getInstance() {
        if ( instance == null ) {
            instance = new LiteMigrateModel();
        }
        return instance;
    }

    /**
     * Writes through bulk() with a single pending value, so the write goes to the local store or
     * to the provider depending on the process.
     */
    public void setLastVersion(final int lastVersion) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor bulkEditor) {
                lastLiteVersion.setBulk(lastVersion , bulkEditor);
            }
        });
    }

    @Override
    protected String getPrefName() {
        return "lite_migrate";
    }

    @Override
    protected int getMigrationVersion() {
        // With version 0 and a stored version of 0, doMigrate calls onMigrate for no step.
        return 0;
    }

    @Override
    protected void onMigrate(int currentVersion) {

    }

    private static LiteMigrateModel instance;

    private final String prefName = "lite_migrate";

    private final String versionKey = "last_lite_version";

    /**
     * Reads -1 until a version is written. SharedPrefMigrator writes 584 here after migrating.
     */
    public IntPref lastLiteVersion = new IntPref(versionKey, -1);
}
