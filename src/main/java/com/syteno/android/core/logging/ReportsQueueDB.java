/*
 * Stores report items in a local SQLite table used as an upload queue, plus a second table of
 * already-seen errors used to detect repeats. Rows enter with sync_status 0. getAllAndMarkAsSynced
 * reads every such row and flips it to 1, after which the caller either deletes the batch with
 * deleteAllReportItems or returns it to 0 with markAllUnSynced or markAllAsUnSynced. open must run
 * before any query method, since it alone sets db. A static semaphore, separate from the
 * connection, lets callers serialise whole sequences of these calls.
 */
package com.syteno.android.core.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syteno.android.core.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ReportsQueueDB {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_DEVICE_MANUFACTURER = "device_manufacturer";
    public static final String KEY_DEVICE_MODEL = "device_model";
    public static final String KEY_DEVICE_SCREEN_SIZE = "screen_size";
    public static final String KEY_USER_AGENT = "device_ua";
    public static final String KEY_SEC_ID = "sec_id";
    public static final String KEY_ADVERTISER_ID = "advertiser_id";
    public static final String KEY_AD_UNIT_ID = "ad_unit_id";
    public static final String KEY_CONFIG_VERSION = "config_version";
    public static final String KEY_SCRIPTS_VERSION = "scripts_version";
    public static final String KEY_PUBLICATIONS_VERSION = "publications_version";
    public static final String KEY_COMPONENT_NAME = "component_name";
    public static final String KEY_UTC = "utc";
    public static final String KEY_LOG_TYPE = "log_type";
    public static final String KEY_LOG = "log";
    public static final String KEY_SYNC_STATUS = "sync_status";
    // Master Log Table Data
    public static final String MASTER_KEY_ROWID = "_id";
    public static final String MASTER_KEY_SDK_VERSION = "sdk_version";
    public static final String MASTER_KEY_CAUSE = "cause";
    public static final String MASTER_KEY_STACK = "stack";
    public static final String MASTER_KEY_MSG = "msg";


    public static final String DATABASE_TABLE = "reports_queue";
    public static final String MASTER_LOG_TABLE = "master_log_data";
    /**
     * Raising this makes the helper's onUpgrade drop and recreate both tables, discarding queued
     * rows.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "reports_db";

    /**
     * Database creation sql statement
     */
    public static final String DATABASE_CREATE = "create table " + DATABASE_TABLE
            +
            "( " +
            KEY_ROWID + " integer primary key autoincrement, " +
            KEY_APP_VERSION + " text not null, " +
            KEY_SDK_VERSION + " text not null, " +
            KEY_SEC_ID + " text not null, " +
            KEY_ADVERTISER_ID + " text not null, " +
            KEY_AD_UNIT_ID + " text not null, " +
            KEY_CONFIG_VERSION + " text not null, " +
            KEY_PUBLICATIONS_VERSION + " integer, " +
            KEY_SCRIPTS_VERSION + " integer, " +
            KEY_COMPONENT_NAME + " text not null, " +
            KEY_UTC + " long, " +
            KEY_OS_VERSION + " int, " +
            KEY_DEVICE_MODEL + " text not null, " +
            KEY_DEVICE_MANUFACTURER + " text not null, " +
            KEY_DEVICE_SCREEN_SIZE + " text not null, " +
            KEY_USER_AGENT + " text not null, " +
            KEY_LOG_TYPE + " int , " +
            KEY_LOG + " text not null, " +
            KEY_SYNC_STATUS + " int" +
            ");";


    /**
     * Rows here hold only the fields used for repeat checks: containsStackTrace matches
     * sdk_version, cause and stack, and containsMessage matches sdk_version and msg.
     */
    public static final String DATABASE_MASTER_TABLE_CREATE = "CREATE TABLE " + MASTER_LOG_TABLE
            +
            "( " +
            MASTER_KEY_ROWID + " integer primary key autoincrement, " +
            MASTER_KEY_SDK_VERSION + " text not null, " +
            MASTER_KEY_CAUSE + " text not null, " +
            MASTER_KEY_STACK + " text not null, " +
            MASTER_KEY_MSG + " text not null" +
            ");";

    /**
     * Must be non-null for open to create the helper; otherwise open returns null and db stays
     * unset.
     */
    public Context context = null;
    public DatabaseHelper dbHelper;
    /**
     * Null until open succeeds; every query method dereferences it directly.
     */
    public SQLiteDatabase db;

    /**
     * Static and fair: a single permit shared by all instances, handed to waiters in arrival
     * order.
     */
    public static Semaphore dbMutex = new Semaphore(1, true);

    public ReportsQueueDB(Context ctx) {
        this.context = ctx;
    }

    /**
     * Fair single-permit semaphore, waited for without holding the class lock, so that
     * releaseSdkLock is never blocked by a waiter. Returns false if interrupted while waiting; no
     * permit is then held and releaseSdkLock must not be called.
     */
    public static boolean aquireSdkLock() {
        boolean ok = true;

        // Recreated if cleared, keeping the same single fair permit.
        if( dbMutex == null )
            dbMutex = new Semaphore(1, true);

        try {
            dbMutex.acquire();
        } catch (InterruptedException e) {
            ok = false;
        }

        return ok;
    }

    /**
     * Always returns true. Each call adds a permit, so it must be paired with exactly one
     * successful aquireSdkLock or the semaphore will admit more than one holder.
     */
    public static boolean releaseSdkLock() {
        boolean ok = true;

        if( dbMutex != null )
            dbMutex.release();

        return ok;
    }

    /**
     * Returns the new row ID from insert, or -1 if the insert fails; every column is declared not
     * null, so a null argument makes the insert fail.
     */
    public long addMasterLog(String sdkVersion,String cause, String stack, String msg){
        ContentValues initialValues = new ContentValues();
        initialValues.put(MASTER_KEY_SDK_VERSION, sdkVersion);
        initialValues.put(MASTER_KEY_CAUSE, cause);
        initialValues.put(MASTER_KEY_STACK, stack);
        initialValues.put(MASTER_KEY_MSG, msg);

        return db.insert(MASTER_LOG_TABLE, null, initialValues);
    }

    public long addReportItem(ReportItem item ){
        // validate runs before any field is copied, so whatever it changes is what gets stored.
        item.validate();

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SDK_VERSION, item.sdkVersion);
        initialValues.put(KEY_APP_VERSION, item.appVersion);
        initialValues.put(KEY_OS_VERSION, item.osVersion);
        initialValues.put(KEY_DEVICE_MANUFACTURER, item.deviceManufacturer);
        initialValues.put(KEY_DEVICE_MODEL, item.deviceModel);
        initialValues.put(KEY_DEVICE_SCREEN_SIZE, item.screenSize);
        initialValues.put(KEY_USER_AGENT, item.userAgent);
        initialValues.put(KEY_SEC_ID, item.secId);
        initialValues.put(KEY_ADVERTISER_ID, item.advertiserId);
        initialValues.put(KEY_CONFIG_VERSION, item.configVersion);
        initialValues.put(KEY_SCRIPTS_VERSION, item.scriptsVersion);
        initialValues.put(KEY_PUBLICATIONS_VERSION, item.publicationVersion);
        initialValues.put(KEY_COMPONENT_NAME, item.componentName);
        initialValues.put(KEY_AD_UNIT_ID, item.adUnitId);
        initialValues.put(KEY_UTC, item.utc);
        initialValues.put(KEY_LOG_TYPE, item.logType);
        initialValues.put(KEY_LOG, item.log);
        // New rows always start unsynced, regardless of what the item carried.
        initialValues.put(KEY_SYNC_STATUS, 0);

        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * A row too large for the cursor window raises SQLiteBlobTooBigException; these helpers log it
     * and answer 0 or false, so iteration simply ends there.
     */
    public static int TryGetCount(Cursor mCursor) {
        int count = 0;
        try {
            count = mCursor.getCount();
        } catch (SQLiteBlobTooBigException e) {
            DLog.e("MobfoxSDK", "SQL blob too big error (get count)");
        }
        return count;
    }

    public static boolean TryMoveToFirst(Cursor mCursor) {
        boolean res = false;
        try {
            res = mCursor.moveToFirst();
        } catch (SQLiteBlobTooBigException e) {
            DLog.e("MobfoxSDK", "SQL blob too big error (move to first)");
        }
        return res;
    }

    public static boolean TryMoveToNext(Cursor mCursor) {
        boolean res = false;
        try {
            res = mCursor.moveToNext();
        } catch (SQLiteBlobTooBigException e) {
            DLog.e("MobfoxSDK", "SQL blob too big error (move to next)");
        }
        return res;
    }

    public List<ReportItem> getAllAndMarkAsSynced() {
        // The column list includes _id so each item can later be matched by rowId for deletion or
        // reset.
        Cursor mCursor = db.query(
                DATABASE_TABLE,
                new String[]{
                        KEY_ROWID,
                        KEY_SDK_VERSION,
                        KEY_APP_VERSION,
                        KEY_ADVERTISER_ID,
                        KEY_OS_VERSION,
                        KEY_DEVICE_MANUFACTURER ,
                        KEY_DEVICE_MODEL ,
                        KEY_DEVICE_SCREEN_SIZE ,
                        KEY_USER_AGENT ,
                        KEY_SEC_ID,
                        KEY_CONFIG_VERSION,
                        KEY_SCRIPTS_VERSION,
                        KEY_PUBLICATIONS_VERSION,
                        KEY_COMPONENT_NAME,
                        KEY_AD_UNIT_ID,
                        KEY_UTC,
                        KEY_LOG_TYPE,
                        KEY_LOG },
                KEY_SYNC_STATUS + " = 0",
                null,
                null,
                null,
                null);

        // The count only sizes the lists; if it fails on a too-big row, a capacity of 0 just means
        // the lists grow as needed.
        final List<ReportItem> allItems = new ArrayList<ReportItem>(TryGetCount(mCursor));
        final ArrayList<Integer> updateQueryIdList = new ArrayList<Integer>(TryGetCount(mCursor));
        // If a move hits a too-big row the loop stops, leaving that row and the ones after it at
        // sync_status 0 for the next call.
        if (TryMoveToFirst(mCursor)) {
            do {
                ReportItem item = new ReportItem();
                item.sdkVersion = mCursor.getString(mCursor.getColumnIndex(KEY_SDK_VERSION));
                item.appVersion = mCursor.getString(mCursor.getColumnIndex(KEY_APP_VERSION));
                item.osVersion = mCursor.getInt(mCursor.getColumnIndex(KEY_OS_VERSION));
                item.advertiserId = mCursor.getString(mCursor.getColumnIndex(KEY_ADVERTISER_ID));
                item.deviceManufacturer = mCursor.getString(mCursor.getColumnIndex(KEY_DEVICE_MANUFACTURER));
                item.deviceModel = mCursor.getString(mCursor.getColumnIndex(KEY_DEVICE_MODEL));
                item.screenSize = mCursor.getString(mCursor.getColumnIndex(KEY_DEVICE_SCREEN_SIZE));
                item.userAgent = mCursor.getString(mCursor.getColumnIndex(KEY_USER_AGENT));
                item.secId = mCursor.getString(mCursor.getColumnIndex(KEY_SEC_ID));
                item.configVersion = mCursor.getString(mCursor.getColumnIndex(KEY_CONFIG_VERSION));
                item.scriptsVersion = mCursor.getInt(mCursor.getColumnIndex(KEY_SCRIPTS_VERSION));
                item.publicationVersion = mCursor.getInt(mCursor.getColumnIndex(KEY_PUBLICATIONS_VERSION));
                item.componentName = mCursor.getString(mCursor.getColumnIndex(KEY_COMPONENT_NAME));
                item.adUnitId = mCursor.getString(mCursor.getColumnIndex(KEY_AD_UNIT_ID));
                // utc is read as a long because deleteRecordsBasedOnExpiration compares it against
                // a millisecond cutoff.
                item.utc = mCursor.getLong(mCursor.getColumnIndex(KEY_UTC));
                item.logType = mCursor.getInt(mCursor.getColumnIndex(KEY_LOG_TYPE));
                item.log = mCursor.getString(mCursor.getColumnIndex(KEY_LOG));
                item.rowId = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
                allItems.add(item);
                // Row IDs are gathered during the read so that only rows actually returned get
                // flagged.
                updateQueryIdList.add(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
            } while (TryMoveToNext(mCursor));
        }

        mCursor.close();

        // Skipped when empty, since trimming the trailing comma would then overwrite the '('
        // itself. For IDs 3, 5 and 9 the builder ends with "IN (3,5,9," and setCharAt turns that
        // into "IN (3,5,9)".
        if( !updateQueryIdList.isEmpty() ) {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(DATABASE_TABLE).append(" SET ").append(KEY_SYNC_STATUS).append(" = 1");
            sb.append(" WHERE ").append(KEY_ROWID).append(" IN (");
            for( Integer rowId : updateQueryIdList )
                sb.append( rowId ).append(",");

            sb.setCharAt(sb.length() - 1, ')');

            db.execSQL(sb.toString());
        }

        // The returned items are already marked 1 in the table, so if the caller's upload fails
        // they stay out of the next fetch until reset with markAllUnSynced or markAllAsUnSynced.
        return allItems;
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null matches only stored
     * "null" strings. LIMIT 1 stops at the first hit, so the count is 0 or 1.
     */
    public boolean containsStackTrace(String sdkVersion,String cause, String callStack) {
        Cursor mCursor = db.rawQuery(
                "SELECT " + MASTER_KEY_ROWID + " FROM " + MASTER_LOG_TABLE +
                        " WHERE " + MASTER_KEY_SDK_VERSION
                        + " = ?" +
                        " and " + MASTER_KEY_CAUSE
                        + " = ?" +
                        " and " + MASTER_KEY_STACK
                        + " = ?" +
                        " LIMIT 1",
                new String[]{String.valueOf(sdkVersion), String.valueOf(cause), String.valueOf(callStack)});

        boolean found = mCursor.getCount() > 0;
        mCursor.close();
        return found;
    }

    /**
     * Same pattern as containsStackTrace, matching on version and message only.
     */
    public boolean containsMessage(String sdkVersion,String msg) {
        Cursor mCursor = db.rawQuery(
                "SELECT " + MASTER_KEY_ROWID + " FROM " + MASTER_LOG_TABLE +
                        " WHERE " + MASTER_KEY_SDK_VERSION
                        + " = ?" +
                        " and " + MASTER_KEY_MSG
                        + " = ?" +
                        " LIMIT 1",
                new String[]{String.valueOf(sdkVersion), String.valueOf(msg)});

        boolean found = mCursor.getCount() > 0;
        mCursor.close();
        return found;
    }

    /**
     * Keeps only rows whose sdk_version equals currentVersion, so after a version change every
     * earlier entry counts as new again.
     */
    public void deleteMasterTableRecordForExpiration( String currentVersion) {
        String updateQuery = "";
        updateQuery += "DELETE FROM " + MASTER_LOG_TABLE +
                " WHERE " + MASTER_KEY_SDK_VERSION
                + " != ?";
        // Execute DELETE FROM table_name WHERE condition;
        db.execSQL(updateQuery, new Object[]{String.valueOf(currentVersion)});
    }


    /**
     * Deletes a row if any of three conditions holds: another SDK version, a utc older than
     * ageInDays, or an _id outside the recordCount highest. With ageInDays 7 the cutoff is now
     * minus 604,800,000 ms; with recordCount 100 at most the newest 100 rows survive. recordCount
     * 0 makes the subquery empty, so every row is deleted. The timestamp and count are
     * concatenated into the SQL; only the version is bound.
     */
    public void deleteRecordsBasedOnExpiration( String currentVersion, int ageInDays, int recordCount ) {
        String updateQuery = "";
        long expirationTimeStamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis( ageInDays );
        updateQuery += "DELETE FROM " + DATABASE_TABLE +
                " WHERE " + KEY_SDK_VERSION
                + " != ? OR " + KEY_UTC
                + " < " + expirationTimeStamp
                + " OR " + KEY_ROWID
                + " NOT IN (SELECT " + KEY_ROWID
                + " FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ROWID
                + " DESC LIMIT " + recordCount
                + ")";
        // Execute DELETE FROM table_name WHERE condition;
        db.execSQL(updateQuery, new Object[]{String.valueOf(currentVersion)});
    }

    /**
     * Resets every row to 0, including rows that were never fetched.
     */
    public void markAllAsUnSynced() {
        String updateQuery = "";
        updateQuery += "UPDATE " + DATABASE_TABLE + " SET " + KEY_SYNC_STATUS + " = " + 0;

        db.execSQL(updateQuery);
    }

    /**
     * items must be non-empty: with none, setCharAt replaces the '(' and the statement ends "IN
     * )", which execSQL rejects with an SQLException.
     */
    public void markAllUnSynced(List<ReportItem> items) {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(DATABASE_TABLE).append(" SET ").append(KEY_SYNC_STATUS).append(" = 0");
        sb.append(" WHERE ").append(KEY_ROWID).append(" IN (");
        for( ReportItem item : items )
            sb.append( item.rowId ).append(",");

        sb.setCharAt(sb.length() - 1, ')');

        db.execSQL(sb.toString());
    }

    /**
     * Same non-empty rule as markAllUnSynced; rows are matched by rowId, which
     * getAllAndMarkAsSynced fills from _id.
     */
    public void deleteAllReportItems(List<ReportItem> items) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(DATABASE_TABLE);
        sb.append(" WHERE ").append(KEY_ROWID).append(" IN (");
        for( ReportItem item : items )
            sb.append( item.rowId ).append(",");

        sb.setCharAt(sb.length() - 1, ')');

        db.execSQL(sb.toString());
    }


    //---opens the database---
    public ReportsQueueDB open() throws Exception {
        try {
            if( context != null) {
                dbHelper = new DatabaseHelper(context);
                // getWritableDatabase creates or upgrades the file on first use, which is when
                // DatabaseHelper.onCreate or onUpgrade runs.
                db = dbHelper.getWritableDatabase();
            } else
                return null;

        } catch (SQLException e) {
            if (e.getMessage() != null) {
                DLog.v("ReportsQueueDB.Open", e.getMessage());
            }
            // The SQLException is logged and replaced, so callers see only this generic message.
            throw new Exception("Unable to open reports DB");
        }

        return this;
    }

    //---closes the database----
    public void close() {
        // Closing the helper closes db, but the field still references it, so open must be called
        // again before further use.
        if( dbHelper != null )
            dbHelper.close();
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are created together, so a fresh database always has the queue table and
            // the seen-error table.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_MASTER_TABLE_CREATE);
        }

        /**
         * Nothing is migrated: both tables are dropped and rebuilt empty, losing queued reports
         * and seen-error rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop the old tables and create new ones
            if (oldVersion != newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + MASTER_LOG_TABLE);
            }
            onCreate(db);
        }

    }

}
