/*
 * Thumbnail request that also carries a sequence number, fixed at construction and read back
 * through getSequence; the content id, position, URL and both listeners go unchanged to
 * ThumbnailRequest.
 */
package jp.quatenex.webtoon.android.net;

import java.net.URL;

import jp.quatenex.webtoon.android.data.IRequestListener;
import jp.quatenex.webtoon.android.data.IThumbnailListener;

public class ContentThumbnailRequest extends ThumbnailRequest {
	private int sequence;

	public ContentThumbnailRequest(String contentId, int position, int sequence, URL url, IRequestListener requestListener, IThumbnailListener thumbnailListener) {
		super(contentId, position, url, requestListener, thumbnailListener);
		
		this.sequence = sequence;
	}

	public int getSequence() {
		return sequence;
	}
}
