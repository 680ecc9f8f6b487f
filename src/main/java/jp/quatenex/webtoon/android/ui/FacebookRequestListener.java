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

/**
 * Turns one Graph API response into a single Handler message. arg2 carries the result code: 1 with
 * the parsed object, 3 for unparsable or unknown errors, 5 for I/O and URL failures, otherwise the
 * error code.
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
			sendMessage(3, null);
			return;
		} catch (NullPointerException ne) {
			sendMessage(3, null);
			return;

		} catch (Throwable th) {
			sendMessage(3, null);
			return;
		}

		if (jObject.has("error")) {

			int resultCode = handleFacebookError(jObject);
			sendMessage(resultCode, null);

		} else {
			sendMessage(1, jObject);
		}		
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		sendMessage(5, null);
	}

	@Override
	public void onIOException(IOException e, Object state) {
		sendMessage(5, null);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		sendMessage(5, null);
	}

	/**
	 * Examples: "code":"190" returns 190. "code":"100" returns 3. A non-numeric code returns 3,
	 * and an empty code also ends as 3. An error with no "code" returns 5, and an error that is
	 * not an object returns 3.
	 */
	private int handleFacebookError(JSONObject aResult) {
		int rtnCode = 5;
		String errorStr = "";

		try {
			JSONObject jobj = (JSONObject) aResult.get("error");
			errorStr = jobj.getString("code");
			rtnCode = 0;

		} catch (JSONException e) {
			return rtnCode;

		} catch (Exception e) {
			return 3;
		}

		try {
			if (!TextUtils.isEmpty(errorStr)) {
				rtnCode = Integer.parseInt(errorStr);
			}
			switch (rtnCode) {
			case 190:
			case 200:
			case 2500:
				break;
			default:
				rtnCode = 3;
				break;
			}
		} catch (Exception ne) {
			rtnCode = 3;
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
