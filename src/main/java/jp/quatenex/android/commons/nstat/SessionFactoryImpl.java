package jp.quatenex.android.commons.nstat;

import android.content.Context;

import jp.quatenex.android.commons.annotation.ThreadSafe;

/**
 * Keeps one session and replaces it after 30 idle minutes.
 */
@ThreadSafe
public class SessionFactoryImpl implements SessionFactory {

	/**
	 * 30 * 60 * 1000 ms, the same idle time as EventCollector.
	 */
	private static final long TIMEOUT = 30 * 60 * 1000;

	private final Context context;

	private final String appId;

	private final int nstatVersion;

	private SessionImpl session;

	public SessionFactoryImpl(Context context, String appId, int nstatVersion) {
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.nstatVersion = nstatVersion;
	}

	@Override
	public synchronized Session getSession() {
		if (session == null || !session.checkAndUpdate()) {
			session = new SessionImpl(context);
		}
		return session;
	}

	/**
	 * An inner (non-static) class: Session's constructor calls appId() and nstatVersion() before
	 * this class's own fields are set, so they read the factory's fields instead.
	 */
	private final class SessionImpl extends TimeoutSession {

		private SessionImpl(Context context) {
			super(context);
		}

		@Override
		protected String appId(Context context) {
			// Qualified: a plain "appId" would be Session's own field, still null here.
			return SessionFactoryImpl.this.appId;
		}

		@Override
		protected int nstatVersion(Context context) {
			return SessionFactoryImpl.this.nstatVersion;
		}

		@Override
		protected long timeout() {
			return TIMEOUT;
		}
	}
}
