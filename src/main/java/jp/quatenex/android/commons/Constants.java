package jp.quatenex.android.commons;

/**
 * application commons lib 의 constants model.
 */
public final class Constants {

    /** Android String. */
    public static final String ANDROID = "Android";

    /** UTF-8 Char Set. */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Constants only; never instantiated.
     */
    private Constants() {
    }
}
