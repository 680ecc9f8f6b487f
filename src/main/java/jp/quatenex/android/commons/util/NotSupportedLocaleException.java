package jp.quatenex.android.commons.util;

/**
 * Thrown by a {@link LocaleSelector} for a locale it does not support.
 */
public class NotSupportedLocaleException extends Exception {

    private static final long serialVersionUID = 4326702716470936051L;

    public NotSupportedLocaleException(String message) {
        super(message);
    }
}
