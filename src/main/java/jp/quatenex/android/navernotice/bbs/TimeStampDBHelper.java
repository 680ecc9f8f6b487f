/*
 * Stores one timestamp in a single-table SQLite database, using the row whose _ID is 1. Both
 * public methods open a writable database, insert a row holding the current time if the table is
 * empty, and close the database in finally. A SQLiteException is printed and leaves the method's
 * default result, false or -1. An upgrade drops the table and recreates it empty, so the stored
 * value is lost and the next call seeds it again.
 */
package jp.quatenex.android.navernotice.bbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class TimeStampDBHelper extends SQLiteOpenHelper {

    private static final int TIMESTAMP_DB_VER = 1;
    private static final String TIMESTAMP_DB = "bbs_notice_timestamp.db";
    private static final String TIMESTAMP_TABLE = "time_stamp";

    public TimeStampDBHelper(Context context) {
        super(context, TIMESTAMP_DB, null, TIMESTAMP_DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before createTable is needed because CREATE TABLE here has no IF NOT EXISTS and
        // would fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + TIMESTAMP_TABLE);
        createTable(db);
    }

    public boolean setTimeStamp(long timeStamp) {
        boolean result = false;
        SQLiteDatabase db = null;

        try {
            ContentValues values = new ContentValues();
            values.put(TimeStampColumns.TIME_STAMP, timeStamp);
            db = this.getWritableDatabase();

            // The update below matches only _ID 1, so a row has to exist first. On an empty table
            // the inserted row receives rowid 1 as its INTEGER PRIMARY KEY, and the current time
            // written there is then replaced by timeStamp.
            if (getTimeStampFromDB(db) < 0) {
                insertTimeStampToDB(db, System.currentTimeMillis());
            }

            // The string is already concatenated before String.format sees it and has no format
            // specifiers, so the clause is simply "_id=1".
            String where = String.format(BaseColumns._ID + "=" + 1);
            if (db.update(TIMESTAMP_TABLE, values, where, null) != -1) {
                result = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null){
                db.close();    
            }
        }

        return result;
    }

    public long getTimeStamp() {
        // Stays -1 only when opening the database or querying throws; an empty table instead gets
        // the current time inserted, and that time is returned.
        long result = -1;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            result = getTimeStampFromDB(db);
            if (result < 0) {
                long currTime = System.currentTimeMillis();
                insertTimeStampToDB(db, currTime);
                result = currTime;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    private void createTable(SQLiteDatabase db) {
        String sql =
            "CREATE TABLE " + TIMESTAMP_TABLE + " (" +
            TimeStampColumns._ID + " INTEGER PRIMARY KEY," +
            TimeStampColumns.TIME_STAMP + " INTEGER);";

        db.execSQL(sql);
    }
    
    private boolean insertTimeStampToDB(SQLiteDatabase db, long timeStamp) {
        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            values.put(TimeStampColumns.TIME_STAMP, timeStamp);
            // insertOrThrow throws rather than returning -1 on a failed insert, so failures reach
            // the catch below and return false.
            if (db.insertOrThrow(TIMESTAMP_TABLE, null, values) != -1) {
                result = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return result;
    }

    private long getTimeStampFromDB(SQLiteDatabase db) {
        // Only the first row the cursor yields is read; -1 signals an empty table, and both
        // callers use a negative result to decide whether to insert.
        long result = -1;
        Cursor c = db.query(TIMESTAMP_TABLE, TimeStampColumns.PROJECTION_ALL, null, null, null,
                null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(TimeStampColumns.TIME_STAMP);
                result = c.getLong(columnIndex);
            }
            c.close();
        }

        return result;
    }

    /**
     * _ID is inherited from BaseColumns; PROJECTION_ALL lists both columns for the query in
     * getTimeStampFromDB.
     */
    private static final class TimeStampColumns implements BaseColumns {
        public static final String TIME_STAMP = "time_stamp";
        public static final String[] PROJECTION_ALL ={_ID, TIME_STAMP};
    }
    
}
