/*
 * Adds two values to a wrapped title, both fixed at construction: the sequence of the last episode
 * read and the time of that read.
 */
package jp.quatenex.webtoon.android.ui.data;

import jp.quatenex.webtoon.android.data.ToonListItem;

public class RecentReadItem extends MyWebtoonListItem {
    private int     mContentSequence;
    private long    mReadTime;

    public RecentReadItem(ToonListItem toonItem, int sequence, long lastReadTime) {
        super(toonItem);
        mContentSequence = sequence;
        mReadTime = lastReadTime;
    }
    
    public int getSequence() {
        return mContentSequence;
    }
    
    public long getReadTime() {
    	return mReadTime;
    }
}
