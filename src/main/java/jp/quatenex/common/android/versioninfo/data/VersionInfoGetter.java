/*
 * Fetches the latest version record for a service from the notice server with an HTTP GET and
 * parses the XML reply. getVersionInfo does the blocking work and reports the outcome in a
 * ResponseStatus. getVersionInfoAsync runs that work on one shared background thread, and hands a
 * new listener to a thread that has not finished instead of starting another. The thread and
 * cancel coordinate through the thread's monitor, so each result reaches at most one listener and
 * a cancelled request reports nothing.
 */
package jp.quatenex.common.android.versioninfo.data;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.SimpleHttpClient;
import jp.quatenex.common.android.versioninfo.res.ResourceFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class VersionInfoGetter {
	private static final String PARAM_API_VER 			= "api";
	
	private static final String PARAM_OS 				= "os";
	
	private static final String PARAM_RESPONSE_FORMAT 	= "fmt";
	
	private static final String PARAM_LANGUAGE_CODE 	= "lng";
	
	private static final String PARAM_SERVICE_NAME 	    = "appId";
	
	private static final String VALUE_OS				= "android";
	
	private static final String VALUE_API_VER 			= "3.0";
	
	private static final String VALUE_RESPONSE_FORMAT 	= "xml";
	
	private static final String ERROR_MSG_NETWORK_ERROR  = "Network error.";

	private static final String ERROR_MSG_XML_PARSE_ERROR  = "XML parse error.";

	private static final String ERROR_MSG_HOST_URL_NULL	= "Host url is null or empty.";
	
	private static VersionInfoGetter.VersionInfoGetterThread sCurrentTask;
	
	public static interface OnReceiveVersionInfoListener {
		public void onReceiveVersionInfo(ResponseStatus responseStatus, VersionInfoImpl versionInfo);
	}
	
	public static synchronized void getVersionInfoAsync(final OnReceiveVersionInfoListener listener, String hostUrl, String serviceName, String languageCode) {
		// While a request is running, its listener is replaced. The earlier caller then gets no
		// callback, and the new host, service and language arguments are ignored. A finished or
		// absent task starts a fresh thread.
		if (sCurrentTask == null || !sCurrentTask.changeListenerIfNotFinished(listener)) {
			sCurrentTask = new VersionInfoGetterThread(listener, hostUrl, serviceName, languageCode);
			sCurrentTask.start();
		}
	}
	
	public static synchronized void cancel() {
		if (sCurrentTask != null) {
			sCurrentTask.cancel();
		}
		
		// Dropping the reference makes the next async call start a new thread.
		sCurrentTask = null;
	}
	
	public static ResponseStatus getVersionInfo(VersionInfoImpl outVersionInfo, String serviceName, String hostUrl, String languageCode) {
		ResponseStatus result = new ResponseStatus();
		// A null or empty host fails at once with no network call.
		if (hostUrl == null || hostUrl.length() == 0) {
			result.code = ResponseStatus.ResultCode.FAIL_ETC;
			result.message = ERROR_MSG_HOST_URL_NULL;
		} else {
			SimpleHttpClient httpClient = new SimpleHttpClient();

			HttpResponse response = null;

			// 호출할 파라미터 세팅
			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair(PARAM_API_VER, VALUE_API_VER));
			paramList.add(new BasicNameValuePair(PARAM_OS, VALUE_OS));
			paramList.add(new BasicNameValuePair(PARAM_RESPONSE_FORMAT, VALUE_RESPONSE_FORMAT));
			paramList.add(new BasicNameValuePair(PARAM_LANGUAGE_CODE, languageCode));
			paramList.add(new BasicNameValuePair(PARAM_SERVICE_NAME, serviceName));

			// HTTP 호출
			try {
				ResourceFactory.LOG.debug("Request to server: " + hostUrl + paramList);
				// An exception here leaves response null, which skips parsing below, so
				// outVersionInfo is left untouched.
				response = httpClient.get(hostUrl, paramList);
			} catch (Exception e) {
				e.printStackTrace();
				
				result.code = ResponseStatus.ResultCode.FAIL_NETWORK;
				result.message = ERROR_MSG_NETWORK_ERROR;
			}

			// 응답의 XML 파싱
			VersionInfoImpl resultData = null;
			if (response != null) {
				try {
					final VersionInfoXmlParser parseHandler = new VersionInfoXmlParser();
					
					SAXParserFactory factory = SAXParserFactory.newInstance();
					XMLReader reader = factory.newSAXParser().getXMLReader();
					try {
						// External entities are switched off where the parser supports it. Parsers
						// that reject either feature are used as they are.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// 해당 기능을 지원하지 않는 파서는 그대로 사용
					}
					reader.setContentHandler(parseHandler);
					reader.setErrorHandler(parseHandler);
					
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					
					reader.parse(new InputSource(stream));
					
					resultData = parseHandler.getFirstVersionInfo();
					
					result.message = parseHandler.getErrorMessage();

					// A non-empty error message collected by the parser marks a server error, even
					// though a record may also have been read and copied out below.
					if (!StringUtils.isEmpty(result.message)) {
						result.code = ResponseStatus.ResultCode.FAIL_SERVER_ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					// Any failure while reading or parsing the stream is reported as a server
					// error with a fixed message.
					result.code = ResponseStatus.ResultCode.FAIL_SERVER_ERROR;
					result.message = ERROR_MSG_XML_PARSE_ERROR;
				} finally {
					// The response content is consumed whether parsing succeeded or not.
					SimpleHttpClient.consumeContent(response);
				}
			}
			
			// The caller's object is overwritten only when a record was parsed, so on failure it
			// keeps its previous values.
			if (outVersionInfo != null) {
				if (resultData != null) {
					outVersionInfo.copyFrom(resultData);
				}
			}
		}
		
		return result;
	}
	
	protected static class VersionInfoGetterThread extends Thread {
		private OnReceiveVersionInfoListener mListener;
		private VersionInfoImpl mResultVersionInfo;
		private boolean mIsFinished;
		
		private String mHostUrl;
		private String mServiceName;
		private String mLanguageCode;
		
		public VersionInfoGetterThread(OnReceiveVersionInfoListener listener, String hostUrl, String serviceName, String languageCode) {
			mResultVersionInfo = new VersionInfoImpl();
			mIsFinished = false;
			
			mListener = listener;
			
			mHostUrl = hostUrl;
			mServiceName = serviceName;
			mLanguageCode = languageCode;
		}
		
		/**
		 * Returns false once the thread has reported or been cancelled, which tells the caller to
		 * start a new thread.
		 */
		public synchronized boolean changeListenerIfNotFinished(OnReceiveVersionInfoListener listener) {;
			if (!mIsFinished) {
				mListener = listener;
				
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public void run() {
			super.run();
			
			ResponseStatus responseStatus = getVersionInfo(mResultVersionInfo, mServiceName, mHostUrl, mLanguageCode);
			
			// The listener is read and cleared under the same lock that cancel and
			// changeListenerIfNotFinished use. A swap or cancel therefore either happens before
			// the callback or finds the thread already finished. The callback itself runs on this
			// background thread while the lock is held.
			synchronized(this) {
				if (mListener != null) {
					ResourceFactory.LOG.debug("Receive response : " + responseStatus + "\n" + mResultVersionInfo);
					
					mListener.onReceiveVersionInfo(responseStatus, mResultVersionInfo);
				}
				
				mListener = null;
				mIsFinished = true;
			}
		}
		
		protected synchronized void cancel() {
			// Whether or not the interrupt stops the request, clearing the listener keeps its
			// result from being delivered.
			interrupt();
			
			ResourceFactory.LOG.debug("Canceled request.");
			
			mListener = null;
			mIsFinished = true;
		}
	}
	
	
}
