/*
 * Base request that carries a URL, a result listener and an integer state, and subclasses add what
 * their own listeners need. cancel only records the given state and stops nothing by itself.
 */
package jp.quatenex.webtoon.android.net;

import java.net.URL;

import jp.quatenex.webtoon.android.data.IRequestListener;

/*
 * Request 기본 구현.
 */
public class Request {
	private URL url;
	protected int state;

	private IRequestListener requestListener;

	public IRequestListener getRequestListener() {
		return this.requestListener;
	}

	public void setRequestListener(IRequestListener l) {
		requestListener = l;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	public void cancel(int cancelState) {
		state = cancelState;
	}

	/**
	 * Always returns false in this base class, whatever object is passed.
	 */
	public boolean isHandling(Object obj) {
		return false;
	}

	public int getState() {
		return state;
	}

	public void setState(int s) {
		state = s;
	}
}
