package jp.quatenex.webtoon.android.data;

import jp.quatenex.webtoon.android.net.ThumbnailRequest;

/**
 * 서버 응답 수신 이벤트를 처리하기 위해 UI 측에서 구현할 인터페이스
 * 
 * @see IRequestListener
 * 
 */
public interface IThumbnailListener {
	public void thumbnailDownloaded(ThumbnailRequest req);

	/**
	 * Failure gets the ThumbnailRequest as well, so the listener reads any details from it.
	 */
	public void thumbnailDownloadFailed(ThumbnailRequest req);
}
