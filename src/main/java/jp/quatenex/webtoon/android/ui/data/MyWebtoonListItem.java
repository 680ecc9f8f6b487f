/*
 * Wraps a ToonListItem for list display, and each getter returns null, or false, when no item was
 * given, so callers need no null check of their own.
 */
package jp.quatenex.webtoon.android.ui.data;

import jp.quatenex.webtoon.android.data.ToonListItem;

public class MyWebtoonListItem {
    private ToonListItem        mToonItem = null;

    public MyWebtoonListItem(ToonListItem toonItem) {
        mToonItem = toonItem;
    }
    
    public ToonListItem getToonListItem() {
        return mToonItem;
    }
    
    public String getThumbnailUrl() {
        return mToonItem != null ? mToonItem.getThumbnailURL() : null;
    }

    public String getId() {
        return mToonItem != null ? mToonItem.getTitleId() : null;
    }
    
    public String getTitle() {
        return mToonItem != null ? mToonItem.getItemTitle() : null;
    }
    
    public String getModifyDate() {
    	return mToonItem != null ? mToonItem.getModifyDate() : null;
    }
    
    /**
     * A title counts as complete when its weekday count is 0; with no wrapped item this reports
     * false.
     */
    public boolean isComplete() {
    	return mToonItem != null && mToonItem.getWeekdayCount() == 0;
    }
    
    public String getPainter() {
    	return mToonItem != null ? mToonItem.getPainter() : null;
    }
}
