package com.lanretro.monitor.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Migration with empty upgrade/downgrade methods used for a database version
 * that has no change related to the previous one.
 *
 *
 */
final class NoOpMigration extends DbMigration {

    /**
     * Entry 7 of the migrations array. It gives version 7 an upgrade step with no change.
     */
    NoOpMigration(InstalledAppsDbHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public final void upgrade(SQLiteDatabase db) {
    }

    @Override
    public final void downgrade(SQLiteDatabase db) {
    }

}
