/*
 * Builds the GET request to the notice count endpoint for a given time stamp: setTimeStamp must be
 * called before getFormattedRequest, which formats the count URL into the base URL and wraps it in
 * an HttpGet.
 */
package jp.quatenex.android.navernotice.bbs.net;

import jp.quatenex.android.navernotice.NaverNoticeAbstractHttpRequest;
import jp.quatenex.android.navernotice.bbs.BBSNoticeNetConfig;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * BBS 공지 최신글 확인 Request 객체
 */
public class BBSNoticeGetNewCount extends NaverNoticeAbstractHttpRequest {

	private long timeStamp;

	/**
	 * 생성자
	 *
	 * @param config 서버 Config 객체
	 */
	public BBSNoticeGetNewCount(BBSNoticeNetConfig config) {
		super(config);
	}

	@Override
	public HttpRequestBase getFormattedRequest() {
		// A timeStamp of 1500 yields .../count/<serviceId>/<languageCode>/1500/?format=json; if
		// never set, it is formatted as 0.
		setBaseUrl(String.format("%s/count/%s/%s/%s/?format=json", getBaseUrl(), getServiceId(), getLanguageCode(), timeStamp));
		HttpGet getMethod = new HttpGet(getBaseUrl());
		return getMethod;
	}

	/**
	 * 타임스템프
	 * @param timeStamp
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * 타임스템프
	 * @return
	 */
	public long getTimeStamp() {
		return timeStamp;
	}
}
