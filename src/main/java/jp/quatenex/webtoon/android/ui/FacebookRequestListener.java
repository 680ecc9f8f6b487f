package jp.quatenex.webtoon.android.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.webtoon.android.sns.FacebookDefine;

/**
 * Turns one Graph API response into a single Handler message. arg2 carries the result code:
 * RESULT_CODE_SUCCEEDED with the parsed object, RESULT_CODE_ERROR for unparsable or unknown errors,
 * RESULT_CODE_NETWORK_ERROR for I/O and URL failures, otherwise the error code.
 */
class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {

	private Handler mHandler = null;

	public FacebookRequestListener(Handler aHandler) {
		super();
		mHandler = aHandler;
	}

	@Override
	public void onComplete(String response, Object state) {
		JSONObject jObject = null;

		// Any failure to parse the response text ends as result 3 with no object.
		try {
			jObject = new JSONObject(response);

		} catch (JSONException e) {
			e.printStackTrace();
			sendMessage(FacebookDefine.RESULT_CODE_ERROR, null);
			return;
		} catch (NullPointerException ne) {
			sendMessage(FacebookDefine.RESULT_CODE_ERROR, null);
			return;

		} catch (Throwable th) {
			sendMessage(FacebookDefine.RESULT_CODE_ERROR, null);
			return;
		}

		if (jObject.has("error")) {

			int resultCode = handleFacebookError(jObject);
			sendMessage(resultCode, null);

		} else {
			sendMessage(FacebookDefine.RESULT_CODE_SUCCEEDED, jObject);
		}		
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		sendMessage(FacebookDefine.RESULT_CODE_NETWORK_ERROR, null);
	}

	@Override
	public void onIOException(IOException e, Object state) {
		sendMessage(FacebookDefine.RESULT_CODE_NETWORK_ERROR, null);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		sendMessage(FacebookDefine.RESULT_CODE_NETWORK_ERROR, null);
	}

	/**
	 * Examples: "code":"190" returns RESULT_CODE_NOT_VALIDTOKEN. "code":"100" returns
	 * RESULT_CODE_ERROR. A non-numeric or empty code also ends as RESULT_CODE_ERROR. An error with
	 * no "code" returns RESULT_CODE_NETWORK_ERROR, and an error that is not an object returns
	 * RESULT_CODE_ERROR.
	 */
	private int handleFacebookError(JSONObject aResult) {
		int rtnCode = FacebookDefine.RESULT_CODE_NETWORK_ERROR;
		String errorStr = "";

		try {
			JSONObject jobj = (JSONObject) aResult.get("error");
			errorStr = jobj.getString("code");
			rtnCode = 0;

		} catch (JSONException e) {
			return rtnCode;

		} catch (Exception e) {
			return FacebookDefine.RESULT_CODE_ERROR;
		}

		try {
			if (!TextUtils.isEmpty(errorStr)) {
				rtnCode = Integer.parseInt(errorStr);
			}
			switch (rtnCode) {
			case FacebookDefine.RESULT_CODE_NOT_VALIDTOKEN:
			case FacebookDefine.RESULT_CODE_HAS_NOT_AUTHORIZED:
			case FacebookDefine.RESULT_CODE_NOT_HAVE_TOKEN:
				break;
			default:
				rtnCode = FacebookDefine.RESULT_CODE_ERROR;
				break;
			}
		} catch (Exception ne) {
			rtnCode = FacebookDefine.RESULT_CODE_ERROR;
		}

		return rtnCode;
	}

	private void sendMessage(int aResultCode, JSONObject aResultObject) {
		Message msg = Message.obtain();
		msg.what = 0;
		msg.arg1 = 0;	
		msg.arg2 = aResultCode;
		msg.obj = aResultObject;

		mHandler.sendMessage(msg);
		// The handler is dropped after the first send, so each listener delivers one result.
		mHandler = null;
	}
}
