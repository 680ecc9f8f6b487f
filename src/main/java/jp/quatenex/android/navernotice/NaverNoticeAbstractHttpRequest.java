package jp.quatenex.android.navernotice;

import java.util.LinkedList;
import java.util.List;

import jp.quatenex.android.navernotice.bbs.BBSNoticeNetConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * NaverNoticeAbstractHttpRequest is an abstract class for providing fast access
 * network layer to query the notice CMS server.
 */
public abstract class NaverNoticeAbstractHttpRequest {
	private String baseUrl;
	private String serviceId;
	private String languageCode;

	/**
	 * A collection of name-value pair Parameters which contains arguments to
	 * the query.
	 */
	protected List<NameValuePair> params = new LinkedList<NameValuePair>();

	/**
	 * Values are copied from the config once, so later config changes are not seen; the setters
	 * override them per request.
	 */
	public NaverNoticeAbstractHttpRequest(BBSNoticeNetConfig networkConfig) {
        baseUrl = networkConfig.getBaseURL();
        serviceId = networkConfig.getServiceId();
        languageCode = networkConfig.getLanguageCode();
	}
	
	/**
	 * Called once by the NaverNoticeHttpClient constructor to build the request it executes.
	 */
	public abstract HttpRequestBase getFormattedRequest();

	public String makeQueryString() {
		// Pairs are encoded in insertion order as "name=value" joined by '&', with no leading '?';
		// an empty list gives an empty string.
		return URLEncodedUtils.format(params, "utf-8");
	}
	
	public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
	
	public String getBaseUrl() {
        return baseUrl;
    }
	
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceId() {
		return serviceId;
	}
	
	public void setLanguageCode(String language) {
		languageCode = language;
	}

	public String getLanguageCode() {
		return languageCode;
	}

}
