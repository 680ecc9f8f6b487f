/*
 * Statistics event identified by an area code and an item code. Its page type comes from a static
 * field that setPageType changes for all instances.
 */
package jp.quatenex.webtoon.android.net.nstate;

import jp.quatenex.android.commons.nstat.Event;

public class WebToonEvent extends Event {
	
	/**
	 * Read on each pageType() call, so a change also affects events that already exist.
	 */
	public static String webToonPageType = NstatConstant.PAGE_TYPE;
	
	public WebToonEvent(final String areaCode, final String itemCode) {
		super(areaCode, itemCode);
	}
	
	public final String getAreaCode() {
		return areaCode;
	}
	
	public final String getItemCode() {
		return itemCode;
	}
	@Override
	protected String pageType() {
		return webToonPageType;
	}
	
	public static void setPageType(String pageType) {
		webToonPageType = pageType;
	}
	
}
