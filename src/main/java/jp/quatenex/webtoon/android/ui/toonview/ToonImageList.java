/*
 * Holds the ordered page images of one toon, with its id, sequence and flags, laid out as one
 * vertical strip. setToonImages stacks the source images top to bottom, each starting where the
 * previous one ended, and caches the sum of their heights. getIndexByYPosition maps a y coordinate
 * in the strip back to a page index. setToonImageItems replaces the list with prebuilt items and
 * recomputes the same total.
 */
package jp.quatenex.webtoon.android.ui.toonview;

import android.graphics.Rect;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.data.ToonImage;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class ToonImageList {
	private static final String TAG = "ToonImageList";
	private String mToonId;
	private int mSequence;
	private boolean mIsTempSaveContent = false;
	private boolean mIsExpiredTime = false; // 閲覧期限切れか
	private int mTotalHeight = 0;
	private ArrayList<ToonImageItem> mImages = new ArrayList<ToonImageItem>();

	public ToonImageList() {
	}
	
	public void setExpiredTime(boolean isExpiredTime) {
		mIsExpiredTime = isExpiredTime;
	}
	
	public boolean isExpiredTime() {
		return mIsExpiredTime;
	}
	
	public void setTempSaveContent(boolean isTempSaveContent) {
		mIsTempSaveContent = isTempSaveContent;
	}
	
	public boolean isTempSaveContent() {
		return mIsTempSaveContent;
	}
	
	public void setToonId(String toonId) {
		mToonId = toonId;
	}
	
	public String getToonId() {
		return mToonId;
	}
	
	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int sequence) {
		mSequence = sequence;
	}

	public void setToonImages(ArrayList<ToonImage> srcImages) {
		// A null source leaves the current items and height untouched.
		if (srcImages != null ) {
			int top = 0;
			int bottom = 0;
			int left = 0;
			int right = 0;
			// 原稿画像の数だけループ
			mImages.clear();
			for (int i = 0; i < srcImages.size(); i++) {
				ToonImage srcImage = srcImages.get(i);
				String url = srcImage.getUrl();
				// Each page starts at the previous bottom with left 0: heights 800 then 600 give
				// rects (0,0)-(w,800) and (0,800)-(w,1400).
				top = bottom;
				right = srcImage.getWidth();
				bottom += srcImage.getHeight();
				ToonImageItem image = new ToonImageItem(url, new Rect(left, top, right, bottom) );
				mImages.add(image);
			}
			updateTotalHeight();
		}
	}
	
	public void setToonImageItems(ArrayList<ToonImageItem> images) {
		mImages.clear();
		for (ToonImageItem image : images) {
			mImages.add(image); 
		}
		updateTotalHeight();
	}

	public String toImageRectString() {
		String str = "";
		for (int i = 0; i < mImages.size(); i++) {
			str += "[" + i + "] ";
			str += mImages.get(i).getRect().toShortString();
			str += "\n";
		}
		return str;
	}

	public void addToonImage(ToonImageItem toonImageItem) {
		// Appends without recomputing mTotalHeight, so getHeight reflects the last setToonImages
		// or setToonImageItems call.
		mImages.add(toonImageItem);
	}
	
	public int getWidth() {
		// Uses the first item's width; an empty list throws IndexOutOfBoundsException.
		return mImages.get(0).getWidth();
	}
	
	private void updateTotalHeight() {
		mTotalHeight = 0;
		for (ToonImageItem image : mImages) {
			mTotalHeight += image.getHeight();
		}
	}
	public int getHeight() {
		return mTotalHeight;
	}
	
	public ToonImageItem getToonImageItem(int index) {
		// Out-of-range indices return null instead of throwing.
		if(mImages == null || index < 0 || mImages.size() <= index) return null;

		return mImages.get(index);
	}
	
	public int size() {
		return (mImages == null) ? 0 : mImages.size();
	}
	
	/**
	 * Y座標からインデックスを返す<br>
	 * 補足：最後の座標がマッチしない場合があるため <br>
	 */
	public int getIndexByYPosition(int y) {
		int index = -1;
		if (null != mImages) {
			for (int i = 0; i < mImages.size(); i++) {
				ToonImageItem image = mImages.get(i);
				// Rect.contains treats bottom as exclusive, so a y equal to a page's bottom falls
				// into the next page, and the last page's bottom matches no page.
				if (image.getRect().contains(0, y)) {
					return i;
				}
			}
			
			// Covers that last bottom edge: with heights 800 and 600, y 1400 returns index 1,
			// while any other unmatched y returns -1.
			if (y == mImages.get(mImages.size() - 1).getRect().bottom) {
				DebugMsg.i(TAG, "*** y is end ***");
				index = mImages.size() - 1;
			}
		} else {
			DebugMsg.w("ToonImageList", "getIndexByYPosition(). mImages is null");
		}

		return index;
	}
	
}
