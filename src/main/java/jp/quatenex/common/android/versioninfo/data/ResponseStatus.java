/*
 * Mutable outcome of a request: the code starts as SUCCESS, and the message stays null until it is
 * set.
 */
package jp.quatenex.common.android.versioninfo.data;

public class ResponseStatus {
	public static enum ResultCode {
		SUCCESS, FAIL_NETWORK, FAIL_SERVER_ERROR, FAIL_ETC
	}
	
	public ResultCode code = ResultCode.SUCCESS;
	
	public String message;
	
	@Override
	public String toString() {
		return "ResponseStatus{code=" + code + ", message=" + message + "}";
	}
}
