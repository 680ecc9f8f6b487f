/*
 * List request for the contents of one title, adding the title id to the listener held by
 * ToonListRequest.
 */
package jp.quatenex.webtoon.android.net;

import jp.quatenex.webtoon.android.data.IToonListListener;

public class ToonContentListRequest extends ToonListRequest {
	private String titleId;

	public ToonContentListRequest(IToonListListener listener, String id) {
		super(listener);
		titleId = id;
	}
	
	public String getId() {
		return titleId;
	}
}
