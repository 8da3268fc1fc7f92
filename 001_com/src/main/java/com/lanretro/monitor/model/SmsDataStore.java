package com.lanretro.monitor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class SmsDataStore extends DataTable {
    private SmsDataOpenHelper dbHelper = null;

    public SmsDataStore(Context context) {
        super(context);
    }

    public final SmsDataStore openReadable() {
        return (SmsDataStore) this.openDatabase(true);
    }

    public final SmsDataStore openWritable() {
        return (SmsDataStore) this.openDatabase(false);
    }

    public final void close() {
        try {
            if (this.dbHelper != null) {
                this.dbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final long insertRecord(String protocol, String read, String status, String type, String size,
                                   String smsDate, int roam) {
        ContentValues values = new ContentValues();
        values.put("protocol", protocol);
        values.put("read", read);
        values.put("status", status);
        values.put("type", type);
        values.put("size", size);
        values.put("smsdate", smsDate);
        values.put("roam", roam);
        return this.database.insert("smsdatatable", null, values);
    }

    public final boolean recordExists(long smsDate, String read) {
        // Quotes in the value are doubled so it stays a single SQL literal
        String selection = "smsdate" + "=" + smsDate + " and " + "read" + "=" + "'" + String.valueOf(read).replace("'", "''") + "'";
        return super.exists(selection);
    }

    public final String getLatestReceivedDate() {
        String date = "";
        Cursor cursor = this.database.query("smsdatatable", new String[]{"smsdate", "type"}, "smsdate<" + System
                .currentTimeMillis() + " AND " + "type" + "=2", null, null, null, "smsdate" + " DESC");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                date = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return date;
    }

    public final boolean isEmpty() {
        Cursor cursor = this.database.query("smsdatatable", new String[]{"smsdate", "type"}, "smsdate<" + System.currentTimeMillis(), null, null, null, "smsdate DESC");
        boolean empty = true;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                empty = false;
            }
        } finally {
            cursor.close();
        }

        return empty;
    }

    public final String getLatestSentDate() {
        String date = "";
        Cursor cursor = this.database.query("smsdatatable", new String[]{"smsdate", "type"}, "smsdate<" + System
                .currentTimeMillis() + " AND " + "type" + "=1", null, null, null, "smsdate" + " DESC");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                date = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return date;
    }

    public final void bumpTypes() {
        String sql = "update " + "smsdatatable" + " set " + "type" + "=(" + "type" + "+10)";
        this.database.execSQL(sql);
    }

    public final long[] getSmsCounts(long startTime, long endTime, boolean roaming) {
        String selection = "type in (1,2) and smsdate>=" + startTime;
        if (endTime > startTime) {
            selection = selection + " and  smsdate<=" + endTime;
        }

        int roamFlag = !roaming ? 0 : 1;
        selection = selection + " and roam" + "=" + roamFlag;
        long[] counts = this.sumUsageByType(selection, "count(_id)", "type", new int[]{1, 2});
        return counts;
    }

    @Override
    protected final DataTable openDatabase(boolean readOnly) {
        this.dbHelper = new SmsDataOpenHelper(this.context, "smsdata", 3, "create table smsdatatable (_id integer primary key autoincrement, protocol text, read text, status text, type integer, size integer, smsdate integer, roam integer);");
        if (!readOnly) {
            this.database = this.dbHelper.getWritableDatabase();
        } else {
            this.database = this.dbHelper.getReadableDatabase();
        }

        return this;
    }

    @Override
    protected final String getTimeColumn() {
        return "smsdate";
    }

    @Override
    public final String getDbName() {
        return "smsdata";
    }

    @Override
    public final int getDbVersion() {
        return 3;
    }

    @Override
    public final String getTableName() {
        return "smsdatatable";
    }

    @Override
    public final String getCreateSql() {
        return "create table smsdatatable (_id integer primary key autoincrement, protocol text, read text, status text, type integer, size integer, smsdate integer, roam integer);";
    }
}
