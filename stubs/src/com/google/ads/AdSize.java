/*
 * Stand-in for the outside ad library class com.google.ads.AdSize, written from the app's calls
 * (ui/MainActivity): only the 320x50 dp banner.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** Width in dp. */
	public int getWidth() {
		return mWidth;
	}

	/** Height in dp. */
	public int getHeight() {
		return mHeight;
	}
}
