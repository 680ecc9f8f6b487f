/*
 * Immutable base record of one analytics event: a page type, an area code, an item code and a UTC
 * timestamp taken when the constructor runs. Subclasses either pass the page type in or supply it
 * through the pageType() override.
 */
package jp.quatenex.android.commons.nstat;

import jp.quatenex.android.commons.annotation.Immutable;
import jp.quatenex.android.commons.util.DateUtils;

/**
 * イベントごとにこの段スとを継承して使用してください
 * 
 */
@Immutable
public abstract class Event {

	public final String pageType;
	public final String areaCode;
	public final String itemCode;
	public final long utcTimestamp;

	protected Event(String areaCode, String itemCode) {
		// pageType() runs here, before the subclass constructor body, so an override must not read
		// subclass instance fields, which still hold their default values at this point.
		this.pageType = pageType();
		this.areaCode = areaCode;
		this.itemCode = itemCode;
		this.utcTimestamp = DateUtils.utcTimestamp();
	}

	protected Event(String pageType, String areaCode, String itemCode) {
		this.pageType = pageType;
		this.areaCode = areaCode;
		this.itemCode = itemCode;
		this.utcTimestamp = DateUtils.utcTimestamp();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(100);
		b.append(Event.class.getSimpleName()).append('{');
		b.append("pageType").append('=').append(pageType).append(',');
		b.append("areaCode").append('=').append(areaCode).append(',');
		b.append("itemCode").append('=').append(itemCode).append(',');
		b.append("utcTimestamp").append('=').append(utcTimestamp);
		b.append('}');
		return b.toString();
	}

	protected abstract String pageType();
}
