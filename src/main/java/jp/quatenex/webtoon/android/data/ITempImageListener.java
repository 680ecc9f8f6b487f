package jp.quatenex.webtoon.android.data;

import jp.quatenex.webtoon.android.net.ImageRequest;

/**
 * 서버 응답 수신 이벤트를 처리하기 위해 UI 측에서 구현할 인터페이스
 * 
 * @see IRequestListener
 * 
 */
public interface ITempImageListener {
	public void tempImageDownloaded(ImageRequest req);

	/**
	 * Failure is reported with the same ImageRequest type as success, not with an error value.
	 */
	public void tempImageDownloadFailed(ImageRequest req);
	
	public void tempImageDownloadComplete(ImageRequest req);	
}
