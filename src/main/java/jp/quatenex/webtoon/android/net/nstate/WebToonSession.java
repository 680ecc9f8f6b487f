/*
 * Keeps one shared statistics session with a 30-minute timeout, and getInstance replaces it
 * whenever checkAndUpdate returns false. The overrides supply the app id, timeout and version to
 * TimeoutSession.
 */
package jp.quatenex.webtoon.android.net.nstate;

import android.content.Context;

import jp.quatenex.android.commons.nstat.TimeoutSession;

public final class WebToonSession extends TimeoutSession {
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
	 */
	private static final long TIMEOUT = 1000 * 60 * 30;
	
	private static WebToonSession singleton;

	public static synchronized WebToonSession getInstance(Context context) 
	{
		// synchronized keeps two threads from each creating a new session at the same time.
		if (singleton == null || singleton.checkAndUpdate() == false) {
			singleton = new WebToonSession(context);
		}
		return singleton;
	}
	
	private WebToonSession(Context context) {
		super(context);
	}
	
	@Override
	protected String appId(Context context) {
		return NstatConstant.PAGE_TYPE;
	}
	
	@Override
	protected long timeout() {
		return TIMEOUT;
	}

	@Override
	protected int nstatVersion(Context context) {
		return NstatConstant.NSTAT_VER;
	}
}
