/*
 * Turns text into its MD5 digest as lower-case hex, keeping no state except a read-only digit
 * table.
 */
package jp.quatenex.android.commons.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.quatenex.android.commons.Constants;
import jp.quatenex.android.commons.annotation.ThreadSafe;

@ThreadSafe
public final class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5() {
    }

    /**
     * @param source text, hashed as UTF-8
     * @return 32 lower-case hex digits, or null for null
     */
    public static String getMD5(String source) {
        if (source == null) {
            return null;
        }
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(Constants.CHARSET_UTF8));
            // An MD5 digest is 16 bytes and each byte takes two hex digits, so the buffer holds 32
            // chars.
            final char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The high nibble comes first, and the mask drops the sign bits the shift copies
                // in, so byte 0xA5 (-91) gives 'a' then '5'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Both checked failures become an unchecked exception, so callers need no catch.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
