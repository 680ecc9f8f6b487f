/*
 * Stand-in for the maker's outside library class com.naver.api.util.Base64, written from the
 * app's one call (sns/Twitter). It hands the work on to commons-codec.
 */
package com.naver.api.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

	/**
	 * Returns the standard Base64 text of the bytes, without line breaks.
	 */
	public static String encodeBase64(byte[] data) {
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(data), StandardCharsets.US_ASCII);
	}
}
