package jp.quatenex.webtoon.android.data;

import jp.quatenex.webtoon.android.net.Request;

/**
 * 서버 응답 수신 이벤트를 처리하기 위해 UI 측에서 구현할 인터페이스
 * 
 * @see IRequestListener
 * 
 */
public interface IStarScoreListener {

	/**
	 * 서버로부터 정상적으로 응답이 수신되었을 때 호출
	 * 
	 * @param req
	 *            서버에서 응답받은 결과값을 가진 Request 객체
	 */
	public void onSucceedResponse(Request req);

	/**
	 * 서버 응답 수신에 실패 했을 때 호출
	 * 
	 * @param req
	 *            Request 객체
	 */
	public void onFailedResponse(Request req);
}
