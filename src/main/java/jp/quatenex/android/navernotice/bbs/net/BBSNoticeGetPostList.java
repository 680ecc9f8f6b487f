package jp.quatenex.android.navernotice.bbs.net;

import jp.quatenex.android.navernotice.NaverNoticeAbstractHttpRequest;
import jp.quatenex.android.navernotice.bbs.BBSNoticeConstants;
import jp.quatenex.android.navernotice.bbs.BBSNoticeNetConfig;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * BBS 공지 목록 HttpRequest 객체
 */
public class BBSNoticeGetPostList extends NaverNoticeAbstractHttpRequest {

	private int page;
	private int pageSize;
	private BBSNoticeConstants.NoticeSortType sortType;
	private BBSNoticeConstants.ApiFormat format;

	/**
	 * 생성자
	 * @param config 서버 Config 객체
	 */
	public BBSNoticeGetPostList(BBSNoticeNetConfig config) {
		super(config);
	}

	@Override
	public HttpRequestBase getFormattedRequest() {
		// The query holds only parameters whose setters were called. Unlike the other requests,
		// format is not fixed here and comes from setFormat.
		setBaseUrl(String.format("%s/board/%s/%s/?%s", getBaseUrl(), getServiceId(), getLanguageCode(), makeQueryString()));

		HttpGet getMethod = new HttpGet(getBaseUrl());
		return getMethod;
	}

	/**
	 * 페이지 수
	 * @param page 페이지 수
	 */
	public void setPage(int page) {
		this.page = page;
		// Each call appends a new pair instead of replacing the old one, so setting page twice
		// sends "page" twice.
		params.add(new BasicNameValuePair("page", Integer.toString(page)));
	}

	/**
	 * 페이지 수
	 * @return 페이지 수
	 */
	public int getPage() {
		return page;
	}

	/**
	 * 페이지 사이즈
	 * @param pageSize 페이지 사이즈
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		params.add(new BasicNameValuePair("pageSize", Integer.toString(pageSize)));
	}

	/**
	 * 페이지 사이즈
	 * @return 페이지 사이즈
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 소트 타입
	 * @param sortType 소트 타입
	 */
	public void setSortType(BBSNoticeConstants.NoticeSortType sortType) {
		this.sortType = sortType;
		// A null sortType throws NullPointerException here, after the field has already been
		// assigned.
		params.add(new BasicNameValuePair("sortType", sortType.getType()));
	}

	/**
	 * 소트 타입
	 * @return 소트 타입
	 */
	public BBSNoticeConstants.NoticeSortType getSortType() {
		return sortType;
	}

	/**
	 * 출력 포맷
	 * @param format 출력 포맷
	 */
	public void setFormat(BBSNoticeConstants.ApiFormat format) {
		this.format = format;
		params.add(new BasicNameValuePair("format", format.getType()));
	}

	/**
	 * 출력 포맷
	 * @return 출력 포맷
	 */
	public BBSNoticeConstants.ApiFormat getFormat() {
		return format;
	}
}
