/*
 * Request for one thumbnail image, created with an id, a list position, the image URL and two
 * listeners, that later carries the downloaded Bitmap. The URL and request listener go through the
 * base class setters, while the id, position and thumbnail listener are kept here.
 */
package jp.quatenex.webtoon.android.net;

import android.graphics.Bitmap;

import java.net.URL;

import jp.quatenex.webtoon.android.data.IRequestListener;
import jp.quatenex.webtoon.android.data.IThumbnailListener;

public class ThumbnailRequest extends Request {
	private String id;
	private int position;
	private Bitmap thumbnail;	
	private IThumbnailListener thumbnailListener;
	
	public ThumbnailRequest(String id, int position, URL thumbURL, IRequestListener requestListener_, IThumbnailListener listener) {
		setUrl(thumbURL);
		setRequestListener(requestListener_);
		this.id = id;
		this.thumbnailListener = listener;
		this.position = position;
	}
	
	/**
	 * Null until setBitmap has been called.
	 */
	public Bitmap getBitmap() {
		return this.thumbnail;
	}
	
	public String getId() {
		return id;
	}
	
	public int getPosition() {
		return position;
	}
	
	public IThumbnailListener getThumbnailListener() {
		return this.thumbnailListener;
	}
	
	public void setBitmap(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
