/*
 * Result codes and the requested permission list for the Facebook integration;
 * FacebookResultBaseHandler treats RESULT_CODE_SUCCEEDED as success and every other value as
 * failure.
 */
package jp.quatenex.webtoon.android.sns;

public class FacebookDefine {
	public static final String[] PERMISSION = { "publish_stream" };
	
	public static final int RESULT_CODE_SUCCEEDED = 1;
	public static final int RESULT_CODE_CANCEL = 2;
	public static final int RESULT_CODE_ERROR = 3;
	public static final int RESULT_CODE_NETWORK_ERROR = 5;
	public static final int RESULT_CODE_URI_ERROR = 6;
	public static final int RESULT_CODE_HAS_NOT_AUTHORIZED = 200;
	public static final int RESULT_CODE_NOT_VALIDTOKEN = 190;
	public static final int RESULT_CODE_NOT_HAVE_TOKEN = 2500;
}
