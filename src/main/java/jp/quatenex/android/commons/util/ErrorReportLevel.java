package jp.quatenex.android.commons.util;

import java.util.Locale;

/**
 * Level of an error report sent by {@link ErrorReportSender}.
 */
public enum ErrorReportLevel {
    WARN;

    /**
     * The name in lower case, e.g. "warn".
     */
    public final String lowerCaseName;

    private ErrorReportLevel() {
        lowerCaseName = name().toLowerCase(Locale.ENGLISH);
    }
}
