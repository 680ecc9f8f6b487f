/*
 * Shows and hides one app-wide progress dialog held in a static field, so any caller can close a
 * dialog that another caller opened. Each show variant first calls dismiss to close the current
 * dialog, then builds a new one on the given Activity. The two variants differ in where the
 * message comes from and in how Back is handled. Failures while showing or dismissing are logged,
 * not thrown.
 */
package jp.quatenex.webtoon.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import jp.quatenex.webtoon.android.R;

public class ProgressDialogHelper {

  private static final String TAG = "ProgressDialogHelper";
  /**
   * Only one dialog is tracked, so a second show() first dismisses the previous one before
   * replacing the reference.
   */
  private static ProgressDialog progress;

  public static void show(Activity aActivity) {
    // Without a window the dialog cannot be attached, so nothing is shown and the previous dialog
    // stays as it is.
    if(aActivity.getWindow() != null) {
      try {
        dismiss();
        progress = new ProgressDialog(aActivity);
        progress.setMessage(aActivity.getResources().getString(R.string.loading_msg));
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {}
        });
        progress.show();
      } catch (Exception e) {
        String errorMsg = e.getMessage();
        if (e == null || TextUtils.isEmpty(errorMsg)) {
          errorMsg = "Exception-show()!";
        }
        DebugMsg.e(TAG, errorMsg);
      }
    }
  }

  public static void show(Activity aActivity, String aMessage) {
    if(aActivity.getWindow() != null) {
      try {
        dismiss();
        progress = new ProgressDialog(aActivity);
        progress.setMessage(aMessage);
        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only Back releases are consumed, which keeps them from reaching the dialog's own key
            // handling; other keys pass through.
            return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
          }
        });
        progress.show();
      } catch (Exception e) {
        String errorMsg = e.getMessage();
        if (e == null || TextUtils.isEmpty(errorMsg)) {
          errorMsg = "Exception-show()!";
        }
        DebugMsg.e(TAG, errorMsg);
      }
    }
  }

  public static void dismiss() {
    try {
      // A dialog that is no longer showing, for example after a cancel, keeps its reference here
      // until the next show replaces it.
      if (progress != null && progress.isShowing()) {
        progress.dismiss();
        progress = null;
      }
    } catch (Exception e) {
      String errorMsg = e.getMessage();
      if (e == null || TextUtils.isEmpty(errorMsg)) {
        errorMsg = "Exception-dismiss()!";
      }
      DebugMsg.e(TAG, errorMsg);
    }
  }
}
