/*
 * Encodes a string as Base64 text: the bytes come from getBytes() with the platform default
 * charset, and Commons Codec encodes them.
 */
package jp.quatenex.android.commons.util;

import jp.quatenex.android.commons.annotation.ThreadSafe;

import org.apache.commons.codec.binary.Base64;

@ThreadSafe
public final class Base64Utils {
    private Base64Utils() {
    }

    public static String encode(String source) {
        return new String(Base64.encodeBase64(source.getBytes()));
    }
}
