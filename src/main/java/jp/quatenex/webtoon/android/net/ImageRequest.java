/*
 * Describes one image download. The URL and request listener go to Request, and the remaining
 * fields identify the image by id, sequence and position, together with optional layout metadata
 * and a retry budget. setImageBytes stores downloaded bytes for later getImageBytes calls.
 */
package jp.quatenex.webtoon.android.net;

import java.net.URL;

import jp.quatenex.webtoon.android.data.IImageListener;
import jp.quatenex.webtoon.android.data.IRequestListener;

public class ImageRequest extends Request {
    private IImageListener imageListener = null;

    private int position;
    private int sequence;
    private String id;
	private int retryCount;

    /**
     * -1 means not supplied; only the long constructor sets these fields, so the short one leaves
     * them at -1 and imageSize at 0.
     */
    private int totalPosition = -1;
	private int imageCount = -1;

	private int width = -1;
	private int height = -1;
    private int imageSize;

    private byte[] bytes;

    /**
     * Constructor with layout metadata and no image listener, so getImageListener returns null for
     * requests built this way.
     */
    public ImageRequest(String id, int sequence, int totalPosition, int position, int imageCount, int imageSize,
    		int width, int height, URL url, IRequestListener requestListener) {
    	this.totalPosition = totalPosition;
    	this.imageCount = imageCount;

    	this.width = width;
    	this.height = height;
    	this.imageSize = imageSize;

        this.init(id, sequence, position, url, requestListener, null);
    }

    public ImageRequest(String id, int sequence, int position, URL url,
            IRequestListener requestListener, IImageListener imageListener) {

        this.init(id, sequence, position, url, requestListener, imageListener);
    }

    /**
     * Shared setup for both constructors; every request starts with a budget of three retries.
     */
    private void init(String id, int sequence, int position, URL url,
            IRequestListener requestListener, IImageListener imageListener) {

        super.setUrl(url);
        super.setRequestListener(requestListener);

        this.id = id;
        this.sequence = sequence;
        this.position = position;
        this.imageListener = imageListener;
        this.retryCount = 3;
    }

    public IImageListener getImageListener() {
        return this.imageListener;
    }

    public int getPosition() {
        return this.position;
    }

    public int getTotalPosition() {
    	return this.totalPosition;
    }

    public int getImageCount() {
    	return this.imageCount;
    }

    public int getImageSize() {
    	return this.imageSize;
    }

    public String getId() {
        return this.id;
    }

    public int getSequence() {
        return this.sequence;
    }

    public int getImageWidth() {
    	return this.width;
    }

    public int getImageHeight() {
    	return this.height;
    }

    public byte[] getImageBytes() {
    	return this.bytes;
    }

    public void setImageBytes(byte[] bytes) {
    	this.bytes = bytes;
    }

    public int getRetryCount() {
    	return this.retryCount;
    }

    /**
     * Counts one retry down and stops at zero; for example, after four calls getRetryCount reads
     * 0, never -1.
     */
    public void useRetryCount() {
    	if (retryCount > 0) {
    		retryCount = retryCount - 1;
    	}
    }
}
