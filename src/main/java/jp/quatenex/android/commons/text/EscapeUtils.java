package jp.quatenex.android.commons.text;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.quatenex.android.commons.Constants;
import jp.quatenex.android.commons.annotation.ThreadSafe;

@ThreadSafe
public final class EscapeUtils {
    private EscapeUtils() {
    }

    /**
     * URL-encodes a query value as UTF-8 (a space becomes '+').
     * 
     * @param value query value
     * @return encoded text, "" for null
     */
    public static String encodeUrl(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, Constants.CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
