package jp.quatenex.android.commons.nstat;

import android.content.Context;

import jp.quatenex.android.commons.annotation.ThreadSafe;

/**
 * A session that expires once timeout() ms have passed since it was last used.
 */
@ThreadSafe
public abstract class TimeoutSession extends Session {

	private long lastUsed;

	protected TimeoutSession(Context context) {
		super(context);
		this.lastUsed = System.currentTimeMillis();
	}

	/**
	 * @return false once the session has timed out; otherwise refreshes the last-use time and
	 *         returns true
	 */
	public synchronized boolean checkAndUpdate() {
		final long now = System.currentTimeMillis();
		if (now - lastUsed > timeout()) {
			return false;
		}
		lastUsed = now;
		return true;
	}

	/**
	 * @return idle time in milliseconds after which the session expires
	 */
	protected abstract long timeout();
}
