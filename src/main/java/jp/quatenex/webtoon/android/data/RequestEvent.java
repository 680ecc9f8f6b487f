/*
 * Default IRequestListener for request containers: each of the four callbacks only logs the
 * request, and handleStream returns false without reading the stream, so subclasses override the
 * callbacks whose results they use.
 */
package jp.quatenex.webtoon.android.data;

import java.io.InputStream;

import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.util.DebugMsg;

abstract class RequestEvent implements IRequestListener{

	private static final String TAG = "RequestEvent";

	public RequestEvent() { 
		;
	}
	
	public void requestFailed(Request req) {
		DebugMsg.v(TAG, "requestFailed() " + req.toString());
	}
	
	public void requestProcessed(Request req) {
		DebugMsg.v(TAG, "requestProcessed() " + req.toString());
	}
	
	public void requestStarted(Request req) {
		DebugMsg.v(TAG, "requestStarted() " + req.toString());
	}
	
	public boolean handleStream(int aStatusCode, InputStream aStream, Request aRequest) {
		DebugMsg.v(TAG, "handleStream() " + aRequest.toString());
		return false;
	}
}
