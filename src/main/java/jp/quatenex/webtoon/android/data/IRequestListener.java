package jp.quatenex.webtoon.android.data;

import java.io.InputStream;

import jp.quatenex.webtoon.android.net.Request;

/**
 * DataController passes its shared list objects to setRequestListener for the requests it queues.
 */
public interface IRequestListener {
	
	public void requestStarted(Request request);
	public void requestProcessed(Request request);
	public void requestFailed(Request request);

    /**
     * handleStream  return for will use  or not.
     * @param responseCode
     * @param stream
     * @param request 
     * @return true/false
     */
    public boolean handleStream(int responseCode, InputStream stream, Request request);
}
