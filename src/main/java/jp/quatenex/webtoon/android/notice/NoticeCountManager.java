/*
 * Holds one notice count in a singleton that is created on first use; after
 * destroyNoticeCountManager, the next getInstance builds a fresh object whose count is zero.
 */
package jp.quatenex.webtoon.android.notice;

public class NoticeCountManager {
	private static NoticeCountManager instance = null;
	private int count = 0;
	
	public static NoticeCountManager getInstance()
	{
		if ( instance == null )
			instance = new NoticeCountManager();
		return instance;
	}
	
	public void destroyNoticeCountManager()
	{
		if ( instance != null )
            instance = null;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
}
