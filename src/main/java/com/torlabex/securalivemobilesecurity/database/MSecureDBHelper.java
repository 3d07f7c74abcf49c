/*
 * Keeps the times of the last apps scan, full scan and signature update in one SQLite table and
 * turns them into display strings. setLastActionDate writes one column, updating every existing
 * row or inserting a row when the table is empty. The three getters each read one column, format
 * its millisecond value through DateUtils, and return a placeholder string when no non-null value
 * is stored. Each method opens the database itself and closes it before returning, so no
 * connection stays open between calls.
 */
package com.torlabex.securalivemobilesecurity.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ikarussecurity.android.malwaredetection.ScanScope;
import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.core.MSecureScanListener;
import com.torlabex.securalivemobilesecurity.utils.DateUtils;

public class MSecureDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "msecure.db";
    /**
     * onCreate runs only when no database of this name exists yet, so changing the table
     * definition alone does not alter databases already created at this version.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String MSECURE_INFO_TABLE_NAME = "msecure_info";
    /**
     * All three columns are nullable, and a row inserted by setLastActionDate fills only one of
     * them, leaving the others NULL.
     */
    private static final String MSECURE_TABLE_CREATE =
            "CREATE TABLE " + MSECURE_INFO_TABLE_NAME + " (last_apps_scan INTEGER, last_update INTEGER" +
                    ", last_full_scan INTEGER);";

    private Context context;

    public MSecureDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MSECURE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //empty
    }

    /**
     * Only the column that matches the action gets a value, so an update leaves the other two
     * columns of the row as they were.
     */
    public void setLastActionDate(MSecureScanListener.Actions action, Long date) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        switch (action) {
            case APPS_SCAN:
                cv.put("last_apps_scan", date);
                break;
            case FULL_SCAN:
                cv.put("last_full_scan", date);
                break;
            case DB_UPDATE:
                cv.put("last_update", date);
                break;
        }

        // With a null where clause the update hits every row and returns how many changed. A
        // result of 0 means the table is empty, so the insert creates the single row. For example,
        // a first APPS_SCAN call inserts (t, NULL, NULL), and a later DB_UPDATE call sets
        // last_update on that same row.
        int result = db.update(MSECURE_INFO_TABLE_NAME, cv, null, null);
        if (result == 0) {
            db.insert(MSECURE_INFO_TABLE_NAME, null, cv);
        }
        db.close();
    }

    public String getLastScanDate(ScanScope scope) {
        SQLiteDatabase db = getWritableDatabase();
        // Any scope other than APP_ONLY is read from the full-scan column and formatted as a full
        // scan.
        String requestedColumn = (scope == ScanScope.APP_ONLY) ? "last_apps_scan" : "last_full_scan";
        MSecureScanListener.Actions currentAction = (scope == ScanScope.APP_ONLY) ? MSecureScanListener.Actions.APPS_SCAN
                : MSecureScanListener.Actions.FULL_SCAN;
        // The IS NOT NULL filter skips a row whose value for this action was never recorded, and
        // only the first matching row is read.
        Cursor cursor = db.rawQuery("SELECT " + requestedColumn + " FROM " + MSECURE_INFO_TABLE_NAME +
                " WHERE " + requestedColumn + " IS NOT NULL", null);
        try {
            if (cursor.moveToFirst()) {
                return DateUtils.getFormattedDateFromMillis(context, currentAction,
                        cursor.getLong(cursor.getColumnIndex(requestedColumn)));
            }
        } finally {
            cursor.close();
            db.close();
        }
        // This is reached only when no row matched. The finally block has already closed both the
        // cursor and the database.
        return context.getString(R.string.no_scan);
    }

    public String getLastScanDateFooter() {
        SQLiteDatabase db = getWritableDatabase();
        String requestedColumn = "last_full_scan";
        Cursor cursor = db.rawQuery("SELECT " + requestedColumn + " FROM " + MSECURE_INFO_TABLE_NAME +
                " WHERE " + requestedColumn + " IS NOT NULL", null);
        try {
            if (cursor.moveToFirst()) {
                // The footer uses a context-free formatter and falls back to "-" rather than a
                // resource string.
                return DateUtils.getFormattedDateForFooter(cursor.getLong(cursor.getColumnIndex(requestedColumn)));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return "-";
    }

    public String getLastUpdateDate() {
        SQLiteDatabase db = getWritableDatabase();
        String requestedColumn = "last_update";
        Cursor cursor = db.rawQuery("SELECT " + requestedColumn + " FROM " + MSECURE_INFO_TABLE_NAME +
                " WHERE " + requestedColumn + " IS NOT NULL", null);
        try {
            if (cursor.moveToFirst()) {
                return DateUtils.getFormattedDateFromMillis(context, MSecureScanListener.Actions.DB_UPDATE,
                        cursor.getLong(cursor.getColumnIndex(requestedColumn)));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return context.getString(R.string.no_update);
    }

}
