/*
 * Static factories that each build an AlertDialog with AlertDialog.Builder, filling title, message
 * and buttons from string resources or a caller string and wiring the caller's click listeners to
 * those buttons. A key listener, where the method accepts one, is attached only when it is
 * non-null. Each method returns the created dialog without showing it, so the caller must call
 * show(). If anything throws while building, the exception is caught and null is returned instead,
 * so callers must check for null. No state is shared between calls apart from the TAG constant.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class PopupManager {
	/**
	 * Log tag passed to DebugMsg.w in the catch blocks of most factories below.
	 */
	private static final String TAG = "PopupManager";
	
	
	/**
	 * 자동 임시 저장이 만료 된 경우의 팝업 다이얼로그
	 * @param context
	 * @param positiveListener
	 * @param nagativeListener
	 * @return
	 */
	public static Dialog getTempSaveExpiredDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener nagativeListener, DialogInterface.OnKeyListener keyListener) {
		// Stays null if the builder or a resource lookup throws, which is how failure reaches the
		// caller.
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(context.getResources().getString(R.string.title_confirm));
			ab.setMessage(context.getResources().getString(R.string.expired_time_dialog_msg));
			// Yes runs positiveListener and No runs nagativeListener, and either may be null. A
			// dialog button with a null listener still dismisses the dialog.
			ab.setPositiveButton(R.string.yes, positiveListener);
			ab.setNegativeButton(R.string.no, nagativeListener);
			// Without a key listener the builder keeps its default key handling, so Back cancels
			// the dialog.
			if (keyListener != null) {
				ab.setOnKeyListener(keyListener);
			}
			
			// create() builds the dialog but does not display it.
			dialog = ab.create();
		} catch (Exception e) {
			// Unlike the other factories, this one prints the stack trace instead of logging
			// through DebugMsg.
			e.printStackTrace();
		}
		return dialog;
	}
	
	/**
	 * 현재 보고 있는 웹툰을 종료 시키기 위한 다이얼로그
	 * @param context
	 * @param positiveListener
	 * @param nagativeListener
	 * @return
	 */
	public static Dialog getExitWebtoonDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener nagativeListener, DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(context.getResources().getString(R.string.title_confirm));
			ab.setMessage(context.getResources().getString(R.string.exit_dlg_msg));
			ab.setPositiveButton(R.string.yes, positiveListener);
			ab.setNegativeButton(R.string.no, nagativeListener);
			if (keyListener != null) {
				ab.setOnKeyListener(keyListener);
			}
			dialog = ab.create();
		} catch (Exception e) {
			// Only a fixed warning is logged. The exception itself is dropped and null is
			// returned.
			DebugMsg.w(TAG, "getExitWebtoonDialog(). failed");
		}
		
		return dialog;
	
	}
	
	
	/**
	 * 네트워크 에러 발생 시 나타나는 다이얼로그
	 * @param context
	 * @param positiveListener
	 * @param keyListener
	 * @return
	 */
	public static Dialog getNetworkErrorDialog(Context context, DialogInterface.OnClickListener positiveListener,  DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			// getText returns a CharSequence, so any styling in the resource is kept, whereas
			// getString would strip it.
			ab.setTitle(context.getResources().getText(R.string.title_info));
			ab.setMessage(context.getResources().getText(R.string.service_error_msg));
			ab.setPositiveButton(R.string.OK, positiveListener);
			if (keyListener != null) {
				ab.setOnKeyListener(keyListener);
			}
			dialog = ab.create();
		} catch (Exception e) {
			DebugMsg.w(TAG, "getNetworkErrorDialog(). failed");
		}
		
		return dialog;

	}
	
	
	/**
	 * SD 카드를 삽입해 달라는 다이얼로그
	 * @param context
	 * @param positiveListener
	 * @param keyListener
	 * @return
	 */
	public static Dialog getInsertSdCardDialog(Context context, DialogInterface.OnClickListener positiveListener,  DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			// These Builder overloads take resource ids and resolve the text themselves.
			ab.setTitle(R.string.title_info);
			ab.setMessage(R.string.sdcard_unmount);
			ab.setPositiveButton(R.string.OK, positiveListener);
			if (keyListener != null) {
				ab.setOnKeyListener(keyListener);
			}
			dialog = ab.create();
		} catch (Exception e) {
			DebugMsg.w(TAG, "getInsertSdCardDialog(). failed");
		}
		
		return dialog;
	}
	

	/**
	 * 임시 저장 중일 때 나타나는 다이얼로그
	 * @param context
	 * @param positiveListener
	 * @param keyListener
	 * @return
	 */
	public static Dialog getTempSavingDialog(Context context, DialogInterface.OnClickListener positiveListener,  DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(context.getResources().getString(R.string.title_info));
			ab.setMessage(context.getResources().getString(R.string.not_run_temp_save_msg));
			ab.setPositiveButton(R.string.OK, positiveListener);
			if (keyListener != null) {
				ab.setOnKeyListener(keyListener);
			}
			dialog = ab.create();
		} catch (Exception e) {
			DebugMsg.w(TAG, "getTempSavingDialog(). failed");
		}
		
		return dialog;
	}
	
	/**
	 * 구독을 등록할 때 나타나는 다이얼로그
	 * @param context
	 * @param positiveListener
	 * @param keyListener
	 * @return
	 */
	public static Dialog getRegSubscribe(Context context, DialogInterface.OnClickListener positiveListener,  DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(context.getResources().getString(R.string.title_info));
			ab.setMessage(context.getResources().getString(R.string.reg_subscribe_dlg_text));
			ab.setPositiveButton(R.string.OK, positiveListener);
			if (keyListener != null) {
				ab.setOnKeyListener(keyListener);
			}
			dialog = ab.create();
		} catch (Exception e) {
			DebugMsg.w(TAG, "getRegSubscribe(). failed");
		}
		
		return dialog;
	}
	
	/**
	 * 구독을 취소할 때 나타나는 다이얼로그
	 * @param context
	 * @param positiveListener
	 * @param keyListener
	 * @return
	 */
	public static Dialog getUnregSubscribe(Context context, DialogInterface.OnClickListener positiveListener,  DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(context.getResources().getString(R.string.title_info));
			ab.setMessage(context.getResources().getString(R.string.dereg_subscribe_dlg_text));
			ab.setPositiveButton(R.string.OK, positiveListener);
			if (keyListener != null) {
				ab.setOnKeyListener(keyListener);
			}
			dialog = ab.create();
		} catch (Exception e) {
			DebugMsg.w(TAG, "getUnregSubscribe(). failed");
		}
		
		return dialog;
	}
	
	/**
	 * Has one OK button with no listener, so clicking it only dismisses. With no key listener
	 * attached, Back cancels by default. Failures are swallowed silently and give null.
	 */
	public static Dialog getNetworkCheckDialog(Context context) {
    	Dialog dialog = null;
    	
    	try {
    		AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(context.getResources().getText(R.string.title_info));
			ab.setMessage(context.getResources().getText(R.string.network_connect_err_msg));
			ab.setPositiveButton(R.string.OK, null);
			
			dialog = ab.create();
    	}
    	catch (Exception e) {
    	}
    	return dialog;
    }
    
	
	
	/**
	 * The message comes from the caller at run time rather than from a resource. OK runs
	 * aOnClickListener.
	 */
	public static Dialog getSnsDialog(Context context, String strMsg, DialogInterface.OnClickListener aOnClickListener) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(context.getResources().getString(R.string.title_info));
			ab.setMessage(strMsg);
			ab.setPositiveButton(R.string.OK, aOnClickListener);
		
			dialog = ab.create();
		} catch (Exception e) {
		}
		return dialog;
	}
	
	/**
	 * Despite its name, aOnCancelListener is bound to the No button. It runs when No is clicked,
	 * not when the dialog is cancelled with Back.
	 */
	public static Dialog getUnauthorizeDialog(Context context, String strMsg, DialogInterface.OnClickListener aOnClickListener,
			DialogInterface.OnClickListener aOnCancelListener) {
		Dialog dialog = null;
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(context.getResources().getString(R.string.title_info));
			ab.setMessage(strMsg);
			ab.setPositiveButton(R.string.yes, aOnClickListener);
			ab.setNegativeButton(R.string.no, aOnCancelListener);

			dialog = ab.create();
		} catch (Exception e) {
		}
		return dialog;
	}
}
