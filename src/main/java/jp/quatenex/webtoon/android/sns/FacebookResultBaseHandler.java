/*
 * Android Handler that sorts result messages by the code in arg2. RESULT_CODE_SUCCEEDED goes to
 * onFacebookResultSucceded and anything else to onFacebookResultFailed, each receiving arg1 as the
 * type and obj as the payload.
 */
package jp.quatenex.webtoon.android.sns;

import android.os.Handler;
import android.os.Message;

public abstract class FacebookResultBaseHandler extends Handler {
	
	public abstract void onFacebookResultSucceded(final int aType, final int aResultCode, final Object aResultObject);
	public abstract void onFacebookResultFailed(final int aType, final int aResultCode, final Object aResultObject);
	
	public void handleMessage(final Message aMsg)
	{
		switch (aMsg.arg2) {
		case FacebookDefine.RESULT_CODE_SUCCEEDED: {
			onFacebookResultSucceded(aMsg.arg1, aMsg.arg2, aMsg.obj);
		}
			break;
		default: {
			onFacebookResultFailed(aMsg.arg1, aMsg.arg2, aMsg.obj);
		} 
		   break;		
		}
		
	}

}
