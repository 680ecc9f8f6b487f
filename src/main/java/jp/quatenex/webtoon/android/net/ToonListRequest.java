/*
 * Request for a list that holds the IToonListListener to receive the result, and it sets no URL
 * itself.
 */
package jp.quatenex.webtoon.android.net;

import jp.quatenex.webtoon.android.data.IToonListListener;

public class ToonListRequest extends Request {
	private IToonListListener toonListener;
	
	public ToonListRequest (IToonListListener listener) {
		toonListener = listener;
	}
	
	public IToonListListener getToonListListener() {
		return toonListener;
	}
}
