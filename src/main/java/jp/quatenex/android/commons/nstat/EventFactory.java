/*
 * Creates events that all share the page type given at construction. SimpleEvent passes that type
 * to the three-argument Event constructor, so its pageType() override is not used while the event
 * is built.
 */
package jp.quatenex.android.commons.nstat;

import jp.quatenex.android.commons.annotation.ThreadSafe;

@ThreadSafe
public class EventFactory {

	private final String pageType;

	public EventFactory(String pageType) {
		this.pageType = pageType;
	}

	public Event newEvent(String areaCode, String itemCode) {
		return new SimpleEvent(pageType, areaCode, itemCode);
	};

	protected static class SimpleEvent extends Event {

		protected SimpleEvent(String pageType, String areaCode, String itemCode) {
			super(pageType, areaCode, itemCode);
		}

		@Override
		protected String pageType() {
			return pageType;
		}
	}
}
