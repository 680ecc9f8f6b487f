/*
 * Serves as the base for table-specific helpers. Its constructor opens or reuses the shared handle
 * from ToonDataBase and stores it in a static field that every subclass instance shares. The
 * methods wrap insert, query, update and delete calls. Most of them return false, 0 or null when
 * no database is open, and they log SQLException instead of throwing it.
 */
package jp.quatenex.webtoon.android.db;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class ToonDataBaseHelper {
    /**
     * Every helper instance shares this field. Each constructor assigns it again from open(),
     * which returns the cached handle if one exists.
     */
    protected static SQLiteDatabase db = null;

    private static final String TAG = "ToonDataBaseHelper";

    protected ToonDataBaseHelper() {
        db = ToonDataBase.open();
    }

    /**
     * Returns false when db is null, the insert returns -1 or an SQLException is thrown.
     */
    protected boolean addRow(String table, ContentValues newRowValues) {
        boolean rst = false;

        if(db != null) {
            try {
                rst = db.insert(table, null, newRowValues) != -1;
            } catch(SQLException e) {
                DebugMsg.e(TAG, "DB is null in addRow - " + getClass().getName());
            }
        }

        return rst;
    }

    /**
     * where and returnField are concatenated as raw SQL, so values must already be quoted. For
     * example, table "MyToonReadTable", where "titleId='12'" and field "sequence" give "SELECT
     * sequence FROM MyToonReadTable WHERE titleId='12'". The method returns the first column of
     * the first row, or null when there is no row or no database.
     */
    protected String queryString(String table, String where, String returnField) {
        String query = "SELECT " + returnField + " FROM " + table + " WHERE " + where;

        DebugMsg.i(TAG, "SQL: "+ query);
        String rstStr = null;

        if(db != null) {
            Cursor c = db.rawQuery(query,null);

            if(c != null) {
                if(c.moveToFirst() == false) {
                    c.close();
                } else {
                    rstStr = c.getString(0);
                    c.close();
                }
            }
        }

        return rstStr;
    }

    /**
     * value is returned unchanged when the query yields no row. There is no null check on db here,
     * so the database must already be open.
     */
    protected long queryLongValue(String query, long value) {
        Cursor c = db.rawQuery(query,null);

        if(c != null) {
            if(c.moveToFirst() == false) {
                c.close();
            } else {
                value = c.getLong(0);
                c.close();
            }
        }

        return value;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    protected Cursor query(String table, String[] figure, String where, String[] value, String groupBy, String having, String order) {
        if (db == null) {
            return null;
        }

        return db.query(table, figure, where, value, groupBy, having, order);
    }

    protected Cursor query(boolean distinct, String table, String[] figure, String where, String[] value, String groupBy, String having, String order, String limit) {
        if (db == null) {
            return null;
        }

        return db.query(distinct, table, figure, where, value, groupBy, having, order, limit);
    }

    /**
     * The selection is not bound to arguments. A null selection deletes every row of the table.
     * The method returns the deleted row count, or 0 on error.
     */
    protected int removeSelection(String table, String selection) {
        DebugMsg.i(TAG,"Removing from: "+table+" Selection: "+selection);
        int rows = 0;

        if(db == null) {
            return 0;
        }

        try {
            rows = db.delete(table, selection, null);
            DebugMsg.i(TAG,"Rows deleted: "+rows);
        } catch(SQLException e) {
            DebugMsg.e(TAG,"removeSelection: "+e.getLocalizedMessage());
        }

        return rows;
    }

    protected boolean insert(String table, ContentValues cv) {
        boolean rst = false;

        if(db != null) {
            try {
                long rtn = db.insert(table, null, cv);
                DebugMsg.i(TAG,"Insert Row("+rtn+") - " + table + " / " +getClass().getName());
                rst = (rtn != -1);
            } catch(SQLException e) {
                DebugMsg.e(TAG,"insert: "+e.getLocalizedMessage());
            }
        }

        return rst;
    }

    /**
     * The value is bound as an argument. For example, filed "titleId" and value "12" give "titleId
     * = ?" with ["12"]. A null value binds the text "null" rather than SQL NULL.
     */
    protected int update(String table, ContentValues v, String filed, String value) {
        int rst = 0;

        if(db == null) {
            return 0;
        }

        try {
            String where = filed + " = ?";
            rst = db.update(table, v, where, new String[] { String.valueOf(value) });
            DebugMsg.i(TAG,"Update Row("+rst+") [ "+where+" ] " + table + " / " + getClass().getName());
        } catch(SQLException e) {
            DebugMsg.e(TAG,"update: "+e.getLocalizedMessage());
        }

        return rst;
    }

    /**
     * where is used as raw SQL without arguments, and a null where updates every row.
     */
    protected int update(String table, ContentValues v, String where) {
        int rst = 0;

        if(db == null) {
            return 0;
        }

        try {
            rst = db.update(table, v, where, null);
            DebugMsg.i(TAG,"Update Row("+rst+") [ "+where+" ] " + table + " / " + getClass().getName());
        } catch(SQLException e) {
            DebugMsg.e(TAG,"update: "+e.getLocalizedMessage());
        }

        return rst;
    }

    protected String getResource(int _id) {
        Resources res = ToonApplication.getInstance().getResources();

        // This throws Resources.NotFoundException when the id does not exist.
        return res.getString(_id);
    }
}
