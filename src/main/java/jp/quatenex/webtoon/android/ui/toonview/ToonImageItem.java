/*
 * Holds one page image of a toon: its URL, an optional local file path, and its rectangle in the
 * coordinates of the whole stacked strip. Width and height are computed from that rectangle.
 */
package jp.quatenex.webtoon.android.ui.toonview;

import android.graphics.Rect;

public class ToonImageItem {
	private String mUrl;
	private String mFilePath;
	/**
	 * In strip coordinates: width is right minus left and height is bottom minus top.
	 */
	private Rect mRect;

	public ToonImageItem(String url, Rect rect) {
		mUrl = url;
		mRect = rect;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public String getUrl() {
		return mUrl;
	}
	
	public String getFilePath() {
		return mFilePath;
	}
	
	public int getWidth() {
		return mRect.right - mRect.left;
	}
	
	public int getHeight() {
		return mRect.bottom - mRect.top;
	}
	
	public Rect getRect() {
		return mRect;
	}
	
	public String toString() {
		String str = "***** ToonImageItem *****\n";
		str += "url : " + mUrl + "\n";
		str += "file : " + mFilePath + "\n";
		str += "rect : " + mRect.toShortString() + "\n";
		return str;
	}
	
}
