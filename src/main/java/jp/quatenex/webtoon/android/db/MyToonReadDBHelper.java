/*
 * Records which episode of each title was read and when, in a table kept near READ_LIMIT_COUNT
 * rows. insertMyToon reads every row oldest-first and, at the cap, removes the oldest title before
 * queuing the new row through AsyncWorkThread. queryMyToon maps cursor rows into Item objects, and
 * updateMyToon rewrites the sequence and read date for a title id.
 */
package jp.quatenex.webtoon.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.async.AsyncDBInsertRequest;
import jp.quatenex.webtoon.android.async.AsyncWorkThread;

public class MyToonReadDBHelper extends ToonDataBaseHelper {
    public String table_name = "MyToonReadTable";
    public String id;
    public int sequence;

    public MyToonReadDBHelper(String id, int sequence) {
        this.id = id;
        this.sequence = sequence;
    }

    public static final String QUERY_ORDERBY_ASC = DBData.COLUMN_NAME_READ_DATE + " ASC";
    public static final String QUERY_ORDERBY_DESC = DBData.COLUMN_NAME_READ_DATE + " DESC";
    public static final int READ_LIMIT_COUNT = 25;

    /**
     * If read toon data exist over READ_LIMIT_COUNT(25),
     * remove the oldest data.
     *
     * @param id       toon title id.
     * @param sequence content seq no.
     * @param date     read date.
     * @return always true.
     */
    public boolean insertMyToon(String id, int sequence, Long date) {
        // Ascending read date puts the oldest row at index 0. With 25 rows, read.get(0) is
        // removed, and because removeMyToon matches on title id, every row of that title goes, not
        // just that one.
        ArrayList<MyToonReadDBHelper.Item> read = queryMyToon(MyToonReadDBHelper.QUERY_ORDERBY_ASC);
        if (read != null && (read.size() >= READ_LIMIT_COUNT)) {
            removeMyToon(read.get(0).id);
        }

        ContentValues values = new ContentValues();
        values.put(DBData.COLUMN_NAME_ID, id);
        values.put(DBData.COLUMN_NAME_SEQUENCE, sequence);
        values.put(DBData.COLUMN_NAME_READ_DATE, date);
        // The row is queued through AsyncWorkThread rather than inserted here, and the method
        // returns true whatever becomes of that request.
        AsyncWorkThread.request(new AsyncDBInsertRequest(db, values, table_name));

        return true;
    }

    public int removeMyToon(String id) {
        // sqlEscapeString wraps the id in single quotes and doubles any inner quote; a null id
        // becomes the quoted text 'null'.
        String where = DBData.COLUMN_NAME_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        removeSelection(table_name, where);
        return 1;
    }

    public int removeAllMyToon() {
        removeSelection(table_name, null);
        return 1;
    }

    /**
     * Query read toons in the given order.
     *
     * @param orderBy query order by.
     * @return query result.
     */
    public ArrayList<Item> queryMyToon(String orderBy) {
        final String[] columns = new String[]{
                DBData.COLUMN_NAME_ID,
                DBData.COLUMN_NAME_SEQUENCE,
                DBData.COLUMN_NAME_READ_DATE
        };

        // A null cursor yields a null list, while an empty table yields an empty list.
        Cursor cursor = query(table_name, columns, null, null, null, null, orderBy);

        ArrayList<Item> toonArray = null;
        if (cursor != null) {
            toonArray = new ArrayList<Item>();

            int len = cursor.getCount();
            // Indexes 0 to 2 follow the order of the columns array, so reordering it means
            // changing these getters too.
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();

                Item result = new Item();
                result.id = cursor.getString(0);
                result.sequence = cursor.getInt(1);
                result.readDate = cursor.getLong(2);
                toonArray.add(result);
            }
            cursor.close();
        }

        return toonArray;
    }

    public int updateMyToon(String id, int sequence, Long date) {

        ContentValues values = new ContentValues();
        values.put(DBData.COLUMN_NAME_READ_DATE, date);
        values.put(DBData.COLUMN_NAME_SEQUENCE, sequence);
        int cnt = update(table_name, values, DBData.COLUMN_NAME_ID, id);
        return cnt;
    }

    /**
     * Class for read Mytoon query result.
     */
    public class Item {
        /** toon title id. */
        public String id;
        /** content seq no. */
        public int sequence;
        /** read toon date. */
        public Long readDate;
    }

}
