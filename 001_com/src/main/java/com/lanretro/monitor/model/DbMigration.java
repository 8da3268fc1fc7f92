package com.lanretro.monitor.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * A base class for database migrations.
 *
 *
 */
public class DbMigration {

    /**
     * Gives migrations access to the helper's context and onCreate.
     */
    final InstalledAppsDbHelper dbHelper;

    /**
     * Plain instances do nothing. They keep array indexes aligned with database versions.
     */
    public DbMigration(InstalledAppsDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Should be overridden to provide an upgrade migration code if necessary
     *
     * @param db
     */
    public void upgrade(SQLiteDatabase db) {
    }

    /**
     * Should be overridden to provide a downgrade migration code if necessary
     *
     * @param db
     */
    public void downgrade(SQLiteDatabase db) {
    }
}
