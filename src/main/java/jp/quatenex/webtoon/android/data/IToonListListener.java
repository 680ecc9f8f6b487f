package jp.quatenex.webtoon.android.data;

import jp.quatenex.webtoon.android.net.Request;

/**
 * 서버 응답 수신 이벤트를 처리하기 위해 UI 측에서 구현할 인터페이스
 * 
 * @see IRequestListener
 */
public interface IToonListListener {
	/**
	 * Request 수행이 완료 되었을 때 호출
	 */
	public void postUpdate();

	/**
	 * 서버와의 통신에 실패 했을 때 호출
	 * 
	 * @param req
	 *            실제 요청을 수행한 Request 객체
	 */
	public void onFailedResponse(Request req);
}
