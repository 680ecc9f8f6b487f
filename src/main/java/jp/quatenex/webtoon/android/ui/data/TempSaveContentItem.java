/*
 * Read-only snapshot of one temporarily saved episode: thumbnail URL, title, sequence number, save
 * time and deleted flag. It is built either from field values or from a
 * MyToonTemporaryDBHelper.ContentItem row, and it has no setters.
 */
package jp.quatenex.webtoon.android.ui.data;

import jp.quatenex.webtoon.android.db.MyToonTemporaryDBHelper;

public class TempSaveContentItem {

    private int mSequence;
    private String mThumbnailUrl;
    private String mTitle;
    private long mSavedDate;
    /**
     * TempSaveContentListManager treats a value of 1 as deleted.
     */
    private int mDeleted;

    /**
     * Leaves the strings null and the numbers zero.
     */
    public TempSaveContentItem() {

    }

    public TempSaveContentItem(String url,String title, int sequence, long savedDate, int deleted) {
        mThumbnailUrl = url;
        mTitle = title;
        mSequence = sequence;
        mSavedDate = savedDate;
        mDeleted = deleted;
    }

    public TempSaveContentItem(MyToonTemporaryDBHelper.ContentItem contentItem) {
        mThumbnailUrl = contentItem.thumbnailUrl;
        mTitle = contentItem.itemTitle;
        mSequence = contentItem.sequence;
        mSavedDate = contentItem.savedDate;
        mDeleted = contentItem.deleted;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getSequence() {
        return mSequence;
    }

    /**
     * Returns the saved-date value copied from the constructor.
     */
    public long getSaveTime() {
        return mSavedDate;
    }

    public int getDeleted() {
        return mDeleted;
    }
}
