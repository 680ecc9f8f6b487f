package jp.quatenex.android.commons;

import jp.quatenex.android.commons.annotation.ThreadSafe;
import jp.quatenex.android.commons.lang.Phase;

/**
 * application config.
 */
@ThreadSafe
public class AppConfig {

    /**
     * Volatile so a value set on one thread is seen by readers on any thread without locking; all
     * state is static.
     */
    private static volatile boolean debug = false;

    private static volatile Phase phase = Phase.RELEASE;

    private static volatile Phase nstatPhase = Phase.RELEASE;

    /**
     * Protected so subclasses stay possible; instances carry no state of their own.
     */
    protected AppConfig() {
    }

    /**
     * Returns whether debug mode is on.
     * 
     * @return debug mode flag
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * Sets the debug mode.
     * 
     * @param debug
     *            debug mode flag
     */
    public static void setDebug(boolean debug) {
        AppConfig.debug = debug;
    }

    /**
     * nstat <code>Phase</code>. <br/>
     * default is <code>Phase#RELEASE</code>.
     * 
     * @return nstat <code>Phase</code>
     */
    public static Phase getNstatPhase() {
        return nstatPhase;
    }

    /**
     * Sets the nstat <code>Phase</code>. <br/>
     * If <code>phase</code> is null, the default <code>Phase#RELEASE</code> is set.
     * 
     * @param phase
     *            nstat <code>Phase</code> (may be null)
     */
    public static void setNstatPhase(Phase phase) {
        // Null falls back to RELEASE, and the field starts as RELEASE, so getNstatPhase never
        // returns null.
        AppConfig.nstatPhase = phase == null ? Phase.RELEASE : phase;
    }

    /**
     * application <code>Phase</code>. <br/>
     * default is <code>Phase#RELEASE</code>.
     * 
     * @return application <code>Phase</code>.
     */
    public static Phase getPhase() {
        return phase;
    }

    /**
     * Sets the application <code>Phase</code>. <br/>
     * If <code>phase</code> is null, the default <code>Phase#RELEASE</code> is set.
     * 
     * @param phase
     *            application <code>Phase</code> (may be null)
     */
    public static void setPhase(Phase phase) {
        // Null falls back to RELEASE, and the field starts as RELEASE, so getPhase never returns
        // null.
        AppConfig.phase = phase == null ? Phase.RELEASE : phase;
    }
}
