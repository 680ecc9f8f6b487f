/*
 * Decodes icon images from the classpath, scaling them from high density to the screen density.
 * Each result is kept in a map keyed by path, so a later load of the same path returns the same
 * drawable. The decode options are built once in the constructor and shared by every load.
 */
package jp.quatenex.android.navernotice.bbs.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.quatenex.android.navernotice.NaverNoticeClassPathUtils;

public class ImageLoader {
	private final HashMap<String, BitmapDrawable> cache;
	private final Options options;
	
	public ImageLoader(int screenDensity) {
		this.cache = new HashMap<String, BitmapDrawable>();
		this.options = initOptions(screenDensity);
	}
	
	/**
	 * bundled images are hdpi; scale them to the screen density.
	 */
	private Options initOptions(int screenDensity) {
		final Options o = new Options();
		// Scaling uses the ratio target/in. For example, an xhdpi screen gives 320/240, so a
		// 72-pixel-wide bundled icon decodes 96 pixels wide.
		o.inDensity = DisplayMetrics.DENSITY_HIGH;
		o.inScreenDensity = screenDensity;
		o.inTargetDensity = screenDensity;
		o.inScaled = true;
		return o;
	}
	
	public BitmapDrawable load(final String iconPath) {
		BitmapDrawable drawable = cache.get(iconPath);
		if (drawable == null) {
			final InputStream in = NaverNoticeClassPathUtils.getResourceAsStream(iconPath);
			final Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in, null, getOptions());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
			drawable = new BitmapDrawable(bitmap);
			// Entries are never removed, so every distinct path loaded stays in memory for the
			// life of the loader.
			cache.put(iconPath, drawable);
		}
		return drawable;
	}
	
	public Options getOptions() {
		return options;
	}
}
