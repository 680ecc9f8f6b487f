package jp.quatenex.webtoon.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.async.AsyncDBInsertRequest;
import jp.quatenex.webtoon.android.async.AsyncDBRemoveRequest;
import jp.quatenex.webtoon.android.async.AsyncWorkThread;

/**
 * Subscribed titles in MyToonSubscriptionTable, each with its content modify date as a string.
 */
public class MyToonSubscriptionDBHelper extends ToonDataBaseHelper {
    public String table_name = "MyToonSubscriptionTable";

    public MyToonSubscriptionDBHelper() {

    }

    /**
     * My toon subscription insert.
     *
     * @param id        toon title id.
     * @param modifyDate content modify date.
     */
    public boolean insertMyToon(String id, String modifyDate) {
        ContentValues values = new ContentValues();
        values.put(DBData.COLUMN_NAME_ID, id);
        values.put(DBData.COLUMN_NAME_MODIFY_DATE, modifyDate);
        // Queued on AsyncWorkThread. True is returned before the row is written.
        AsyncWorkThread.request(new AsyncDBInsertRequest(db, values, table_name));

        return true;
    }

    /**
     * Remove my toon asynchronously.
     *
     * @param id toon title id.
     * @return always 1.
     */
    public int removeMyToonAcync(String id) {
        // Queues the delete and returns 1 at once. removeMyToon below deletes immediately and
        // returns removeSelection's count.
        String where = DBData.COLUMN_NAME_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        AsyncWorkThread.request(new AsyncDBRemoveRequest(db, table_name, where));

        return 1;
    }

    public int removeMyToon(String id) {
        String where = DBData.COLUMN_NAME_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        return removeSelection(table_name, where);
    }

    /**
     * Delete All table content.
     *
     * @return table delete count.
     */
    public int removeAllMyToon() {
        return removeSelection(table_name, null);
    }

    /**
     * Query subscribed toons, newest modify date first.
     *
     * @return query result.
     */
    public ArrayList<Item> queryMyToon() {
        final String[] columns = new String[]{
                DBData.COLUMN_NAME_ID,
                DBData.COLUMN_NAME_MODIFY_DATE
        };

        // modifyDate is text, so DESC sorts by string order. The newest comes first only when the
        // date strings sort the same way as time.
        final String orderby = DBData.COLUMN_NAME_MODIFY_DATE + " DESC";
        Cursor cursor = query(table_name, columns, null, null, null, null, orderby);

        ArrayList<Item> itemArray = null;
        // A null cursor gives a null list, and callers must check for it.
        if (cursor != null) {
            itemArray = new ArrayList<Item>();

            int len = cursor.getCount();
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();

                Item item = new Item();
                item.id = cursor.getString(0);
                item.modifyDate = cursor.getString(1);
                itemArray.add(item);
            }
            cursor.close();
        }
        return itemArray;
    }

    /**
     * toon content modify.
     *
     * @param id         content title id.
     * @param modifyDate content modify date.
     * @return modify content count.
     */
    public int updateMyToon(String id, String modifyDate) {
        ContentValues values = new ContentValues();
        values.put(DBData.COLUMN_NAME_MODIFY_DATE, modifyDate);
        int cnt = update(table_name, values, DBData.COLUMN_NAME_ID, id);
        return cnt;
    }

    /**
     * Class for Subscribe Mytoon query result.
     */
    public class Item {
        /**
         * toon title id.
         */
        public String id;
        /**
         * content modify date.
         */
        public String modifyDate;

    }

}
