/*
 * Splits result messages from TwitterThread by arg2: RESULT_CODE_SUCCEEDED goes to the success
 * callback, any other code to the failure one, with arg1 (request code) and obj passed through.
 */
package jp.quatenex.webtoon.android.sns;

import android.os.Handler;
import android.os.Message;

/**
 * トイーター(SNS)結果通知用ハンドラー
 *
 */
public abstract class TwitterResultBaseHandler extends Handler{
	
	@Override
	public void handleMessage(Message aMsg) {
		switch (aMsg.arg2) {
		case TwitterDefine.RESULT_CODE_SUCCEEDED:
			onTwitterResultSucceded(aMsg.arg1, aMsg.arg2, aMsg.obj);
			break;
		default:
			onTwitterResultFailed(aMsg.arg1, aMsg.arg2, aMsg.obj);
			break;
		}
		
	}
	
	public abstract void onTwitterResultSucceded(int aApiType, int aCode, Object aData);
	public abstract void onTwitterResultFailed(int aApiType, int aCode, Object aData);
}
