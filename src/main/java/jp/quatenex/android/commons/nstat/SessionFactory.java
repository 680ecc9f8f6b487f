package jp.quatenex.android.commons.nstat;

/**
 * Hands out the session used for nStat events.
 */
public interface SessionFactory {

	public Session getSession();
}
