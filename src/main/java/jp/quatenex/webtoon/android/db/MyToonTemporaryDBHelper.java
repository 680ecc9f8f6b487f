/*
 * Stages rows for the temporary image and content tables as SQL INSERT text in a shared in-memory
 * list, then writes them in one transaction. Callers queue with asyncInsertTemporaryImages and
 * asyncInsertTemporaryContentList, then call executeQueryTemporaryTables, which runs every queued
 * statement and empties the list. Removal either deletes rows or sets deleted to 1, by title and
 * episode or by age. The query methods map cursors for the two tables into ContentItem and
 * ImageItem lists. getInatance hands out one instance, so every caller shares the same queue.
 */
package jp.quatenex.webtoon.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class MyToonTemporaryDBHelper extends ToonDataBaseHelper {
    /**
     * Indexes into tableName: 0 selects the image table, 1 the content table.
     */
    public static final int TABLE_TEMPORARY_IMAGE = 0;
    public static final int TABLE_TEMPORARY_CONTENT = 1;
    public String[] tableName = {
            "MyToonTemporaryImageTable",
            "MyToonTemporaryContentTable"
    };

    public static final int EXPIREDAY_MILISECOND = 604800000;  // 1week(1week = 7day * 24hour * 60min * 60sec * 1000ms)
    /**
     * Pending INSERT statements, filled by the insert methods and emptied by clearQueryList,
     * including at the end of each executed batch.
     */
    private ArrayList<String> sqlQueryList = null;
    private static MyToonTemporaryDBHelper instance = null;

    /**
     * The list is also created lazily in both insert methods, so it is never null when a statement
     * is added.
     */
    private MyToonTemporaryDBHelper() {
        if (sqlQueryList == null) {
            sqlQueryList = new ArrayList<String>();
        }
    }

    /**
     * Creates the instance on first use; a batch can run only once the inherited db field is set,
     * since executeQueryTemporaryTables returns false while it is null.
     */
    public static MyToonTemporaryDBHelper getInatance() {
        if (instance == null) {
            instance = new MyToonTemporaryDBHelper();
        }
        return instance;
    }

    /**
     * Quotes a value for inlining into SQL: sqlEscapeString wraps it in single quotes and doubles
     * inner ones, so O'Neil becomes 'O''Neil', and null becomes the quoted text 'null'.
     */
    private static String toSqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 임시 저장되어 있는 컨텐츠 정보를 DB에 Batch 방식으로 저장한다.
     *
     * @param request 이미지 요청 (상태가 ReqType.STATE_PAUSED 또는 STATE_CANCELED이면 저장하지 않음)
     * @return 저장을 실행했으면 true
     */
    public boolean executeQueryTemporaryTables(ImageRequest request) {
        boolean isSuccess = false;
        // STATE_PAUSED and STATE_CANCELED return without clearing the buffer, so those statements
        // stay queued for the next call. request must be non-null once the other checks pass.
        if (db == null || sqlQueryList == null || sqlQueryList.size() == 0 || request.getState() == ReqType.STATE_PAUSED || request.getState() == ReqType.STATE_CANCELED) {
            return false;
        }


        // The transaction makes the batch all-or-nothing: if an execSQL throws,
        // setTransactionSuccessful is skipped, endTransaction rolls every statement back, and the
        // exception propagates.
        db.beginTransaction();
        try {
            for (String query : sqlQueryList) {
                DebugMsg.i("query", "query:" + query);
                db.execSQL(query);
            }
            // isSuccess is set only after every statement ran, so a false return can come only
            // from the early checks.
            db.setTransactionSuccessful();
            isSuccess = true;
        } finally {
            db.endTransaction();
            // Clearing sits in finally, so the queue is emptied after a rollback as well as a
            // commit, and failed statements are not retried.
            clearQueryList();
        }

        return isSuccess;
    }

    /**
     * 임시 저장되어 있는 이미지 정보를 SQLQueryList에 담는다.
     *
     * @param request 이미지 요청
     */
    public boolean asyncInsertTemporaryImages(ImageRequest request) {
        // Returns false and queues nothing when the request is paused or canceled; otherwise it
        // returns the list's add result.
        boolean result = false;

        String sqlString;
        String id = request.getId();
        // getUrl must be non-null, since every value is read before the state check.
        String imageUrl = request.getUrl().toString();
        int preSequence = request.getSequence();
        int imageNo = request.getPosition();
        int imgWidth = request.getImageWidth();
        int imgHeight = request.getImageHeight();


        if (sqlQueryList == null) {
            sqlQueryList = new ArrayList<String>();
        }

        // 유저가 더이상 보지 않는 에피소드인 경우 또는 취소된 경우 데이트 베이스에 insert 하지 않음.
        if (request.getState() != ReqType.STATE_CANCELED && request.getState() != ReqType.STATE_PAUSED) {
            // Numbers are inlined unquoted and strings go through toSqlLiteral. For id abc,
            // sequence 3 and image 2 at 720x1280 the values begin ('abc', 3,2,720,1280, and end
            // with deleted 0.
            sqlString =
                    "INSERT INTO " + tableName[TABLE_TEMPORARY_IMAGE]
                            + "(" + DBData.COLUMN_NAME_ID + "," + DBData.COLUMN_NAME_SEQUENCE + ","
                            + DBData.COLUMN_NAME_IMAGE_NO + "," + DBData.COLUMN_NAME_IMAGE_WIDTH + ","
                            + DBData.COLUMN_NAME_IMAGE_HEIGHT + "," + DBData.COLUMN_NAME_IMAGE_URL
                            + "," + DBData.COLUMN_NAME_DELETED
                            + ") VALUES "
                            + "("
                            + toSqlLiteral(id) + ", "
                            + preSequence + ","
                            + imageNo + ","
                            + imgWidth + "," + imgHeight
                            + "," + toSqlLiteral(imageUrl)
                            + ", 0)";

            result = sqlQueryList.add(sqlString);
        }

        return result;
    }

    /**
     * 임시 저장되어 있는 에피소드 정보를 SQLQueryList에 담는다.
     */
    public boolean asyncInsertTemporaryContentList(String id, int sequence, String itemTitle, String thumbnailUrl) {
        String sqlString;
        // savedDate is the time of queuing, not of the batch commit, and it is what
        // removeExpireTemporaryList compares against.
        long timemillis = System.currentTimeMillis();

        if (sqlQueryList == null) {
            sqlQueryList = new ArrayList<String>();
        }

        // The title passes through convertQuoteToEscapeString before SQL quoting, and
        // queryTemporaryContentList undoes that with convertEscapeToQuoteString, so both ends must
        // keep using the pair.
        sqlString =
                "INSERT INTO " + tableName[TABLE_TEMPORARY_CONTENT]
                        + "(" + DBData.COLUMN_NAME_ID + "," + DBData.COLUMN_NAME_ITEM_TITLE + ","
                        + DBData.COLUMN_NAME_THUMBNAIL_URL + "," + DBData.COLUMN_NAME_SEQUENCE + ","
                        + DBData.COLUMN_NAME_SAVED_DATE + "," + DBData.COLUMN_NAME_DELETED
                        + ") VALUES "
                        + "("
                        + toSqlLiteral(id) + ", "
                        + toSqlLiteral(Utility.convertQuoteToEscapeString(itemTitle)) + ", "
                        + toSqlLiteral(thumbnailUrl) + ", "
                        + sequence + ","
                        + timemillis
                        + ",0)";

        // ArrayList.add returns true, so this result only reports that the statement was queued.
        return sqlQueryList.add(sqlString);
    }

    /**
     * 조건에 맞는 행에 삭제 플래그(deleted=1)를 설정한다.
     *
     * @param tableName 대상 테이블 이름
     * @param where     조건절
     * @return 변경된 행 수
     */
    public int updateTemporaryList(String tableName, String where) {
        // Marks rows deleted rather than removing them; where is passed unchanged to the inherited
        // update.
        ContentValues values = new ContentValues();
        values.put(DBData.COLUMN_NAME_DELETED, 1);
        int cnt = update(tableName, values, where);
        return cnt;
    }

    /**
     * 임시 저장된 웹툰 데이터를 삭제하거나 삭제 플래그를 설정한다.
     *
     * @param titleId       웹툰 타이틀 ID
     * @param newSequence   에피소드 번호 (-1 이하이면 모든 에피소드)
     * @param isCancelCheck true이면 영구적으로 삭제하고, false이면 삭제 플래그만 설정한다
     * @return int
     */
    public int removeTemporaryList(String titleId, int newSequence, boolean isCancelCheck) {
        int cnt = 0;
        // For titleId abc and newSequence 3 the clause becomes titleId='abc' and sequence=3; with
        // -1 it stays titleId='abc', which covers every episode.
        String where = DBData.COLUMN_NAME_ID + "=" + toSqlLiteral(titleId);

        // 특정 에피소드로 대상을 한정한다
        if (newSequence > -1) {
            where += " and " + DBData.COLUMN_NAME_SEQUENCE + "=" + newSequence;
        }

        // The same clause runs on both tables, and cnt is overwritten on each pass, so the
        // returned count is the content table's, the last in tableName.
        for (int i = 0; i < tableName.length; i++) {
            if (isCancelCheck == true) {
                cnt = removeSelection(tableName[i], where);
            } else {
                cnt = updateTemporaryList(tableName[i], where);
            }
        }

        return cnt;
    }

    /**
     * 7일 이전에 저장된 데이터에 삭제 플래그를 설정한다.
     *
     * @param titleId       웹툰 타이틀 ID
     * @param currTimemills 현재 시각 (ms)
     * @return int
     */
    public int removeExpireTemporaryList(String titleId, long currTimemills) {
        int cnt = 0;

        // The cutoff is seven days back: with currTimemills 1,000,000,000,000, rows saved before
        // 999,395,200,000 match.
        long expireDay = currTimemills - EXPIREDAY_MILISECOND;
        long expireTime = expireDay;


        String where = DBData.COLUMN_NAME_ID + "=" + toSqlLiteral(titleId);
        where += " and " + DBData.COLUMN_NAME_SAVED_DATE + "<" + expireTime;

        // 삭제플레그가 0인 컨텐츠에 한해서만 유효기간 기준으로 삭제한다.
        where += " and " + DBData.COLUMN_NAME_DELETED + "= 0";

        // Only the content table is flagged; image rows for the same title keep deleted=0.
        cnt = updateTemporaryList(tableName[TABLE_TEMPORARY_CONTENT], where);

        return cnt;
    }

    /**
     * 모든 임시 저장 데이터에 삭제 플래그를 설정한다.
     *
     * @return int
     */
    public int removeAllTemporaryList() {
        int cnt = 0;
        // Flags both tables; as in removeTemporaryList, the result is the content table's count.
        for (int i = 0; i < tableName.length; i++) {
            cnt = updateTemporaryList(tableName[i], null);
        }
        return cnt;
    }

    /**
     * 그룹에 의해 저장된 타이틀ID중 삭제안된 ID중의 유니크한 내용을 내림차순으로 쿼리한다
     *
     * @return 타이틀 ID 목록.
     */
    public ArrayList<String> queryTemporaryListId() {
        // Only rows not flagged deleted are read, and distinct collapses the several episodes of a
        // title into one id.
        String selections = DBData.COLUMN_NAME_DELETED + "=0";
        String orderBy = DBData.COLUMN_NAME_SAVED_DATE + " DESC";
        String groupBy = null;
        String having = null;
        String limit = null;
        boolean distinct = true;

        final String[] columns = new String[]{
                DBData.COLUMN_NAME_ID
        };

        Cursor cursor = query(distinct, tableName[TABLE_TEMPORARY_CONTENT], columns, selections, null, groupBy, having, orderBy, limit);

        ArrayList<String> idArray = null;
        // A null cursor yields null, and an empty result yields an empty list.
        if (cursor != null) {
            idArray = new ArrayList<String>();

            int len = cursor.getCount();
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();
                idArray.add(cursor.getString(0));
            }
            cursor.close();
        }

        return idArray;
    }

    /**
     * 해당 타이틀ID의 유니크한 Sequence를 저장일 내림차순으로 쿼리한다
     *
     * @return Sequence 목록.
     */
    public ArrayList<Integer> queryTemporaryListSequence(String id) {
        // No deleted filter here, so sequences already flagged deleted are returned too.
        final String selections = DBData.COLUMN_NAME_ID + "=" + toSqlLiteral(id);
        final String orderBy = DBData.COLUMN_NAME_SAVED_DATE + " DESC";
        final String groupBy = null;
        final String having = null;
        final String limit = null;
        boolean distinct = true;

        final String[] columns = new String[]{
                DBData.COLUMN_NAME_SEQUENCE
        };

        Cursor cursor = query(distinct, tableName[TABLE_TEMPORARY_CONTENT], columns, selections, null, groupBy, having, orderBy, limit);

        ArrayList<Integer> sequenceArray = null;
        if (cursor != null) {
            sequenceArray = new ArrayList<Integer>();

            int len = cursor.getCount();
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();
                sequenceArray.add(cursor.getInt(0));
            }
            cursor.close();
        }

        return sequenceArray;
    }

    /**
     * selections and orderBy reach the query as given, so callers must quote any string values
     * themselves, for example with sqlEscapeString.
     */
    public ArrayList<ContentItem> queryTemporaryContentList(boolean distinct, String selections, String orderBy) {
        final String groupBy = null;
        final String having = null;
        final String limit = null;

        final String[] columns = new String[]{
                DBData.COLUMN_NAME_ID,
                DBData.COLUMN_NAME_ITEM_TITLE,
                DBData.COLUMN_NAME_THUMBNAIL_URL,
                DBData.COLUMN_NAME_SEQUENCE,
                DBData.COLUMN_NAME_SAVED_DATE,
                DBData.COLUMN_NAME_DELETED
        };

        Cursor cursor = query(distinct, tableName[TABLE_TEMPORARY_CONTENT], columns, selections, null, groupBy, having, orderBy, limit);

        ArrayList<ContentItem> itemArray = null;
        if (cursor != null) {
            itemArray = new ArrayList<ContentItem>();

            int len = cursor.getCount();
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();

                ContentItem item = new ContentItem();
                item.id = cursor.getString(0);
                // Reverses the escaping that asyncInsertTemporaryContentList applied before SQL
                // quoting.
                item.itemTitle = Utility.convertEscapeToQuoteString(cursor.getString(1));
                item.thumbnailUrl = cursor.getString(2);
                item.sequence = cursor.getInt(3);
                item.savedDate = cursor.getLong(4);
                item.deleted = cursor.getInt(5);
                itemArray.add(item);
            }
            cursor.close();
        }

        return itemArray;
    }

    /**
     * 이미지 정보를 쿼리한다
     *
     * @param distinct 쿼리대상의 유일성
     * @param where    쿼리를 하기위한 조건절
     * @return 이미지 정보 목록.
     */
    public ArrayList<ImageItem> queryTemporaryImage(boolean distinct, String where, String orderBy) {
        final String groupBy = null;
        final String having = null;
        final String limit = null;

        final String[] columns = new String[]{
                DBData.COLUMN_NAME_ID,
                DBData.COLUMN_NAME_SEQUENCE,
                DBData.COLUMN_NAME_IMAGE_NO,
                DBData.COLUMN_NAME_IMAGE_WIDTH,
                DBData.COLUMN_NAME_IMAGE_HEIGHT,
                DBData.COLUMN_NAME_IMAGE_URL,
                DBData.COLUMN_NAME_DELETED
        };

        // Columns 0 to 6 are read in the order of the columns array above.
        Cursor cursor = query(distinct, tableName[TABLE_TEMPORARY_IMAGE], columns, where, null, groupBy, having, orderBy, limit);

        ArrayList<ImageItem> itemArray = null;
        if (cursor != null) {
            itemArray = new ArrayList<ImageItem>();

            int len = cursor.getCount();
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();

                ImageItem item = new ImageItem();
                item.id = cursor.getString(0);
                item.sequence = cursor.getInt(1);
                item.imageNo = cursor.getInt(2);
                item.imageWidth = cursor.getInt(3);
                item.imageHeight = cursor.getInt(4);
                item.imageUrl = cursor.getString(5);
                item.deleted = cursor.getInt(6);
                itemArray.add(item);
            }
            cursor.close();
        }

        return itemArray;
    }

    /**
     * Returns the first matching row's thumbnail URL, or null when nothing matches or the query
     * throws; with no ordering given, the database decides which row is first.
     */
    public String queryTemporaryThumbnailUrl(String whereClause) {
        Cursor cursor = null;
        String thumbnail_url = null;
        try {
            boolean distinct = false;
            String groupBy = null;
            String having = null;
            String limit = null;
            String orderBy = null;

            final String[] columns = new String[]{
                    DBData.COLUMN_NAME_THUMBNAIL_URL
            };
            cursor = query(distinct, tableName[TABLE_TEMPORARY_CONTENT], columns, whereClause, null, groupBy, having, orderBy, limit);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                thumbnail_url = cursor.getString(0);
            }


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Closing in finally releases the cursor even when reading throws.
            if (cursor != null)
                cursor.close();
        }

        return thumbnail_url;
    }

    /**
     * Drops queued statements without running them.
     */
    public void clearQueryList() {
        if (sqlQueryList != null) {
            sqlQueryList.clear();
        }
    }

    /**
     * Class for content query result.
     */
    public class ContentItem {
        /**
         * toon title id.
         */
        public String id;
        /**
         * title
         */
        public String itemTitle;
        /**
         * thumbnail url
         */
        public String thumbnailUrl;
        /**
         * delete flag.
         * 0:active,1:deleted
         */
        public int deleted;
        /**
         * content episode postion.
         */
        public int sequence;
        /**
         * saved date.
         */
        public Long savedDate;
    }

    /**
     * Class for appending image query result.
     */
    public class ImageItem {
        /**
         * toon title id.
         */
        public String id;
        /**
         * content episode position.
         */
        public int sequence;
        /**
         * contents number.
         */
        public int imageNo;
        /**
         *contents downloaded bitmap width
         */
        public int imageWidth;
        /**
         * contents downloaded bitmap height
         */
        public int imageHeight;
        /**
         * image file downloadUrl
         */
        public String imageUrl;
        /**
         * delete flag.
         * 0:active,1:deleted
         */
        public int deleted;

    }

}
