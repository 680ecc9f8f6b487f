/*
 * Common base for the app's activities. Each instance joins a static list in onCreate and leaves
 * it in onDestroy, so quitAllActivities can finish every live screen at once. On create and on
 * each resume it copies its URL-scheme launch flag into the shared ToonListManager and
 * ContentListManager. It swallows the search, menu and D-pad keys both in the activity and in its
 * dialogs. It also builds four managed dialogs whose buttons clear a click guard that a subclass
 * sets to block repeated taps.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.data.ContentListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class BaseActivity extends Activity {

	private static String TAG = "BaseActivity";

	/**
	 * Click guard: a subclass sets it when an action starts and the dialog listeners below reset
	 * it, so further taps are ignored until a dialog is answered.
	 */
	private boolean mClickedFlag;

	protected boolean fromUrlScheme = false;

	/**
	 * Shared by every BaseActivity instance and created lazily by the first onCreate.
	 */
	private static ArrayList<Activity> activityStack = null;

	protected static final int DIALOG_ID_NETWORK_ERROR = 10;
	protected static final int DIALOG_ID_TEMP_SAVING = 11; 
	protected static final int DIALOG_ID_INSERT_SDCARD = 12;
	protected static final int DIALOG_ID_EXIT_WEBTOON = 13;

	protected DialogInterface.OnClickListener dlgClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setClickedFlag(false);
		}		
	};

	/**
	 * Back clears the click guard only on key-up. It returns false so the dialog's own back
	 * handling still runs, while the keys listed in isNotActionKeyCode are consumed and do nothing
	 * while the dialog is shown.
	 */
	protected DialogInterface.OnKeyListener dlgKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(event.getAction() == KeyEvent.ACTION_UP) {
					setClickedFlag(false);
				}
			} else if(isNotActionKeyCode(keyCode)) {
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults to false when the launching intent carries no such extra.
		fromUrlScheme = intent.getBooleanExtra("fromUrlScheme", false);

		if(fromUrlScheme) {
			ToonListManager.setUrlScheme(true);
			ContentListManager.setUrlScheme(true);
		} else {
			ToonListManager.setUrlScheme(false);
			ContentListManager.setUrlScheme(false);
		}

		if (activityStack == null)
			activityStack = new ArrayList<Activity>();
		activityStack.add(this);
		
        DebugMsg.printMemoryInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The managers hold this flag statically, so it is rewritten on every resume and whichever
		// activity comes to the front restores its own launch mode. For example, returning from a
		// screen opened by URL scheme to one that was not sets both managers back to false.
		if(fromUrlScheme) {
			ToonListManager.setUrlScheme(true);
			ContentListManager.setUrlScheme(true);
		} else {
			ToonListManager.setUrlScheme(false);
			ContentListManager.setUrlScheme(false);
		}

        DebugMsg.printMemoryInfo();
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so a later quitAllActivities no longer finishes this
		// instance.
		if (activityStack != null)
			activityStack.remove(this);
		DebugMsg.printMemoryInfo();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugMsg.d(TAG, "onKeyDown:" + keyCode);
		boolean handled = false;

		// Search, menu and the five D-pad keys are consumed without action; every other key goes
		// to the default handling, so back still works.
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
			handled = true;
			DebugMsg.d(TAG, "onKeyDown() !!");
			break;
		}

		return handled ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		DebugMsg.d(TAG, "onKeyUp:" + keyCode);
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
			handled = true;
			DebugMsg.d(TAG, "onKeyUp() !!");
			break;
		}

		return handled ? true : super.onKeyUp(keyCode, event);       
	}

	/**
	 * Calls finish on each listed activity. An exception from one is logged and the loop goes on
	 * with the rest; entries leave the list only when each activity reaches onDestroy.
	 */
	protected static void quitAllActivities() {

		if (activityStack == null || activityStack.isEmpty())
			return;
		
		for (Activity a : activityStack) {
			if (a != null) try {
				a.finish();
			} catch (Exception exp) {
				DebugMsg.w(TAG, "When activity finish, exception.");
			}
		}
	}

	public void setClickedFlag(boolean flag) {
		mClickedFlag = flag;
	}

	public boolean isSetClickedFlag() {
		return mClickedFlag;
	}

	/**
	 * The same seven keys that onKeyDown and onKeyUp swallow.
	 */
	protected boolean isNotActionKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
			return true;
		}
		return false;
	}

	/**
	 * Dialogs here go through Android's managed showDialog mechanism, which creates each id once
	 * and reuses it. The network error, temp saving and SD card dialogs only clear the click guard
	 * from their buttons.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DebugMsg.v(TAG, "onCreateDialog(" + id + ")");
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_NETWORK_ERROR:
			dialog = PopupManager.getNetworkErrorDialog(this, dlgClickListener, dlgKeyListener);
			break;
		case DIALOG_ID_TEMP_SAVING:
			dialog = PopupManager.getTempSavingDialog(this, dlgClickListener, dlgKeyListener);
			break;

		case DIALOG_ID_INSERT_SDCARD:
			dialog = PopupManager.getInsertSdCardDialog(this, dlgClickListener, dlgKeyListener);
			break;
		case DIALOG_ID_EXIT_WEBTOON:
			// The first listener finishes every activity in the shared list before clearing the
			// guard; the other button gets the plain guard-clearing listener.
			dialog = PopupManager.getExitWebtoonDialog(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {							
							quitAllActivities();
							setClickedFlag(false);						
						}			
					}, dlgClickListener, dlgKeyListener);

			break;
		default:
			// Any other id falls back to the platform, whose default returns null.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
