package jp.quatenex.android.navernotice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Class to handle full state-behavior transactions over HTTP communications. 
 * Broadcasts each step of the transaction (start, download complete, error occured)
 * to the given handler.
 */
public class NaverNoticeHttpClient implements Runnable {
	/**
	 * The join limit equals each network timeout, so a connect plus a slow read can outlast it and
	 * yield an empty result.
	 */
	private static final int MAXIMUM_NETWORK_WAIT_TIME = 10000;
	private static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_HTTP_SOCKET_TIMEOUT = 10 * 1000;
	private static final String RESPONSE_IS_MISSING_OR_STILL_DOWNLOADING = "Response is missing or still downloading";

	/**
	 * Observers who are fetching the transaction state periodically can
	 * consider transaction is going to be completed after
	 * {@link #STATE_DOWNLOAD_COMPLETE} is sent.
	 */
	public static final int STATE_DOWNLOAD_COMPLETE = 0xA0;

	/**
	 * Observers who are fetching the transaction state periodically can
	 * consider transaction was failed after receiving this state is sent;
	 */
	public static final int STATE_ERROR_OCCURED = 0xC0;
	public static final int STATE_EMPTY_CONTENT = 0xFF;

	/**
	 * After the transaction is sent, at first, this state code will be sent.
	 */
	public static final int STATE_INITIAL = 0x80;

	private static final String SERVER_ERROR_CODE_S_S = "Server error: code %s(%s)";

	private boolean errorOccured = false;
	private DefaultHttpClient httpClient;

	private HttpUriRequest httpClientRequest;

	private Handler messageHandler;

	private HttpEntity responseEntity;

    private Thread invokerThread;
    
	/**
	 * The constructor prepares the query to the server. Task execution along
	 * with background processing should be invoked manually by calling
	 * {@link #connect()}.
	 * 
	 * @param httpMethod
	 *            Type of HTTP connection such as HTTP GET / POST
	 * @param msgHandler
	 *            Handler which receives the progress / state change message
	 */
	public NaverNoticeHttpClient(NaverNoticeAbstractHttpRequest httpMethod, Handler msgHandler) {
		super();
		httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();

		// The request is built here; setHttpClientRequest only takes effect if called before
		// connect().
		httpClientRequest = httpMethod.getFormattedRequest();

		/* Network Timeout will be occurred after ConnectionTimeout. */
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_HTTP_SOCKET_TIMEOUT);

		this.messageHandler = msgHandler;
		Log.d("NaverBBSNotice", "Querying: " + httpMethod.getBaseUrl());
	}

	/**
	 * This method preserved to invoke background task in consistent manner.
	 */
	public void connect() {
    	// Every call starts a new worker thread, and getContentAsString waits on the latest one.
    	invokerThread = new Thread(this);
    	invokerThread.start();
	}

	public String getContentAsString() {

		String result = "";
		try {
			// If connect() was never called, this throws, and the caller gets an empty string plus
			// an error message.
			invokerThread.join(MAXIMUM_NETWORK_WAIT_TIME);
			if(responseEntity == null) {
				throw new IOException(RESPONSE_IS_MISSING_OR_STILL_DOWNLOADING);
			}
			else {
				// The body is read here on the calling thread, using the entity's charset or
				// ISO-8859-1 if none is declared.
				result = EntityUtils.toString(responseEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
			// A handler can receive STATE_ERROR_OCCURED twice, once from run() and once from here.
			sendMessage(STATE_ERROR_OCCURED);
		} 
		
		// The connection manager is shut down only after the body is read, because the body is
		// streamed from the open connection.
		httpClient.getConnectionManager().shutdown();
		return result;
	}

	@Deprecated
	@Override
	public void run() {
		sendMessage(STATE_INITIAL);
		try {
			HttpResponse response;

			response = httpClient.execute(httpClientRequest);

			StatusLine status = response.getStatusLine();
			// Any status other than 200, including other 2xx codes, is treated as an error.
			if (HttpStatus.SC_OK != status.getStatusCode()) {
				throw new IOException(String.format(SERVER_ERROR_CODE_S_S, status.getStatusCode(), status.getReasonPhrase()));
			}

			// The entity is stored unread, and getContentAsString consumes it later.
			responseEntity = response.getEntity();
			sendMessage(STATE_DOWNLOAD_COMPLETE);

		} catch (Exception e) {
			e.printStackTrace();
			errorOccured = true;
			sendMessage(STATE_ERROR_OCCURED);
		}
	}

	public void setHttpClientRequest(HttpUriRequest httpClientRequest) {
		this.httpClientRequest = httpClientRequest;
	}

	public HttpUriRequest getHttpClientRequest() {
		return httpClientRequest;
	}

	public boolean isErrorOccured() {
		return errorOccured;
	}

	/**
	 * With a null handler, state changes are dropped.
	 */
	private void sendMessage(int messageCode) {
		if (messageHandler != null) {
			Message downloadDone = Message.obtain();
			downloadDone.what = messageCode;
			messageHandler.sendMessage(downloadDone);
		}
	}
}
