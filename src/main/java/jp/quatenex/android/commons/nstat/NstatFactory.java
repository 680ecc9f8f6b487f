/*
 * Process-wide holder for one EventFactory and one SessionFactory, both set by init. Until init
 * runs, the getters return null, and newEvent and getSession throw NullPointerException. volatile
 * makes a later init visible to other threads.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;

public final class NstatFactory {

	private static volatile EventFactory eventFactory;

	private static volatile SessionFactory sessionFactory;

	private NstatFactory() {
	}

	public static void init(Context context, String pageType, int nStatVer) {
		// The page type is also used as the app id.
		init(context, pageType, pageType, nStatVer);
	}

	public static void init(Context context, String pageType, String appId, int nStatVer) {
		eventFactory = new EventFactory(pageType);
		sessionFactory = new SessionFactoryImpl(context, appId, nStatVer);
	}

	public static EventFactory getEventFactory() {
		return eventFactory;
	}

	public static Event newEvent(String areaCode, String itemCode) {
		return getEventFactory().newEvent(areaCode, itemCode);
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public static Session getSession() {
		return sessionFactory.getSession();
	}
}
