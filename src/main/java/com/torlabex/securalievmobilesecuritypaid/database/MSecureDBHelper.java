/*
 * Stores the latest times of the app scan, the full scan and the database update in a single-row
 * SQLite table and reads them back as display strings. setLastActionDate writes one column,
 * updating the existing row or inserting the first one. The getters query one column for a
 * non-null value and format it through DateUtils, falling back to a resource string or "-" when
 * nothing is recorded. Every method opens the database and closes it before returning.
 */
package com.torlabex.securalievmobilesecuritypaid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ikarussecurity.android.malwaredetection.ScanScope;
import com.torlabex.securalievmobilesecuritypaid.R;
import com.torlabex.securalivemobilesecurity.core.MSecureScanListener.Actions;
import com.torlabex.securalievmobilesecuritypaid.utils.DateUtils;

public class MSecureDBHelper extends SQLiteOpenHelper {

    // database properties
    private static final String DATABASE_NAME = "msecure.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String MSECURE_INFO_TABLE_NAME = "msecure_info";
    // MSecure info table creation query
    private static final String MSECURE_TABLE_CREATE =
            "CREATE TABLE "
                    + MSECURE_INFO_TABLE_NAME + " ("
                    + "last_apps_scan INTEGER, "
                    + "last_update INTEGER, "
                    + "last_full_scan INTEGER);";

    /**
     * Kept for the string resources and DateUtils formatting used by the getters.
     */
    private Context context;

    public MSecureDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MSECURE_TABLE_CREATE);
    }

    // new version of the database, it should update the current one
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes date into the one column chosen by action and leaves the other columns untouched.
     */
    public void setLastActionDate(Actions action, Long date) {

        int result;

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
            default:
                break;
        }

        // A null where clause updates every row, and result counts them, so 0 means the table is
        // still empty. Example: the first FULL_SCAN call updates nothing and inserts a row holding
        // only last_full_scan, and a later APPS_SCAN call updates that row's last_apps_scan while
        // keeping the full-scan time.
        result = db.update(MSECURE_INFO_TABLE_NAME, cv, null, null);

        if (result == 0) {
            db.insert(MSECURE_INFO_TABLE_NAME, null, cv);
        }

        db.close();
    }

    public String getLastScanDate(ScanScope scope) {
        SQLiteDatabase db = getWritableDatabase();

        String scanColumn;
        // APP_ONLY maps to the apps-scan column and every other scope to the full-scan column.
        if (scope == ScanScope.APP_ONLY) {
            scanColumn = "last_apps_scan";
        } else {
            scanColumn = "last_full_scan";
        }

        Actions action;
        if (scope == ScanScope.APP_ONLY) {
            action = Actions.APPS_SCAN;
        } else {
            action = Actions.FULL_SCAN;
        }

        // IS NOT NULL skips the row when this column was never set, even if another column was, so
        // a row inserted by a database update still reads here as no scan.
        Cursor cursor = db.rawQuery("SELECT " + scanColumn + " FROM " + MSECURE_INFO_TABLE_NAME +
                " WHERE " + scanColumn + " IS NOT NULL", null);

        try {
            // With no matching row, control leaves the try after finally closes the cursor and
            // database, and the no_scan string is returned.
            if (cursor.moveToFirst()) {
                return DateUtils.getFormattedDateFromMillis(
                        context, action, cursor.getLong(
                                cursor.getColumnIndex(scanColumn)));
            }
        } finally {
            cursor.close();
            db.close();
        }

        return context.getString(R.string.no_scan);
    }

    /**
     * Always reads the full-scan column, formats it for the footer without the context, and
     * returns "-" when none is recorded.
     */
    public String getLastScanDateFooter() {
        SQLiteDatabase db = getWritableDatabase();

        String  scanColumn = "last_full_scan";


        Cursor cursor = db.rawQuery("SELECT " + scanColumn + " FROM " + MSECURE_INFO_TABLE_NAME +
                " WHERE " + scanColumn + " IS NOT NULL", null);

        try {
            if (!cursor.moveToFirst()) {
                return "-";
            }
            return DateUtils.getFormattedDateForFooter(
                    cursor.getLong(
                            cursor.getColumnIndex(scanColumn)));
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Reads last_update in the same way and returns the no_update string when none is recorded.
     */
    public String getLastUpdateDate() {
        SQLiteDatabase db = getWritableDatabase();

        String scanColumn = "last_update";
        Cursor cursor = db.rawQuery("SELECT " + scanColumn + " FROM " + MSECURE_INFO_TABLE_NAME +
                " WHERE " + scanColumn + " IS NOT NULL", null);

        try {
            if (cursor.moveToFirst()) {
                return DateUtils.getFormattedDateFromMillis(
                        context, Actions.DB_UPDATE, cursor.getLong(
                                cursor.getColumnIndex(scanColumn)));
            }
        } finally {
            cursor.close();
            db.close();
        }

        return context.getString(R.string.no_update);
    }
}
