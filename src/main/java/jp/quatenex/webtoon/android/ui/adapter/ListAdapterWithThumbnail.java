/*
 * Gives each adapter instance its own thumbnail memory cache, sized by the max count the subclass
 * passes in. Subclasses read and write the cache by string key and evict it by index range.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.ui.data.BitmapCache;
import jp.quatenex.webtoon.android.util.DebugMsg;

public abstract class ListAdapterWithThumbnail<T> extends BaseArrayAdapter<T> {
	private static final String TAG = "ListAdapterWithThumbnail";
	private BitmapCache mBitmapCache;
	
	protected ListAdapterWithThumbnail(Context context, int textViewResourceId,
			ArrayList<T> objects, int maxCacheCount) {
		super(context, textViewResourceId, objects);
		mBitmapCache = new BitmapCache(maxCacheCount);
	}
	
	public int getMaxCacheImageCount() {
		return mBitmapCache.getMaxCacheImageCount();
	}
	
	public void clearThumbnailCache() {
		mBitmapCache.clear();
	}
	
	public boolean addThubmnailCache(String key, int pos, Bitmap bm) {
		return mBitmapCache.addImage(bm, key, pos);
	}
	
	public Bitmap getThumbnailCache(String key) {
		return mBitmapCache.getCacheToonImage(key);
	}
	
	/**
	 * Removes entries by index outside itemIndex..lastIndex and keeps that range. For example,
	 * itemIndex 3, lastIndex 7 and itemSize 10 remove 2, 1 and 0, then 8 and 9.
	 */
	public void removeThubmnailCache(int itemIndex, int lastIndex, int itemSize) {
		DebugMsg.v(TAG, "removeThubmnailCache("+itemIndex+", "+lastIndex+", "+itemSize+")");
		for (int i = itemIndex - 1; i >= 0; i--) {
			mBitmapCache.removeToonImage(i);
		}
		for (int i = lastIndex + 1; i < itemSize; i++) {
			mBitmapCache.removeToonImage(i);
		}
	}
}
