/*
 * Writes messages to the Android log under a fixed tag, with one method pair per level. debug and
 * verbose are switched by AppConfig.isDebug alone. info, warn, error and fatal ask Log.isLoggable
 * for the tag, so they follow the platform's per-tag level, which is INFO by default, rather than
 * the app's debug flag. Single-argument forms treat a Throwable specially, and fatal writes at the
 * error level, like error. Two shared instances cover the general tag and the commons core tag.
 */
package jp.quatenex.android.commons.lang;

import android.util.Log;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.annotation.ThreadSafe;

@ThreadSafe
public class LogObject {

    public static final String DEFAULT_LOG_TAG = "n";

    public static final LogObject DEFAULT_LOG_OBJECT = new LogObject(DEFAULT_LOG_TAG);

    public static final LogObject COMMONS_CORE_LOG_OBJECT = new LogObject("c-core");

    /**
     * Text written in place of a null message, so a null never reaches Log.
     */
    protected static final String NULL = "null";

    /**
     * Fixed per instance; it decides both the log tag and, for the isLoggable-gated levels, which
     * per-tag level setting applies.
     */
    protected final String tag;

    public LogObject(String tag) {
        this.tag = tag;
    }

    /**
     * @param message log message
     */
    public void debug(final Object message) {
        if (AppConfig.isDebug()) {
            if (message == null) {
                Log.d(tag, NULL);
            } else if (message instanceof Throwable) {
                final Throwable t = (Throwable) message;
                Log.d(tag, t.getMessage(), t);
            } else {
                Log.d(tag, message.toString());
            }
        }
    }

    /**
     * Unlike the single-argument form, message is always turned into a string, even when it is
     * itself a Throwable, and t supplies the stack trace.
     */
    public void debug(final Object message, final Throwable t) {
        if (AppConfig.isDebug()) {
            Log.d(tag, message == null ? NULL : message.toString(), t);
        }
    }

    public void error(final Object message) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            if (message == null) {
                Log.e(tag, NULL);
            } else if (message instanceof Throwable) {
                final Throwable t = (Throwable) message;
                Log.e(tag, t.getMessage(), t);
            } else {
                Log.e(tag, message.toString());
            }
        }
    }

    public void error(final Object message, final Throwable t) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message == null ? NULL : message.toString(), t);
        }
    }

    /**
     * Same gate and Log.e output as error; nothing marks the entry as fatal beyond the call site.
     */
    public void fatal(final Object message) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            if (message == null) {
                Log.e(tag, NULL);
            } else if (message instanceof Throwable) {
                final Throwable t = (Throwable) message;
                Log.e(tag, t.getMessage(), t);
            } else {
                Log.e(tag, message.toString());
            }
        }
    }

    public void fatal(final Object message, final Throwable t) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message == null ? NULL : message.toString(), t);
        }
    }

    public void info(final Object message) {
        if (Log.isLoggable(tag, Log.INFO)) {
            if (message == null) {
                Log.i(tag, NULL);
            } else if (message instanceof Throwable) {
                final Throwable t = (Throwable) message;
                Log.i(tag, t.getMessage(), t);
            } else {
                Log.i(tag, message.toString());
            }
        }
    }

    public void info(final Object message, final Throwable t) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, message == null ? NULL : message.toString(), t);
        }
    }

    /**
     * Gated by the debug flag and not by Log.isLoggable, so the tag's platform level is not
     * consulted before Log.v is called.
     */
    public void verbose(final Object message) {
        if (AppConfig.isDebug()) {
            if (message == null) {
                Log.v(tag, NULL);
            } else if (message instanceof Throwable) {
                final Throwable t = (Throwable) message;
                Log.v(tag, t.getMessage(), t);
            } else {
                Log.v(tag, message.toString());
            }
        }
    }

    public void verbose(final Object message, final Throwable t) {
        if (AppConfig.isDebug()) {
            Log.v(tag, message == null ? NULL : message.toString(), t);
        }
    }

    public void warn(final Object message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            if (message == null) {
                Log.w(tag, NULL);
            } else if (message instanceof Throwable) {
                final Throwable t = (Throwable) message;
                Log.w(tag, t.getMessage(), t);
            } else {
                Log.w(tag, message.toString());
            }
        }
    }

    public void warn(final Object message, final Throwable t) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message == null ? NULL : message.toString(), t);
        }
    }
}
