/*
 * Keeps pending work in SQLite so it survives restarts. The event table holds event names awaiting
 * a partner report, and the request table holds mirrored bodies awaiting the stats server. Each
 * row's autoincrement _ID is what ReferralManager passes back to delete it once a send gets a 2xx
 * or 4xx reply.
 */
package com.lanretro.partnerreferral;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ReferralDatabase extends SQLiteOpenHelper{
    private final static String DATABASE_NAME = "Referral.db";

    private final static int DATABASE_VERSION = 1;

    private final static String EVENT_TABLE_NAME = "event";
    private final static String EVENT_TABLE_COLUMN_ID   = "_ID";
    private final static String EVENT_TABLE_COLUMN_EVENT_NAME = "event_name";


    private final static String REQUEST_TABLE_NAME = "request";
    private final static String REQUEST_TABLE_COLUMN_ID   = "_ID";
    private final static String REQUEST_TABLE_COLUMN_REQUEST_BODY = "request_body";

    private final static String CREATE_EVENT_TABLE =
            "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE_NAME + " (" +
                    EVENT_TABLE_COLUMN_ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    EVENT_TABLE_COLUMN_EVENT_NAME    + " TEXT NOT NULL) ";

    private final static String CREATE_REQUEST_TABLE =
            "CREATE TABLE IF NOT EXISTS " + REQUEST_TABLE_NAME + " (" +
                    REQUEST_TABLE_COLUMN_ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    REQUEST_TABLE_COLUMN_REQUEST_BODY    + " TEXT NOT NULL) ";

    private final static String DROP_EVENT_TABLE = " DROP TABLE IF EXISTS " + EVENT_TABLE_NAME;
    private final static String DROP_REQUEST_TABLE = " DROP TABLE IF EXISTS " + REQUEST_TABLE_NAME;

    public ReferralDatabase(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EVENT_TABLE);
        db.execSQL(CREATE_REQUEST_TABLE);
    }

    /**
     * Any version change drops and recreates both tables, discarding all pending events and
     * requests.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_EVENT_TABLE);
        db.execSQL(DROP_REQUEST_TABLE);
        onCreate(db);
    }

    /**
     * Selecting all columns returns _ID then event_name, which ReferralManager reads as indexes 0
     * and 1. Newest rows come first.
     */
    public final Cursor queryEvents(){
        return getReadableDatabase().query(
                EVENT_TABLE_NAME, null, null, null, null, null,
                " " + EVENT_TABLE_COLUMN_ID + " desc");
    }

    /**
     * Returns the new row id, or -1 if the insert fails, including a null name rejected by NOT
     * NULL.
     */
    public final long insertEvent(String event){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(EVENT_TABLE_COLUMN_EVENT_NAME, event);
        return db.insert(EVENT_TABLE_NAME, null, contentValues);
    }

    public final void deleteEvent(long rowId){
        getWritableDatabase().delete(
                EVENT_TABLE_NAME,
                EVENT_TABLE_COLUMN_ID + "=?",
                new String[]{String.valueOf(rowId)}
        );
    }

    /**
     * Same column layout and newest-first order as queryEvents.
     */
    public final Cursor queryRequests() {
        return getReadableDatabase().query(
                REQUEST_TABLE_NAME, null, null, null, null, null,
                " " + REQUEST_TABLE_COLUMN_ID + " desc");
    }

    public final long insertRequest(String requestBody) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(REQUEST_TABLE_COLUMN_REQUEST_BODY, requestBody);
        return db.insert(REQUEST_TABLE_NAME, null, contentValues);
    }

    /**
     * Deleting an id with no row changes nothing.
     */
    public final void deleteRequest(long rowId){
        getWritableDatabase().delete(
                REQUEST_TABLE_NAME,
                REQUEST_TABLE_COLUMN_ID + "=?",
                new String[]{String.valueOf(rowId)}
        );
    }
}
