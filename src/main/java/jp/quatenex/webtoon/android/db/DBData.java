/*
 * Column names shared by the toon database helpers; the first group appears in read, subscription
 * and temporary content rows, the image group in the temporary image table.
 */
package jp.quatenex.webtoon.android.db;

/**
 * My Toon data contents.  
 */
public class DBData {
    // columns in database table.
    public static final String COLUMN_NAME_ID = "titleId";
    public static final String COLUMN_NAME_ITEM_TITLE = "itemTitle";
    public static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnailUrl";
    public static final String COLUMN_NAME_SEQUENCE = "sequence";
    public static final String COLUMN_NAME_SAVED_DATE = "savedDate";
    public static final String COLUMN_NAME_READ_DATE = "readDate";
    public static final String COLUMN_NAME_MODIFY_DATE = "modifyDate";

    public static final String COLUMN_NAME_IMAGE_NO = "imageNo";
    public static final String COLUMN_NAME_IMAGE_WIDTH = "imageWidth";
    public static final String COLUMN_NAME_IMAGE_HEIGHT = "imageHeight";
    public static final String COLUMN_NAME_IMAGE_URL = "imageUrl";

    /**
     * Soft-delete flag: rows are inserted with 0 and later set to 1 instead of being removed.
     */
    public static final String COLUMN_NAME_DELETED = "deleted";

}
