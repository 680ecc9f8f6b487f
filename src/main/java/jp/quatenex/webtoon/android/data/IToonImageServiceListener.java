package jp.quatenex.webtoon.android.data;

/**
 * ToonImageService의 작업 시작과 종료를 알기 위한 인터페이스
 * 
 * @see ToonImageService
 */
public interface IToonImageServiceListener {
	/**
	 * 작업이 시작 되었을 때 호출
	 */
	public void serviceStarted();

	/**
	 * 작업이 종료 되었을 때 호출
	 */
	public void serviceEnded();
}
