/*
 * Static, stateless emptiness tests for strings that accept null without throwing.
 */
package jp.quatenex.android.commons.lang;

import jp.quatenex.android.commons.annotation.ThreadSafe;

@ThreadSafe
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True only for a non-null string with at least one character, so " " counts as not empty.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
