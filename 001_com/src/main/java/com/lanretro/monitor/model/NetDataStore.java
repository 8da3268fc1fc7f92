package com.lanretro.monitor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public final class NetDataStore extends DataTable {
    private NetDataOpenHelper dbHelper = null;

    public NetDataStore(Context context) {
        super(context);
    }

    public final NetDataStore openReadable() {
        return (NetDataStore) this.openDatabase(true);
    }

    public final NetDataStore openWritable() {
        return (NetDataStore) this.openDatabase(false);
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

    public final long insertRecord(long netDate, int type, String direction, long bytes, long lastTotal, boolean roaming) {
        ContentValues values = new ContentValues();
        values.put("netdate", Long.valueOf(netDate));
        values.put("type", Integer.valueOf(type));
        values.put("direction", direction);
        if (roaming) {
            values.put("roamingData", Long.valueOf(bytes));
        } else {
            values.put("size", Long.valueOf(bytes));
        }
        values.put("lastUpdateTime", Long.valueOf(System.currentTimeMillis()));
        values.put("lastTotal", Long.valueOf(lastTotal));
        long rowId = this.database.insert("netdatatable", null, values);
        return rowId;
    }

    public final Cursor queryRecord(long netDate, int type, String direction) {
        Cursor result = null;
        Cursor cursor = this.database.query(true, "netdatatable", new String[]{"_id", "type", "direction", "size", "lastUpdateTime", "lastTotal", "roamingData"}, "netdate=" + "? and " + "type" + "=" + "? and " + "direction=" + "?", new String[]{netDate + "", type + "", direction}, null, null, null, null);
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
        } else {
            result = cursor;
        }

        return result;
    }

    public final boolean updateRecord(long id, long bytes, long lastTotal, boolean roaming) {
        ContentValues values = new ContentValues();
        if (roaming) {
            values.put("roamingData", Long.valueOf(bytes));
        } else {
            values.put("size", Long.valueOf(bytes));
        }
        values.put("lastTotal", Long.valueOf(lastTotal));
        values.put("lastUpdateTime", Long.valueOf(System.currentTimeMillis()));
        return this.database.update("netdatatable", values, "_id=" + id, null) > 0;
    }

    public final void updateLastUpdateTime(long offset) {
        if (offset != 0L) {
            // A negative shift also drops records dated in the future
            if (offset < 0L) {
                this.database.delete("netdatatable", "netdate>" + System.currentTimeMillis(), null);
            }

            Cursor cursor = this.database.query("netdatatable", new String[]{"_id", "netdate"}, null, null, null, null, "netdate desc");
            if (cursor != null && cursor.moveToNext()) {
                long latestDate = cursor.getLong(1);
                cursor.close();
                String sql = "update " + "netdatatable" + " set " + "lastUpdateTime" + "=" + "lastUpdateTime" + (offset > 0L ? "+" + offset : offset) + " where " + "netdate" + "=" + latestDate;
                Log.d("HouseKeeper", "Updating last update time with sql:" + sql);
                this.database.execSQL(sql);
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final long[] getUsage(long startTime, long endTime, boolean roaming) {
        String selection = "netdate>=" + startTime;
        if (endTime > startTime) {
            selection = selection + " and  netdate<=" + endTime;
        }

        String sumColumn = roaming ? "roamingData" : "size";
        long[] usage = this.sumUsageByType(selection, "sum(" + sumColumn + ")", "type", new int[]{1, 2, 3});
        Log.v("NetHelper Usage", "Wimax Data Fetched from DataBase : " + usage[2]);
        Log.v("NetHelper Usage", "Mobile Data Fetched from DataBase : " + usage[0]);
        Log.v("NetHelper Usage", "Wifi Data Fetched from DataBase : " + usage[1]);
        // Wimax traffic is counted together with mobile traffic
        long[] result = new long[]{usage[0] + usage[2], usage[1]};
        return result;
    }

    @Override
    protected final DataTable openDatabase(boolean readOnly) {
        this.dbHelper = new NetDataOpenHelper(this.context, "netdata", 4, "create table netdatatable (_id integer primary key autoincrement, netdate integer, type integer, direction char, size integer,lastUpdateTime integer,lastTotal integer, roamingData integer);");
        if (!readOnly) {
            this.database = this.dbHelper.getWritableDatabase();
        } else {
            this.database = this.dbHelper.getReadableDatabase();
        }

        return this;
    }

    @Override
    protected final String getTimeColumn() {
        return "netdate";
    }

    @Override
    public final String getDbName() {
        return "netdata";
    }

    @Override
    public final int getDbVersion() {
        return 4;
    }

    @Override
    public final String getTableName() {
        return "netdatatable";
    }

    @Override
    public final String getCreateSql() {
        return "create table netdatatable (_id integer primary key autoincrement, netdate integer, type integer, direction char, size integer,lastUpdateTime integer,lastTotal integer, roamingData integer);";
    }
}
