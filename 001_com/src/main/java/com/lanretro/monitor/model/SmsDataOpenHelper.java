package com.lanretro.monitor.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class SmsDataOpenHelper extends SQLiteOpenHelper {
    private String createSql = null;

    SmsDataOpenHelper(Context context, String name, int version, String createSql) {
        super(context, name, null, version);
        this.createSql = createSql;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(this.createSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w("HouseKeeper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will add a column for romaing.");
        database.execSQL("ALTER table " + "smsdatatable" + " add column " + "roam" + " integer default 0;");
    }
}
