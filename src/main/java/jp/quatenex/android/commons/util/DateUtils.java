/*
 * Gives the current time as whole seconds since the Unix epoch; integer division drops the
 * milliseconds.
 */
package jp.quatenex.android.commons.util;

import jp.quatenex.android.commons.annotation.ThreadSafe;

@ThreadSafe
public final class DateUtils {
    private DateUtils() {
    }

    public static long utcTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
