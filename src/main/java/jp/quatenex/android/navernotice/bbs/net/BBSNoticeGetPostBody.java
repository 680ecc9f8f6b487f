package jp.quatenex.android.navernotice.bbs.net;

import jp.quatenex.android.navernotice.NaverNoticeAbstractHttpRequest;
import jp.quatenex.android.navernotice.bbs.BBSNoticeNetConfig;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * BBS 개별 공지 내용 HttpRequest 객체
 */
public class BBSNoticeGetPostBody extends NaverNoticeAbstractHttpRequest {
	private int documentId;

	/**
	 * 생성자
	 * @param config 서버 Config 객체
	 */
	public BBSNoticeGetPostBody(BBSNoticeNetConfig config) {
		super(config);
	}

	@Override
	public HttpRequestBase getFormattedRequest() {
		// Call once per instance, since the result overwrites the base URL. For example,
		// documentId 42 gives ".../document/{serviceId}/{lang}/42/?format=json". An unset
		// documentId is sent as 0.
		setBaseUrl(String.format("%s/document/%s/%s/%s/?format=json", getBaseUrl(), getServiceId(), getLanguageCode(), documentId));
		HttpGet getMethod = new HttpGet(getBaseUrl());

		return getMethod;
	}

	/**
	 * 문서 아이디
	 * @param documentId 문서 아이디
	 */
	public void setDocumentId(int documentId) {
		this.documentId = documentId;
	}

	/**
	 * 문서 아이디
	 * @return 문서 아이디
	 */
	public int getDocumentId() {
		return documentId;
	}
}
